package com.dormefen.app;

/**
 * View ids for widget layouts. Each value must match the packaged resources.
 */
public abstract class R$id {
    public static int widget_buy_img = 2131361996;
    public static int widget_change_icon = 2131361997;
    public static int widget_change_img = 2131361998;
    public static int widget_chart = 2131361999;
    public static int widget_price_img = 2131362001;
    public static int widget_refresh = 2131362002;
    public static int widget_refresh_icon = 2131362003;
    public static int widget_refresh_progress = 2131362004;
    public static int widget_root = 2131362005;
    public static int widget_sell_img = 2131362006;
    public static int widget_sub_img = 2131362007;
}
