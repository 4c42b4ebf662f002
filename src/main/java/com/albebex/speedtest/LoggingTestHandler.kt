/*
 * Turns each SDK callback overridden here into one debug line through DLog, so nothing is written
 * unless DLog.logEnabled is on. Every override calls the single private log helper with the
 * callback's name and some of its arguments. The ByteBuffer payloads of the binary callbacks are
 * never read, so those lines carry only the name and any plain string argument. No state is kept
 * between callbacks and nothing is handed back to the SDK, so the order of calls shows only in the
 * order of log lines. The class is open, so a subclass can override any callback.
 */
package com.albebex.speedtest

import com.albebex.logger.DLog
import com.dranenor.speedtest.sdk.BackgroundScanResult
import com.dranenor.speedtest.sdk.SpeedtestResult
import com.dranenor.speedtest.sdk.handler.TaskManagerController
import com.dranenor.speedtest.sdk.handler.TestHandlerBase
import com.dranenor.speedtest.sdk.model.LatencyResult
import com.dranenor.speedtest.sdk.model.PacketlossResult
import com.dranenor.speedtest.sdk.model.ServerSelection
import com.dranenor.speedtest.sdk.model.ThroughputResult
import com.dranenor.speedtest.sdk.model.ThroughputStage
import com.dranenor.speedtest.sdk.model.TransferResult
import com.dranenor.speedtest.sdk.result.DranenorError
import com.dranenor.speedtest.sdk.result.ResultUpload
import com.dranenor.speedtest.sdk.video.VideoSuiteResult
import com.dranenor.speedtest.sdk.video.VideoTestError
import com.dranenor.speedtest.sdk.video.VideoTestState
import java.nio.ByteBuffer

/**
 * Logs each SDK callback through DLog under tag LoggingTestHandler. The JSON callbacks reach the
 * log decoded, as onTestFinished, onTestFailed, onResultUploadFinished and
 * onDeviceStateCaptureFinished.
 */
open class LoggingTestHandler : TestHandlerBase() {
    /**
     * All lines share one tag so they can be filtered together; DLog.d drops the message when
     * logging is off, but each caller's string template is still built before the call.
     */
    private fun log(message: String) = DLog.d("LoggingTestHandler", message)

    override fun onTestStarted(taskController: TaskManagerController?) = log("onTestStarted")
    override fun onTestCanceled() = log("onTestCanceled")
    /**
     * Logs only the guid of the wrapped result, not its figures.
     */
    override fun onTestFinished(speedtestResult: SpeedtestResult) = log("onTestFinished: ${speedtestResult.result.guid}")
    override fun onTestFailed(error: DranenorError, result: SpeedtestResult?) = log("onTestFailed: ${error.message}")
    /**
     * Either argument may be null, and a string template prints a missing one as the word null, so
     * a successful upload with no error ends in " null".
     */
    override fun onResultUploadFinished(resultUpload: ResultUpload?, error: DranenorError?) =
        log("onResultUploadFinished: ${resultUpload?.response} ${error?.message}")
    override fun onDeviceStateCaptureFinished(result: BackgroundScanResult) = log("onDeviceStateCaptureFinished: $result")
    /**
     * The binary callbacks log their name plus any string id or IP they get; the JSON buffers are
     * left unread, so their positions are not moved.
     */
    override fun onDeviceStateCaptureFailedBinary(jsonBinary: ByteBuffer) = log("onDeviceStateCaptureFailed")
    override fun onConfigFetchFailedBinary(byteBuffer: ByteBuffer) = log("onConfigFetchFailed")
    override fun onSelectionFinished(result: ArrayList<ServerSelection>) = log("onSelectionFinished: $result")
    override fun onSelectionFailed(result: ArrayList<ServerSelection>) = log("onSelectionFailed: $result")
    override fun onLatencyFinished(taskController: TaskManagerController?, result: LatencyResult) =
        log("onLatencyFinished: $result")
    /**
     * Progress callbacks fire repeatedly during a stage, so with logging on they write one line
     * per update, each with the result's toString and the raw percentage float.
     */
    override fun onLatencyProgressUpdated(result: LatencyResult, progressPercentage: Float) =
        log("onLatencyProgressUpdated: $result $progressPercentage")
    override fun onPacketlossFinished(taskController: TaskManagerController?, result: PacketlossResult) =
        log("onPacketlossFinished: $result")
    override fun onThroughputTaskStarted(taskController: TaskManagerController?, testName: String, taskName: String) =
        log("onThroughputTaskStarted: $testName $taskName")
    override fun onThroughputTaskFinished(taskController: TaskManagerController?, result: ThroughputResult) =
        log("onThroughputTaskFinished: $result")
    override fun onThroughputStageStarted(taskController: TaskManagerController?, stage: ThroughputStage) =
        log("onThroughputStageStarted: $stage")
    override fun onThroughputStageFinished(taskController: TaskManagerController?, stage: ThroughputStage) =
        log("onThroughputStageFinished: $stage")
    /**
     * Only the stage is logged; neither of the two JSON buffers is touched.
     */
    override fun onThroughputStageFailed(jsonBinary: ByteBuffer, stage: ThroughputStage, jsonBinaryIp: ByteBuffer) =
        log("onThroughputStageFailed: $stage")
    override fun onDownloadFinished(taskController: TaskManagerController?, result: TransferResult) =
        log("onDownloadFinished: $result")
    override fun onUploadFinished(taskController: TaskManagerController?, result: TransferResult) =
        log("onUploadFinished: $result")
    override fun onDownloadProgressUpdated(result: TransferResult, progressPercentage: Float) =
        log("onDownloadProgressUpdated: $result $progressPercentage")
    override fun onUploadProgressUpdated(result: TransferResult, progressPercentage: Float) =
        log("onUploadProgressUpdated: $result $progressPercentage")
    override fun onTracerouteStarted(taskController: TaskManagerController?, taskId: String, remoteIp: String) =
        log("onTracerouteStarted: $taskId $remoteIp")
    override fun onTracerouteHopBinary(ip: String, jsonBinary: ByteBuffer) = log("onTracerouteHop: $ip")
    override fun onTracerouteFinishedBinary(taskController: TaskManagerController?, ip: String, jsonBinary: ByteBuffer) =
        log("onTracerouteFinished: $ip")
    /**
     * Only taskId is logged; both buffers are left as they are.
     */
    override fun onTracerouteFailedBinary(jsonBinary: ByteBuffer, taskId: String, jsonBinaryIp: ByteBuffer) =
        log("onTracerouteFailed: $taskId")
    override fun onTracerouteCanceled(taskId: String) = log("onTracerouteCanceled: $taskId")
    override fun onVideoTestUpdate(videoTestState: VideoTestState) = log("onVideoTestUpdate")
    override fun onVideoTestStarted() = log("onVideoTestStarted")
    override fun onVideoTestCancelled(videoTestResult: VideoSuiteResult?) = log("onVideoTestCancelled")
    override fun onVideoTestComplete(videoTestResult: VideoSuiteResult?) = log("onVideoTestComplete")
    override fun onVideoTestFailed(error: VideoTestError, videoTestResult: VideoSuiteResult?) = log("onVideoTestFailed")
}
