/*
 * Stand-in for the image loader the dialogs use (a vendor's private repackaging of Glide), which is
 * not served here: Glide.with(context).load(url).into(imageView) fetches the image over HTTP on a
 * background thread, decodes it and sets it on the view on the main thread. No cache.
 */
package com.aw.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Glide {
    private static final String TAG = "Glide";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Glide with(Context context) {
        return new Glide();
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        /** Nothing happens for an empty URL; a failed load leaves the view as it is. */
        public void into(ImageView view) {
            if (url == null || url.isEmpty()) {
                return;
            }
            new Thread(() -> {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    Bitmap bitmap;
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                    if (bitmap == null) {
                        Log.e(TAG, "not an image: " + url);
                        return;
                    }
                    MAIN.post(() -> view.setImageBitmap(bitmap));
                } catch (IOException e) {
                    Log.e(TAG, "load " + url + " failed", e);
                }
            }, TAG).start();
        }
    }
}
