/*
 * Compact price widget: supplies the small layout and binds the price through the shared bindPrice
 * with the smallest lead size value.
 */
package com.dormefen.app.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.dormefen.app.R;

/** Compact price widget. */
public class SmallPriceWidget extends BasePriceWidget {

    @Override public int layoutId() { return R.layout.widget_price_small; }

    @Override public void bind(Context c, RemoteViews v, PriceSnapshot s) {
        bindPrice(c, v, s, 19f, 12f, 10f);
    }
}
