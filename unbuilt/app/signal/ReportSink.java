package app.signal;

import com.dranenor.speedtestengine.reporting.ReportingConfig;

/**
 * Listeners get a sink back; ProxiedReportSink passes itself there, not the sink it wraps.
 */
public interface ReportSink {
    /**
     * Report an already encoded JSON string to be processed.
     *
     * @param crumbJsonString the JSON report to be sent
     * @param reportType      the type of report
     * @param listener        called back with this sink
     */
    void report(String crumbJsonString, String reportType, ReportSinkCallback listener);

    /**
     * Report an already encoded JSON string to be processed with the given config.
     *
     * @param crumbJsonString the JSON report to be sent
     * @param reportType      the type of report
     * @param config          the configuration to use for this send
     * @param listener        called back with this sink
     */
    void reportWithConfig(String crumbJsonString, String reportType, ReportingConfig config, ReportSinkCallback listener);

    /**
     * ProxiedReportSink reads this once at creation and returns that value afterward.
     */
    String getName();

    void flush();
}
