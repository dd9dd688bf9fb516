/*
 * Drives MainActivity under Robolectric against the HTTPS server in stubs/CatalogService.java,
 * which this class starts once before its tests and stops after them. Each test builds a new
 * activity with start, moves through the app by clicking visible Dutch texts through Ui, and waits
 * for background threads with Ui.settle or Ui.await before checking toasts, dialogs and screen
 * texts. The server keeps registered sites in memory while it runs, so the tests in this class
 * share that state.
 */
package nl.ixsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pages and actions that talk to the servers, here the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Activity from the latest start call; register and the tests read its root view.
     */
    MainActivity app;

    @BeforeClass public static void startStandIn() throws Exception {
        Ui.startStandIn();
    }

    @AfterClass public static void stopStandIn() throws Exception {
        Ui.stopStandIn();
    }

    MainActivity start() throws InterruptedException {
        // setup runs create, start and resume; settle then waits for the startup downloads, so the
        // first screen already shows their results.
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        return app;
    }

    /**
     * Fills in the registration form, finding its fields by hint and checkbox text, then presses
     * the positive button; the dialog is returned so callers can check whether it closed.
     */
    AlertDialog register(String name, String website) {
        Ui.click(app.root, "Site toevoegen");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View form = dialog.getWindow().getDecorView();
        Ui.<EditText>find(form, "Naam van de vendor").setText(name);
        Ui.<EditText>find(form, "https://").setText(website);
        Ui.<CheckBox>find(form, "Deze website biedt xLights-sequences aan.").setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test public void registeredSiteIsListedAfterTheRefresh() throws Exception {
        start();
        Ui.click(app.root, "Vendors");
        String name = "Testsite " + System.nanoTime();
        AlertDialog dialog = register(name, "https://www." + name.replace(' ', '-').toLowerCase() + ".example");
        // Waits up to 15 seconds (300 rounds of 50 ms) for a toast that starts with Catalogus.
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Catalogus"));
        assertFalse(dialog.isShowing());
        assertEquals("Catalogus vernieuwd.", ShadowToast.getTextOfLatestToast());
        // The new vendor shows the description the server gives registered sites, and no catalogue
        // yet, since the server adds it with no products.
        assertTrue(Ui.screen(app.root).contains(name + "\nAangemelde site; de catalogus wordt nog gecontroleerd.\nCatalogus nog niet beschikbaar"));
    }

    @Test public void refusedRegistrationKeepsTheDialogOpenWithItsMessage() throws Exception {
        start();
        Ui.click(app.root, "Vendors");
        // An empty name is refused before any waiting: the next lines find the dialog still open,
        // with its message, right after the click.
        AlertDialog dialog = register("", "https://www.example.example");
        View form = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertTrue(Ui.screen(form).contains("Vul naam en HTTPS-website in en bevestig dat de site sequences aanbiedt."));
        Ui.<EditText>find(form, "Naam van de vendor").setText("Zonder host");
        Ui.<EditText>find(form, "https://").setText("https://");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle();
        assertTrue(dialog.isShowing());
        assertTrue(Ui.screen(form).contains("Geef een geldig HTTPS-adres van de website op."));
        // After a refusal the positive button must work again, so the user can correct the form
        // and send it again.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    /** The next start comes within four hours, so it downloads nothing and shows the stored copy. */
    @Test public void forcedRefreshReplacesTheCatalogueAndTheNextStartKeepsIt() throws Exception {
        start();
        Ui.click(app.root, "Meer");
        Ui.click(app.root, "Recente updates   ›");
        Ui.click(app.root, "Catalogus nu vernieuwen");
        Ui.settle();
        assertEquals("Catalogus vernieuwd.", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.screen(app.root).contains("Laatst gedownload van de catalogusservice: " + LocalDate.now(ZoneOffset.UTC)));
        start();
        String home = Ui.screen(app.root);
        assertTrue(home.contains("Lantern Lullaby"));
        Ui.click(app.root, "Bekijk alles ›");
        Ui.click(app.root, "Neon Sleigh");
        // Prices keep their currency code and use the Dutch number format with a decimal comma.
        assertTrue(Ui.screen(app.root).contains("USD US$ 14,99"));
    }

    @Test public void todaysRatesReplaceTheBundledOnesAndThumbnailsLoad() throws Exception {
        start();
        // Every RemoteThumbnail must receive a drawable; the server answers only image URLs that
        // appear as thumbnails in its catalogue.
        Ui.await(() -> Ui.views(app.root, RemoteThumbnail.class).stream().allMatch(view -> view.getDrawable() != null));
        // The server dates its rates today in UTC, so this waits until the downloaded rates
        // replace the bundled ones.
        Ui.await(() -> app.exchangeRates.date.equals(LocalDate.now(ZoneOffset.UTC)));
        // With the server's USD rate of 1.0790: 24.99 / 1.0790 = 23.1603, shown as € 23,16.
        assertTrue(Ui.screen(app.root).contains("Winter Wonderpixels\n\nMagical Light Shows\nUSD US$ 24,99  (≈ € 23,16)"));
        Ui.click(app.root, "Meer");
        Ui.click(app.root, "Recente updates   ›");
        assertTrue(Ui.screen(app.root).contains("Euro-indicatie · ECB " + LocalDate.now(ZoneOffset.UTC)));
    }
}
