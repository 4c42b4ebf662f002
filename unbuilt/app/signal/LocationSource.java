/*
 * Reactive location supplier: one Single yields the latest LocationReport, and the other yields a
 * Location for a given background report.
 */
package app.signal;

import android.location.Location;

import com.dranenor.speedtestengine.reporting.bgreports.BackgroundReport;

import io.reactivex.Single;

public interface LocationSource {
    Single<LocationReport> getLatestReport();
    Single<Location> getLocation(BackgroundReport report);
}
