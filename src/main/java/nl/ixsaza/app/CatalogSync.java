package nl.ixsaza.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Downloads the vendor registry and the catalogue from the catalogue service, in the formats that
 * the app bundles, and keeps the last good copy in the "catalog" preferences.
 */
final class CatalogSync {
    static final String SERVICE = "https://www.catalog-service.example/";

    interface Callback {
        void done(Catalog updated, String status);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("catalog", Context.MODE_PRIVATE);
    }

    private static Catalog parse(String vendors, String products) throws IOException {
        Catalog catalog = new Catalog(true);
        VerifiedCatalog.load(new StringReader(vendors), new StringReader(products), catalog);
        return catalog;
    }

    /**
     * A stored copy that no longer parses is ignored, and the bundled catalogue stays.
     */
    static void loadCached(Context context, Catalog catalog) {
        SharedPreferences prefs = prefs(context);
        String vendors = prefs.getString("vendors", null), products = prefs.getString("products", null);
        if (vendors == null || products == null) return;
        try {
            apply(parse(vendors, products), catalog);
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * Without force, a download that succeeded in the last four hours is not repeated and the
     * callback gets null. The callback runs on the "catalog-sync" thread after a download.
     */
    static void refresh(Context context, boolean force, Callback callback) {
        SharedPreferences prefs = prefs(context);
        if (!force && System.currentTimeMillis() - prefs.getLong("downloaded", 0) < 4 * 3_600_000L) {
            callback.done(null, status(context));
            return;
        }
        new Thread(() -> {
            try {
                String vendors = download("vendors.tsv"), products = download("verified-catalog.tsv");
                Catalog updated = parse(vendors, products);
                prefs.edit().putString("vendors", vendors).putString("products", products)
                        .putLong("downloaded", System.currentTimeMillis()).apply();
                callback.done(updated, "Catalogus vernieuwd.");
            } catch (IOException | RuntimeException e) {
                callback.done(null, "Vernieuwen mislukt. De vorige catalogus blijft beschikbaar.");
            }
        }, "catalog-sync").start();
    }

    private static String download(String file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + file).openConnection();
        try {
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException(file);
            try (InputStream input = connection.getInputStream()) {
                return ExchangeRateStore.read(input);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The live catalogue takes over the update's vendors and sequences.
     */
    static void apply(Catalog updated, Catalog catalog) {
        catalog.vendors.clear();
        catalog.vendors.addAll(updated.vendors);
        catalog.sequences.clear();
        catalog.sequences.putAll(updated.sequences);
    }

    static String status(Context context) {
        long downloaded = prefs(context).getLong("downloaded", 0);
        if (downloaded == 0) return "Gebundelde momentopname in gebruik.";
        return "Laatst gedownload van de catalogusservice: " + DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm 'UTC'")
                .withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(downloaded));
    }
}
