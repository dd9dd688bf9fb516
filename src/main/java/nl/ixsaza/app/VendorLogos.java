/*
 * Builds a logo view for each vendor: a bundled drawable for one fixed vendor ID, else a
 * downsampled logo from the assets, else a text view with the name's initials. The constructor
 * reads the asset list that maps vendor IDs to image files and copies each row's third column onto
 * that catalog vendor's logoUrl.
 */
package nl.ixsaza.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class VendorLogos {
    private final Map<String, String> assets = new HashMap<>();
    /**
     * Default sizeOf counts entries, so this holds at most 48 bitmaps keyed by vendor ID.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(48);
    VendorLogos(Context c, Catalog catalog) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.getAssets().open("vendor-logos.tsv"), StandardCharsets.UTF_8))) {
            // Skips the header row. Rows without exactly three tab fields (ID, asset file, logo
            // URL) are ignored, and a missing or unreadable file leaves the map empty.
            reader.readLine(); String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (f.length != 3) continue;
                assets.put(f[0], f[1]); catalog.vendor(f[0]).logoUrl = f[2];
            }
        } catch (IOException ignored) {}
    }
    View view(Context c, Catalog.Vendor vendor) {
        if ("litlightsequences".equals(vendor.id)) {
            ImageView v = new ImageView(c); v.setImageResource(R.drawable.vendor_lit); v.setScaleType(ImageView.ScaleType.FIT_CENTER); v.setContentDescription("Website-icoon " + vendor.name); return v;
        }
        Bitmap b = cache.get(vendor.id); String asset = assets.get(vendor.id);
        if (b == null && asset != null) {
            try {
                BitmapFactory.Options o = new BitmapFactory.Options(); o.inJustDecodeBounds = true;
                // The bounds pass consumes the stream, so the asset is opened again for the real
                // decode.
                try (InputStream in = c.getAssets().open("vendor-logos/" + asset)) { BitmapFactory.decodeStream(in, null, o); }
                // Doubles until both sides are at most 256 px; for example, 1000x600 needs 4 and
                // decodes at 250x150.
                o.inSampleSize = 1; while (o.outWidth / o.inSampleSize > 256 || o.outHeight / o.inSampleSize > 256) o.inSampleSize *= 2;
                o.inJustDecodeBounds = false;
                try (InputStream in = c.getAssets().open("vendor-logos/" + asset)) { b = BitmapFactory.decodeStream(in, null, o); }
                if (b != null) cache.put(vendor.id, b);
            } catch (IOException ignored) {}
        }
        if (b != null) { ImageView v = new ImageView(c); v.setImageBitmap(b); v.setScaleType(ImageView.ScaleType.FIT_CENTER); v.setContentDescription("Logo " + vendor.name); return v; }
        TextView t = new TextView(c); String[] parts = vendor.name.trim().split("\\s+");
        // Uses the first letters of the first two words, so "Glow Lights Studio" gives "GL". A
        // blank name gives an empty label.
        t.setText((parts[0].isEmpty() ? "" : parts[0].substring(0, 1)) + (parts.length > 1 ? parts[1].substring(0, 1) : ""));
        t.setTextSize(20); t.setTextColor(BaseActivity.MUTED); t.setGravity(Gravity.CENTER); t.setContentDescription(vendor.name + ": logo niet beschikbaar"); return t;
    }
}
