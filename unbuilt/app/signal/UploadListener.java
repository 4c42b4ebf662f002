/*
 * Callbacks marking the start and the finish of an upload.
 */
package app.signal;

public interface UploadListener {

   void onUploadStarted();

   void onUploadFinished();
}
