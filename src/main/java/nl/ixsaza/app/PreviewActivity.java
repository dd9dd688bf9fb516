package nl.ixsaza.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Plays a sequence's preview video in a WebView. Without an embeddable video it shows the LightShow
 * illustration instead.
 */
public final class PreviewActivity extends Activity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        String url = getIntent().getStringExtra("url"), title = getIntent().getStringExtra("title");
        String productUrl = getIntent().getStringExtra("productUrl");
        String embed = VideoEmbed.url(url);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(BaseActivity.BG); root.setPadding(pad, pad, pad, pad); root.setFitsSystemWindows(true);
        TextView heading = text(title, 22, BaseActivity.WHITE); root.addView(heading);
        LinearLayout.LayoutParams media = new LinearLayout.LayoutParams(-1, dp(220)); media.setMargins(0, pad, 0, pad);
        if (embed != null) {
            WebView web = new WebView(this);
            web.getSettings().setJavaScriptEnabled(true);
            // The page's origin is the one that the embed URL names as its origin.
            web.loadDataWithBaseURL("https://www.videoapp.example/", "<html><body style=\"margin:0;background:#000\">"
                    + "<iframe width=\"100%\" height=\"100%\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen src=\""
                    + embed.replace("&", "&amp;") + "\"></iframe></body></html>", "text/html", "UTF-8", null);
            root.addView(web, media);
            button(root, "Video openen bij de bron ↗", BaseActivity.PANEL2, () -> open(VideoEmbed.source(url)));
        } else {
            root.addView(new LightShow(this, title == null ? 0 : title.hashCode()), media);
            root.addView(text("Dit product heeft geen previewvideo.", 14, BaseActivity.MUTED));
        }
        button(root, "Bekijk bij vendor ↗", BaseActivity.GREEN, () -> open(productUrl));
        button(root, "Terug naar Home", BaseActivity.PANEL2, () -> { setResult(RESULT_OK); finish(); });
        setContentView(root);
        I18n.attach(this, root);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(this); view.setText(value); view.setTextSize(sp); view.setTextColor(color);
        return view;
    }

    private void button(LinearLayout parent, String label, int color, Runnable onClick) {
        Button button = new Button(this); button.setText(label); button.setAllCaps(false);
        button.setTextColor(color == BaseActivity.GREEN ? BaseActivity.BG : BaseActivity.WHITE);
        GradientDrawable background = new GradientDrawable(); background.setColor(color); background.setCornerRadius(dp(14));
        button.setBackground(background); button.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(50)); lp.setMargins(0, 0, 0, dp(10));
        parent.addView(button, lp); button.setOnClickListener(v -> onClick.run());
    }

    private void open(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, I18n.t(this, "Geen app beschikbaar voor deze link."), Toast.LENGTH_LONG).show();
        }
    }
}
