package com.dormefen.app;

/**
 * Layout resource ids. Each value must match the packaged resources.
 */
public abstract class R$layout {
    public static int widget_price_chart = 2131558447;
    public static int widget_price_medium = 2131558448;
    public static int widget_price_small = 2131558449;
    public static int widget_price_square = 2131558450;
}
