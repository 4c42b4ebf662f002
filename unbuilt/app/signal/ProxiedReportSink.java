/*
 * Routes each sink call through a dynamic ReportSink proxy backed by an ExecutorInvocationHandler
 * built from the executor and delegate. create reads the name from the unwrapped delegate once,
 * and getName returns that stored copy without calling the proxy. Completion callbacks are
 * rewrapped so listeners receive this wrapper.
 */
package app.signal;

import com.dranenor.speedtestengine.reporting.ReportingConfig;

import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;

/**
 * Wraps ReportSink objects with {@link ExecutorInvocationHandler}.
 */
public class ProxiedReportSink implements ReportSink {
    private final ReportSink delegate;
    private final String sinkName;

    public static ProxiedReportSink create(Executor executor, ReportSink delegate) {
        return new ProxiedReportSink((ReportSink) Proxy.newProxyInstance(ExecutorInvocationHandler.class.getClassLoader(), new Class[]{ReportSink.class}, new ExecutorInvocationHandler(executor, delegate)), delegate.getName());
    }

    public ProxiedReportSink(ReportSink reportSink, String name) {
        this.delegate = reportSink;
        this.sinkName = name;
    }

    @Override
    public void report(String json, String reportType, ReportSinkCallback listener) {
        // The sink that the proxied delegate passes back is ignored and replaced by this wrapper,
        // so listeners never see the inner sink.
        this.delegate.report(json, reportType, ignoredReportSink -> {
            listener.onReportProcessed(this);
        });
    }

    @Override
    public void reportWithConfig(String json, String reportType, ReportingConfig reportingConfig, ReportSinkCallback listener) {
        this.delegate.reportWithConfig(json, reportType, reportingConfig, ignoredReportSink -> {
            listener.onReportProcessed(this);
        });
    }

    @Override
    public String getName() {
        return this.sinkName;
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

}
