/*
 * Tracks phone calls from precise call state callbacks, holding each call as a CallStateInfo
 * record in a static queue and pushing a JSON snapshot of the call merged with cell info to Kafka
 * on each accepted change. passPreciseCallStateInfo is the entry point: a ringing INCOMING or
 * foreground DIALING state starts a call through initCall when none is tracked, a listed set of
 * state transitions closes the head call through endCall, and any other new state is appended to
 * the head call. The disconnect-cause and signal-report methods act only on the head of the queue.
 * isTermsAgreed and isLocationToggle must be assigned before the first call starts, because
 * initCall and endCall unbox them.
 */
package com.albebex.wireless.activation.roadrunner.util;

import android.telephony.PreciseCallState;

import com.albebex.logger.DLog;
import com.albebex.wireless.activation.roadrunner.model.CallStateInfo;
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

public class CallUtil {

    private static final String TAG = "CallUtility";
    /**
     * Boxed flags that are unboxed in initCall and endCall, so leaving either null makes those
     * methods throw NullPointerException.
     */
    public static Boolean isTermsAgreed, isLocationToggle;

    /**
     * initCall runs only when this queue is empty, so it holds at most one call, and every reader
     * uses only its head.
     */
    private static Queue<CallStateInfo> callQueue = new LinkedList<>();
    private static boolean dummyRun = true;

    /**
     * Attaches the cause to the call in progress; with no tracked call the cause is dropped.
     */
    public static void passImsCallDisconnectCauseInfo(int status, String message) {
        if (!callQueue.isEmpty())
            callQueue.peek().setImsCallDisconnectCause(status, message);
    }
    public static void passCallDisconnectCauseInfo(int status, String message) {
        if (!callQueue.isEmpty())
            callQueue.peek().setCallDisconnectCause(status, message);
    }

    /**
     * Sends a fresh snapshot of the current call, skipped for Wi-Fi calls and when no call is
     * tracked.
     */
    public static void reportSignalState() {
        if (!callQueue.isEmpty()) {
            CallStateInfo currentCall = callQueue.peek();
            if (!currentCall.isWiFiCall())
                KafkaUtil.push2Kafka(jsonifyCallState(currentCall));
        }
    }

    public static void passPreciseCallStateInfo(int ringingState, int foregroundState, int backgroundState, long timestamp) {

        // A waiting ring over an active call is only logged; it then follows the normal update
        // path below.
        if (ringingState == PreciseCallState.PRECISE_CALL_STATE_WAITING && foregroundState == PreciseCallState.PRECISE_CALL_STATE_ACTIVE) {
            DLog.d(TAG, "Possible multi-call scenario detected!");
        }

        // Serialises concurrent callbacks through this method so the peek, compare and update
        // steps see one consistent head call.
        synchronized (callQueue) {
            // States that neither ring nor dial can only end or update an existing call; they are
            // ignored while the queue is empty.
            if (ringingState != PreciseCallState.PRECISE_CALL_STATE_INCOMING && foregroundState != PreciseCallState.PRECISE_CALL_STATE_DIALING) {
                if (!callQueue.isEmpty()) {
                    CallStateInfo currentCall = callQueue.peek();

                    // State transitions that mark the end of the current call
                    if ((currentCall.getLastForegroundState() == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING && foregroundState == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                            || (currentCall.getLastForegroundState() == PreciseCallState.PRECISE_CALL_STATE_ACTIVE && foregroundState == PreciseCallState.PRECISE_CALL_STATE_IDLE && backgroundState == foregroundState)
                            || (currentCall.getLastBackgroundState() == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING && foregroundState == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                            || (currentCall.getLastBackgroundState() == PreciseCallState.PRECISE_CALL_STATE_HOLDING && foregroundState == PreciseCallState.PRECISE_CALL_STATE_IDLE && backgroundState == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                            || (currentCall.getLastForegroundState() == PreciseCallState.PRECISE_CALL_STATE_DIALING && foregroundState == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                            || (currentCall.getLastForegroundState() == PreciseCallState.PRECISE_CALL_STATE_DIALING && foregroundState == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED)
                            || (currentCall.getLastForegroundState() == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED && foregroundState == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                            || (currentCall.getLastRingingState() == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING && currentCall.getLastBackgroundState() == PreciseCallState.PRECISE_CALL_STATE_IDLE
                            && currentCall.getLastForegroundState() == PreciseCallState.PRECISE_CALL_STATE_IDLE && ringingState == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                            || (currentCall.getLastForegroundState() == PreciseCallState.PRECISE_CALL_STATE_ALERTING && foregroundState == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                            || (currentCall.getLastRingingState() == PreciseCallState.PRECISE_CALL_STATE_INCOMING && ringingState == PreciseCallState.PRECISE_CALL_STATE_IDLE  && foregroundState == ringingState)) {
                        // For example, a last foreground of ACTIVE followed by foreground IDLE and
                        // background IDLE matches the second rule and ends the call.
                        endCall(ringingState, foregroundState, backgroundState, timestamp);
                    } else {
                        // An identical ringing, foreground and background triple is dropped, so
                        // Kafka receives no repeated snapshot.
                        if (foregroundState == currentCall.getLastForegroundState() &&
                                ringingState == currentCall.getLastRingingState() &&
                                backgroundState == currentCall.getLastBackgroundState()){ //Duplicate State
                            DLog.d(TAG, " Return due to duplicate call state else case of call states ");
                            return;
                        }

                        // The new triple becomes the last state that the next callback is compared
                        // against.
                        currentCall.setCallState(ringingState, foregroundState, backgroundState, timestamp);
                        KafkaUtil.push2Kafka(jsonifyCallState(currentCall));
                    }
                }
            } else {
                if (callQueue.isEmpty()) {
                    DLog.d(TAG, "call init - call queue is empty");
                    // Ringing or dialing with no tracked call starts a new call record.
                    initCall(ringingState, foregroundState, backgroundState, timestamp);
                } else {
                    // Further ringing or dialing states during a tracked call update the same
                    // record instead of opening a second one.
                    CallStateInfo currentCall = callQueue.peek();
                    // Capture duplicate call states during a call
                    if (foregroundState == currentCall.getLastForegroundState() &&
                            ringingState == currentCall.getLastRingingState() &&
                            backgroundState == currentCall.getLastBackgroundState()){ //Duplicate State
                        DLog.d(TAG, " Return due to duplicate call state when call queue is not empty ");
                        return;
                    }
                    currentCall.setCallState(ringingState, foregroundState, backgroundState, timestamp);
                    KafkaUtil.push2Kafka(jsonifyCallState(currentCall));
                }
            }
        }
    }

    /**
     * True from a successful initCall until endCall removes the record.
     */
    public static boolean isOnCall() {
        return !callQueue.isEmpty();
    }

    private static void initCall(int ringingState, int foregroundState, int backgroundState, long timestamp) {
        // When terms are not agreed nothing is recorded, so the later non-ringing states of that
        // call are ignored by the empty-queue check.
        if (isTermsAgreed) {
            if(isLocationToggle) {
                DLog.d(TAG, isLocationToggle.toString());
                // Location updates start only when the toggle is on and the permission check
                // passes.
                if (CellUtil.checkLocationPermission()) {
                    CellUtil.requestLocationUpdatesForFusedProvider();
                }
            }
            CallStateInfo currentCall = new CallStateInfo();
            currentCall.setCallState(ringingState, foregroundState, backgroundState, timestamp);
            callQueue.add(currentCall);
            KafkaUtil.push2Kafka(jsonifyCallState(currentCall));
            // The service stays in the foreground for the call's duration; endCall moves it back
            // once the queue is empty.
            RoadRunnerService.moveDRServiceToForeground();
        }
    }

    private static void endCall(int ringingState, int foregroundState, int backgroundState, long timestamp) {
        CallStateInfo currentCall = callQueue.peek();
        if (currentCall != null) {
            // The duplicate check applies only after all three state histories hold at least one
            // entry.
            if((currentCall.getBackgroundState().size() > 0) && (currentCall.getForegroundState().size() > 0) &&
                    (currentCall.getRingingState().size() > 0) && (foregroundState == currentCall.getLastForegroundState() &&
                            ringingState == currentCall.getLastRingingState() &&
                            backgroundState == currentCall.getLastBackgroundState())){ //Duplicate State
                DLog.d(TAG, " Return due to duplicate call state ");
                return;
            }

            // The ending triple is recorded before the call is closed, so the final snapshot
            // contains it.
            currentCall.setCallState(ringingState, foregroundState, backgroundState, timestamp);

            currentCall.endCall();
            // Removes the record before the push, which still uses the local reference.
            callQueue.poll();

            KafkaUtil.push2Kafka(jsonifyCallState(currentCall));
        }
        // Also runs when no call was tracked, moving the service back if it is still in the
        // foreground.
        if (callQueue.isEmpty() && RoadRunnerService.isForeground)
            RoadRunnerService.moveDRServiceToBackground();
        // Listener removal mirrors the conditions in initCall; an IllegalArgumentException from it
        // is only logged.
        if(isLocationToggle && CellUtil.checkLocationPermission()) {
            try {
                CellUtil.removeLocationListener();
            } catch (IllegalArgumentException e) {
                DLog.d(TAG, "location listener null case");
            }
        }
    }

    private static void logCallState(CallStateInfo callState) {
        // Logs the same merged JSON that would be pushed to Kafka.
        DLog.d(TAG, "Call Info: " + jsonifyCallState(callState).toString());
    }

    private static JSONObject jsonifyCallState(CallStateInfo currentCall) {
        // Each push combines the call record's JSON with the result of CellUtil.getAllInfo(false)
        // into one object.
        return CellUtil.mergeJSONObjects(currentCall.toJSONObject(), CellUtil.getAllInfo(false));
    }

}
