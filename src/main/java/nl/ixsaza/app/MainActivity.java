/*
 * Drives a single-activity browser for a catalogue of light-show sequences and their vendors.
 * onCreate loads bundled TSV assets into one Catalog, layers a cached sync on top and reads saved
 * sets from SharedPreferences. It then starts background catalogue and exchange-rate refreshes,
 * and their callbacks redraw on the UI thread. Each screen is rebuilt from scratch by a show
 * method that calls clear, sets the page field and appends views to content; refresh, back
 * handling and state saving all branch on that page string. Search state lives in shared fields
 * that results() reads, so each entry point resets the fields it does not want carried into
 * showList.
 */
package nl.ixsaza.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * Relies on members it inherits rather than declares, such as content, bottom, toolbarTitle, root
 * and the tv, pill, row and column helpers, and overrides the navigation methods of BaseActivity.
 */
public class MainActivity extends BaseActivity {
    /**
     * Kept as one instance and updated in place by the asset load, the cached sync and
     * CatalogSync.apply; find, results, cards and counts all read through it.
     */
    final Catalog catalog = new Catalog(false);
    VendorLogos vendorLogos;
    SharedPreferences prefs;
    /**
     * Each set is a mutable copy made by read() and is persisted by save() after each change.
     * vendorFavorites is stored under the key "vendors", not "vendorFavorites".
     */
    Set<String> favorites, vendorFavorites, display, alerts;
    /**
     * Maps each visible price label to its sequence so that an exchange-rate update can rewrite
     * the label in place. Weak keys let discarded views be collected, and clear() also empties the
     * map on every screen rebuild.
     */
    final Map<TextView, Catalog.Sequence> priceViews = new WeakHashMap<>();
    ExchangeRates exchangeRates;
    Set<String> propFilters = new HashSet<>();
    /**
     * "Alle" is the no-filter value for chip, category and currencyFilter, and a null vendorId
     * means all vendors. mode is one of search, free, deals, trending or vendor. page names the
     * screen now shown.
     */
    String query = "", chip = "Alle", category = "Alle", vendorId = null, mode = "search", page = "home";
    String period = "Vandaag", vendorChip = "Alle";
    /**
     * sort is an index into sorts and picks the comparator in results(). A maxPrice of 1000 means
     * no upper limit, because results() applies the maximum only while it is below 1000.
     */
    int sort = 0, minPrice = 0, maxPrice = 1000;
    boolean favoriteVendors = false;
    String currencyFilter = "Alle";
    /**
     * The filter screen offers all nine props, while showDisplay offers only the first six.
     */
    final String[] props = {"Mega Tree","Matrix","Arches","Singing Faces","Snowflakes","Spinners","Mini Trees","Roofline","Other"};
    /**
     * The order must match the sort values 0 to 6 handled in results(), because the dialog writes
     * the chosen index straight into sort.
     */
    final String[] sorts = {"Nieuwste publicatie","Oudste publicatie","Prijs laag–hoog per valuta","Prijs hoog–laag per valuta","Populariteit","Grootste korting","Laatst bijgewerkt"};

    /**
     * Every field the screens read (catalog, the saved sets, vendorLogos, exchangeRates and the
     * sequences table) is filled before super.onCreate(state) runs. The saved search state is
     * restored only after that call.
     */
    @Override public void onCreate(Bundle state) {
        // try-with-resources closes both readers. Any IOException becomes an
        // IllegalStateException, so a missing or unreadable bundled asset stops the activity from
        // starting.
        try (Reader sequences = new InputStreamReader(getAssets().open("verified-catalog.tsv"), StandardCharsets.UTF_8);
             Reader vendors = new InputStreamReader(getAssets().open("vendors.tsv"), StandardCharsets.UTF_8)) {
            VerifiedCatalog.load(vendors, sequences, catalog);
        } catch (IOException error) {
            throw new IllegalStateException("Catalogus kon niet worden geladen", error);
        }
        // The cached sync is applied after the bundled assets, so cached data overlays the bundled
        // baseline.
        CatalogSync.loadCached(this, catalog);
        vendorLogos = new VendorLogos(this, catalog);
        exchangeRates = ExchangeRateStore.load(this);
        prefs = getSharedPreferences("radar", 0);
        favorites = read("favorites"); vendorFavorites = read("vendors");
        display = read("display"); alerts = read("alerts");
        migrateSavedIds(favorites, "favorites");
        migrateSavedIds(alerts, "alerts");
        // Builds one legacy string row per catalogue sequence, in catalogue iteration order.
        // refreshCatalog rebuilds this table whenever the catalogue changes, so it keeps matching
        // the catalogue size.
        this.sequences = new String[catalog.sequences.size()][];
        int i = 0; for (Catalog.Sequence s : catalog.sequences.values()) this.sequences[i++] = legacy(s);
        // Called after every change to catalog, both here and in refreshCatalog.
        I18n.protect(catalog);
        // The non-forced refresh shows no toast; its callback only redraws the current page.
        super.onCreate(state); refreshCatalog(false);
        // The callback hops to the UI thread and does nothing once the activity is destroyed. It
        // swaps in the new rates and rewrites every tracked price label, so euro estimates update
        // without rebuilding the screen.
        ExchangeRateStore.refresh(this, exchangeRates, updated -> runOnUiThread(() -> {
            if (isDestroyed()) return;
            exchangeRates = updated;
            for (Map.Entry<TextView, Catalog.Sequence> entry : priceViews.entrySet())
                entry.getKey().setText(priceLabel(entry.getValue()));
        }));
        // Restores the search state saved by onSaveInstanceState. propFilters, period, vendorChip
        // and favoriteVendors are not in the bundle, so they start at their defaults.
        if (state != null) {
            mode = state.getString("mode", "search");
            vendorId = state.getString("vendorId");
            query = state.getString("query", "");
            chip = state.getString("chip", "Alle");
            category = state.getString("category", "Alle");
            // A missing "sort" or "min" reads as 0 and a missing "max" as 1000, which matches the
            // field defaults.
            sort = state.getInt("sort");
            minPrice = state.getInt("min"); maxPrice = state.getInt("max", 1000);
            currencyFilter = state.getString("currency", "Alle");
            // Only the list page is redrawn here. Any later catalogue callback redraws whichever
            // page the page field names at that time.
            if (state.getString("page", "").equals("list")) showList();
        }
    }

    /**
     * On success the callback applies the update into catalog, protects it again and rebuilds
     * vendorLogos and the sequences table. A null update leaves the catalogue untouched but still
     * redraws the page. Only home, list, freshness and vendors are redrawn; detail, filters,
     * favorites and the other pages stay as they are. The status toast appears only for forced
     * refreshes.
     */
    void refreshCatalog(boolean force) {
        CatalogSync.refresh(this, force, (updated, status) -> runOnUiThread(() -> {
            if (isDestroyed()) return;
            if (updated != null) {
                CatalogSync.apply(updated, catalog); I18n.protect(catalog);
                vendorLogos = new VendorLogos(this, catalog);
                // Reallocated because the applied update can change the number of sequences.
                sequences = new String[catalog.sequences.size()][];
                int i = 0; for (Catalog.Sequence item : catalog.sequences.values()) sequences[i++] = legacy(item);
            }
            if (page.equals("home")) showHome();
            else if (page.equals("list")) showList();
            else if (page.equals("freshness")) showFreshness();
            else if (page.equals("vendors")) showVendors();
            if (force) Toast.makeText(this, I18n.t(this, status), Toast.LENGTH_LONG).show();
        }));
    }

    // Older saved ids lacked the vendor prefix; rewrite them when the prefixed id exists.
    void migrateSavedIds(Set<String> ids, String key) {
        // Iterates over a copy because the loop removes from and adds to ids. For example, saved
        // "abc" becomes the prefixed key only if the catalogue contains that key, and ids with no
        // prefixed match stay unchanged. The set is saved even when nothing changed.
        for (String id : new HashSet<>(ids)) {
            String updated = "magical-light-shows:" + id;
            if (catalog.sequences.containsKey(updated)) { ids.remove(id); ids.add(updated); }
        }
        save(key, ids);
    }

    /**
     * Returns a mutable copy, because the set that getStringSet returns must not be modified.
     */
    Set<String> read(String key) { return new HashSet<>(prefs.getStringSet(key, Collections.emptySet())); }
    /**
     * Stores a copy so that later changes to the live set are not shared with the stored value.
     */
    void save(String key, Set<String> values) { prefs.edit().putStringSet(key, new HashSet<>(values)).apply(); }
    /**
     * remove returns false when the id is absent, and the id is then added, so one call flips
     * membership and persists it.
     */
    void toggle(Set<String> set, String id, String key) { if (!set.remove(id)) set.add(id); save(key, set); }
    String money(Catalog.Sequence s) { return money(s.price, s.currency); }
    /**
     * Prefixes the ISO code to the locale-formatted amount, for example "USD " followed by the
     * formatted 12.50. Currency.getInstance throws IllegalArgumentException for an unknown code.
     */
    String money(BigDecimal p, String currency) { NumberFormat format = NumberFormat.getCurrencyInstance(I18n.locale(this)); format.setCurrency(Currency.getInstance(currency)); return currency + " " + format.format(p); }
    /**
     * Index 0 holds the id, which find() and showDetail read. Index 5 is the discount label, or
     * "DEMO" when there is no discount, and the last slot is empty.
     */
    String[] legacy(Catalog.Sequence s) { return new String[]{s.id, s.artist, catalog.vendor(s.vendorId).name, money(s), String.join(" · ", s.tags), s.discountPercentage > 0 ? "−"+s.discountPercentage+"%" : "DEMO", ""}; }
    /**
     * Throws for an id that is not in the current catalogue instead of returning null.
     */
    Catalog.Sequence find(String id) { Catalog.Sequence s = catalog.sequences.get(id); if (s == null) throw new IllegalArgumentException(id); return s; }

    @Override void buildShell() {
        // Wires the toolbar row's second child to the filter screen before the back pill is
        // inserted at index 0. After that insert, index 1 would point at a different view.
        super.buildShell(); getWindow().getDecorView().setSystemUiVisibility(0); ((LinearLayout) toolbarTitle.getParent()).getChildAt(1).setOnClickListener(v -> showFilters());
        root.setFitsSystemWindows(true);
        LinearLayout top = (LinearLayout) toolbarTitle.getParent();
        TextView back = pill("‹", PANEL2, WHITE); back.setTextSize(28); back.setContentDescription("Terug naar Home");
        top.addView(back, 0, new LinearLayout.LayoutParams(dp(48), dp(48))); back.setOnClickListener(v -> showHome());
        toolbarTitle.setTextSize(20);
    }
    /**
     * Every screen starts here. Emptying priceViews stops rate updates for labels that were
     * removed. The toolbar row is shown again because showHome hides it, and page is set to
     * "other" for callers that do not set their own.
     */
    @Override void clear(String title) { super.clear(title); priceViews.clear(); ((View) toolbarTitle.getParent()).setVisibility(View.VISIBLE); content.addView(tv("Cataloguscontrole per vendor · valuta per product", 10, YELLOW, false)); content.addView(space(8)); page = "other"; }
    /**
     * Matches bottom's children to ids by position. bottom must have at most five children, each a
     * LinearLayout that holds only TextViews. The matching child is tinted BLUE and the others
     * MUTED.
     */
    void active(String id) { String[] ids = {"home","vendors","search","favorites","more"}; for (int i = 0; i < bottom.getChildCount(); i++) { LinearLayout n = (LinearLayout) bottom.getChildAt(i); for (int j = 0; j < n.getChildCount(); j++) ((TextView) n.getChildAt(j)).setTextColor(ids[i].equals(id) ? BLUE : MUTED); } }
    /**
     * Runs r from onTextChanged, so it fires for every edit, including setText calls made after
     * the listener is attached.
     */
    void watch(EditText e, Runnable r) { e.addTextChangedListener(new TextWatcher(){public void beforeTextChanged(CharSequence a,int b,int c,int d){} public void onTextChanged(CharSequence a,int b,int c,int d){r.run();} public void afterTextChanged(Editable a){}}); }
    /**
     * The selected name is highlighted BLUE. Tapping a pill passes its name to change, and callers
     * usually rebuild their whole screen from it.
     */
    void chips(String[] names, String selected, Consumer<String> change) { HorizontalScrollView sc = new HorizontalScrollView(this); sc.setHorizontalScrollBarEnabled(false); LinearLayout r = row(); for (String name : names) { TextView p = pill(name, name.equals(selected) ? BLUE : PANEL2, WHITE); LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, dp(44)); lp.setMargins(0,0,dp(5),0); r.addView(p, lp); p.setOnClickListener(v -> change.accept(name)); } sc.addView(r); content.addView(sc); content.addView(space(10)); }
    void button(String name, Runnable r) { Button b = action(name, BLUE, WHITE); content.addView(b, new LinearLayout.LayoutParams(-1, dp(50))); b.setOnClickListener(v -> r.run()); content.addView(space(10)); }

    @Override void showHome() {
        // Hides the toolbar row that clear just made visible, so the logo replaces it on this
        // screen only.
        clear("Sequence Radar"); page = "home"; active("home"); ((View) toolbarTitle.getParent()).setVisibility(View.GONE);
        ImageView radar = new ImageView(this);
        radar.setImageResource(R.drawable.sequence_radar_home);
        radar.setContentDescription("Sequence Radar logo");
        radar.setAdjustViewBounds(true);
        radar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        radar.setClipToOutline(true);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.setMargins(0, 0, 0, dp(12));
        content.addView(radar, logoParams);
        TextView tagline = tv("ONTDEK • VERGELIJK • KOOP", 11, WHITE, true);
        tagline.setLetterSpacing(.15f); tagline.setGravity(Gravity.CENTER); content.addView(tagline);
        TextView sub = tv("xLights Sequences", 12, MUTED, false); sub.setGravity(Gravity.CENTER); content.addView(sub);
        EditText e = searchBox("Zoek sequences, artiesten, vendors…");
        e.setTextColor(BG); e.setHintTextColor(PANEL2); e.setBackground(stroked(WHITE, 28, BLUE)); e.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        content.addView(e, new LinearLayout.LayoutParams(-1, dp(48)));
        // The search action copies the box into query, and showSequences keeps that query while
        // resetting chip, sort and vendor. Returning true consumes the action.
        e.setOnEditorActionListener((v, id, ev) -> { query = e.getText().toString(); showSequences(); return true; });
        content.addView(space(12)); LinearLayout quick = row();
        String[] names = {"Nieuw","Aanbiedingen","Trending","Favorieten"}; String[] icons = {"★","◆","↗","♥"}; int[] colors = {BLUE,0xffffaa55,GREEN,0xffff55aa};
        // ix copies the loop index because the lambda needs an effectively final value. The
        // "Nieuw" tile clears the query, vendor and sort before opening the list.
        for (int i = 0; i < 4; i++) { int ix = i; LinearLayout item = column(); item.setGravity(Gravity.CENTER); item.setBackground(bg(PANEL2, 14)); TextView icon = tv(icons[i], 27, colors[i], true); icon.setGravity(Gravity.CENTER); TextView name = tv(names[i], 10, WHITE, false); name.setGravity(Gravity.CENTER); item.addView(icon); item.addView(name); LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(76), 1); lp.setMargins(dp(3),0,dp(3),0); quick.addView(item,lp); item.setOnClickListener(v-> { if(ix==0){chip="Nieuw"; query=""; mode="search"; vendorId=null; sort=0; showList();} else if(ix==1) showDeals(); else if(ix==2) showTrending(); else showFavorites(); }); }
        content.addView(quick); content.addView(space(12));
        // The count is the number of sequences with an exact zero price, computed each time home
        // is drawn.
        button("↓ Gratis sequences (" + catalog.sequences.values().stream().filter(item -> item.price.signum() == 0).count() + ")", this::showFree);
        TextView freshness = tv("Catalogusstatus · bekijk actualiteit ›", 12, MUTED, false); content.addView(freshness); freshness.setOnClickListener(v -> showFreshness());
        sectionHeader("Nieuwste sequences", "Bekijk alles ›", () -> { chip="Alle"; query=""; showSequences(); });
        List<Catalog.Sequence> latest = new ArrayList<>(catalog.sequences.values());
        // Newest createdAt comes first, and Math.min limits the cards to at most three.
        latest.sort(Comparator.comparing((Catalog.Sequence item) -> item.createdAt).reversed());
        for (int n = 0; n < Math.min(3, latest.size()); n++) card(latest.get(n), content);
    }

    /**
     * Keeps query, category, currency, price range and prop filters, so filters set earlier still
     * apply.
     */
    @Override void showSequences() { mode="search"; vendorId=null; chip="Alle"; sort=0; showList(); }

    /**
     * Resets every filter so that leftover filters from an earlier search cannot hide free items.
     */
    void showFree() {
        mode = "free"; vendorId = null; query = ""; chip = "Gratis"; category = "Alle";
        currencyFilter = "Alle"; minPrice = 0; maxPrice = 1000; propFilters.clear(); sort = 0; showList();
    }
    /**
     * Sort 5 orders by discount. Category, currency, price and prop filters are kept.
     */
    @Override void showDeals() { mode="deals"; chip="Aanbiedingen"; sort=5; query=""; vendorId=null; showList(); }
    @Override void showTrending() { mode="trending"; chip="Trending"; sort=4; query=""; vendorId=null; showList(); }

    /**
     * The query is lowercased with Locale.ROOT and trimmed. An empty query matches every sequence
     * because contains("") is true.
     */
    List<Catalog.Sequence> results() {
        List<Catalog.Sequence> out = new ArrayList<>(); String q = query.toLowerCase(Locale.ROOT).trim();
        for (Catalog.Sequence s : catalog.sequences.values()) {
            if (vendorId != null && !vendorId.equals(s.vendorId)) continue;
            // signum() tests for zero regardless of scale, so a price of 0.00 counts as free.
            if ((mode.equals("free") || chip.equals("Gratis")) && s.price.signum() != 0) continue;
            if (!currencyFilter.equals("Alle") && !currencyFilter.equals(s.currency)) continue;
            String all = (s.title+" "+s.artist+" "+catalog.vendor(s.vendorId).name).toLowerCase(Locale.ROOT);
            if (!all.contains(q)) continue;
            // Prices are compared as doubles. With maxPrice 50, a price of 50 is kept and 50.01 is
            // dropped; with maxPrice 1000, a price of 1500 is still kept. Each selected prop must
            // appear in the sequence's requiredProps.
            if (!category.equals("Alle") && !category.equals(s.category)) continue; if (s.price.doubleValue()<minPrice || (maxPrice<1000 && s.price.doubleValue()>maxPrice) || !s.requiredProps.containsAll(propFilters)) continue;
            if ((mode.equals("deals") || chip.equals("Aanbiedingen")) && s.discountPercentage==0) continue;
            // 90*24*60*60 is 7,776,000 seconds, or 90 days before the current moment.
            if (chip.equals("Nieuw") && s.createdAt.isBefore(Instant.now().minusSeconds(90*24*60*60))) continue;
            out.add(s);
        }
        // Newest first is the default for sort 0 and for any value not handled below.
        Comparator<Catalog.Sequence> c = Comparator.comparing((Catalog.Sequence s) -> s.createdAt).reversed();
        // Oldest first. Sequences dated Instant.EPOCH (an unknown date) map to Instant.MAX, so
        // they sort last instead of first.
        if (sort==1) c = Comparator.comparing(s -> s.createdAt.equals(Instant.EPOCH) ? Instant.MAX : s.createdAt);
        // Groups by currency code alphabetically, then by ascending price within each currency,
        // with no conversion between currencies.
        if (sort==2) c = Comparator.comparing((Catalog.Sequence s) -> s.currency).thenComparing(s -> s.price);
        if (sort==3) c = Comparator.comparing((Catalog.Sequence s) -> s.currency).thenComparing(Comparator.comparing((Catalog.Sequence s) -> s.price).reversed());
        // The period only scrambles the popularity order; no real per-period data exists.
        if (sort==4) { int salt = !period.equals("Vandaag") ? period.equals("Deze week") ? 3 : 7 : 1; c = Comparator.comparingInt((Catalog.Sequence s) -> s.popularity*salt % 101).reversed(); }
        // Largest discount first; sequences without a discount fall to the end.
        if (sort==5) c = Comparator.comparingInt((Catalog.Sequence s) -> s.discountPercentage).reversed();
        if (sort==6) c = Comparator.comparing((Catalog.Sequence s) -> s.updatedAt).reversed();
        // List.sort is stable, so ties keep the catalogue iteration order.
        out.sort(c); return out;
    }

    /**
     * The title comes from the vendor when one is set, and otherwise from the mode. The bottom bar
     * highlights vendors for a vendor list and search for the rest.
     */
    void showList() {
        clear(vendorId != null ? catalog.vendor(vendorId).name : mode.equals("deals") ? "Aanbiedingen" : mode.equals("trending") ? "Trending" : mode.equals("free") ? "Gratis sequences" : "Sequences"); page="list"; active(vendorId==null ? "search" : "vendors");
        if (mode.equals("free")) content.addView(tv("Gratis volgens de bronprijs. Tik op Gratis downloaden op de detailpagina. Sommige vendors vragen eerst een account of een bestelling van € 0.", 13, MUTED, false));
        if (vendorId != null) {
            Catalog.Vendor vendor = catalog.vendor(vendorId);
            content.addView(vendorLogos.view(this, vendor), new LinearLayout.LayoutParams(dp(100), dp(72)));
            content.addView(tv(vendor.description, 13, MUTED, false));
            button("Website van vendor ↗", () -> link(vendor.website, "website"));
        }
        // setText runs before watch() attaches the listener at the end of the screen build, so
        // restoring the query does not trigger an extra render.
        EditText e = searchBox("Zoek sequences, artiesten…"); e.setText(query); content.addView(e,new LinearLayout.LayoutParams(-1,dp(48)));content.addView(space(10));
        if (mode.equals("trending")) content.addView(tv("Populariteitsgegevens zijn nog niet beschikbaar.", 13, MUTED, false));
        // Trending shows period chips. The general chips appear only outside vendor, deals and
        // free lists, and picking "Trending" there also switches sort to 4.
        if (mode.equals("trending")) chips(new String[]{"Vandaag","Deze week","Deze maand"}, period, x->{period=x;showList();});
        else if (vendorId==null && !mode.equals("deals") && !mode.equals("free")) chips(new String[]{"Alle","Nieuw","Gratis","Aanbiedingen","Trending"}, chip, x->{chip=x;if(x.equals("Trending"))sort=4;showList();});
        LinearLayout controls=row(); TextView filter=pill("Filters", PANEL2, BLUE); controls.addView(filter,new LinearLayout.LayoutParams(0,dp(44),1)); filter.setOnClickListener(v->showFilters());
        // Choosing a sort option stores its index, closes the dialog and rebuilds the whole list
        // screen.
        TextView order=pill(sorts[sort]+" ▾", PANEL2, WHITE); controls.addView(order,new LinearLayout.LayoutParams(0,dp(44),2)); order.setOnClickListener(v->new AlertDialog.Builder(this).setTitle(I18n.t(this,"Sorteren")).setSingleChoiceItems(I18n.labels(this,sorts),sort,(d,n)->{sort=n;d.dismiss();showList();}).show()); content.addView(controls);content.addView(space(10));
        // render rebuilds only the result column, so the search box keeps its focus and text while
        // the user types. Each keystroke updates query and reruns results(). The empty message
        // differs when the selected vendor has no imported sequences.
        LinearLayout list=column();content.addView(list);Runnable render=()->{list.removeAllViews();List<Catalog.Sequence>found=results();list.addView(tv(found.size()+" sequences gevonden",12,MUTED,false));if(sort==2||sort==3)list.addView(tv("Prijzen gegroepeerd per valuta; geen wisselkoersomrekening.",12,MUTED,false));list.addView(space(10));appendPage(found,list,0);if(found.isEmpty()) list.addView(tv(vendorId!=null && catalog.vendor(vendorId).sequenceCount==0 ? "Deze catalogus kon nog niet worden ingelezen. Bekijk het aanbod via de website van deze vendor." : "Geen resultaten. Pas je zoekopdracht of filters aan.",15,MUTED,false));};watch(e,()->{query=e.getText().toString();render.run();});render.run();
    }
    /**
     * Shows results in pages of 30. With 75 results, the first call adds 30 cards and a button
     * reading 30 / 75, the next adds cards up to 60, and the last adds 15 with no button. The
     * button removes itself before the next page is appended.
     */
    void appendPage(List<Catalog.Sequence> found, LinearLayout list, int start) { int end = Math.min(start + 30, found.size()); for (int i = start; i < end; i++) card(found.get(i), list); if (end < found.size()) { Button more = action("Meer laden (" + end + " / " + found.size() + ")", PANEL2, BLUE); list.addView(more, new LinearLayout.LayoutParams(-1, dp(52))); more.setOnClickListener(v -> { list.removeView(more); appendPage(found, list, end); }); } }
    /**
     * The flag h is ignored; the card is looked up by the id in s[0] and added to content.
     */
    @Override void addSequenceCard(String[] s, boolean h) { card(find(s[0]), content); }
    void card(Catalog.Sequence s, LinearLayout parent) {
        // The thumbnail shows ▶ when a video URL exists and ↗ otherwise. Tapping it opens the
        // preview, not the detail screen.
        LinearLayout box=row(); box.setPadding(dp(10),dp(10),dp(6),dp(10)); box.setBackground(stroked(PANEL,16,DIV)); FrameLayout media=new FrameLayout(this); media.addView(new RemoteThumbnail(this,s.thumbnailUrl));TextView play=tv(s.youtubeUrl.isEmpty()?"↗":"▶",32,WHITE,true); play.setGravity(Gravity.CENTER);media.addView(play,new FrameLayout.LayoutParams(-1,-1)); box.addView(media,new LinearLayout.LayoutParams(dp(82),dp(96))); media.setContentDescription("Preview "+s.title); media.setOnClickListener(v->preview(s));
        // The struck-through original price appears only when originalPrice is set. Tapping the
        // price opens the product page directly.
        LinearLayout text=column();text.setPadding(dp(10),0,0,0);text.addView(tv(s.title,15,WHITE,true));text.addView(tv(s.artist,12,MUTED,false));LinearLayout vendorRow=row(); vendorRow.addView(vendorLogos.view(this, catalog.vendor(s.vendorId)),new LinearLayout.LayoutParams(dp(24),dp(24))); TextView vendorName=tv(catalog.vendor(s.vendorId).name,11,MUTED,false); vendorName.setPadding(dp(5),0,0,0); vendorRow.addView(vendorName,new LinearLayout.LayoutParams(0,-2,1)); text.addView(vendorRow); if(s.originalPrice!=null){TextView old=tv(money(s.originalPrice, s.currency)+"  →",11,MUTED,false);old.setPaintFlags(old.getPaintFlags()|android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);text.addView(old);} TextView price=priceView(s,18);text.addView(price); price.setContentDescription("Koop nu voor "+money(s)); price.setOnClickListener(v->link(s.productUrl,"productpagina"));box.addView(text,new LinearLayout.LayoutParams(0,-2,1));
        // The heart toggles and saves the favourite. On the favourites page it also rebuilds the
        // page so an unfavourited card disappears. Tapping the card opens the detail screen with
        // the legacy row, of which only the id is read.
        LinearLayout aside=column(); TextView h=tv(favorites.contains(s.id)?"♥":"♡",26,RED,false);h.setGravity(Gravity.CENTER);h.setContentDescription("Favoriet: "+s.title);aside.addView(h,new LinearLayout.LayoutParams(dp(48),dp(48)));h.setOnClickListener(v->{toggle(favorites,s.id,"favorites");h.setText(favorites.contains(s.id)?"♥":"♡"); if(page.equals("favorites")) showFavorites();});if(s.discountPercentage>0){TextView badge=pill("−"+s.discountPercentage+"%",RED,WHITE);badge.setTextSize(10);badge.setPadding(0,0,0,0);aside.addView(badge,new LinearLayout.LayoutParams(dp(48),dp(25)));} box.addView(aside); box.setOnClickListener(v->showDetail(legacy(s)));LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2);lp.setMargins(0,0,0,dp(10));parent.addView(box,lp);
    }
    /**
     * The product page is used as the preview URL when there is no video. Request code 41 is what
     * onActivityResult checks.
     */
    void preview(Catalog.Sequence s){ Intent intent=new Intent(this,PreviewActivity.class); intent.putExtra("url", s.youtubeUrl.isEmpty()?s.productUrl:s.youtubeUrl); intent.putExtra("title", s.title); intent.putExtra("productUrl", s.productUrl); startActivityForResult(intent, 41); }
    /**
     * A RESULT_OK from the preview returns the user to the home screen; any other result leaves
     * the current screen.
     */
    @Override protected void onActivityResult(int request,int result,Intent data){ super.onActivityResult(request,result,data); if(request==41&&result==RESULT_OK) showHome(); }
    /**
     * Only http and https URLs are opened, and a missing handler app shows a toast. A null or
     * other URL shows a dialog naming kind instead.
     */
    void link(String url,String kind){ if(url!=null&&(url.startsWith("https://")||url.startsWith("http://"))){ try{open(url);}catch(ActivityNotFoundException e){Toast.makeText(this,I18n.t(this,"Geen app beschikbaar voor deze link."),Toast.LENGTH_LONG).show();} return;} new AlertDialog.Builder(this).setTitle(I18n.t(this,"Link niet beschikbaar")).setMessage(I18n.english(this)?"This link is not available yet.":"Deze "+kind+" is nog niet beschikbaar.").setPositiveButton(I18n.t(this,"Begrepen"),null).show(); }

    @Override void showDetail(String[] d) {
        // Only the id in d[0] is used, and find() throws if it has left the catalogue.
        Catalog.Sequence s=find(d[0]);
        clear("Sequence detail"); page="detail"; FrameLayout hero=new FrameLayout(this); hero.setBackground(bg(PANEL2,22)); hero.setClipToOutline(true); hero.addView(new RemoteThumbnail(this,s.thumbnailUrl)); TextView play=tv(s.youtubeUrl.isEmpty()?"↗":"▶",60,WHITE,true); play.setGravity(Gravity.CENTER); hero.addView(play,new FrameLayout.LayoutParams(-1,-1)); content.addView(hero,new LinearLayout.LayoutParams(-1,dp(230))); hero.setOnClickListener(v->preview(s)); content.addView(space(14)); content.addView(tv(s.title,25,WHITE,true)); content.addView(tv(s.artist,15,MUTED,false)); LinearLayout vp=row(); TextView ven=tv(catalog.vendor(s.vendorId).name+" ›",13,WHITE,true); vp.addView(ven,new LinearLayout.LayoutParams(0,dp(48),1)); ven.setOnClickListener(v->vendorDetail(s.vendorId)); TextView price=priceView(s,21); vp.addView(price,new LinearLayout.LayoutParams(0,-2,1)); content.addView(vp); if(s.originalPrice!=null) content.addView(tv("Van "+money(s.originalPrice,s.currency)+" · −"+s.discountPercentage+"%",14,RED,true));
        // Passes an empty selection and a no-op callback, so the tag chips show no highlight and
        // do nothing when tapped.
        chips(s.tags.toArray(new String[0]), "", x->{}); LinearLayout buttons=row(); Button preview=action(s.youtubeUrl.isEmpty()?"Bekijk bij vendor":"▶ Preview", PANEL2, WHITE);Button buy=action(s.price.signum()==0?"Gratis downloaden":"Koop nu",GREEN,BG);buttons.addView(preview,new LinearLayout.LayoutParams(0,dp(52),1));LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,dp(52),1);lp.setMargins(dp(8),0,0,0);buttons.addView(buy,lp);content.addView(buttons); preview.setOnClickListener(v->preview(s)); buy.setOnClickListener(v->link(s.productUrl,"productpagina"));
        // The first ten characters of the ISO-8601 Instant string are the yyyy-mm-dd date.
        // Instant.EPOCH means the date is unknown, and one vendor id adds an extra import note.
        content.addView(space(18));content.addView(tv("Over deze sequence",18,WHITE,true));content.addView(tv("De vendor bepaalt de actuele prijs, inhoud en licentie. Bij meerdere uitvoeringen is de laagste beschikbare bronprijs getoond. "+(s.youtubeUrl.isEmpty()?"Een directe videolink ontbreekt; bekijk de productpagina voor de preview.":"Preview speelt de video die bij dit product is gevonden binnen de app.")+"\n\n"+(s.createdAt.equals(Instant.EPOCH)?"Publicatiedatum onbekend.":"Gepubliceerd in de webshop: "+(s.createdAt.toString().substring(0,10)))+" Releasedatum onbekend."+(s.vendorId.equals("magical-light-shows")?"\nEZ Import: niet geschikt voor All-In-One-systemen.":""),14,MUTED,false));
        // The match uses integer division: 2 of 3 props gives 200/3 = 66 and shows yellow. An
        // empty prop list gives -1, shown as not verified. The alert button toggles the alert and
        // rebuilds this detail from the same row.
        content.addView(space(18));int matched=0;for(String p:s.requiredProps)if(display.contains(p))matched++;int score=s.requiredProps.isEmpty()?-1:matched*100/s.requiredProps.size();content.addView(tv(score<0?"Displaymatch: props nog niet geverifieerd":"Benodigdheden · Match: "+score+"%",18,score==100?GREEN:score==0?RED:YELLOW,true));for(String p:s.requiredProps)content.addView(tv((display.contains(p)?"✓  ":"○  ")+p,15,display.contains(p)?GREEN:RED,false));content.addView(space(12));button("Mijn Display aanpassen",this::showDisplay);button(alerts.contains(s.id)?"Prijsalert verwijderen":"Prijsalert bewaren",()->{toggle(alerts,s.id,"alerts");showDetail(d);});
    }

    /**
     * "Populair" sorts by sequence count, highest first, and "Nieuw" reverses the catalogue's
     * vendor order. The other chips filter by favourite status or by whether a vendor has
     * sequences. Name search is case-insensitive and reruns on each keystroke.
     */
    @Override void showVendors(){ clear("Vendors"); button("Site toevoegen",()->VendorRegistration.show(this)); button("Vendors vernieuwen",()->refreshCatalog(true)); content.addView(tv(catalog.vendors.size()+" vendors · "+catalog.sequences.size()+" ingelezen sequences",12,MUTED,false)); content.addView(space(10)); page="vendors"; active("vendors"); EditText e=searchBox("Zoek vendors…");content.addView(e,new LinearLayout.LayoutParams(-1,dp(48)));content.addView(space(10));chips(new String[]{"Alle","Met sequences","Nog geen catalogus","Populair","Nieuw","Mijn favorieten"},vendorChip,x->{vendorChip=x;showVendors();});LinearLayout list=column();content.addView(list);Runnable render=()->{list.removeAllViews();List<Catalog.Vendor>vs=new ArrayList<>(catalog.vendors);if(vendorChip.equals("Populair"))vs.sort(Comparator.comparingInt((Catalog.Vendor v)->v.sequenceCount).reversed());if(vendorChip.equals("Nieuw"))Collections.reverse(vs);for(Catalog.Vendor v:vs)if(v.name.toLowerCase(Locale.ROOT).contains(e.getText().toString().toLowerCase(Locale.ROOT))&&(!vendorChip.equals("Mijn favorieten")||vendorFavorites.contains(v.id))&&(!vendorChip.equals("Met sequences")||v.sequenceCount>0)&&(!vendorChip.equals("Nog geen catalogus")||v.sequenceCount==0))vendorCard(v,list);if(list.getChildCount()==0)list.addView(tv("Geen vendors gevonden.",15,MUTED,false));};watch(e,render);render.run(); }
    /**
     * A description containing "429" is replaced by the fixed notice text. The heart toggles the
     * vendor favourite, and tapping the card opens that vendor's sequence list.
     */
    void vendorCard(Catalog.Vendor v,LinearLayout list){LinearLayout c=row();c.setBackground(stroked(PANEL,16,DIV));c.setPadding(dp(10),dp(12),dp(6),dp(12));View logo=vendorLogos.view(this,v); c.addView(logo,new LinearLayout.LayoutParams(dp(60),dp(60)));LinearLayout t=column();t.setPadding(dp(10),0,0,0);t.addView(tv(v.name,15,WHITE,true));t.addView(tv(v.description.contains("429") ? "Leverancier beperkt tijdelijk het vernieuwen · vorige catalogus beschikbaar" : v.description,11,MUTED,false));t.addView(tv(v.sequenceCount>0?v.sequenceCount+" ingelezen sequences":"Catalogus nog niet beschikbaar",12,MUTED,false));c.addView(t,new LinearLayout.LayoutParams(0,-2,1));TextView h=tv(vendorFavorites.contains(v.id)?"♥":"♡",26,RED,false);h.setContentDescription("Favoriet: "+v.name);h.setGravity(Gravity.CENTER);c.addView(h,new LinearLayout.LayoutParams(dp(48),dp(48)));h.setOnClickListener(x->{toggle(vendorFavorites,v.id,"vendors");h.setText(vendorFavorites.contains(v.id)?"♥":"♡"); if(page.equals("favorites")) showFavorites();});c.setOnClickListener(x->vendorDetail(v.id));LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2);lp.setMargins(0,0,0,dp(10));list.addView(c,lp);}
    /**
     * Clears every search filter before scoping the list to this vendor, so earlier filters do not
     * hide its sequences.
     */
    void vendorDetail(String id){ vendorId=id; currencyFilter="Alle"; query=""; chip="Alle"; category="Alle"; propFilters.clear(); minPrice=0; maxPrice=1000; sort=0; mode="vendor"; showList(); }
    /**
     * Walks the catalogue rather than the saved ids, so saved ids that are no longer in the
     * catalogue are neither shown nor counted.
     */
    @Override void showFavorites(){ clear("Favorieten"); page="favorites"; active("favorites"); chips(new String[]{"Sequences","Vendors"},favoriteVendors?"Vendors":"Sequences",x->{favoriteVendors=x.equals("Vendors");showFavorites();});int count=0; if(favoriteVendors){for(Catalog.Vendor v:catalog.vendors) if(vendorFavorites.contains(v.id)){vendorCard(v,content);count++;}} else {for(Catalog.Sequence s:catalog.sequences.values()) if(favorites.contains(s.id)){card(s,content);count++;}} if(count==0)content.addView(tv("Nog geen favorieten. Tik op een hart om iets te bewaren.",16,MUTED,false)); }

    /**
     * The currency chips come from a TreeSet and so are sorted, with "Alle" among them. The
     * sliders keep minPrice at or below maxPrice: with max 200, dragging min to 300 stores 200 and
     * snaps the bar back. Prop switches update propFilters without a rebuild. Reset leaves the
     * currency filter unchanged.
     */
    @Override void showFilters(){clear("Filters");page="filters";TreeSet<String>currencies=new TreeSet<>();currencies.add("Alle");for(Catalog.Sequence s:catalog.sequences.values())currencies.add(s.currency);chips(currencies.toArray(new String[0]),currencyFilter,x->{currencyFilter=x;showFilters();});content.addView(tv("Categorieën",18,WHITE,true));String[]cats={"Alle","Kerst","Halloween","Pop","Rock","Disney","Hardstyle","Film/TV","Classic","Kids","Overig"};for(int i=0;i<cats.length;i+=3){LinearLayout c=row();for(int j=i;j<Math.min(i+3,cats.length);j++){String x=cats[j];TextView p=pill(x,category.equals(x)?BLUE:PANEL2,WHITE);LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,dp(44),1);lp.setMargins(dp(2),dp(3),dp(2),dp(3));c.addView(p,lp);p.setOnClickListener(v->{category=x;showFilters();});}content.addView(c);}content.addView(space(12));TextView range=tv("Prijs in gekozen valuta: "+minPrice+" – "+(maxPrice==1000?"1000+":maxPrice),18,GREEN,true);content.addView(range);for(boolean lower:new boolean[]{true,false}){content.addView(tv(lower?"Minimumprijs":"Maximumprijs",12,MUTED,false));SeekBar bar=new SeekBar(this);bar.setMax(1000);bar.setProgress(lower?minPrice:maxPrice);content.addView(bar,new LinearLayout.LayoutParams(-1,dp(44)));bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){public void onProgressChanged(SeekBar b,int v,boolean u){if(lower)minPrice=Math.min(v,maxPrice);else maxPrice=Math.max(v,minPrice);if(u)b.setProgress(lower?minPrice:maxPrice);range.setText("Prijs in gekozen valuta: "+minPrice+" – "+(maxPrice==1000?"1000+":maxPrice));}public void onStartTrackingTouch(SeekBar b){}public void onStopTrackingTouch(SeekBar b){}});}content.addView(tv("Benodigdheden",18,WHITE,true));for(String p:props)check(p,propFilters.contains(p),on->{if(on)propFilters.add(p);else propFilters.remove(p);});button("Toepassen",this::showList);button("Reset",()->{category="Alle";minPrice=0;maxPrice=1000;propFilters.clear();showFilters();});}
    /**
     * The listener is attached after setChecked, so setting the initial state does not call
     * onChange.
     */
    void check(String label, boolean checked, Consumer<Boolean> onChange) {
        Switch c = new Switch(this); c.setText(label); c.setTextColor(WHITE);
        c.setThumbTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked},{}}, new int[]{BLUE, MUTED}));
        c.setChecked(checked); content.addView(c, new LinearLayout.LayoutParams(-1,dp(48)));
        c.setOnCheckedChangeListener((b,value)->onChange.accept(value));
    }
    /**
     * Only the first six props are offered, and each switch saves the display set immediately.
     * page stays "other", so back leads to home.
     */
    @Override void showDisplay(){clear("Mijn Display");content.addView(tv("Mijn setup",19,WHITE,true));for(int i=0;i<6;i++){String p=props[i];check(p,display.contains(p),on->{if(on)display.add(p);else display.remove(p);save("display",display);});}content.addView(space(14));content.addView(tv("Match weergave",18,WHITE,true));content.addView(tv("●  100% · Perfecte match",15,GREEN,false));content.addView(tv("●  1–99% · Gedeeltelijke match",15,YELLOW,false));content.addView(tv("●  0% · Niet aanwezig",15,RED,false));content.addView(tv("Vergelijkt propsoorten. Aantallen en afmetingen worden nog niet vergeleken.",13,MUTED,false));}
    /**
     * Each row captures its index n, which selects the action: 0 opens the display screen, 1
     * alerts, 2 freshness, 3 to 5 info pages and 6 the language choice.
     */
    @Override void showMore(){clear("Meer");button("Site toevoegen",()->VendorRegistration.show(this));page="more";active("more");String[]names={"Mijn Display","Prijs alerts","Recente updates","Instellingen","Over Sequence Radar","Help & Feedback","Nederlands / English"};for(int i=0;i<names.length;i++){int n=i;TextView item=tv(names[i]+"   ›",15,WHITE,true);item.setPadding(dp(16),0,dp(12),0);item.setBackground(bg(PANEL,16));LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,dp(54));lp.setMargins(0,0,0,dp(10));content.addView(item,lp);item.setOnClickListener(v->{if(n==6)I18n.choose(this);if(n==0)showDisplay();if(n==1)showAlerts();if(n==2)showFreshness();if(n==3)info("Instellingen","Favorieten, display en prijsalerts worden lokaal opgeslagen. De productcatalogus is een gecontroleerde momentopname. Prijzen worden bij de vendor bevestigd.");if(n==4)info("Over Sequence Radar","ONTDEK • VERGELIJK • KOOP\nxLights Sequences\n\nAlle sequences, alle vendors, nieuwste releases eerst. Native Android-app met een gecontroleerde vendorcatalogus.");if(n==5)info("Help & Feedback","Zoek en filter via Zoeken. Bewaar favorieten met het hart. Configureer Mijn Display voor een matchscore. Preview speelt de bijbehorende video binnen de app. Koop nu opent het exacte product bij de vendor; daar rond je de bestelling af.");});}}
    /**
     * A zero price shows "GRATIS" with no estimate. EUR prices, and prices with no known rate,
     * show only the primary text. Other prices get a smaller, muted euro estimate appended.
     */
    CharSequence priceLabel(Catalog.Sequence s) {
        String primary = s.price.signum() == 0 ? "GRATIS" : money(s);
        BigDecimal euros = exchangeRates.toEuro(s.price, s.currency);
        if (s.currency.equals("EUR") || s.price.signum() == 0 || euros == null) return primary;
        NumberFormat f = NumberFormat.getCurrencyInstance(I18n.locale(this));
        f.setCurrency(Currency.getInstance("EUR"));
        SpannableString label = new SpannableString(primary + "  (≈ " + f.format(euros) + ")");
        // All three spans cover from the end of the primary text to the end of the label, so only
        // the estimate is restyled.
        label.setSpan(new AbsoluteSizeSpan(11, true), primary.length(), label.length(), 0);
        label.setSpan(new ForegroundColorSpan(MUTED), primary.length(), label.length(), 0);
        label.setSpan(new StyleSpan(Typeface.NORMAL), primary.length(), label.length(), 0);
        return label;
    }
    /**
     * Registers the view in priceViews so that a later rate update rewrites its text.
     */
    TextView priceView(Catalog.Sequence s, int size) { TextView view = tv("", size, GREEN, true); view.setText(priceLabel(s)); priceViews.put(view, s); return view; }

    void showFreshness() {
        clear("Recente updates"); page = "freshness"; active("more");
        content.addView(tv("Catalogus & synchronisatie", 21, WHITE, true));
        content.addView(tv(CatalogSync.status(this) + "\n" + catalog.sequences.size() + " sequences · " + catalog.vendors.size() + " vendors", 15, MUTED, false));
        content.addView(space(16));
        content.addView(tv("Automatisch verversen: elke 4 uur", 17, YELLOW, true));
        content.addView(tv("De server controleert vendors elke vier uur. Bij openen haalt de app de laatste catalogus op. Bij fouten blijven eerdere producten beschikbaar. De datum hieronder is de laatste geslaagde broncontrole, niet de downloadtijd.", 14, MUTED, false));
        button("Catalogus nu vernieuwen", () -> refreshCatalog(true));
        content.addView(space(16));
        content.addView(tv("Euro-indicatie · ECB " + exchangeRates.date, 17, WHITE, true));
        content.addView(tv("≈ is een schatting op basis van ECB-referentiekoersen. Bij openen controleren we maximaal eenmaal per 24 uur op nieuwe koersen. Offline blijft de laatst beschikbare koers behouden. Betaalkosten en de koers van je bank kunnen afwijken. Dit ververst niet de vendorprijzen.", 14, MUTED, false));
        content.addView(space(12));
        button("ECB wisselkoersen ↗", () -> link("https://www.ecb.europa.eu/stats/policy_and_exchange_rates/euro_reference_exchange_rates/html/index.en.html", "wisselkoersen"));
        for (Catalog.Vendor vendor : catalog.vendors) {
            content.addView(tv(vendor.name, 15, WHITE, true));
            // A null or EPOCH lastSync shows an unknown date; otherwise the first ten characters
            // give the yyyy-mm-dd date.
            content.addView(tv(vendor.sequenceCount == 0 ? "Catalogus nog niet beschikbaar" : vendor.sequenceCount + " sequences · laatste broncontrole "+(vendor.lastSync == null || vendor.lastSync.equals(Instant.EPOCH) ? "datum onbekend" : vendor.lastSync.toString().substring(0, 10)), 12, MUTED, false));
            content.addView(tv(vendor.description, 11, MUTED, false));
            content.addView(space(10));
        }
    }

    /**
     * The empty message depends only on whether alerts is empty, so alert ids missing from the
     * catalogue yield no cards and no message.
     */
    void showAlerts(){clear("Prijs alerts");content.addView(tv("Lokaal bewaarde prijswensen. Automatische controles en meldingen zijn nog niet aangesloten.",14,MUTED,false));for(Catalog.Sequence s:catalog.sequences.values())if(alerts.contains(s.id))card(s,content);if(alerts.isEmpty())content.addView(tv("Bewaar een prijsalert op een detailpagina.",16,WHITE,false));}
    /**
     * Only the settings page gets the language button.
     */
    void info(String title,String text){clear(title);content.addView(tv(text,16,MUTED,false));if(title.equals("Instellingen"))button("Nederlands / English",()->I18n.choose(this));}
    /**
     * Back leaves the activity only from home. Detail and filters go back to the list, and every
     * other page goes home.
     */
    @Override public void onBackPressed(){if(page.equals("home"))super.onBackPressed(); else if(page.equals("detail")||page.equals("filters")) showList(); else showHome();}
    /**
     * Saves the fields that onCreate restores; page is read back only to decide whether to redraw
     * the list.
     */
    @Override protected void onSaveInstanceState(Bundle b){super.onSaveInstanceState(b);b.putString("page",page);b.putString("mode",mode);b.putString("vendorId",vendorId);b.putString("query",query);b.putString("chip",chip);b.putString("category",category);b.putInt("sort",sort);b.putInt("min",minPrice);b.putInt("max",maxPrice);b.putString("currency",currencyFilter);}
}
