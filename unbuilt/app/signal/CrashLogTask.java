/*
 * Runnable holding a log tag, message, detail and arguments. run hands the reporters, the
 * arguments and a CrashLogAction wrapping this task to ReportDispatcher.
 */
package app.signal;

final class CrashLogTask implements Runnable {
   final String[] args;
   final String tag;
   final String message;
   final String detail;

   @Override
   public final void run() {
      ReportDispatcher.dispatch(CrashReporter.getReporters(), args, new CrashLogAction(this));
   }

   CrashLogTask(String tag, String message, String detail, String[] args) {
      this.args = args;
      this.tag = tag;
      this.message = message;
      this.detail = detail;
   }
}
