/*
 * Draws widget text as bitmaps using the bundled font, with Typeface.DEFAULT as the fallback. Seg
 * describes one run. line() measures all runs and then paints them right to left on one baseline.
 * stack() centers several such bitmaps in one column.
 */
package com.dormefen.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.dormefen.app.R;

/**
 * Renders widget text as bitmaps in the bundled app font, so widget
 * labels match the app font.
 */
abstract class TextRender {

    /** One styled run of text; a null text draws a dot instead of text. */
    public static final class Seg {
        final String text;
        final float sp;
        final int color;
        final boolean bold;
        public Seg(String text, float sp, int color, boolean bold) {
            this.text = text; this.sp = sp; this.color = color; this.bold = bold;
        }
        /**
         * A dot has no text, so no paint is built for it and its size comes only from display
         * density.
         */
        public static Seg dot(int color) { return new Seg(null, 0f, color, false); }
    }

    /** Renders segments in one line (right-to-left). */
    public static Bitmap line(Context c, float gapDp, Seg... segs) {
        DisplayMetrics m = c.getResources().getDisplayMetrics();
        float gap = gapDp * m.density;
        float dot = 1.5f * m.density;
        Paint[] paints = new Paint[segs.length];
        float[] widths = new float[segs.length];
        float w = 0f, asc = 0f, desc = 0f;
        // The first pass measures each run. The tallest ascent and descent across text runs set
        // the shared baseline and the bitmap height.
        for (int i = 0; i < segs.length; i++) {
            if (segs[i].text == null) {
                // A dot's width is its diameter. At density 2 the radius is 3px, so the width is
                // 6px.
                widths[i] = 2f * dot;
            } else {
                paints[i] = paintFor(c, segs[i], m);
                Paint.FontMetrics fm = paints[i].getFontMetrics();
                asc = Math.max(asc, -fm.ascent);
                desc = Math.max(desc, fm.descent);
                widths[i] = paints[i].measureText(segs[i].text);
            }
            w += widths[i];
            // Gaps go only between runs. At density 2 with gapDp 4, runs 50, 6 and 30px wide give
            // w = 86 + 2×8 = 102.
            if (i > 0) w += gap;
        }
        // Bitmap.createBitmap rejects zero sizes, so empty input still yields a 1×1 bitmap.
        int width = Math.max(1, (int) Math.ceil(w));
        int height = Math.max(1, (int) Math.ceil(asc + desc));
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setDensity(m.densityDpi);
        Canvas canvas = new Canvas(b);
        float x = width; // RTL: draw from the right edge leftwards
        for (int i = 0; i < segs.length; i++) {
            // The first segment ends at the right edge. For the 102px example it starts at 52, the
            // dot spans 38–44 and the last run starts at 0.
            x -= widths[i];
            if (segs[i].text == null) {
                Paint dp = new Paint(Paint.ANTI_ALIAS_FLAG);
                dp.setColor(segs[i].color);
                // The dot is centered 0.32 of the ascent above the baseline. With an ascent of 20
                // it sits at y = 13.6, while the baseline is at 20.
                float cy = asc - asc * 0.32f;
                canvas.drawCircle(x + dot, cy, dot, dp);
            } else {
                canvas.drawText(segs[i].text, x, asc, paints[i]);
            }
            x -= gap;
        }
        return b;
    }

    /** Stacks bitmaps vertically, each centered horizontally. */
    public static Bitmap stack(Context c, float gapDp, Bitmap... lines) {
        DisplayMetrics m = c.getResources().getDisplayMetrics();
        float gap = gapDp * m.density;
        // Width starts at 1 so that an empty or zero-width input still produces a valid bitmap.
        int width = 1;
        int height = 0;
        for (Bitmap l : lines) {
            width = Math.max(width, l.getWidth());
            height += l.getHeight();
        }
        // The total gap height is truncated to whole pixels, but y advances by the unrounded gap.
        // With no lines, gapPx is negative and Math.max keeps the height at 1.
        int gapPx = (int) (gap * (lines.length - 1));
        Bitmap b = Bitmap.createBitmap(width, Math.max(1, height + gapPx), Bitmap.Config.ARGB_8888);
        b.setDensity(m.densityDpi);
        Canvas canvas = new Canvas(b);
        float y = 0;
        for (Bitmap l : lines) {
            // Each line is offset by half its spare width so that narrower lines sit centered
            // under the widest one.
            canvas.drawBitmap(l, (width - l.getWidth()) / 2f, y, null);
            y += l.getHeight() + gap;
        }
        return b;
    }

    private static Typeface base(Context c) {
        Typeface t = null;
        // In a restricted context the bundled font is not loaded and the default typeface is used.
        if (!c.isRestricted()) {
            t = ResourcesCompat.getFont(c, R.font.iranyekanx);
        }
        if (t == null) t = Typeface.DEFAULT;
        return t;
    }

    /** Builds a paint for a text segment. */
    private static Paint paintFor(Context c, Seg s, DisplayMetrics m) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        Typeface base = base(c);
        // Bold is derived from the base typeface, so bold runs use the bundled font's bold style
        // when one is available.
        p.setTypeface(s.bold ? Typeface.create(base, Typeface.BOLD) : base);
        // The size is converted from sp to pixels using these display metrics, so it follows the
        // user's font scale.
        p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s.sp, m));
        p.setColor(s.color);
        return p;
    }
}
