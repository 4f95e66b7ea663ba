package com.dormefen.app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.dormefen.app.MainActivity;
import com.dormefen.app.R;

/** Shared launcher/refresh intents used by all price widget sizes. */
abstract class WidgetIntents {

    /** Immutable, updating any existing PendingIntent with the same request code. */
    private static int flags() {
        // FLAG_IMMUTABLE requires API 23. FLAG_UPDATE_CURRENT refreshes the extras of a matching
        // existing intent instead of creating a new one.
        return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /** Wires the root tap to the app's price deep link and the refresh button to a widget refresh broadcast. */
    public static void wire(Context c, RemoteViews v,
                            Class<? extends BasePriceWidget> widgetClass) {
        Intent open = new Intent(c, MainActivity.class);
        open.setAction(Intent.ACTION_VIEW);
        open.setData(Uri.parse("exampleapp://price"));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared by every widget size, and all of them open the same deep link.
        PendingIntent openPi = PendingIntent.getActivity(c, 0, open, flags());
        v.setOnClickPendingIntent(R.id.widget_root, openPi);

        Intent refresh = new Intent(c, widgetClass);
        refresh.setAction("com.dormefen.app.widget.ACTION_REFRESH");
        PendingIntent refreshPi = PendingIntent.getBroadcast(c,
                widgetClass.getName().hashCode(), refresh, flags());
        v.setOnClickPendingIntent(R.id.widget_refresh, refreshPi);
    }

}
