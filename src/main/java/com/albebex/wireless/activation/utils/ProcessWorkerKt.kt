/*
 * Holds the log tag that ProcessWorker passes to DLog.
 */
@file:JvmName("ProcessWorkerKt")

package com.albebex.wireless.activation.utils

const val PROCESS_WORKER_TAG = "ProcessWorker"
