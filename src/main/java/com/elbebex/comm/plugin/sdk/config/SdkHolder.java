/*
 * Holds one process-wide SdkConfig in a static field; it must be set before any caller reads it,
 * or they get null.
 */
package com.elbebex.comm.plugin.sdk.config;

public class SdkHolder {

    private static SdkConfig config;

    public static SdkConfig getConfig() {
        return config;
    }
    
    public static void setConfig(SdkConfig config) {
        SdkHolder.config = config;
    }
    
}
