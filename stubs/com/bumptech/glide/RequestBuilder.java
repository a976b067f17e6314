// Stand-in for Glide's RequestBuilder: into(view) sets a resource id's drawable at once (id 0 or a missing resource
// leaves the view as is); a URL is fetched on a background thread with java.net, decoded with BitmapFactory and set on
// the main looper, unless a newer into() on the same view came first. A failed fetch/decode leaves the view as is.
package com.bumptech.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestBuilder {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "glide-load");
        t.setDaemon(true);
        return t;
    });
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();
    private final Context context;
    private final String url;
    private final int resourceId;

    RequestBuilder(Context context, String url, int resourceId) {
        this.context = context;
        this.url = url;
        this.resourceId = resourceId;
    }

    public void into(ImageView view) {
        Object request = new Object();
        synchronized (LATEST) { LATEST.put(view, request); }
        if (url == null) {
            if (resourceId == 0) return;
            try {
                view.setImageDrawable(context.getDrawable(resourceId));
            } catch (Resources.NotFoundException e) {
                Log.w("Glide", "No drawable for id " + resourceId);
            }
            return;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = fetch(url);
            if (bitmap == null) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (LATEST) { if (LATEST.get(view) != request) return; }
                view.setImageBitmap(bitmap);
            });
        });
    }

    private static Bitmap fetch(String url) {
        try {
            URLConnection c = new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            try (InputStream in = c.getInputStream()) { return BitmapFactory.decodeStream(in); }
        } catch (Exception e) {
            Log.w("Glide", "Load failed for " + url, e);
            return null;
        }
    }
}
