/*
 * Supplies the function ids StatManager records for the daily alive event and the startup event.
 */
package com.elbebex.comm.plugin.sdk.remote.analysis;

public interface EventParamProvider {
    String getStatParams();
    String getReportParams();
}
