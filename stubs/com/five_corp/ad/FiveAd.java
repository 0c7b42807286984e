// Stand-in for the Five ad SDK: initialize only keeps the config.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAdConfig config;

    public static void initialize(Context context, FiveAdConfig fiveAdConfig) { config = fiveAdConfig; }

    public static FiveAdConfig getConfig() { return config; }
}
