/*
 * Declares storage for the last background report plus an active flag; implementations decide how
 * a report is kept and matched.
 */
package app.signal;

import com.dranenor.speedtestengine.reporting.bgreports.BackgroundReport;

public interface BackgroundReportStore {
    void setLastReport(BackgroundReport report);
    boolean isActive();
    void setActive(boolean isActive);
    boolean hasReport();
    boolean matchesReport(BackgroundReport report);
    BackgroundReport getLastReport();
}
