// Stand-in for the speed test SDK's handler base, controller and log handler: a TestHandler whose
// binary (JSON) callbacks arrive decoded as onTestFinished, onTestFailed, onResultUploadFinished
// and onDeviceStateCaptureFinished; every other callback does nothing unless overridden.
package com.dranenor.speedtest.sdk.handler

import com.dranenor.speedtest.sdk.BackgroundScanResult
import com.dranenor.speedtest.sdk.SpeedtestResult
import com.dranenor.speedtest.sdk.UploadOutcome
import com.dranenor.speedtest.sdk.model.LatencyResult
import com.dranenor.speedtest.sdk.model.LogLevel
import com.dranenor.speedtest.sdk.model.PacketlossResult
import com.dranenor.speedtest.sdk.model.ServerSelection
import com.dranenor.speedtest.sdk.model.ThroughputResult
import com.dranenor.speedtest.sdk.model.ThroughputStage
import com.dranenor.speedtest.sdk.model.TransferResult
import com.dranenor.speedtest.sdk.result.DranenorError
import com.dranenor.speedtest.sdk.result.ResultUpload
import com.dranenor.speedtest.sdk.result.Result
import com.dranenor.speedtest.sdk.sdkJson
import com.dranenor.speedtest.sdk.text
import com.dranenor.speedtest.sdk.video.VideoSuiteResult
import com.dranenor.speedtest.sdk.video.VideoTestError
import com.dranenor.speedtest.sdk.video.VideoTestState
import java.nio.ByteBuffer

/** The running test, as the callbacks receive it. */
interface TaskManagerController

interface LogHandler {
    fun onLogMessage(message: String, level: LogLevel)
}

abstract class TestHandlerBase : TestHandler {
    open fun onTestFinished(speedtestResult: SpeedtestResult) {}

    /** result holds what was measured before the failure. */
    open fun onTestFailed(error: DranenorError, result: SpeedtestResult?) {}

    /** Exactly one of the two is set. */
    open fun onResultUploadFinished(resultUpload: ResultUpload?, error: DranenorError?) {}

    open fun onDeviceStateCaptureFinished(result: BackgroundScanResult) {}

    open fun onConfigFetchFailedBinary(byteBuffer: ByteBuffer) {}

    open fun onSelectionFinished(result: ArrayList<ServerSelection>) {}

    open fun onSelectionFailed(result: ArrayList<ServerSelection>) {}

    override fun onTestFinishedBinary(jsonBinary: ByteBuffer) =
        onTestFinished(SpeedtestResult(Result.parse(jsonBinary)))

    override fun onTestFailedBinary(jsonBinary: ByteBuffer, resultJsonBinary: ByteBuffer) =
        onTestFailed(DranenorError.parse(jsonBinary), SpeedtestResult(Result.parse(resultJsonBinary)))

    override fun onResultUploadFinishedBinary(jsonBinary: ByteBuffer) {
        val outcome = sdkJson.decodeFromString<UploadOutcome>(jsonBinary.text())
        onResultUploadFinished(outcome.save, outcome.error)
    }

    override fun onDeviceStateCaptureFinishedBinary(jsonBinary: ByteBuffer) =
        onDeviceStateCaptureFinished(sdkJson.decodeFromString<BackgroundScanResult>(jsonBinary.text()))

    override fun onDeviceStateCaptureFailedBinary(jsonBinary: ByteBuffer) {}
    override fun onTestStarted(taskController: TaskManagerController?) {}
    override fun onTestCanceled() {}
    override fun onLatencyFinished(taskController: TaskManagerController?, result: LatencyResult) {}
    override fun onLatencyProgressUpdated(result: LatencyResult, progressPercentage: Float) {}
    override fun onPacketlossFinished(taskController: TaskManagerController?, result: PacketlossResult) {}
    override fun onThroughputTaskStarted(taskController: TaskManagerController?, testName: String, taskName: String) {}
    override fun onThroughputTaskFinished(taskController: TaskManagerController?, result: ThroughputResult) {}
    override fun onThroughputStageStarted(taskController: TaskManagerController?, stage: ThroughputStage) {}
    override fun onThroughputStageFinished(taskController: TaskManagerController?, stage: ThroughputStage) {}
    override fun onThroughputStageFailed(jsonBinary: ByteBuffer, stage: ThroughputStage, jsonBinaryIp: ByteBuffer) {}
    override fun onDownloadFinished(taskController: TaskManagerController?, result: TransferResult) {}
    override fun onUploadFinished(taskController: TaskManagerController?, result: TransferResult) {}
    override fun onDownloadProgressUpdated(result: TransferResult, progressPercentage: Float) {}
    override fun onUploadProgressUpdated(result: TransferResult, progressPercentage: Float) {}
    override fun onTracerouteStarted(taskController: TaskManagerController?, taskId: String, remoteIp: String) {}
    override fun onTracerouteHopBinary(ip: String, jsonBinary: ByteBuffer) {}
    override fun onTracerouteFinishedBinary(taskController: TaskManagerController?, ip: String, jsonBinary: ByteBuffer) {}
    override fun onTracerouteFailedBinary(jsonBinary: ByteBuffer, taskId: String, jsonBinaryIp: ByteBuffer) {}
    override fun onTracerouteCanceled(taskId: String) {}
    override fun onVideoTestUpdate(videoTestState: VideoTestState) {}
    override fun onVideoTestStarted() {}
    override fun onVideoTestCancelled(videoTestResult: VideoSuiteResult?) {}
    override fun onVideoTestComplete(videoTestResult: VideoSuiteResult?) {}
    override fun onVideoTestFailed(error: VideoTestError, videoTestResult: VideoSuiteResult?) {}
}
