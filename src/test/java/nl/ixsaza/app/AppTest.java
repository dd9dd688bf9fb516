package nl.ixsaza.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test public void startShowsHomeWithNewestSequences() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        String screen = Ui.screen(app.root);
        System.out.println(screen);
        assertTrue(screen.contains("Winter Wonderpixels"));
    }
}
