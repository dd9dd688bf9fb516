package nl.ixsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The preview: MainActivity starts PreviewActivity for a sequence, and its answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    MainActivity app;
    Intent request;

    PreviewActivity preview(String title) throws InterruptedException {
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        Ui.click(app.root, "Bekijk alles ›");
        Ui.click(app.root, "Preview " + title);
        request = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, request).setup().get();
    }

    static ShadowWebView.LoadDataWithBaseURL page(Activity preview) {
        return shadowOf(Ui.views(preview.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadDataWithBaseURL();
    }

    @Test public void youTubeVideoPlaysInItsEmbed() throws Exception {
        ShadowWebView.LoadDataWithBaseURL page = page(preview("Winter Wonderpixels"));
        assertEquals("https://www.videoapp.example/", page.baseUrl);
        assertTrue(page.data.contains("src=\"https://www.youtube-nocookie.com/embed/aB3dE5fG7hJ?playsinline=1&amp;autoplay=0"
                + "&amp;origin=https%3A%2F%2Fwww.videoapp.example\""));
    }

    @Test public void vimeoVideoGetsItsHashAndOpensAtTheSource() throws Exception {
        PreviewActivity preview = preview("Neon Sleigh");
        assertTrue(page(preview).data.contains("src=\"https://player.vimeo.com/video/411680004?playsinline=1&amp;h=b7820a9ce3\""));
        Ui.click(preview.getWindow().getDecorView(), "Video openen bij de bron ↗");
        assertEquals("https://vimeo.com/411680004/b7820a9ce3", shadowOf(preview).getNextStartedActivity().getDataString());
    }

    @Test public void withoutVideoTheIllustrationShowsAndHomeReturns() throws Exception {
        PreviewActivity preview = preview("Frosty Intro");
        assertEquals(1, Ui.views(preview.getWindow().getDecorView(), LightShow.class).size());
        assertTrue(Ui.views(preview.getWindow().getDecorView(), WebView.class).isEmpty());
        String screen = Ui.screen(preview.getWindow().getDecorView());
        assertTrue(screen.startsWith("Frosty Intro\nDit product heeft geen previewvideo.\nBekijk bij vendor ↗\nTerug naar Home"));
        Ui.click(preview.getWindow().getDecorView(), "Bekijk bij vendor ↗");
        assertEquals(request.getStringExtra("productUrl"), shadowOf(preview).getNextStartedActivity().getDataString());
        Ui.click(preview.getWindow().getDecorView(), "Terug naar Home");
        assertTrue(preview.isFinishing());
        shadowOf(app).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(Ui.screen(app.root).contains("Nieuwste sequences"));
    }
}
