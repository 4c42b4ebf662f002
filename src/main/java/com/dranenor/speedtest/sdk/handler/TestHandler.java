package com.dranenor.speedtest.sdk.handler;

import com.dranenor.speedtest.sdk.model.LatencyResult;
import com.dranenor.speedtest.sdk.model.PacketlossResult;
import com.dranenor.speedtest.sdk.model.ThroughputResult;
import com.dranenor.speedtest.sdk.model.ThroughputStage;
import com.dranenor.speedtest.sdk.model.TransferResult;
import com.dranenor.speedtest.sdk.video.VideoSuiteResult;
import com.dranenor.speedtest.sdk.video.VideoTestError;
import com.dranenor.speedtest.sdk.video.VideoTestState;

import java.nio.ByteBuffer;

/**
 * Implement this interface to handle test results and other TaskManager events
 */
public  interface TestHandler {
    /**
     * The finished callbacks that take a TaskManagerController get it together with the final
     * result. Progress callbacks get only the partial result and a float value.
     */
    void onLatencyFinished(TaskManagerController taskManagerController, LatencyResult latencyResult);

    void onLatencyProgressUpdated(LatencyResult latencyResult, float updateValue);

    /**
     * Failure callbacks below carry the failure JSON and a second buffer, jsonBinaryIp.
     */
    void onPacketlossFinished(TaskManagerController taskManagerController, PacketlossResult packetlossResult);

    void onThroughputTaskFinished(TaskManagerController taskManagerController, ThroughputResult throughputResult);

    void onDownloadFinished(TaskManagerController taskManagerController, TransferResult transferResult);

    void onUploadFinished(TaskManagerController taskManagerController, TransferResult transferResult);

    /**
     * Download and upload progress each pass the running TransferResult. No range for updateValue
     * is fixed here.
     */
    void onDownloadProgressUpdated(TransferResult transferResult, float updateValue);

    void onUploadProgressUpdated(TransferResult transferResult, float updateValue);

    /**
     * Hop and finished callbacks identify the traceroute by IP. Failure and cancel identify it by
     * taskId.
     */
    void onTracerouteStarted(TaskManagerController taskManagerController, String taskId, String remoteIp);

    /**
     * @param jsonBinary the traceroute hop in binary json format
     */
    void onTracerouteHopBinary(String ip, ByteBuffer jsonBinary);

    /**
     * @param jsonBinary the traceroute result in binary json format
     */
    void onTracerouteFinishedBinary(TaskManagerController taskManagerController,String ip,ByteBuffer jsonBinary );

    /**
     * @param jsonBinary the failure in binary json format
     * @param taskId the traceroute taskId that failed
     */
    void onTracerouteFailedBinary(ByteBuffer jsonBinary, String taskId,ByteBuffer jsonBinaryIp);

    /**
     * Cancel carries only the taskId, with no binary payload.
     */
    void onTracerouteCanceled(String taskId);

    /**
     * A throughput task is announced with its test and task names, then each ThroughputStage
     * reports start, finish or failure.
     */
    void onThroughputTaskStarted(TaskManagerController taskManagerController, String testName, String taskName);

    void onThroughputStageStarted(TaskManagerController taskManagerController, ThroughputStage throughputStage);

    void onThroughputStageFinished(TaskManagerController taskManagerController, ThroughputStage throughputStage);

    /**
     * @param jsonBinary the failure in binary json format
     * @param throughputStage the stage that failed
     */
    void onThroughputStageFailed(ByteBuffer jsonBinary,ThroughputStage throughputStage,ByteBuffer jsonBinaryIp);

    /**
     * @param jsonBinary the failure in binary json format when the entire test failed
     */
    void onTestFailedBinary(ByteBuffer jsonBinary,ByteBuffer resultJsonBinary);

    /**
     * @param jsonBinary the test summary in binary json format
     */
    void onTestFinishedBinary(ByteBuffer jsonBinary);

    /**
     * Called with the result from attempting to upload the current test results.
     *
     * @param jsonBinary the upload result in binary json format
     */
    void onResultUploadFinishedBinary(ByteBuffer jsonBinary);

    /**
     * Video callbacks get no controller. Cancel, completion and failure each deliver a
     * VideoSuiteResult, and failure also delivers a VideoTestError.
     */
    void onVideoTestUpdate(VideoTestState videoTestState);

    void onVideoTestStarted();

    void onVideoTestCancelled(VideoSuiteResult videoTestResult);
    void onVideoTestComplete(VideoSuiteResult videoTestResult);
    void onVideoTestFailed(VideoTestError error, VideoSuiteResult videoTestResult);

    /**
     * This is the only whole-test callback that receives the controller.
     */
    void onTestStarted(TaskManagerController taskManagerController);
    /**
     * Called when the tests in progress are canceled
     */
    void onTestCanceled();
    /**
     * Called when device capture finished successfully
     */
    void onDeviceStateCaptureFinishedBinary(ByteBuffer jsonBinary);

    /**
     * Called when device capture failed with an error
     *
     * @param jsonBinary the failure in binary json format
     */
    void onDeviceStateCaptureFailedBinary(ByteBuffer jsonBinary);
}
