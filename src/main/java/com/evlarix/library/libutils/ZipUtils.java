/*
 * Extracts a zip archive into a directory and reports the result through the callback: code is the
 * string "1" on success or "-1" after any exception. Each entry's canonical path must fall inside
 * the target directory, or extraction stops. Entries written before a failure stay on disk.
 */
package com.evlarix.library.libutils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipUtils {

	private static String TAG = "ZipUtils";

	public static void UnZipFile(String pathZip, String pathUnzip, ICallback callback) throws JSONException {
		JSONObject params = new JSONObject();
		try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(pathZip))) {
			ZipEntry zipEntry;
			String entryName;
			// entries must stay inside the target directory
			String targetRoot = new File(pathUnzip).getCanonicalPath() + File.separator;

			while ((zipEntry = inZip.getNextEntry()) != null)
			{
				entryName = zipEntry.getName();

				if (zipEntry.isDirectory())
				{
					// strip the trailing separator to get the folder name
					entryName = entryName.substring(0, entryName.length() - 1);
					File folder = new File(pathUnzip + File.separator + entryName);
					// The separator is appended because a canonical folder path has none. With
					// target /d/out, entry ../x/ resolves to /d/x/, fails the prefix test and
					// aborts.
					if (!(folder.getCanonicalPath() + File.separator).startsWith(targetRoot)) {
						throw new IOException("Zip entry outside target dir: " + zipEntry.getName());
					}
					folder.mkdirs();
				}

				else
				{
					Log.e(TAG , pathUnzip + File.separator + entryName);

					File file = new File(pathUnzip + File.separator + entryName);
					if (!file.getCanonicalPath().startsWith(targetRoot)) {
						throw new IOException("Zip entry outside target dir: " + entryName);
					}
					// Parent folders are made because an archive may list a file before, or
					// without, its directory entry. An existing file is instead truncated by the
					// stream below.
					if(!file.exists()) {
						Log.e(TAG, "Create the file:" + pathUnzip + File.separator + entryName);
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					// get the output stream of the file
					try (FileOutputStream out = new FileOutputStream(file)) {
						// read returns -1 at the end of the current entry, not the whole archive,
						// so each loop copies exactly one file.
						int len;
						byte[] buffer = new byte[1024];
						// read (len) bytes into buffer
						while ((len = inZip.read(buffer)) != -1)
						{
							// write (len) byte from buffer at the position 0
							out.write(buffer, 0, len);
							out.flush();
						}
					}
				}
			}

			params.put("code", "1");
			callback.execute(params);
		} catch (Exception e) {
			Log.e(TAG , e.getMessage(), e);
			params.put("code", "-1");
			callback.execute(params);
		}
	}
}
