/*
 * Gives the web layer an open call that hands an http or https URL to whatever app handles
 * ACTION_VIEW, rejecting other schemes and the case where no handler exists.
 */
package com.dormefen.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * `ExternalLinkPlugin` 原生在系统浏览器中打开 `http(s)` 链接（ACTION_VIEW）。
 */
@CapacitorPlugin(name = "ExternalLink")
public class ExternalLinkPlugin extends Plugin {
    @PluginMethod
    public void open(PluginCall call) {
        String url = call.getString("url", "");
        Uri uri = url != null ? Uri.parse(url) : null;
        String scheme = uri != null ? uri.getScheme() : null;
        if (scheme == null || (!scheme.equals("https") && !scheme.equals("http"))) {
            call.reject("only http(s) urls");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            call.resolve();
        } catch (ActivityNotFoundException e) {
            call.reject("no browser installed");
        }
    }
}
