/*
 * Supplies the exchange rates used for conversion. load picks whichever is newer: the bundled
 * ECB-format asset or the XML last cached under the "fx" preferences. refresh fetches the ECB
 * daily feed on a background thread and stores it. Both use read to read the stream with a size
 * cap, and both share the "xml" and "checked" preference keys, so a document that refresh stores
 * is what the next load returns.
 */
package nl.ixsaza.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.function.Consumer;

final class ExchangeRateStore {
    static String read(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            // The cap is checked before each write, so a response over 256 KiB (262,144 bytes)
            // fails with IOException rather than growing memory, while a body of exactly that size
            // passes.
            if (out.size() + read > 256 * 1024) throw new IOException("Response te groot");
            out.write(buffer, 0, read);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    static ExchangeRates load(Context context) {
        try (InputStream asset = context.getAssets().open("ecb-rates.xml")) {
            ExchangeRates bundled = ExchangeRates.parse(read(asset));
            try {
                SharedPreferences prefs = context.getSharedPreferences("fx", Context.MODE_PRIVATE);
                // With nothing cached, the empty string fails parse's date lookup and throws,
                // which the catch below turns into a fallback to the bundled rates.
                ExchangeRates cached = ExchangeRates.parse(prefs.getString("xml", ""));
                // Ties go to the cache, so a cached document with the same date as the asset wins.
                if (!cached.date.isBefore(bundled.date)) return cached;
            } catch (RuntimeException ignored) {
            }
            return bundled;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void refresh(Context context, ExchangeRates current, Consumer<ExchangeRates> callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("fx", Context.MODE_PRIVATE);
        // "checked" is written only after a successful store, so a failed or rejected fetch leaves
        // it unchanged and the next call tries again. 86,400,000 ms is 24 hours.
        if (System.currentTimeMillis() - prefs.getLong("checked", 0) < 86_400_000L) return;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(
                        "https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml").openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
                String xml;
                try (InputStream input = connection.getInputStream()) {
                    xml = read(input);
                }
                ExchangeRates updated = ExchangeRates.parse(xml);
                // Rejects a document older than the rates in use, or dated after today in UTC.
                if (updated.date.isBefore(current.date) || updated.date.isAfter(LocalDate.now(ZoneOffset.UTC)))
                    return;
                prefs.edit().putString("xml", xml).putLong("checked", System.currentTimeMillis()).apply();
                // The callback runs on the "ecb-rates" worker thread, not the caller's thread, so
                // a callback that touches views has to switch threads itself.
                callback.accept(updated);
            } catch (IOException | RuntimeException ignored) {
                // The current rates remain in use.
            } finally {
                if (connection != null) connection.disconnect();
            }
        }, "ecb-rates").start();
    }
}
