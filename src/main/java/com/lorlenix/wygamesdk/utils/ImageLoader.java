/*
 * load starts a new thread on each call that fetches the url with HttpURLConnection and decodes
 * it. It then posts setImageBitmap through the view itself, so the view is updated on its UI
 * thread. loadImage does the same, and loadBitmap decodes a local file on the calling thread.
 * Nothing is cached, so each call downloads the image again.
 */
package com.lorlenix.wygamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载:网络图片在后台线程下载,解码后回到 ImageView 所在线程显示;本地文件直接解码。
 */
public class ImageLoader {

    public static void load(final String url, final ImageView imageView) {
        // For an empty url or a null view, no thread is started.
        if (TextUtils.isEmpty(url) || imageView == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed download or data that cannot be decoded leaves the view as it was, and
                // the caller is not told.
                if (bitmap != null) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }, "wy-image").start();
    }

    public static void loadImage(String url, ImageView imageView) {
        load(url, imageView);
    }

    /** 从文件路径读图,失败时为 null */
    public static Bitmap loadBitmap(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // An 8-second limit on connecting and on reading makes a stalled server end the thread
            // instead of blocking it without end.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            InputStream is = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not an image.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            LogUtils.logError("image load error: " + url + " " + e);
            return null;
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (conn != null) conn.disconnect();
        }
    }
}
