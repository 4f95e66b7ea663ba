package com.dormefen.app;

/**
 * Drawable resource ids. Each value must match the packaged resources.
 */
public abstract class R$drawable {
    public static int ic_change_down_right = 2131230838;
    public static int ic_change_up = 2131230839;
    public static int ic_change_up_right = 2131230840;
    public static int splash_icon = 2131230867;
}
