/*
 * Test helpers that walk the view tree depth-first, skipping invisible subtrees, to read texts and
 * find and click views by their text. They run the Robolectric main looper so that results posted
 * by background threads get handled. settle and await poll every 50 ms for at most 15 seconds.
 * startStandIn and stopStandIn own the single server process held in the static field; a server
 * already listening on port 443 is reused and never stopped.
 */
package nl.ixsaza.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the texts on a screen, clicks by text, waiting for background work, the stand-in. */
final class Ui {
    private static Process standIn;

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible view hides its whole subtree, even children that are marked visible.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The visible texts, one a line, with non-breaking spaces as plain ones. */
    static String screen(View view) {
        idle();
        // U+00A0 and U+202F become plain spaces, so checks such as "US$ 14,99" can be written with
        // an ordinary space.
        return String.join("\n", texts(view)).replaceAll("[\u00a0\u202f]", " ");
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return out;
    }

    /** The first visible view whose text, hint or content description is the given one. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // String.valueOf turns a missing description or hint into "null", which matches only that
        // literal text.
        if (text.equals(String.valueOf(view.getContentDescription()))) return (T) view;
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view that shows the text, or the nearest ancestor that takes the click. */
    static void click(View root, String text) {
        idle();
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in\n" + screen(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    static void idle() {
        // Runs every task queued on the paused main looper; results posted from background threads
        // wait until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's background downloads have ended and their answers are handled. */
    static void settle() throws InterruptedException {
        // A thread is seen only once it has started, so call this after the action that starts it;
        // the names are those of the download and registration threads.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("catalog-sync")
                || thread.getName().equals("ecb-rates") || thread.getName().equals("VendorRegistration")));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 seconds; the last idle and check catch a result
        // posted during the final sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void startStandIn() throws Exception {
        if (standIn != null || listening()) return;
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CatalogService.java",
                System.getProperty("stub.keystore"), System.getProperty("stub.password"))
                .redirectErrorStream(true).redirectOutput(new File("target/stub/stand-in.log")).start();
        // Waits up to 30 seconds (300 rounds of 100 ms) for the port to open, and returns without
        // error if it never does.
        for (int i = 0; i < 300 && !listening(); i++) Thread.sleep(100);
    }

    static void stopStandIn() throws InterruptedException {
        // Stops only a process this class started.
        if (standIn == null) return;
        standIn.destroy();
        standIn.waitFor();
        standIn = null;
    }

    private static boolean listening() {
        // Any accepted TCP connection on port 443 counts as listening.
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
