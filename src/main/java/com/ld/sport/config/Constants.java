package com.ld.sport.config;

import com.ld.sport.R;
import com.ld.sport.http.bean.CoinBean;
import com.ld.sport.http.bean.ConnenctRechageBean;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Global state filled from the site config and the wallet, plus the number formats built from
 * the configured number of decimals ({@link #toFixed}).
 */
public class Constants {
    /** Theme colour "#RRGGBB". */
    public static String overallColor = "#CB222F";
    public static String logoUrl = "";
    public static String nightLogoUrl = "";
    public static String sponsorAvatar = "";
    public static String redRainUrl = "";
    public static boolean isSponsor = false;
    /** Shows the floating red envelope view; cleared when the user closes it. */
    public static boolean isRedOrAuto = true;
    /** Hides the gift box entry when true. */
    public static boolean isGiftBoxAuto = false;
    public static boolean isExchange = false;
    /** "1" shows the theme row. */
    public static String isShowTopic = "";
    /** "1" Hong Kong odds, "2" European odds. */
    public static String handicap = "2";
    /** Avatars; the stored avatar number is 1-based. */
    public static int[] img_array = {R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4};
    /** Wallet coin currently selected. */
    public static CoinBean seleceCoin = new CoinBean();
    /** VIP names by level. */
    public static HashMap<String, String> vipName = new HashMap<>();
    /** Red envelope change shown as a badge; null or empty hides it. */
    public static String redCut = null;
    /** Coin icon URL by upper-case currency. */
    public static HashMap<String, String> coinIcon = new HashMap<>();
    public static String currenthostUrl = "";
    public static ConnenctRechageBean.ConnenctRechageBeanListBean selectConnenctRechage = null;
    public static ArrayList<String> errorIps = new ArrayList<>();
    /** 1-based id of the chosen line, -1 unknown, 99 spare line. */
    public static int lineIndex = -1;
    public static String webUrl = "";
    /** Number of decimals shown for amounts, as a String. */
    public static String toFixed = "2";

    public static String getToFixed() {
        return toFixed;
    }

    /** Grouped amount format with toFixed decimals, cut (not rounded) at the last decimal. */
    public static DecimalFormat getShowDecimalFormat(String toFixed) {
        DecimalFormat format = new DecimalFormat("#,##0" + fraction(decimals(toFixed)), SYMBOLS);
        format.setRoundingMode(RoundingMode.DOWN);
        return format;
    }

    /**
     * Format from a pattern such as "0.00"; a bare number of decimals such as "2" is taken as
     * that many decimals.
     */
    public static DecimalFormat getDefaultDecimalFormat(String pattern) {
        if (pattern != null && pattern.matches("\\d+")) {
            return new DecimalFormat("0" + fraction(Integer.parseInt(pattern)), SYMBOLS);
        }
        return new DecimalFormat(pattern == null ? "0" : pattern, SYMBOLS);
    }

    /** Plain format with the given number of decimals, rounded half up. */
    public static DecimalFormat getDecimalFormat(int decimals) {
        DecimalFormat format = new DecimalFormat("0" + fraction(decimals), SYMBOLS);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.ENGLISH);

    private static int decimals(String toFixed) {
        try {
            return Math.max(0, Integer.parseInt(toFixed.trim()));
        } catch (RuntimeException e) {
            return 2;
        }
    }

    private static String fraction(int decimals) {
        StringBuilder builder = new StringBuilder(decimals > 0 ? "." : "");
        for (int i = 0; i < decimals; i++) {
            builder.append('0');
        }
        return builder.toString();
    }
}
