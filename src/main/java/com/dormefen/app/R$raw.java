package com.dormefen.app;

/**
 * Raw resource id. The value must match the packaged resources.
 */
public abstract class R$raw {
    public static int splash_chime = 2131689473;
}
