/*
 * The app's context and the values the analytics SDK sends and signs with, and the address that
 * ReportManager uploads to. None of the values is null: an id the device doesn't give is "".
 */
package com.elbebex.comm.plugin.sdk.config;

import android.content.Context;

public class SdkConfig {

    private final Context context;
    private final String appId;
    private final String chanId;
    private final String key;
    private final String version;
    private final String ii;
    private final String mac;
    private final String dhid;
    private final String uhid;
    private final String reportUrl;

    public SdkConfig(Context context, String appId, String chanId, String key, String version,
            String ii, String mac, String dhid, String uhid, String reportUrl) {
        this.context = context;
        this.appId = appId;
        this.chanId = chanId;
        this.key = key;
        this.version = version;
        this.ii = ii == null ? "" : ii;
        this.mac = mac == null ? "" : mac;
        this.dhid = dhid == null ? "" : dhid;
        this.uhid = uhid == null ? "" : uhid;
        this.reportUrl = reportUrl;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getChanId() {
        return chanId;
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }

    public String getIi() {
        return ii;
    }

    public String getMac() {
        return mac;
    }

    public String getDhid() {
        return dhid;
    }

    public String getUhid() {
        return uhid;
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
