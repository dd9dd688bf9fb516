package nl.ixsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pages and actions that need no server: the app is started as its launcher starts it, with no network. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    MainActivity app;

    String start() throws InterruptedException {
        app = controller.setup().get();
        Ui.settle();
        return Ui.screen(app.root);
    }

    String click(String text) {
        Ui.click(app.root, text);
        return Ui.screen(app.root);
    }

    /** The texts stand on the screen in this order. */
    static void assertOrder(String screen, String... texts) {
        int at = 0;
        for (String text : texts) {
            at = screen.indexOf(text, at);
            assertTrue(text + " missing or out of order in\n" + screen, at >= 0);
        }
    }

    @Test public void startShowsHomeWithNewestBundledSequences() throws Exception {
        String home = start();
        assertOrder(home, "ONTDEK • VERGELIJK • KOOP", "↓ Gratis sequences (3)", "Nieuwste sequences",
                "Tinsel Techno", "Winter Wonderpixels", "Southern Summer Xmas", "Home", "Vendors", "Zoeken", "Favorieten", "Meer");
        assertFalse(home.contains("Starlight Drive"));
        assertNotNull(Ui.find(app.root, "Sequence Radar logo"));
    }

    @Test public void bottomBarOpensItsPagesAndBackLeavesDetailForTheList() throws Exception {
        start();
        assertTrue(click("Vendors").contains("44 vendors · 36 ingelezen sequences"));
        assertTrue(click("Zoeken").contains("36 sequences gevonden"));
        assertTrue(click("Meer").contains("Recente updates   ›"));
        assertTrue(click("Favorieten").contains("Nog geen favorieten."));
        assertTrue(click("Home").contains("Nieuwste sequences"));
        click("↓ Gratis sequences (3)");
        assertTrue(click("Frosty Intro").contains("Gratis downloaden"));
        app.onBackPressed();
        assertTrue(Ui.screen(app.root).contains("3 sequences gevonden"));
        app.onBackPressed();
        assertTrue(Ui.screen(app.root).contains("Nieuwste sequences"));
    }

    @Test public void searchChipsAndPaging() throws Exception {
        start();
        EditText home = Ui.find(app.root, "Zoek sequences, artiesten, vendors…");
        home.setText("pumpkin");
        home.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertOrder(Ui.screen(app.root), "1 sequences gevonden", "Pumpkin Parade");
        Ui.<EditText>find(app.root, "Zoek sequences, artiesten…").setText("");
        String all = Ui.screen(app.root);
        assertOrder(all, "36 sequences gevonden", "Meer laden (30 / 36)");
        assertFalse(all.contains("Kids Countdown"));
        String more = click("Meer laden (30 / 36)");
        assertFalse(more.contains("Meer laden"));
        assertTrue(more.contains("Kids Countdown"));
        assertTrue(click("Gratis").contains("3 sequences gevonden"));
        String recent = click("Nieuw");
        assertFalse(recent.contains("36 sequences gevonden"));
        assertFalse(recent.contains("Pumpkin Parade") || recent.contains("Kids Countdown"));
        assertTrue(click("Aanbiedingen").contains("5 sequences gevonden"));
    }

    @Test public void sortDialogOrdersPerCurrency() throws Exception {
        start();
        click("Bekijk alles ›");
        click("Nieuwste publicatie ▾");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(2);
        assertOrder(Ui.screen(app.root), "Prijs laag–hoog per valuta ▾", "Prijzen gegroepeerd per valuta",
                "Reef Rave", "Southern Summer Xmas", "Outback Glow", "Snow Sparkle", "Classic Carols", "Nursery Lights");
    }

    @Test public void filtersCombineCurrencyCategoryPriceAndProps() throws Exception {
        start();
        click("Bekijk alles ›");
        click("Filters");
        click("GBP");
        click("Kerst");
        assertOrder(click("Toepassen"), "1 sequences gevonden", "Royal Reindeer");
        click("Filters");
        click("Reset");
        assertTrue(click("Toepassen").contains("3 sequences gevonden"));
        click("Filters");
        Ui.views(app.root, SeekBar.class).get(1).setProgress(10);
        assertTrue(Ui.screen(app.root).contains("Prijs in gekozen valuta: 0 – 10"));
        assertOrder(click("Toepassen"), "1 sequences gevonden", "Nursery Lights");
        click("Filters");
        Ui.<Switch>find(app.root, "Mega Tree").setChecked(true);
        assertTrue(click("Toepassen").contains("Geen resultaten."));
    }

    @Test public void quickTilesOpenDealsAndTrending() throws Exception {
        start();
        assertOrder(click("Aanbiedingen"), "Aanbiedingen", "5 sequences gevonden", "Neon Sleigh", "Castle Dreams", "London Fog Rock");
        click("Home");
        assertOrder(click("Trending"), "Trending", "Populariteitsgegevens zijn nog niet beschikbaar.", "Vandaag", "Deze week",
                "Deze maand", "Populariteit ▾", "36 sequences gevonden");
    }

    @Test public void detailShowsPriceWithEuroEstimateAndItsActions() throws Exception {
        start();
        click("Bekijk alles ›");
        assertOrder(click("Neon Sleigh"), "Sequence detail", "Neon Sleigh", "Magical Light Shows ›", "USD US$ 19,99  (≈ € 18,42)",
                "Van USD US$ 29,99 · −33%", "xLights", "Kerst", "▶ Preview", "Koop nu", "EZ Import: niet geschikt",
                "Displaymatch: props nog niet geverifieerd", "Prijsalert bewaren");
        click("Koop nu");
        assertEquals("https://www.magical-light-shows.example/products/neon-sleigh",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(click("Prijsalert bewaren").contains("Prijsalert verwijderen"));
        assertOrder(click("Magical Light Shows ›"), "Magical Light Shows", "Website van vendor ↗", "6 sequences gevonden");
        click("Meer");
        assertTrue(click("Prijs alerts   ›").contains("Neon Sleigh"));
    }

    @Test public void favouritesAreKeptAcrossStartsAndOldIdsMoveOver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("radar", 0).edit().putStringSet("favorites", Set.of("neon-sleigh")).commit();
        start();
        click("Bekijk alles ›");
        click("Favoriet: Winter Wonderpixels");
        click("Vendors");
        click("Favoriet: Pixel Pioneers");
        controller.pause().stop().destroy();
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertOrder(click("Favorieten"), "Winter Wonderpixels", "Neon Sleigh");
        assertFalse(click("Favoriet: Winter Wonderpixels").contains("Winter Wonderpixels"));
        assertTrue(click("Vendors").contains("Pixel Pioneers"));
        assertEquals(Set.of("magical-light-shows:neon-sleigh"), context.getSharedPreferences("radar", 0).getStringSet("favorites", null));
    }

    @Test public void vendorsPageSearchChipsLogosAndVendorPage() throws Exception {
        start();
        String vendors = click("Vendors");
        assertTrue(vendors.contains("Light Lab NL\nLeverancier beperkt tijdelijk het vernieuwen · vorige catalogus beschikbaar"));
        assertTrue(Ui.find(app.root, "Logo Magical Light Shows") instanceof ImageView);
        assertTrue(Ui.find(app.root, "Website-icoon Lit Light Sequences") instanceof ImageView);
        assertTrue(vendors.contains("B\nBlinkhaus\n"));
        Ui.<EditText>find(app.root, "Zoek vendors…").setText("pixel");
        String found = Ui.screen(app.root);
        assertTrue(found.contains("Pixel Pioneers") && !found.contains("Magical Light Shows"));
        String empty = click("Nog geen catalogus");
        assertTrue(empty.contains("Garland Grid\nAangemelde site") && !empty.contains("Pixel Pioneers"));
        assertOrder(click("Populair"), "Magical Light Shows\n", "6 ingelezen sequences", "Lit Light Sequences\n");
        click("Alle");
        assertOrder(click("Pixel Pioneers"), "Pixel Pioneers", "Website van vendor ↗", "4 sequences gevonden", "Classic Carols");
        click("Website van vendor ↗");
        assertEquals("https://www.pixel-pioneers.example", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(click("Vendors").contains("44 vendors"));
        assertTrue(click("Garland Grid").contains("Deze catalogus kon nog niet worden ingelezen."));
        app.catalog.vendor("blinkhaus").name = " Blinkhaus";
        assertTrue(click("Vendors").contains("B\n Blinkhaus\n"));
    }

    @Test public void failedRefreshKeepsTheCatalogueAndSaysSo() throws Exception {
        start();
        click("Vendors");
        click("Vendors vernieuwen");
        Ui.settle();
        assertEquals("Vernieuwen mislukt. De vorige catalogus blijft beschikbaar.", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.screen(app.root).contains("44 vendors · 36 ingelezen sequences"));
        click("Meer");
        assertOrder(click("Recente updates   ›"), "Gebundelde momentopname in gebruik.\n36 sequences · 44 vendors",
                "Euro-indicatie · ECB 2026-12-01", "Magical Light Shows\n6 sequences · laatste broncontrole 2026-12-01",
                "Glow Garden\n1 sequences · laatste broncontrole datum onbekend", "Garland Grid\nCatalogus nog niet beschikbaar");
    }

    @Test public void myDisplayIsSavedAndMorePagesOpen() throws Exception {
        start();
        click("Meer");
        assertTrue(click("Prijs alerts   ›").contains("Bewaar een prijsalert op een detailpagina."));
        click("Meer");
        assertOrder(click("Mijn Display   ›"), "Mijn setup", "Mega Tree", "Spinners", "Match weergave", "●  100% · Perfecte match");
        Ui.<Switch>find(app.root, "Matrix").setChecked(true);
        assertEquals(Set.of("Matrix"), app.getSharedPreferences("radar", 0).getStringSet("display", null));
        click("Meer");
        assertOrder(click("Instellingen   ›"), "Instellingen", "Favorieten, display en prijsalerts", "Nederlands / English");
        click("Meer");
        assertTrue(click("Over Sequence Radar   ›").contains("Alle sequences, alle vendors"));
        click("Meer");
        assertTrue(click("Help & Feedback   ›").contains("Zoek en filter via Zoeken."));
    }

    @Test public void listStateSurvivesRecreation() throws Exception {
        start();
        click("Bekijk alles ›");
        click("Gratis");
        click("Nieuwste publicatie ▾");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app = controller.recreate().get();
        assertOrder(Ui.screen(app.root), "Gratis", "Oudste publicatie ▾", "3 sequences gevonden", "Tui Twinkle", "Frosty Intro");
        app.onBackPressed();
        assertTrue(Ui.screen(app.root).contains("Nieuwste sequences"));
    }

    @Test public void englishOnEveryPageAndBackToDutch() throws Exception {
        start();
        click("Meer");
        click("Nederlands / English   ›");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app = controller.recreate().get();
        assertOrder(Ui.screen(app.root), "DISCOVER • COMPARE • BUY", "New", "Deals",
                "Favourites", "↓ Free sequences (3)", "Catalogue status · see how current it is ›", "Newest sequences",
                "View all ›", "Home", "Vendors", "Search", "Favourites", "More");
        assertOrder(click("View all ›"), "Sequences", "All", "New", "Free", "Deals", "Newest publication ▾", "36 sequences found");
        assertOrder(click("Neon Sleigh"), "Sequence info", "Was USD US$29.99 · −33%", "Christmas", "Buy now",
                "About this sequence", "The vendor sets the current price", "EZ Import: not suitable", "Save price alert");
        assertOrder(click("Vendors"), "Add site", "Refresh vendors", "44 vendors · 36 imported sequences", "My favourites",
                "Vendor temporarily limits refreshing");
        assertOrder(click("More"), "My Display   ›", "Price alerts   ›", "Recent updates   ›", "Settings   ›");
        click("Nederlands / English   ›");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app = controller.recreate().get();
        assertTrue(Ui.screen(app.root).contains("Nieuwste sequences"));
    }
}
