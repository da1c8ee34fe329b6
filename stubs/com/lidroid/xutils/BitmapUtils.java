// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils 2's BitmapUtils: loads an http(s) URL or a local file path on a worker thread
 * (scaled down to about screen size) and shows it in the view on the main thread. Nothing is cached.
 */
public class BitmapUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    /** The last uri asked for per view (main thread only), so a reused list view gets only its latest image. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        config.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        config.loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
        config.bitmapConfig = bitmapConfig;
        return this;
    }

    /** There is no cache, so the clear methods have nothing to do. */
    public void clearCache() {
    }

    public void clearMemoryCache() {
    }

    public void clearCache(String uri) {
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * Only setDrawable, onLoadCompleted and onLoadFailed are ever called on the callback. The
     * library's onPreLoad, onLoadStarted and onLoading progress calls never happen here.
     */
    public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T c, String u, Bitmap bitmap, BitmapDisplayConfig cfg, BitmapLoadFrom from) {
                setBitmap(c, bitmap);
            }

            @Override
            public void onLoadFailed(T c, String u, Drawable drawable) {
                if (drawable != null) {
                    setDrawable(c, drawable);
                }
            }
        };
        if (TextUtils.isEmpty(uri)) {
            pending.remove(container);
            cb.onLoadFailed(container, uri, drawable(config.loadFailedImage));
            return;
        }
        Drawable loading = drawable(config.loadingImage);
        if (loading != null) {
            cb.setDrawable(container, loading);
        }
        pending.put(container, uri);
        final Bitmap.Config bitmapConfig = config.bitmapConfig;
        POOL.execute(() -> {
            final Bitmap bitmap = load(uri, bitmapConfig);
            MAIN.post(() -> {
                if (!uri.equals(pending.get(container))) {
                    return;
                }
                pending.remove(container);
                if (bitmap != null) {
                    cb.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                } else {
                    cb.onLoadFailed(container, uri, drawable(config.loadFailedImage));
                }
            });
        });
    }

    @SuppressWarnings("deprecation")
    private Drawable drawable(int resId) {
        return resId != 0 ? context.getResources().getDrawable(resId) : null;
    }

    private Bitmap load(String uri, Bitmap.Config bitmapConfig) {
        HttpURLConnection conn = null;
        try {
            InputStream in;
            // Only http(s) URLs and plain file paths can be read. An "assets/" path, which the
            // library opens from the app's assets, fails here and shows the failed image.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int max = Math.max(dm.widthPixels, dm.heightPixels);
            int sample = 1;
            while (max > 0 && Math.max(opts.outWidth, opts.outHeight) / sample > max) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            opts.inPreferredConfig = bitmapConfig;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
