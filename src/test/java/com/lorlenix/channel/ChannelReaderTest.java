/*
 * Tests that the channel reader finds a channel string in a trailer written after an APK body,
 * stored either as plain UTF-8 or DES-encrypted under a key, and returns null or the caller's
 * default when there is no usable trailer. The apk helper writes each test file into the temporary
 * folder, des produces the ciphertext that goes into an encrypted trailer, and App hands such a
 * file to getChannel through its path.
 */
package com.lorlenix.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelReaderTest {
    /**
     * The rule creates a fresh folder before each test and deletes it afterwards, so the files
     * written by apk() do not outlast the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The installed app as ChannelReader.getChannel sees it: its APK path. */
    public static class App {
        final File apk;

        App(File apk) {
            this.apk = apk;
        }

        public String getPackageCodePath() {
            return apk.getPath();
        }
    }

    /** An APK body, then content + its length (2 bytes LE) + encrypt flag + version + its length (2 bytes LE) + "MCPT". */
    private File apk(byte[] content, boolean encrypted, String version) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("PK\3\4 apk body".getBytes(StandardCharsets.UTF_8));
        // Null content writes the body alone, giving a file with no trailer; version is not read
        // in that case, so it may be null.
        if (content != null) {
            byte[] v = version.getBytes(StandardCharsets.UTF_8);
            out.write(content);
            // Example: the 11 bytes of "google_play" give the length bytes 11, 0 (low byte first),
            // followed by flag 0; a length above 65535 would keep only its two low bytes.
            out.write(new byte[]{(byte) content.length, (byte) (content.length >> 8), (byte) (encrypted ? 1 : 0)});
            out.write(v);
            // For "1.1" this writes 3, 0.
            out.write(new byte[]{(byte) v.length, (byte) (v.length >> 8)});
            out.write("MCPT".getBytes(StandardCharsets.UTF_8));
        }
        File f = dir.newFile();
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    private static byte[] des(String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec uses the first 8 bytes of the key, and "key12345" has exactly 8; the test
        // expects the reader to decrypt with this same key and IV.
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(new byte[]{1, 3, 1, 4, 5, 2, 0, 1}));
        // PKCS5 padding rounds up to whole 8-byte blocks: "渠道_huawei" is 13 UTF-8 bytes (3 + 3 + 1
        // + 6), so it encrypts to 16.
        return c.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsThePlainAndTheEncryptedChannelFromTheTrailer() throws Exception {
        assertEquals("google_play", ChannelReader.readChannelFromFile(apk("google_play".getBytes(StandardCharsets.UTF_8), false, "1.1"), "key12345"));
        File encrypted = apk(des("key12345", "渠道_huawei"), true, "1.1");
        // The non-ASCII text checks that the decrypted bytes are turned back into a string as
        // UTF-8.
        assertEquals("渠道_huawei", ChannelReader.readChannelFromFile(encrypted, "key12345"));
        assertEquals("渠道_huawei", ChannelReader.getChannel(new App(encrypted), "key12345", "default"));
    }

    @Test
    public void noChannelGivesNullOrTheDefault() throws Exception {
        File bare = apk(null, false, null);
        assertNull(ChannelReader.readChannelFromFile(bare, "key12345"));
        assertEquals("default", ChannelReader.getChannel(new App(bare), "key12345", "default"));
        // another trailer version, an empty channel
        assertNull(ChannelReader.readChannelFromFile(apk("google_play".getBytes(StandardCharsets.UTF_8), false, "2.0"), null));
        // Empty content writes a zero length, and getChannel then falls back to the default.
        assertEquals("default", ChannelReader.getChannel(new App(apk(new byte[0], false, "1.1")), null, "default"));
    }
}
