/*
 * Fills a catalog from two tab-separated readers, vendors first and then products, skipping each
 * header row. Each product is attached to the vendor returned by catalog.vendor for its first
 * field, whose sequenceCount is then incremented. A wrong field count, a duplicate ID or a final
 * vendor count below 43 aborts with an IOException.
 */
package nl.ixsaza.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Currency;

public final class VerifiedCatalog {
    /**
     * An empty value gives EPOCH. Otherwise it tries an instant ending in Z, then one with an
     * offset such as +01:00. Anything unparsable also yields EPOCH instead of failing the load.
     */
    private static Instant timestamp(String value) {
        if (value.isEmpty()) return Instant.EPOCH;
        try { return Instant.parse(value); } catch (Exception e) {
            try { return OffsetDateTime.parse(value).toInstant(); } catch (Exception ignored) { return Instant.EPOCH; }
        }
    }
    public static void load(Reader vendors, Reader products, Catalog catalog) throws IOException {
        BufferedReader vr = new BufferedReader(vendors); vr.readLine(); String line;
        while ((line = vr.readLine()) != null) {
            String[] f = line.split("\t", -1); if (f.length != 6) throw new IOException("Invalid vendor row");
            Catalog.Vendor v = new Catalog.Vendor(); v.id = f[0]; v.name = f[1]; v.website = f[2]; v.description = f[3];
            v.active = f[4].equals("true"); v.lastSync = timestamp(f[5]);
            // Checks against every vendor already in the catalog, including any present before
            // this call.
            for (Catalog.Vendor old : catalog.vendors) if (old.id.equals(v.id)) throw new IOException("Duplicate vendor ID: " + v.id);
            catalog.vendors.add(v);
        }
        BufferedReader pr = new BufferedReader(products); pr.readLine(); String pl;
        while ((pl = pr.readLine()) != null) {
            String[] f = pl.split("\t", -1); if (f.length != 12) throw new IOException("Invalid product row");
            Catalog.Vendor vendor = catalog.vendor(f[0]);
            Catalog.Sequence s = new Catalog.Sequence(); s.vendorId = vendor.id; s.id = vendor.id + ":" + f[1]; s.title = f[2]; s.artist = "";
            // Currency.getInstance is called only so that unknown currency codes throw; a
            // non-numeric price also throws.
            s.price = new BigDecimal(f[3]); s.currency = f[4]; Currency.getInstance(s.currency);
            if (!f[5].isEmpty() && new BigDecimal(f[5]).compareTo(s.price) > 0) {
                s.originalPrice = new BigDecimal(f[5]);
                // A discount is set only when the original price is higher. Original 20 and price
                // 15 gives (20-15)*100/20 = 25 percent, rounded half-up to a whole number.
                s.discountPercentage = s.originalPrice.subtract(s.price).multiply(BigDecimal.valueOf(100)).divide(s.originalPrice, 0, RoundingMode.HALF_UP).intValue();
            }
            s.releaseDate = null; s.createdAt = timestamp(f[6]); s.updatedAt = timestamp(f[7]); s.youtubeUrl = f[8]; s.productUrl = f[9]; s.thumbnailUrl = f[10]; s.category = f[11];
            // Every sequence gets the fixed first tag, plus its category unless that is Overig.
            s.tags.add("xLights"); if (!s.category.equals("Overig")) s.tags.add(s.category);
            if (catalog.sequences.put(s.id, s) != null) throw new IOException("Duplicate product ID: " + s.id);
            vendor.sequenceCount++;
        }
        // Checked after both files are read, so a short vendor list fails even when every row was
        // valid.
        if (catalog.vendors.size() < 43) throw new IOException("Incomplete vendor registry");
    }
}
