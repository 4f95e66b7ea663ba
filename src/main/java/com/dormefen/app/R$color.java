package com.dormefen.app;

/**
 * Color resource ids. Each value must match the packaged resources.
 */
public abstract class R$color {
    public static int w_border = 2131099757;
    public static int w_copper = 2131099758;
    public static int w_copper_ink = 2131099759;
    public static int w_down = 2131099760;
    public static int w_ink = 2131099761;
    public static int w_muted = 2131099762;
    public static int w_up = 2131099766;
}
