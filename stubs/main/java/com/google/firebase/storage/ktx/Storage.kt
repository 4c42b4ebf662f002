/*
 * Stand-in for the Kotlin extension of Firebase Cloud Storage (firebase-storage-ktx), which no
 * registry here serves: Firebase.storage(url) gives the stand-in FirebaseStorage beside it.
 */
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

fun Firebase.storage(url: String): FirebaseStorage = FirebaseStorage.getInstance(url)
