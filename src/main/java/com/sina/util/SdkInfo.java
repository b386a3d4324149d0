/*
 * Holds the SDK version string, which requests carry as the ver parameter.
 */
package com.sina.util;

/**
 * SDK版本信息
 */
public class SdkInfo {
    // Same as the version in pom.xml.
    private static final String VERSION = "1.0.0";

    public static String getVersion() {
        return VERSION;
    }
}
