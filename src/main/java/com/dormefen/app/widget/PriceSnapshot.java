/*
 * Holds one price reading: price, buy and sell prices, freshness, the server-reported age, trading
 * state and the local time it was taken. It parses from the endpoint JSON and round-trips through
 * its own storage JSON. Its age is computed at render time from the stored fields.
 */
package com.dormefen.app.widget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable price snapshot from the widget price endpoint: price, buy/sell prices, freshness,
 * server-reported age, trading state and the time it was saved.
 */
final class PriceSnapshot {

    final long priceIrr;
    final long buyIrr;
    final long sellIrr;
    final String freshness;
    final long ageSeconds;
    final boolean tradingOpen;
    /**
     * Local clock time when the snapshot was parsed, not a server time.
     */
    final long savedAtMillis;

    private PriceSnapshot(long priceIrr, long buyIrr, long sellIrr, String freshness,
                          long ageSeconds, boolean tradingOpen, long savedAtMillis) {
        this.priceIrr = priceIrr;
        this.buyIrr = buyIrr;
        this.sellIrr = sellIrr;
        this.freshness = freshness;
        this.ageSeconds = ageSeconds;
        this.tradingOpen = tradingOpen;
        this.savedAtMillis = savedAtMillis;
    }

    /** Parse the widget/price response. Buy/sell fall back to the price when absent. */
    public static PriceSnapshot fromJson(String json, long nowMillis) throws JSONException {
        JSONObject o = new JSONObject(json);
        long p = o.getLong("price_irr");
        // A missing buy or sell falls back to the price; a missing price_irr throws.
        long b = o.optLong("buy_price_irr", p);
        long s = o.optLong("sell_price_irr", p);
        return new PriceSnapshot(p, b, s,
                o.optString("freshness", "fresh"),
                o.optLong("age_seconds", 0),
                o.optBoolean("trading_open", true),
                nowMillis);
    }

    /** Restores a snapshot written by toStorageJson; null if malformed. */
    public static PriceSnapshot fromStorageJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // Uses the same defaults as fromJson; a missing saved_at restores as 0.
            return new PriceSnapshot(
                    o.getLong("price_irr"),
                    o.optLong("buy_price_irr", o.getLong("price_irr")),
                    o.optLong("sell_price_irr", o.getLong("price_irr")),
                    o.optString("freshness", "fresh"),
                    o.optLong("age_seconds", 0),
                    o.optBoolean("trading_open", true),
                    o.optLong("saved_at", 0));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Quote age now: server age at fetch + elapsed since. */
    public long ageSecondsAt(long nowMillis) {
        // Integer division truncates, so 1999 ms counts as 1 s. A clock set backwards gives 0.
        // Example: a server age of 30 s saved 90 s ago gives 120.
        long elapsed = Math.max(0, (nowMillis - savedAtMillis) / 1000);
        return ageSeconds + elapsed;
    }

    /**
     * Writes all seven fields under the keys that fromStorageJson reads.
     */
    public String toStorageJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("price_irr", priceIrr);
            o.put("buy_price_irr", buyIrr);
            o.put("sell_price_irr", sellIrr);
            o.put("freshness", freshness);
            o.put("age_seconds", ageSeconds);
            o.put("trading_open", tradingOpen);
            o.put("saved_at", savedAtMillis);
            return o.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
