package com.dormefen.app;

/**
 * String resource ids. Each value must match the packaged resources.
 */
public abstract class R$string {
    public static int widget_api_base = 2131755099;
    public static int widget_buy = 2131755101;
    public static int widget_loading = 2131755103;
    public static int widget_market_closed = 2131755104;
    public static int widget_per_gram = 2131755106;
    public static int widget_sell = 2131755109;
    public static int widget_toman = 2131755113;
}
