/*
 * Checks the app's offline rules under Robolectric: euro conversion from ECB-style XML, the choice
 * between stored and bundled rates, the size limit on stored bodies, verified-catalogue parsing
 * and its refusals, turning video links into embeds, Dutch-to-English texts, and when a catalogue
 * sync is skipped. Several tests first write SharedPreferences through the application context and
 * then call code that reads them. The helpers vendors and load build tab-separated input in memory
 * and feed it to VerifiedCatalog.load.
 */
package nl.ixsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths that the pages and actions rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Minimal rates file: one dated Cube with only USD, GBP and AUD, so the tests below can break
     * one piece at a time by string replacement.
     */
    static final String RATES = "<Cube time='2026-12-05'><Cube currency='USD' rate='1.0850'/>"
            + "<Cube currency='GBP' rate='0.8420'/><Cube currency='AUD' rate='1.6480'/></Cube>";
    final Context context = RuntimeEnvironment.getApplication();

    @Test public void exchangeRatesConvertByDividingAndRefuseIncompleteFiles() {
        ExchangeRates rates = ExchangeRates.parse(RATES);
        // 10.00 / 1.0850 = 9.2166, which rounds to 9.22; multiplying would give 10.85, so this
        // line fixes the direction of the conversion.
        assertEquals(new BigDecimal("9.22"), rates.toEuro(new BigDecimal("10.00"), "USD"));
        // EUR has no Cube entry in the file, yet the amount comes back unchanged.
        assertEquals(new BigDecimal("10.00"), rates.toEuro(new BigDecimal("10.00"), "EUR"));
        // A currency that is not in the file gives null rather than an exception.
        assertNull(rates.toEuro(BigDecimal.TEN, "NZD"));
        // Three broken files: no time attribute, a zero rate, and AUD renamed to CAD; parse must
        // refuse each one, so another currency does not make up for the missing AUD.
        for (String bad : new String[]{RATES.replace("time='2026-12-05'", ""), RATES.replace("1.0850", "0.000"), RATES.replace("AUD", "CAD")})
            assertThrows(IllegalArgumentException.class, () -> ExchangeRates.parse(bad));
    }

    @Test public void storedRatesCountOnlyWhenNotOlderThanTheBundledOnesAndBodiesAreBounded() throws IOException {
        // The limit is exactly 262,144 bytes: a body of that many zero bytes is read in full, and
        // one byte more raises IOException.
        assertEquals(262_144, ExchangeRateStore.read(new ByteArrayInputStream(new byte[262_144])).length());
        assertThrows(IOException.class, () -> ExchangeRateStore.read(new ByteArrayInputStream(new byte[262_145])));
        // This stored copy is dated 2026-11-30, and load then reports 2026-12-01, a date found in
        // neither stored copy; so an older stored copy gives way to the bundled rates.
        context.getSharedPreferences("fx", 0).edit().putString("xml", RATES.replace("12-05", "11-30")).commit();
        assertEquals(LocalDate.parse("2026-12-01"), ExchangeRateStore.load(context).date);
        // The stored copy dated 2026-12-05 is newer than the bundled 2026-12-01, so load uses it.
        context.getSharedPreferences("fx", 0).edit().putString("xml", RATES).commit();
        assertEquals(LocalDate.parse("2026-12-05"), ExchangeRateStore.load(context).date);
    }

    /**
     * Builds a header and count active rows with ids v0 to v(count-1); 43 rows is the count these
     * tests use, because a registry of 42 is refused below.
     */
    static String vendors(int count) {
        StringBuilder out = new StringBuilder("id\tname\twebsite\tdescription\tactive\tlastSync\n");
        for (int i = 0; i < count; i++) out.append("v").append(i).append("\tVendor ").append(i).append("\thttps://v.example\t\ttrue\t\n");
        return out.toString();
    }

    /**
     * Loads into a new Catalog and puts a first line "header" ahead of the product rows, so the
     * rows follow a header line as in a real file.
     */
    static Catalog load(String vendors, String... products) throws IOException {
        Catalog catalog = new Catalog(false);
        VerifiedCatalog.load(new StringReader(vendors), new StringReader("header\n" + String.join("\n", products)), catalog);
        return catalog;
    }

    @Test public void verifiedCatalogueRulesAndRefusals() throws IOException {
        // Each row has twelve tab fields: vendor, product id, name, price, currency, original
        // price, creation time, four empty fields, then a tag. Row p costs 20.00 against an
        // original 30.00, and 1 - 20/30 = 33.3% gives 33. Row q's original 10.00 is below its
        // price, and its date cannot be parsed.
        Catalog catalog = load(vendors(43), "v1\tp\tA\t20.00\tUSD\t30.00\t2026-12-01T10:00:00+01:00\t\t\t\t\tOverig",
                "v1\tq\tB\t20.00\tEUR\t10.00\tnot a date\t\t\t\t\tKerst");
        Catalog.Sequence discounted = catalog.sequences.get("v1:p"), plain = catalog.sequences.get("v1:q");
        assertEquals(33, discounted.discountPercentage);
        // 10:00 at +01:00 is 09:00 in UTC.
        assertEquals(Instant.parse("2026-12-01T09:00:00Z"), discounted.createdAt);
        // The tag Overig adds nothing beyond xLights, which leads every tag list, while Kerst is
        // kept after it.
        assertEquals(List.of("xLights"), discounted.tags);
        assertEquals(0, plain.discountPercentage);
        // An original price that is not above the price counts as no discount: the percentage is 0
        // and originalPrice is null.
        assertNull(plain.originalPrice);
        // A creation time that cannot be parsed falls back to Instant.EPOCH instead of refusing
        // the row.
        assertEquals(Instant.EPOCH, plain.createdAt);
        assertEquals(List.of("xLights", "Kerst"), plain.tags);
        assertEquals(2, catalog.vendor("v1").sequenceCount);
        // Refusals: 42 vendors, a repeated vendor id, a row that stops short of the tag column,
        // and a repeated vendor-and-product pair each raise IOException; an unknown currency or an
        // unknown vendor raises IllegalArgumentException instead.
        assertThrows(IOException.class, () -> load(vendors(42)));
        assertThrows(IOException.class, () -> load(vendors(43) + "v0\tDouble\thttps://v.example\t\ttrue\t\n"));
        assertThrows(IOException.class, () -> load(vendors(43), "v1\tp\tA\t1.00\tUSD"));
        assertThrows(IOException.class, () -> load(vendors(43), "v1\tp\tA\t1.00\tUSD\t\t\t\t\t\t\tPop", "v1\tp\tA\t1.00\tUSD\t\t\t\t\t\t\tPop"));
        assertThrows(IllegalArgumentException.class, () -> load(vendors(43), "v1\tp\tA\t1.00\tXYZ\t\t\t\t\t\t\tPop"));
        assertThrows(IllegalArgumentException.class, () -> load(vendors(43), "nobody\tp\tA\t1.00\tUSD\t\t\t\t\t\t\tPop"));
    }

    @Test public void videoLinksBecomeEmbedsOnlyWhenSafe() {
        String youTube = "https://www.youtube-nocookie.com/embed/aB3dE5fG7hJ?playsinline=1&autoplay=0&origin=https%3A%2F%2Fwww.videoapp.example";
        // The youtu.be short link and the m.youtube.com shorts link both give the same
        // youtube-nocookie embed with fixed query parameters.
        assertEquals(youTube, VideoEmbed.url("https://youtu.be/aB3dE5fG7hJ"));
        assertEquals(youTube, VideoEmbed.url("https://m.youtube.com/shorts/aB3dE5fG7hJ"));
        // Plain http is refused, and so is an id that does not have the 11 characters of
        // aB3dE5fG7hJ.
        assertNull(VideoEmbed.url("http://www.youtube.com/watch?v=aB3dE5fG7hJ"));
        assertNull(VideoEmbed.url("https://www.youtube.com/watch?v=short"));
        // The h value from the query is kept, and the path segment after the id is dropped.
        assertEquals("https://player.vimeo.com/video/411680004?playsinline=1&h=abc123",
                VideoEmbed.url("https://vimeo.com/411680004/ffff?h=abc123"));
        // This h value does not appear in the input link; the test expects VideoEmbed to supply it
        // for this channel video.
        assertEquals("https://player.vimeo.com/video/754082564?playsinline=1&h=c0b54a51d6",
                VideoEmbed.url("https://vimeo.com/channels/staff/754082564"));
        // An h value with a hyphen gives null, not an embed that leaves it out.
        assertNull(VideoEmbed.url("https://vimeo.com/411680004?h=bad-hash"));
        // For this one YouTube id, both the embed and the source link point to a Vimeo video
        // instead.
        assertEquals("https://player.vimeo.com/video/256886624?playsinline=1", VideoEmbed.url("https://www.youtube.com/watch?v=NVc5wjOCKr4"));
        assertEquals("https://vimeo.com/256886624", VideoEmbed.source("https://www.youtube.com/watch?v=NVc5wjOCKr4"));
    }

    @Test public void englishComposesFragmentsAndLeavesCatalogueNamesAlone() throws IOException {
        // I18n.t reads the language from the radar-language preferences, so the choice is written
        // before the first call.
        context.getSharedPreferences("radar-language", 0).edit().putString("language", "en").commit();
        // Translation works on fragments: the counts, spacing and arrow stay as given.
        assertEquals("Load more (30 / 36)", I18n.t(context, "Meer laden (30 / 36)"));
        assertEquals("Recent updates   ›", I18n.t(context, "Recente updates   ›"));
        // Only Van becomes Was; the currency, amount and percentage pass through.
        assertEquals("Was USD 5 · −10%", I18n.t(context, "Van USD 5 · −10%"));
        Catalog catalog = load(vendors(43) + "nl\tPopulair\thttps://n.example\t\ttrue\t\n", "nl\tp\tToepassen\t1.00\tUSD\t\t\t\t\t\t\tPop");
        // Before protect, the vendor name Populair is translated like any other word.
        assertEquals("Popular ›", I18n.t(context, "Populair ›"));
        // After protect(catalog), names taken from the catalogue (the vendor Populair and the
        // product Toepassen) come back untranslated.
        I18n.protect(catalog);
        assertEquals("Populair ›", I18n.t(context, "Populair ›"));
        assertEquals("Toepassen", I18n.t(context, "Toepassen"));
    }

    @Test public void syncIgnoresARefusedCacheAndWaitsFourHoursUnlessForced() throws IOException {
        Catalog bundled = load(vendors(43), "v1\tp\tA\t1.00\tUSD\t\t\t\t\t\t\tPop");
        // This cached catalogue has only 42 vendors, so it is refused when loaded, yet it was
        // downloaded an hour ago, which is recent enough to skip a download.
        context.getSharedPreferences("catalog", 0).edit().putString("vendors", vendors(42)).putString("products", "header\n")
                .putLong("downloaded", System.currentTimeMillis() - 3_600_000L).commit();
        // After the refused cache, the bundled catalogue stays as it was, with 43 vendors and the
        // v1:p sequence.
        CatalogSync.loadCached(context, bundled);
        assertEquals(43, bundled.vendors.size());
        assertTrue(bundled.sequences.containsKey("v1:p"));
        List<Object> answer = new ArrayList<>();
        // The refresh is not forced and the last download was 1 hour ago, under 4 hours. The
        // callback therefore runs before refresh returns, with a null catalogue and the
        // last-download status, and no catalog-sync thread starts.
        CatalogSync.refresh(context, false, (updated, status) -> { answer.add(updated); answer.add(status); });
        assertNull(answer.get(0));
        assertTrue(((String) answer.get(1)).startsWith("Laatst gedownload van de catalogusservice: "));
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("catalog-sync")));
    }
}
