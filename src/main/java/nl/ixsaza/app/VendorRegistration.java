/*
 * Shows a dialog where the user submits a website for the vendor list, then posts it as JSON on a
 * background thread. The button is disabled while the request runs and re-enabled on failure.
 * Results return through runOnUiThread. Success dismisses the dialog, shows a toast and asks the
 * activity to refresh its catalog. Errors show the server's message or a fallback message inside
 * the form.
 */
package nl.ixsaza.app;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class VendorRegistration {
    static void show(MainActivity a) {
        LinearLayout form = new LinearLayout(a); form.setOrientation(LinearLayout.VERTICAL); form.setPadding(32, 12, 32, 8);
        TextView intro = new TextView(a); intro.setText(I18n.t(a, "De site verschijnt direct als aangemelde vendor. Sequences worden pas ingelezen na controle van de bron. Een aanmelding is geen aanbeveling.")); form.addView(intro);
        EditText name = new EditText(a); name.setHint(I18n.t(a, "Naam van de vendor")); name.setSingleLine(); name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80) }); form.addView(name);
        EditText url = new EditText(a); url.setHint("https://"); url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI); url.setSingleLine(); form.addView(url);
        Spinner role = new Spinner(a); role.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_spinner_dropdown_item, new String[] { I18n.t(a, "Bezoeker"), I18n.t(a, "Vendor") })); form.addView(role);
        CheckBox offersSequences = new CheckBox(a); offersSequences.setText(I18n.t(a, "Deze website biedt xLights-sequences aan.")); form.addView(offersSequences);
        TextView result = new TextView(a); form.addView(result);
        ScrollView scroll = new ScrollView(a); scroll.addView(form);
        AlertDialog d = new AlertDialog.Builder(a).setTitle(I18n.t(a, "Site toevoegen")).setView(scroll)
            .setNegativeButton(I18n.t(a, "Annuleren"), null).setPositiveButton(I18n.t(a, "Site toevoegen"), null).create();
        // Setting the listener through getButton after show() replaces AlertDialog's default click
        // handling, so a failed check or request keeps the dialog open instead of dismissing it.
        d.show(); d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (name.getText().toString().trim().length() < 2 || !url.getText().toString().trim().startsWith("https://") || !offersSequences.isChecked()) {
                result.setText(I18n.t(a, "Vul naam en HTTPS-website in en bevestig dat de site sequences aanbiedt.")); return;
            }
            JSONObject body = new JSONObject(); try {
                body.put("name", name.getText().toString().trim()); body.put("website", url.getText().toString().trim());
                // Spinner position 1 is the vendor entry and any other position is sent as
                // visitor. sequences is always true because the box must be ticked to get here.
                body.put("role", role.getSelectedItemPosition() == 1 ? "vendor" : "visitor"); body.put("sequences", true);
            } catch (Exception e) { return; }
            // Disabling the button blocks a second submit while the thread runs.
            d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false); result.setText(I18n.t(a, "Bezig met aanmelden…"));
            new Thread(() -> {
                HttpURLConnection c = null; try {
                    c = (HttpURLConnection) new URL("https://www.catalog-service.example/vendors.php").openConnection();
                    c.setConnectTimeout(15_000); c.setReadTimeout(30_000); c.setRequestMethod("POST"); c.setRequestProperty("Content-Type", "application/json"); c.setRequestProperty("Origin", "https://www.catalog-service.example"); c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
                    // Status 400 and above reads the error stream instead, which can be null; that
                    // case becomes an IOException with the generic message.
                    int code = c.getResponseCode(); InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream(); ByteArrayOutputStream b = new ByteArrayOutputStream();
                    // Reading stops with an error once the body would exceed 32,768 bytes.
                    if (in == null) throw new IOException("Aanmelden mislukt. Probeer het opnieuw."); try (InputStream s = in) { byte[] buf = new byte[1024]; int n; while ((n = s.read(buf)) != -1) { if (b.size()+n > 32_768) throw new IOException("Ongeldig antwoord."); b.write(buf,0,n); } }
                    // Error responses are still parsed as JSON, so the server's error field, when
                    // present, becomes the message shown. A body that is not JSON throws and falls
                    // to the catch with the parser's message.
                    JSONObject r = new JSONObject(b.toString("UTF-8")); if (code >= 400) throw new IOException(r.optString("error", "Aanmelden mislukt. Probeer het opnieuw."));
                    // existing tells whether the site was already listed and picks which toast
                    // appears. Nothing runs if the activity is already destroyed.
                    boolean existing = r.optBoolean("existing"); a.runOnUiThread(() -> { if (a.isDestroyed()) return; d.dismiss(); Toast.makeText(a, I18n.t(a, existing ? "Deze site staat al in de vendorlijst." : "Gelukt! De site staat nu in de vendorlijst."), Toast.LENGTH_LONG).show(); a.refreshCatalog(true); });
                } catch (Exception e) { a.runOnUiThread(() -> { if (!a.isDestroyed() && d.isShowing()) { result.setText(I18n.t(a, e.getMessage() == null ? "Aanmelden mislukt. Probeer het opnieuw." : e.getMessage())); d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true); } }); }
                finally { if (c != null) c.disconnect(); }
            }, "VendorRegistration").start();
        });
    }
}
