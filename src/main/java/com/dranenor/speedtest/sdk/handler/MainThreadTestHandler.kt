/*
 * Relays each callback this class overrides to a wrapped TestHandlerBase on the Android main
 * thread. Each override captures its arguments in a lambda, posts it to a Handler bound to the
 * main Looper, and returns at once, so the SDK thread never waits for the delegate. Messages
 * posted to one Handler run in FIFO order, so callbacks posted from one thread reach the delegate
 * in that same order. The delegate always runs later, even when the caller is already on the main
 * thread, because every call is posted rather than invoked directly.
 */
package com.dranenor.speedtest.sdk.handler

import android.os.Handler
import android.os.Looper
import com.dranenor.speedtest.sdk.model.LatencyResult
import com.dranenor.speedtest.sdk.model.PacketlossResult
import com.dranenor.speedtest.sdk.model.ThroughputResult
import com.dranenor.speedtest.sdk.model.ThroughputStage
import com.dranenor.speedtest.sdk.model.TransferResult
import com.dranenor.speedtest.sdk.video.VideoSuiteResult
import com.dranenor.speedtest.sdk.video.VideoTestError
import com.dranenor.speedtest.sdk.video.VideoTestState
import java.nio.ByteBuffer

/**
 * Wraps the provided [TestHandlerBase] to ensure that all callbacks from
 * the SDK are executed on the main thread, suitable for UI updates.
 *
 * @property delegate The [TestHandlerBase] implementation to which callbacks will be posted.
 */
class MainThreadTestHandler(val delegate: TestHandlerBase) : TestHandler {

    /**
     * Bound to the main Looper at construction, so it works whichever thread builds the wrapper;
     * all posts share this one message queue, which is what keeps callbacks in posting order.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun onTestStarted(taskController: TaskManagerController?) {
        // taskController may be null, and the nullable reference is passed through unchanged.
        handler.post { delegate.onTestStarted(taskController) }
    }

    override fun onTestFinishedBinary(json: ByteBuffer) {
        // The lambda holds the same ByteBuffer reference, not a copy; the delegate reads it when
        // the message runs, so the buffer's position and bytes at that later time are what it
        // sees.
        handler.post { delegate.onTestFinishedBinary(json) }
    }

    override fun onTestCanceled() {
        // Posting a cancel does not remove messages already queued, so progress or result
        // callbacks posted earlier still reach the delegate before onTestCanceled.
        handler.post { delegate.onTestCanceled() }
    }

    override fun onTestFailedBinary(error: ByteBuffer, json: ByteBuffer) {
        handler.post { delegate.onTestFailedBinary(error, json) }
    }

    override fun onThroughputTaskStarted(taskController: TaskManagerController?, testName: String, taskName: String) {
        handler.post { delegate.onThroughputTaskStarted(taskController, testName, taskName) }
    }

    override fun onThroughputTaskFinished(taskController: TaskManagerController?, result: ThroughputResult) {
        handler.post { delegate.onThroughputTaskFinished(taskController, result) }
    }

    override fun onThroughputStageStarted(taskController: TaskManagerController?, stage: ThroughputStage) {
        handler.post { delegate.onThroughputStageStarted(taskController, stage) }
    }

    override fun onThroughputStageFinished(taskController: TaskManagerController?, stage: ThroughputStage) {
        handler.post { delegate.onThroughputStageFinished(taskController, stage) }
    }

    override fun onThroughputStageFailed(error: ByteBuffer, stage: ThroughputStage, json: ByteBuffer) {
        handler.post { delegate.onThroughputStageFailed(error, stage, json) }
    }

    override fun onUploadFinished(taskController: TaskManagerController?, result: TransferResult) {
        handler.post { delegate.onUploadFinished(taskController, result) }
    }

    override fun onUploadProgressUpdated(result: TransferResult, progressPercentage: Float) {
        // Every progress update posts its own message and none are merged, so a burst of 100
        // updates at 1% steps yields 100 delegate calls, in order.
        handler.post { delegate.onUploadProgressUpdated(result, progressPercentage) }
    }

    override fun onDownloadFinished(taskController: TaskManagerController?, result: TransferResult) {
        handler.post { delegate.onDownloadFinished(taskController, result) }
    }

    override fun onDownloadProgressUpdated(result: TransferResult, progressPercentage: Float) {
        handler.post { delegate.onDownloadProgressUpdated(result, progressPercentage) }
    }

    override fun onLatencyFinished(taskController: TaskManagerController?, result: LatencyResult) {
        handler.post { delegate.onLatencyFinished(taskController, result) }
    }

    override fun onLatencyProgressUpdated(result: LatencyResult, progressPercentage: Float) {
        handler.post { delegate.onLatencyProgressUpdated(result, progressPercentage) }
    }

    override fun onPacketlossFinished(taskController: TaskManagerController?, result: PacketlossResult) {
        handler.post { delegate.onPacketlossFinished(taskController, result) }
    }

    override fun onTracerouteStarted(taskController: TaskManagerController?, host: String, ip: String) {
        handler.post { delegate.onTracerouteStarted(taskController, host, ip) }
    }

    override fun onTracerouteHopBinary(host: String, hopJson: ByteBuffer) {
        // If hops and then the finished traceroute for one host are reported from one thread, the
        // delegate receives them in that same order, because both go through the one queue.
        handler.post { delegate.onTracerouteHopBinary(host, hopJson) }
    }

    override fun onTracerouteFinishedBinary(taskController: TaskManagerController?, host: String, tracerouteJson: ByteBuffer) {
        handler.post { delegate.onTracerouteFinishedBinary(taskController, host, tracerouteJson) }
    }

    override fun onTracerouteCanceled(host: String) {
        handler.post { delegate.onTracerouteCanceled(host) }
    }

    override fun onTracerouteFailedBinary(error: ByteBuffer, host: String, tracerouteJson: ByteBuffer) {
        handler.post { delegate.onTracerouteFailedBinary(error, host, tracerouteJson) }
    }

    override fun onResultUploadFinishedBinary(json: ByteBuffer) {
        handler.post { delegate.onResultUploadFinishedBinary(json) }
    }

    override fun onDeviceStateCaptureFailedBinary(error: ByteBuffer) {
        handler.post { delegate.onDeviceStateCaptureFailedBinary(error) }
    }

    override fun onDeviceStateCaptureFinishedBinary(data: ByteBuffer) {
        handler.post { delegate.onDeviceStateCaptureFinishedBinary(data) }
    }

    override fun onVideoTestStarted() {
        handler.post { delegate.onVideoTestStarted() }
    }

    override fun onVideoTestComplete(result: VideoSuiteResult?) {
        // result is nullable and forwarded as is, so the delegate must handle a null suite result
        // here and in the failed and cancelled callbacks.
        handler.post { delegate.onVideoTestComplete(result) }
    }

    override fun onVideoTestUpdate(state: VideoTestState) {
        handler.post { delegate.onVideoTestUpdate(state) }
    }

    override fun onVideoTestFailed(error: VideoTestError, result: VideoSuiteResult?) {
        handler.post { delegate.onVideoTestFailed(error, result) }
    }

    override fun onVideoTestCancelled(result: VideoSuiteResult?) {
        handler.post { delegate.onVideoTestCancelled(result) }
    }
}
