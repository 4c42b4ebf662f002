/*
 * Runnable holding a Throwable and arguments. run dispatches them to CrashReporter's reporters
 * through ReportDispatcher, using a CrashReportAction.
 */
package app.signal;

final class CrashReportTask implements Runnable {
   final String[] args;
   final Throwable error;

   @Override
   public final void run() {
      ReportDispatcher.dispatch(CrashReporter.getReporters(), args, new CrashReportAction(this));
   }

   CrashReportTask(Throwable error, String[] args) {
      this.args = args;
      this.error = error;
   }
}
