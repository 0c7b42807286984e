/*
 * Holds a fixed version string in a singleton object.
 */
package com.google.ads.mediation.maio

object MaioUtils {
    val versionInfo: String
        /**
         * JvmStatic lets Java callers use MaioUtils.getVersionInfo() as a static method.
         */
        @JvmStatic get() = "2.0.4.0"
}
