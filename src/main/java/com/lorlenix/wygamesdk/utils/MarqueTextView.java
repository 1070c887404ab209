/*
 * Groups a TextView subclass that always reports itself focused with three static helpers: read a
 * raw resource as UTF-8 text, hide the soft keyboard when an EditText loses focus, and download a
 * URL into a String. The helpers reach the app through ResourceUtils.getContext(), so that context
 * must be set before they run. The X509 trust manager is built once, when the class loads, and
 * only fetchUrlContent uses it, on API 19 and older, where it is passed to TlsSocketFactory.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MarqueTextView extends TextView {
    public MarqueTextView(Context context) {
        super(context);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the resource id by name under the raw type and fills a buffer sized by available()
     * with a single read. Any failure, such as an unknown name, is printed and yields null rather
     * than an exception.
     */
    public static String loadRawText(String raw) {
        String text = null;
        try (InputStream is = ResourceUtils.getContext().getResources().openRawResource(ResourceUtils.getIdentifier(raw, "raw"))) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            text = new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
    //焦点变化的时候隐藏键盘
    public static void hideKeyboardOnFocusLoss(EditText editText) {
        // Replaces any focus listener already on the field. Gaining focus does nothing; losing it
        // hides the keyboard through the view's window token.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) ResourceUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    //使用系统默认的证书校验
    static final X509TrustManager trustManager = loadSystemTrustManager();

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default CA set.
     * The first X509 manager it returns is used; null comes back if there is none or if setup
     * throws.
     */
    private static X509TrustManager loadSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //读取网址内容，出错时返回异常信息
    public static String fetchUrlContent(String urlString) {
        try {
            URL url = new URL(urlString);
            // The cast needs an https URL: an http URL throws ClassCastException here, which the
            // outer catch turns into its message.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Only API 19 and below get TlsSocketFactory; newer versions keep the connection's
            // default socket factory.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                conn.setSSLSocketFactory(new TlsSocketFactory(trustManager));
            }
            try (InputStream is = conn.getInputStream()) {
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(100);
                int c;
                while ((c = bis.read()) != -1) {
                    bos.write(c);
                }
                // The bytes are decoded with the platform default charset.
                return new String(bos.toByteArray());
            } finally {
                conn.disconnect();
            }
        } catch (Exception ex) {
            // On any failure the message of the exception comes back in place of content, so the
            // caller cannot tell content from an error by type alone.
            return ex.getMessage();
        }
    }

    /**
     * TextView's marquee ellipsizing scrolls only while the view counts as focused, so answering
     * true keeps the text scrolling without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
