/*
 * Draws a price series into a new ARGB bitmap, or returns null for an empty or one-point series or
 * a non-positive size. A clip path first rounds the lower corners. The values are then scaled to
 * fit between thin top and bottom margins and joined by cubic curves. A vertical gradient fills
 * under the curve, and the curve is stroked on top.
 */
package com.dormefen.app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/** Renders a price series as a smooth line + gradient fill inside a clip with rounded bottom corners. */
abstract class ChartRenderer {

    public static Bitmap render(long[] series, int width, int height, int lineColor, int fillTop,
                                int fillBottom, int clipBorderColor, float widthInset, float baselineInset) {
        if (series == null || series.length < 2 || width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Example for 900x360 with insets 0.075 and 0.20: midLeft 67.5, midRight 832.5, baseline
        // 288.
        float left = 0, right = width, bottom = height;
        float midLeft = width * widthInset;
        float midRight = width - midLeft;
        float baseline = bottom - height * baselineInset;
        Path clip = new Path();
        clip.moveTo(0, 0);
        clip.lineTo(right, 0);
        clip.lineTo(right, baseline);
        // Each corner is a quadratic curve from the baseline on the edge to the inset point on the
        // bottom, using the bottom corner as its control point.
        clip.quadTo(right, bottom, midRight, bottom);
        clip.lineTo(midLeft, bottom);
        clip.quadTo(0, bottom, 0, baseline);
        clip.close();
        canvas.clipPath(clip);

        // Serves as both the margin and the stroke width, so the line isn't cut at the top or
        // bottom edge. At a height of 360 it is 7.2 px.
        float top = Math.max(2f, height * 0.02f);
        float lineBottom = bottom - top, availW = right - left, availH = lineBottom - top;
        long min = Long.MAX_VALUE, max = Long.MIN_VALUE;
        for (long v : series) {
            if (v < min) min = v;
            if (v > max) max = v;
        }
        // At least 1, so a flat series avoids dividing by zero and draws along lineBottom.
        long range = Math.max(1, max - min);
        int count = series.length;
        float[] x = new float[count], y = new float[count];
        for (int i = 0; i < count; i++) {
            x[i] = left + (i / (float) (count - 1)) * availW;
            // Canvas y grows downward, so the maximum maps to top and the minimum to lineBottom.
            y[i] = top + (1f - (float) (series[i] - min) / range) * availH;
        }

        // Cubic segments through the points; control points are offset by (next - previous) / 6,
        // with the neighbours clamped at both ends.
        Path line = new Path();
        line.moveTo(x[0], y[0]);
        for (int i = 0; i < count - 1; i++) {
            // At the ends the missing neighbour is clamped to the point itself, which keeps the
            // curve inside the first and last segments.
            int pi = i > 0 ? i - 1 : i;
            float x0 = x[pi], y0 = y[pi];
            float x1 = x[i], y1 = y[i];
            float x2 = x[i + 1], y2 = y[i + 1];
            int ni = i + 2 < count ? i + 2 : i + 1;
            float x3 = x[ni], y3 = y[ni];
            // Dividing the neighbour difference by 6 is the standard uniform Catmull-Rom to Bézier
            // conversion, so the curve passes through every point.
            line.cubicTo(x1 + (x2 - x0) / 6f, y1 + (y2 - y0) / 6f,
                    x2 - (x3 - x1) / 6f, y2 - (y3 - y1) / 6f, x2, y2);
        }

        // Copies the curve and closes it down to the bottom edge at both ends, so the gradient
        // fills only the area under the line.
        Path fill = new Path(line);
        fill.lineTo(x[count - 1], bottom);
        fill.lineTo(x[0], bottom);
        fill.close();
        // Vertical gradient (top → bottom): fillTop → fillBottom.
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(new LinearGradient(0, top, 0, bottom, fillTop, fillBottom, Shader.TileMode.CLAMP));
        canvas.drawPath(fill, fillPaint);

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        // The line is drawn after the fill so it sits on top of it.
        linePaint.setStrokeWidth(top);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(line, linePaint);
        return bitmap;
    }
}
