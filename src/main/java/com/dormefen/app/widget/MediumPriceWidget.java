/*
 * Price widget that adds buy and sell columns beside the shared price block, each a small coloured
 * label stacked over a value.
 */
package com.dormefen.app.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.dormefen.app.R;
import com.dormefen.app.widget.TextRender.Seg;

import androidx.core.content.ContextCompat;

public class MediumPriceWidget extends BasePriceWidget {

    @Override
    public int layoutId() {
        return R.layout.widget_price_medium;
    }

    @Override
    public void bind(Context ctx, RemoteViews v, PriceSnapshot p) {
        // A null snapshot shows the loading state from bindPrice and an em dash in both columns.
        bindPrice(ctx, v, p, 22f, 13f, 10f);

        int ink = ContextCompat.getColor(ctx, R.color.w_ink);
        int buyColor = ContextCompat.getColor(ctx, R.color.w_up);
        int sellColor = ContextCompat.getColor(ctx, R.color.w_down);
        String buyVal = (p == null) ? "—" : WidgetFormat.tomanGrouped(p.buyIrr);
        String sellVal = (p == null) ? "—" : WidgetFormat.tomanGrouped(p.sellIrr);

        // Buy uses the up colour and sell the down colour, while both values use the ink colour.
        v.setImageViewBitmap(R.id.widget_buy_img, TextRender.stack(ctx, 4f,
                TextRender.line(ctx, 0f, new Seg(ctx.getString(R.string.widget_buy), 10f, buyColor, true)),
                TextRender.line(ctx, 0f, new Seg(buyVal, 13f, ink, true))));
        v.setImageViewBitmap(R.id.widget_sell_img, TextRender.stack(ctx, 4f,
                TextRender.line(ctx, 0f, new Seg(ctx.getString(R.string.widget_sell), 10f, sellColor, true)),
                TextRender.line(ctx, 0f, new Seg(sellVal, 13f, ink, true))));
    }
}
