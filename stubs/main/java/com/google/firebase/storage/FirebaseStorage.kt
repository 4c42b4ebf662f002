/*
 * Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage), which no registry
 * here serves. Nothing leaves the machine: a bucket "gs://NAME" is the folder NAME under the
 * folder named by the system property firebase.storage.dir (default: firebase-storage in the
 * temporary folder), and an upload writes the stream to a file there. Only the members the app
 * calls.
 */
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import java.io.File
import java.io.InputStream
import java.net.URI

class FirebaseStorage private constructor(private val bucket: File) {
    val reference: StorageReference
        get() = StorageReference(bucket)

    companion object {
        @JvmStatic
        fun getInstance(url: String): FirebaseStorage {
            val root = System.getProperty("firebase.storage.dir")
                ?: File(System.getProperty("java.io.tmpdir"), "firebase-storage").path
            return FirebaseStorage(File(root, URI(url).host))
        }
    }
}

class StorageReference internal constructor(private val file: File) {
    fun child(path: String): StorageReference = StorageReference(File(file, path))

    /** Copies the stream into this reference's file; the listeners hear of it on the main thread. */
    fun putStream(stream: InputStream): UploadTask {
        val error = try {
            file.parentFile?.mkdirs()
            stream.use { input -> file.outputStream().use { input.copyTo(it) } }
            null
        } catch (e: Exception) {
            e
        }
        return UploadTask(UploadTask.TaskSnapshot(), error)
    }
}

class UploadTask internal constructor(
    private val snapshot: TaskSnapshot,
    private val error: Exception?
) {
    class TaskSnapshot internal constructor()

    private val handler = Handler(Looper.getMainLooper())

    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): UploadTask {
        if (error == null) handler.post { listener.onSuccess(snapshot) }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): UploadTask {
        if (error != null) handler.post { listener.onFailure(error) }
        return this
    }
}
