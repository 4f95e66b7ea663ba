package com.dormefen.app;

/**
 * Font resource id. The value must match the packaged resources.
 */
public abstract class R$font {
    public static int iranyekanx = 2131296256;
}
