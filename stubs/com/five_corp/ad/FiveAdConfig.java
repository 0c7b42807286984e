// Stand-in for the Five ad SDK's configuration.
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {
    public final String appId;
    public EnumSet<FiveAdFormat> formats = EnumSet.allOf(FiveAdFormat.class);
    public boolean isTest;

    public FiveAdConfig(String appId) { this.appId = appId; }
}
