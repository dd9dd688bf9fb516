/*
 * Shows a remote image in an ImageView. Attaching the view either reuses a bitmap from a shared
 * in-memory cache or queues a download on a shared pool of three threads, and detaching cancels
 * that download. The worker reads the body with size and interruption checks, decodes it
 * downsampled, caches it and posts it back to the UI thread.
 */
package nl.ixsaza.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Loads a product thumbnail from an HTTPS URL in the background, downsampled
// and cached in memory. Failures silently keep the placeholder background.
public final class RemoteThumbnail extends ImageView {
    /**
     * Shared by every instance, so at most three downloads run at once across all thumbnails.
     */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    /**
     * The budget is in bytes because sizeOf returns each bitmap's byte count, so about 8 MiB of
     * decoded pixels stay cached and the least recently used entries are evicted first.
     */
    private static final LruCache<String, Bitmap> CACHE =
        new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override protected int sizeOf(String key, Bitmap b) { return b.getByteCount(); }
        };
    private final String url;
    private Future<?> task;

    public RemoteThumbnail(Context context, String url) {
        super(context);
        this.url = url;
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(BaseActivity.PANEL);
        setContentDescription("Productafbeelding van de vendor");
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null URL or one that is not HTTPS never loads, and the view keeps its background
        // color.
        if (url == null || !url.startsWith("https://")) return;
        Bitmap cached = CACHE.get(url);
        if (cached != null) { setImageBitmap(cached); return; }
        task = WORKERS.submit(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                try (InputStream input = connection.getInputStream();
                     ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        // task.cancel(true) in onDetachedFromWindow sets this flag, so the
                        // download stops without touching the view.
                        if (Thread.currentThread().isInterrupted()) return;
                        output.write(buffer, 0, count);
                        // Bodies over 6 MiB are dropped rather than decoded.
                        if (output.size() > 6 * 1024 * 1024) return;
                    }
                    byte[] bytes = output.toByteArray();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    // This first pass only fills outWidth and outHeight, without allocating
                    // pixels.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                    // Doubles until both sides fit in 800 px: a 3000x2000 image goes 1, 2, 4 and
                    // decodes at 750x500. Undecodable data reports negative bounds, so sample
                    // stays 1 and the second decode returns null.
                    int sample = 1;
                    while (opts.outWidth / sample > 800 || opts.outHeight / sample > 800) sample *= 2;
                    opts.inSampleSize = sample;
                    opts.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                    if (bitmap == null) return;
                    CACHE.put(url, bitmap);
                    // The view may have been detached while decoding; the bitmap is still cached
                    // for the next attach.
                    post(() -> { if (isAttachedToWindow()) setImageBitmap(bitmap); });
                }
            } catch (IOException ignored) {
                // The placeholder background stays visible.
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }

    @Override protected void onDetachedFromWindow() {
        if (task != null) task.cancel(true);
        super.onDetachedFromWindow();
    }
}
