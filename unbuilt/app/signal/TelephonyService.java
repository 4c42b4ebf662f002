/*
 * Interface with initialization, control, report and configuration methods, plus a static helper
 * that runs initialize on an executor.
 */
package app.signal;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

import org.json.JSONException;

public interface TelephonyService {

    void initialize();

    void resume(ResumeOptions options);

    void abort();

    void suspendAfterCurrent();

    void addReport(Report report) throws JSONException;

    void updateConfiguration(ReportConfiguration configuration);

    /**
     * Wraps initialize in a Completable scheduled on the given executor and subscribes at once.
     * Whether the caller waits depends on how that executor runs tasks.
     */
    static void initializeOn(TelephonyService service, Executor executor) {
        Completable.fromRunnable(service::initialize).subscribeOn(Schedulers.from(executor)).subscribe(Subscribers.create(true));
    }

}
