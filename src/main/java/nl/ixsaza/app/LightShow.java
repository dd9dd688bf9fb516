/*
 * Draws a fixed vector picture in a 360 by 190 design space, scaled to the view's size. The
 * picture is a gradient sky with dots, a house with two roofs outlined in coloured lines and
 * windows, a fan of beams from a point at the upper right, zigzags along the bottom, and a fade at
 * the lower edge. seed only chooses the accent colour of the lower roof outline. A single Paint is
 * reused throughout, so every step sets the shader and colour it needs before drawing.
 */
package nl.ixsaza.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

public final class LightShow extends View {
    final int seed;
    /**
     * line clears the shader before drawing, so a gradient left on this shared Paint does not tint
     * lines.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public LightShow(Context context, int seed) {
        super(context);
        this.seed = seed;
        setContentDescription("Illustratie van een demo-lichtshow");
    }

    void line(Canvas c, float x0, float y0, float x1, float y1, int color, float width) {
        paint.setShader(null);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        c.drawLine(x0, y0, x1, y1, paint);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        c.save();
        // The x and y scales are independent, so a view whose aspect ratio differs from 360:190
        // stretches the picture.
        c.scale(getWidth() / 360f, getHeight() / 190f);

        paint.setShader(new LinearGradient(0, 0, 0, 190, new int[]{0xff071722, 0xff101438, 0xff071722}, null, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, 360, 190, paint);
        paint.setShader(null);

        int[] colors = {0xff169bff, 0xffa65cff, 0xffff4ab8, 0xff00e77a, 0xffffc85b};
        // Example: a seed of 7 or -7 gives index 2, the third colour.
        int accent = colors[Math.abs(seed) % colors.length];

        for (int i = 0; i < 28; i++) {
            paint.setColor(0xff6281a4);
            // Multiplying by 71 and 37 modulo 360 and 115 scatters the 28 dots over the upper area
            // without randomness, so they stay in place between redraws: i = 1 gives (71, 37) and
            // i = 6 gives (66, 107).
            c.drawCircle(((i * 71) % 360), ((i * 37) % 115), 0.65f, paint);
        }
        paint.setColor(0xff101b2c);
        c.drawRect(45, 91, 252, 164, paint);
        c.drawRect(120, 52, 206, 164, paint);
        Path roof = new Path();
        roof.moveTo(30, 92); roof.lineTo(106, 42); roof.lineTo(177, 93); roof.close();
        paint.setColor(0xff172132); c.drawPath(roof, paint);
        Path attic = new Path();
        attic.moveTo(102, 57); attic.lineTo(165, 17); attic.lineTo(223, 58); attic.close();
        c.drawPath(attic, paint);

        line(c, 30, 92, 106, 42, accent, 2); line(c, 106, 42, 177, 93, accent, 2);
        line(c, 102, 57, 165, 17, 0xffa65cff, 2); line(c, 165, 17, 223, 58, 0xffa65cff, 2);
        // x runs 52, 82, … 232, giving seven window columns.
        for (int x = 52; x < 252; x += 30) {
            line(c, x, 96, x, 161, 0xffa65cff, 2);
            paint.setColor(0xff294766); c.drawRect(x + 5, 108, x + 18, 134, paint);
            line(c, x + 5, 108, x + 18, 108, 0xffffc85b, 2);
            line(c, x + 5, 108, x + 5, 134, 0xffffc85b, 2);
            line(c, x + 18, 108, x + 18, 134, 0xffffc85b, 2);
        }
        // x runs 128, 154, 180, giving three upper posts.
        for (int x = 128; x < 201; x += 26) {
            line(c, x, 64, x, 88, 0xff169bff, 3);
            line(c, x, 90, x + 14, 90, 0xffff4ab8, 2);
        }
        line(c, 45, 164, 255, 164, 0xff169bff, 2);
        for (int i = 0; i < 13; i++) {
            // spread runs from 271 to 343 in steps of 6, so 13 beams fan out from (309, 27) down
            // to y 169.
            float spread = 271 + i * 6;
            line(c, 309, 27, spread, 169, colors[i % 5], 1.2f);
            for (int j = 1; j < 13; j++) {
                // j / 13 for j = 1 … 12 places 12 dots evenly between the ends of each beam, with
                // the colour rotating along the beam.
                float t = j / 13f;
                paint.setColor(colors[(i + j) % 5]);
                c.drawCircle(309 + (spread - 309) * t, 27 + 142 * t, 1.3f, paint);
            }
        }
        paint.setColor(0xffd2ff42); c.drawCircle(309, 23, 4, paint);
        line(c, 309, 13, 309, 33, 0xffffdf66, 1); line(c, 300, 23, 318, 23, 0xffffdf66, 1);
        for (int i = 0; i < 8; i++) {
            float x = 12 + i * 29;
            line(c, x, 160, x + 9, 139, colors[i % 5], 1.5f);
            line(c, x + 9, 139, x + 18, 160, colors[i % 5], 1.5f);
        }
        // The bottom band goes from transparent at the top to the background colour, fading the
        // ground into the edge.
        paint.setShader(new LinearGradient(0, 170, 0, 190, 0x00169bff, 0xff071722, Shader.TileMode.CLAMP));
        c.drawRect(0, 169, 360, 190, paint);
        paint.setShader(null);
        // Restoring drops the scale, so later drawing on this canvas is back in view pixels.
        c.restore();
    }
}
