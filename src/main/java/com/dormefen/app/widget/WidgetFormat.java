package com.dormefen.app.widget;

/** Formatting shared by the home-screen widgets. */
abstract class WidgetFormat {

    private static final char[] FA_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /** Converts ASCII digits to Persian digits. */
    public static String faDigits(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') b.append(FA_DIGITS[ch - '0']);
            else b.append(ch);
        }
        return b.toString();
    }

    /** Percentage change from one value to another; zero when the base is not positive. */
    public static double percentChange(long from, long to) {
        // Guards the division; e.g. 200 to 250 gives 25.0.
        if (from <= 0) return 0;
        return (to - from) * 100.0 / from;
    }

    /**
     * Groups by threes from the right, e.g. 1234567 becomes "1٬234٬567"; the sign is appended last
     * because the builder is reversed.
     */
    private static String group(long v) {
        boolean neg = v < 0;
        String digits = Long.toString(Math.abs(v));
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            b.append(digits.charAt(i));
            n++;
            if (n % 3 == 0 && i > 0) b.append('٬'); // Persian thousands separator
        }
        if (neg) b.append('-');
        return b.reverse().toString();
    }

    /**
     * Last-refreshed age as a Persian widget label, e.g. "۱۲ دقیقه پیش".
     */
    public static String agoLabel(long seconds) {
        // Negative ages clamp to zero; e.g. 3599 s shows 59 minutes and 7200 s shows 2 hours, with
        // no days unit.
        if (seconds < 0) seconds = 0;
        if (seconds < 60) return faDigits(Long.toString(seconds)) + " ثانیه پیش";
        long minutes = seconds / 60;
        if (minutes < 60) return faDigits(Long.toString(minutes)) + " دقیقه پیش";
        long hours = minutes / 60;
        return faDigits(Long.toString(hours)) + " ساعت پیش";
    }

    /** Converts rials to tomans, grouped with Persian digits. */
    public static String tomanGrouped(long rials) {
        // One toman is ten rials, rounded: 12345 rials gives 1234.5, rounded to 1235, shown as
        // "۱٬۲۳۵".
        return faDigits(group(Math.round(rials / 10.0)));
    }

}
