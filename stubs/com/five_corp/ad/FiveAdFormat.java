// Stand-in for the Five ad SDK's ad formats.
package com.five_corp.ad;

public enum FiveAdFormat { CUSTOM_LAYOUT, VIDEO_REWARD }
