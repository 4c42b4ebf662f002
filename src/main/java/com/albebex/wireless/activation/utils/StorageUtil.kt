/*
 * Builds a local file in the app's files directory, named from an identifier, an API name and a
 * GMT timestamp, and streams it to a Firebase Storage bucket. Each public save method gets its
 * file from getFile and then hands it to uploadFileToFirebase, whose listeners close the input
 * stream and, only on success, delete the local copy and run the caller's callback. The formatter
 * is one shared mutable object, so formatTime is synchronized.
 */
package com.albebex.wireless.activation.utils

import android.content.Context
import com.albebex.logger.DLog
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object StorageUtil {

    private val TAG = StorageUtil::class.java.simpleName

    private val debugStorage =
        Firebase.storage("gs://debug-bucket.example")

    private val releaseStorage =
        Firebase.storage("gs://release-bucket.example")


    private val formatter: SimpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss",
        Locale.US
    )


    /**
     * An IOException is only printed, and the upload is then not attempted, so neither callback
     * runs; otherwise both callbacks are passed on to the upload listeners.
     */
    fun save(
        context: Context,
        imei: String,
        apiName: String,
        clickedTime: Long,
        content: Map<String, Any>,
        onUploadSuccess: () -> Unit = {},
        onUploadFailed: (Exception) -> Unit = {}
    ) {
        try {

            val file = getFile(clickedTime, imei, apiName, context, ".csv")

            // FileWriter truncates an existing file, so a second call with the same identifier,
            // API name and second-level time overwrites the first.
            val writer = FileWriter(file)

            for (entry in content) {
                if (entry.value is Info) {
                    continue;
                }
            }
            writer.close()

            uploadFileToFirebase(file, onUploadSuccess, onUploadFailed)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    fun saveSpeedTestResult(
        context: Context,
        imei: String,
        apiName: String,
        clickedTime: Long,
        jsonResult: String,
        extension: String = ".log"
    ) {

        var fw: FileWriter? = null
        var bw: BufferedWriter? = null

        try {

            val file = getFile(clickedTime, imei, apiName, context, extension)
            fw = FileWriter(file)
            bw = BufferedWriter(fw)


            bw.write(jsonResult)
            // Closing here flushes the buffer before the file is read for upload; the later close
            // in finally is a no-op on an already closed writer.
            bw.close()
            uploadFileToFirebase(file)


        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Reached also when write throws, so the writers are released on every path.
            try {
                bw?.close()
                fw?.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }


    fun saveAPI(
        context: Context, imei: String,
        apiName: String,
        clickedTime: Long,
        requestTimestamp: Long,
        requestEndpoint: String?,
        requestInput: String?,
        responseTimestamp: Long?,
        responseCode: Int?,
        responseMessage: String?,
        responsePayload: Any?,
        error: Any? = null
    ) {

        try {
            val file = getFile(clickedTime, imei, apiName, context, ".csv")
            val writer = FileWriter(file)
            writer.close()

            uploadFileToFirebase(file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the name, for example "123", "activate", 0L and ".csv" give
     * 123_activate_1970-01-01T00:00:00.csv.
     */
    private fun getFile(
        clickedTime: Long,
        imei: String,
        apiName: String,
        context: Context,
        extension: String = ".log"
    ): File {
        val fileName = imei + "_" + apiName + "_" + formatTime(
            clickedTime
        ) + extension


        // Creates the files directory only if it is missing, so the returned path has an existing
        // parent.
        if (!context.filesDir.exists()) {
            context.filesDir.mkdir()
        }

        return File(context.filesDir, fileName)
    }


    @Synchronized
    fun formatTime(time: Long?): String {
        // A null time skips formatting and yields an empty string.
        time?.let {
            formatter.timeZone = TimeZone.getTimeZone("gmt")
            try {
                val date: Date = Date(time)
                return formatter.format(date)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
        return ""
    }


    private fun uploadFileToFirebase(
        file: File,
        onUploadSuccess: () -> Unit = {},
        onUploadFailed: (Exception) -> Unit = {}
    ) {
        // A missing file returns silently, and neither callback is invoked.
        if (!file.exists()) {
            return
        }

        val stream = FileInputStream(file)
        val fileName = file.name

        val ref = releaseStorage.reference.child("$fileName")


        val uploadTask = ref.putStream(stream)
        // The local file is deleted only after a successful upload; on failure it stays on disk.
        uploadTask.addOnSuccessListener {
            DLog.d(TAG, "upload success")
            stream.close()
            file.delete()
            onUploadSuccess.invoke()
        }
        uploadTask.addOnFailureListener {
            it.printStackTrace()
            stream.close()

            DLog.e(TAG, "upload failed: ${it.message}")
            onUploadFailed.invoke(it)
        }
    }


}
