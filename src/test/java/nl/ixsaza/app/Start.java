/*
 * main wraps JUnitCore so that the server started by Ui runs only around this test, and turns the
 * result into the exit code, 0 only on success; failure traces print after the server has stopped.
 */
package nl.ixsaza.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not part of mvn test): starts the stand-in, launches MainActivity in Robolectric,
 * prints the texts on the screen and writes target/start.png. Run: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "nl-rNL-w360dp-h760dp-xhdpi")
public class Start {
    public static void main(String[] args) throws Exception {
        Ui.startStandIn();
        Result result = JUnitCore.runClasses(Start.class);
        Ui.stopStandIn();
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test public void start() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the background downloads about two seconds (40 rounds of 50 ms) and runs
        // main-looper tasks after each round, instead of waiting for named threads as settle does.
        for (int i = 0; i < 40; i++) { Thread.sleep(50); Ui.idle(); }
        System.out.println(Ui.screen(app.root));
        View screen = app.getWindow().getDecorView();
        // NATIVE graphics mode lets draw produce real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }
}
