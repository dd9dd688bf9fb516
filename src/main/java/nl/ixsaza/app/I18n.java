/*
 * Translates Dutch UI text to English when the stored language choice, or failing that the device
 * language, is English. It uses a key-value table read from a JSON asset on first use. t tries, in
 * turn, an exact match, a trimmed match, a match with a trailing arrow marker, and finally the
 * replacement of known fragments inside longer text. protect registers catalog names that t must
 * return unchanged. attach retranslates a whole view tree after every layout pass, and choose
 * stores a new language and recreates the activity.
 */
package nl.ixsaza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class I18n {
    private static final Map<String, String> translations = new HashMap<>();
    private static Pattern fragments;
    /**
     * Any string in this set is returned by t as it is, even when a translation key matches it.
     */
    private static final Set<String> catalogNames = new HashSet<>();

    public static void protect(Catalog catalog) {
        for (Catalog.Sequence sequence : catalog.sequences.values()) {
            catalogNames.add(sequence.title);
            if (!sequence.artist.isEmpty()) catalogNames.add(sequence.artist);
        }
        for (Catalog.Vendor vendor : catalog.vendors) {
            catalogNames.add(vendor.name);
            // Storing the name with " ›" as well keeps that exact label unchanged, which t's
            // arrow-marker step could otherwise translate.
            catalogNames.add(vendor.name + " ›");
        }
    }

    public static boolean english(Context context) {
        // With no stored choice, the device language decides: "en" gives English and anything else
        // gives Dutch.
        return context.getSharedPreferences("radar-language", Context.MODE_PRIVATE)
                .getString("language", Locale.getDefault().getLanguage().equals("en") ? "en" : "nl")
                .equals("en");
    }

    public static Locale locale(Context context) {
        return english(context) ? Locale.UK : new Locale("nl", "NL");
    }

    private static void load(Context context) {
        // fragments serves as the loaded flag and is assigned last, so a load that fails is tried
        // again on the next call, though translations may already hold entries from the failed
        // attempt.
        if (fragments != null) return;
        try (InputStream input = context.getAssets().open("translations.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) bytes.write(buffer, 0, read);
            JSONObject data = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                translations.put(key, data.getString(key));
            }
            List<String> keys = new ArrayList<>();
            for (String key : translations.keySet()) {
                // Only keys longer than 10 characters, plus three named short ones, take part in
                // fragment replacement; other short keys translate only as whole strings.
                if (key.length() > 10 || key.equals("Van ") || key.equals("Favoriet:")
                        || key.equals("datum onbekend")) {
                    keys.add(key);
                }
            }
            // Sorting longest first makes the alternation prefer the longest key at a position, so
            // a long phrase wins over a shorter key that is its prefix.
            keys.sort((a, b) -> Integer.compare(b.length(), a.length()));
            List<String> quoted = new ArrayList<>();
            // Pattern.quote makes each key match literally, even if it contains regex characters.
            for (String key : keys) quoted.add(Pattern.quote(key));
            fragments = Pattern.compile(String.join("|", quoted));
        } catch (Exception error) {
            throw new IllegalStateException("Translations unavailable", error);
        }
    }

    public static String t(Context context, String source) {
        // Null, Dutch mode and protected names pass straight through without loading the table.
        if (source == null || !english(context) || catalogNames.contains(source)) return source;
        load(context);
        String direct = translations.get(source);
        if (direct != null) return direct;
        String trimmed = source.trim();
        direct = translations.get(trimmed);
        // Surrounding whitespace is kept: if "Foo" translates to "Bar", then " Foo " becomes " Bar
        // ".
        if (direct != null) return source.replace(trimmed, direct);
        // Splits off a trailing run of whitespace plus › or ▾, translates the text before it and
        // reattaches the marker.
        Matcher edge = Pattern.compile("^(.*?)(\\s+[›▾])$").matcher(trimmed);
        if (edge.matches() && translations.containsKey(edge.group(1)))
            return translations.get(edge.group(1)) + edge.group(2);
        Matcher match = fragments.matcher(source);
        StringBuffer out = new StringBuffer();
        while (match.find())
            match.appendReplacement(out, Matcher.quoteReplacement(translations.get(match.group())));
        match.appendTail(out);
        return out.toString();
    }

    public static String[] labels(Context context, String[] labels) {
        // Working on a clone leaves the caller's array untranslated.
        String[] result = labels.clone();
        for (int i = 0; i < result.length; i++) result[i] = t(context, result[i]);
        return result;
    }

    private static void apply(Context context, View view) {
        // A WebView is a ViewGroup, so returning here also keeps the walk out of its children.
        if (view instanceof WebView) return;
        if (view.getContentDescription() != null) {
            String original = view.getContentDescription().toString();
            String localized = t(context, original);
            // Writing only on a change keeps repeated passes from touching views already
            // translated, which matters because attach runs this after every layout.
            if (!original.equals(localized)) view.setContentDescription(localized);
        }
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            if (editText.getHint() != null) {
                String original = editText.getHint().toString();
                String localized = t(context, original);
                if (!original.equals(localized)) editText.setHint(localized);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String original = textView.getText().toString();
            String localized = t(context, original);
            if (!original.equals(localized)) textView.setText(localized);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) apply(context, group.getChildAt(i));
        }
    }

    public static void attach(Activity activity, View root) {
        // Global layout fires after each layout pass, so views added or relabelled later are
        // translated too; the listener is never removed.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> apply(activity, root));
    }

    public static void choose(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(t(activity, "Taal"))
                .setSingleChoiceItems(new String[]{"Nederlands", "English"}, english(activity) ? 1 : 0,
                        (dialog, which) -> {
                            activity.getSharedPreferences("radar-language", Context.MODE_PRIVATE).edit()
                                    .putString("language", which == 1 ? "en" : "nl").apply();
                            dialog.dismiss();
                            // Recreating the activity rebuilds its views, so all text passes
                            // through t again under the new setting.
                            activity.recreate();
                        })
                .setNegativeButton(t(activity, "Begrepen"), null).show();
    }
}
