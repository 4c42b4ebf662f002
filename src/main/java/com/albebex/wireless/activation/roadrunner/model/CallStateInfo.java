/*
 * Records the precise call states of one call as they arrive and, when the call ends, derives a
 * setup verdict and a final verdict from the recorded state sequences and disconnect causes, then
 * serializes the result to JSON. setCallState appends one sample per event to three parallel lists
 * (ringing, foreground, background) and updates timestamps, direction and a current-state label,
 * while the two cause setters store disconnect causes delivered separately. endCall must run after
 * the states are recorded: it stamps the end time and duration, runs checkForCallFailure, and only
 * when that leaves no final verdict runs the setup and success-or-drop checks. The cause
 * classifiers block for up to WAIT_UNTIL milliseconds, polling for an IMS cause that another
 * thread may still set.
 */
package com.albebex.wireless.activation.roadrunner.model;

import android.os.Build;
import android.telephony.DisconnectCause;
import android.telephony.PreciseCallState;
import android.telephony.ims.ImsReasonInfo;

import com.albebex.wireless.activation.roadrunner.enums.CallVerdictEnum;
import com.albebex.wireless.activation.roadrunner.enums.TimeZoneEnum;
import com.albebex.wireless.activation.roadrunner.util.CellUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance tracks a single call and is never reset, so a new call needs a new object. Fields
 * start at sentinels (-1, null or "NA") meaning "not yet known", and several checks below test for
 * exactly those sentinels.
 */
public class CallStateInfo {
    private static final String TAG = "CallStateInfo";
    private static final String FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Total polling budget in milliseconds for waitForImsDisconnectCause; with its 10 ms step that
     * is at most 30 sleeps.
     */
    private static final int WAIT_UNTIL = 300;
    /**
     * Tag written in place of a real reason when the wait ends and no IMS cause has arrived; the
     * numeric cause stays -1 in that case.
     */
    private static final String DEFAULT_IMS_CAUSE = "never_received";
    /**
     * Starts true and is cleared at the end of every wait, whether or not a cause arrived; exposed
     * through getDoWait.
     */
    private boolean doWait;
    private boolean isWiFiCall;
    /**
     * Enables the extra numeric failure codes in isFailureCallDisconnect.
     */
    private boolean isSamsung;
    /**
     * Drawn at random in the constructor, in the range 0 to 99999.
     */
    private long callId;
    /**
     * The three state lists and their tag lists grow together, one entry per accepted setCallState
     * call, so index i in every list describes the same event.
     */
    private List<Integer> ringingState;
    private List<String> ringingStateTag;
    private List<Integer> foregroundState;
    private List<String> foregroundStateTag;
    private List<Integer> backgroundState;
    private List<String> backgroundStateTag;
    /**
     * -1 until a dialing foreground state (0) or an incoming ringing state (1) is seen; the
     * verdict checks branch on this value and do nothing while it is -1.
     */
    private int moMt;
    private String moMtTag;
    /**
     * Both verdicts hold lowercase CallVerdictEnum names and stay null until endCall's checks
     * assign them; normalizeVerdict turns them into the reported value.
     */
    private String setupVerdict;
    private String finalVerdict;
    /**
     * Whole seconds from the first active state to the end time, or -1 while either of those is
     * unknown.
     */
    private long callDuration;
    // Volatile, since endCall polls it while the listener sets it from another thread.
    private volatile int imsDisconnectCause;
    private String imsDisconnectCauseTag;
    /**
     * Telephony DisconnectCause code, read only as the last fallback in isFailureCallDisconnect.
     */
    private int callDisconnectCause;
    private String callDisconnectTag;
    /**
     * Timestamp of the newest accepted event, used to discard events that arrive out of order.
     */
    private long eventDateTime;
    /**
     * Wall-clock time of the first accepted state event; setEndDateTime does nothing until this is
     * set.
     */
    private long startDateTime;
    /**
     * Wall-clock time when the foreground first became active; the base of callDuration.
     */
    private long callStartDateTime;
    private String startTimeInMST;
    private long endDateTime;
    private long holdStartDateTime;
    private long holdEndDateTime;
    /**
     * Label of the state judged most relevant in the latest event, reported as call_state.
     */
    private String callCurrentState;

    public CallStateInfo() {
        doWait = true;
        isWiFiCall = false;
        isSamsung = false;
        callId = generateCallId();
        ringingState = new ArrayList<>();
        ringingStateTag = new ArrayList<>();
        foregroundState = new ArrayList<>();
        foregroundStateTag = new ArrayList<>();
        backgroundState = new ArrayList<>();
        backgroundStateTag = new ArrayList<>();
        moMt = -1;
        moMtTag = null;
        setupVerdict = null;
        finalVerdict = null;
        callDuration = -1;
        imsDisconnectCause = -1;
        imsDisconnectCauseTag = "NA";
        callDisconnectCause = -1;
        callDisconnectTag = "NA";
        eventDateTime = -1;
        startDateTime = -1;
        callStartDateTime = -1;
        startTimeInMST = null;
        endDateTime = -1;
        holdStartDateTime = -1;
        holdEndDateTime = -1;
        callCurrentState = "NA";
        // The manufacturer comparison ignores case, so "Samsung" and "SAMSUNG" both enable the
        // extra failure codes.
        isSamsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Math.random returns a value in [0, 1), so scaling by 100000 and truncating gives 0 to 99999;
     * for example 0.123456 becomes 12345.
     */
    private long generateCallId() {
        double val = Math.random() * 100000.0;
        return (long) val;
    }

    /**
     * Formats the current instant with FORMAT_PATTERN in the given zone; the output carries no
     * zone designator, so a reader must know which zone was used. Java's TimeZone.getTimeZone
     * falls back to GMT for an unknown id.
     */
    public static String getCurrentDate(String timeZoneId) {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar calendar = Calendar.getInstance(timeZone, Locale.ENGLISH);
        DateFormat format = new SimpleDateFormat(FORMAT_PATTERN, Locale.ENGLISH);
        // Without setting the formatter's zone, SimpleDateFormat would use the device default zone
        // and ignore timeZoneId.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public List<Integer> getRingingState() {
        return ringingState;
    }

    public List<Integer> getForegroundState() {
        return foregroundState;
    }

    public List<Integer> getBackgroundState() {
        return backgroundState;
    }

    /**
     * Each getLast method reads the newest sample and throws IndexOutOfBoundsException if called
     * before any setCallState call has been accepted.
     */
    public int getLastRingingState() {
        return ringingState.get(ringingState.size() - 1);
    }

    public int getLastForegroundState() {
        return foregroundState.get(foregroundState.size() - 1);
    }

    public int getLastBackgroundState() {
        return backgroundState.get(backgroundState.size() - 1);
    }

    public int getImsDisconnectCause() {
        return imsDisconnectCause;
    }

    public boolean getDoWait() {
        return doWait;
    }

    public boolean isWiFiCall() {
        return isWiFiCall;
    }

    /**
     * Returns without changes if the call never became active, leaving callDuration at -1. The
     * result depends on endDateTime already being set, which setEndDateTime handles before calling
     * this. Milliseconds are truncated, so 65,900 ms gives 65 seconds.
     */
    public void estimateCallDuration() {
        if (callStartDateTime == -1) {
            return;
        }
        long duration = endDateTime - callStartDateTime;
        callDuration = TimeUnit.MILLISECONDS.toSeconds(duration);
    }

    // States: 0 idle, 1 active, 2 holding, 3 dialing, 4 alerting, 5 incoming, 7 disconnected, 8 disconnecting
    public void setCallState(int ringing, int foreground, int background, long eventTime) {
        // Events older than the last accepted one are dropped; equal timestamps are accepted.
        // Because eventDateTime starts at -1, the first event with a non-negative time is always
        // accepted.
        if (eventTime < eventDateTime) {
            return;
        }
        eventDateTime = eventTime;
        // Appending to all six lists together keeps the indices aligned, which checkForCallFailure
        // relies on when it reads index 0 and 1 of the raw lists.
        ringingState.add(ringing);
        foregroundState.add(foreground);
        backgroundState.add(background);
        ringingStateTag.add(getPreciseCallStateReason(ringing));
        foregroundStateTag.add(getPreciseCallStateReason(foreground));
        backgroundStateTag.add(getPreciseCallStateReason(background));
        // Sampled again on every event, so the final flag reflects the network state at the latest
        // event.
        isWiFiCall = CellUtil.isWifiCalling();
        // The start time comes from the system clock rather than eventTime, and both it and the
        // MST string are recorded only once, on the first accepted event.
        if (startDateTime == -1) {
            startDateTime = System.currentTimeMillis();
            setStartDateTimeInMST(getCurrentDate(TimeZoneEnum.MST.toString()));
        }
        // The state checks run in order and a later matching check overwrites callCurrentState;
        // when all three states are idle none of the later checks match, so "idle" stays.
        if (foreground == background && foreground == ringing && ringing == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
            callCurrentState = getPreciseCallStateReason(ringing);
        }
        // Dialing is checked before incoming, so an event with a dialing foreground and an
        // incoming ringing state counts as direction 0. Direction is re-evaluated on every event,
        // so a later incoming event can switch it to 1.
        if (foreground == PreciseCallState.PRECISE_CALL_STATE_DIALING) {
            moMt = 0;
            moMtTag = getMoMtTag(moMt);
            callCurrentState = getPreciseCallStateReason(foreground);
        } else if (ringing == PreciseCallState.PRECISE_CALL_STATE_INCOMING) {
            moMt = 1;
            moMtTag = getMoMtTag(moMt);
            callCurrentState = getPreciseCallStateReason(ringing);
        }
        // callStartDateTime is captured only on the first active state, so returning to active
        // after a hold does not move the duration base.
        if (foreground == PreciseCallState.PRECISE_CALL_STATE_ACTIVE) {
            if (callStartDateTime == -1) {
                callStartDateTime = System.currentTimeMillis();
            }
            callCurrentState = getPreciseCallStateReason(foreground);
        }
        if (foreground == PreciseCallState.PRECISE_CALL_STATE_ALERTING
                || foreground == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING
                || foreground == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED) {
            callCurrentState = getPreciseCallStateReason(foreground);
        }
        // The background state is reported only when ringing and foreground are both idle; for
        // example the event (0, 0, 2) sets the label to "holding".
        if (ringing == PreciseCallState.PRECISE_CALL_STATE_IDLE && foreground == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
            if (background == PreciseCallState.PRECISE_CALL_STATE_HOLDING || background == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING) {
                callCurrentState = getPreciseCallStateReason(background);
            }
        }
    }

    /**
     * Setting a value other than -1 here ends any poll in waitForImsDisconnectCause at its next 10
     * ms step.
     */
    public void setImsCallDisconnectCause(int imsDisconnectCause, String tag) {
        this.imsDisconnectCause = imsDisconnectCause;
        this.imsDisconnectCauseTag = tag;
    }

    public void setCallDisconnectCause(int callDisconnectCause, String callDisconnectCauseTag) {
        this.callDisconnectCause = callDisconnectCause;
        this.callDisconnectTag = callDisconnectCauseTag;
    }

    public  void setStartDateTimeInMST(String startDateTimeInMST) {
        this.startTimeInMST = startDateTimeInMST;
    }

    /**
     * Ignored until the first state event has set startDateTime, so ending a call that saw no
     * events leaves both the end time and the duration at -1.
     */
    public void setEndDateTime(long endDateTime) {
        if (startDateTime != -1) {
            this.endDateTime = endDateTime;
            estimateCallDuration();
        }
    }

    public void setHoldStartDateTime(long holdStartDateTime) {
        this.holdStartDateTime = holdStartDateTime;
    }

    public void setHoldEndDateTime(long holdEndDateTime) {
        this.holdEndDateTime = holdEndDateTime;
    }

    /**
     * The end time is stamped first so the duration does not include the time spent blocking in
     * the cause waits. Each classifier call waits again; once a cause has arrived the wait returns
     * at once, but if none arrives, each call can block for up to 300 ms, so endCall can hold the
     * calling thread for several hundred milliseconds. The second pair of checks runs only if
     * checkForCallFailure settled nothing.
     */
    public void endCall() {
        long endTime = System.currentTimeMillis();
        setEndDateTime(endTime);
        checkForCallFailure();
        if (finalVerdict == null) {

            checkForCallSetupSuccess();
            checkForCallSuccessFailureOrDrop();

        }
    }

    /**
     * For an outgoing call, walks the compressed foreground list: an optional leading idle, then
     * dialing, then either alerting followed by active or active directly. For example
     * [0,3,4,1,8,0] passes through 0, 3 and 4 to 1 and yields setup_success; [0,3,0] leaves
     * setupVerdict unchanged.
     */
    private void checkForCallSetupSuccess() {
        if (moMt == 0) {
            List<Integer> fState = compressList(foregroundState);
            int currentIndex = 0;
            if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                currentIndex++;
            if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_DIALING) {
                currentIndex++;
                if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_ALERTING) {
                    currentIndex++;
                    if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_ACTIVE) {
                        setupVerdict = CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase();
                    }
                } else if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_ACTIVE) {
                    setupVerdict = CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase();
                }
            }
        } else if (moMt == 1) {
            if (ringingState.get(0) == PreciseCallState.PRECISE_CALL_STATE_INCOMING
                    && foregroundState.get(1) == PreciseCallState.PRECISE_CALL_STATE_ACTIVE)
                setupVerdict = CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase();
        }
    }

    /**
     * Decides the final verdict for calls not settled by checkForCallFailure. A cause that is
     * neither normal nor failure gives call_drop if some IMS cause arrived, or unavailable if none
     * did.
     */
    private void checkForCallSuccessFailureOrDrop() {
        if (!isNormalCallDisconnect() && !isFailureCallDisconnect()) {
            // A value of -1 here means no cause arrived during the wait.
            if (imsDisconnectCause != -1)
                finalVerdict = CallVerdictEnum.CALL_DROP.name().toLowerCase();
            else
                finalVerdict = CallVerdictEnum.UNAVAILABLE.name().toLowerCase();
            return;
        }
        // The setup verdict is filled only if still null, so a call whose setup succeeded and then
        // failed keeps setup_success but gets call_failure.
        if (isFailureCallDisconnect()) {
            if (setupVerdict == null)
                setupVerdict = CallVerdictEnum.SETUP_FAILURE.name().toLowerCase();
            if (finalVerdict == null)
                finalVerdict = CallVerdictEnum.CALL_FAILURE.name().toLowerCase();
        } else if (isNormalCallDisconnect()) {
            if (setupVerdict == null)
                setupVerdict = CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase();
            // After this loop idx is the index of the last active entry in the compressed
            // foreground list, or 0 if there is none.
            List<Integer> fState = compressList(foregroundState);
            int idx = 0;
            for (int i = 0; i < fState.size(); i++)
                if (fState.get(i) == PreciseCallState.PRECISE_CALL_STATE_ACTIVE && i>=idx)
                    idx = i;
            // With at least two entries after the active one, the next must be disconnecting or
            // disconnected and the one after it idle. For example [0,3,4,1,8,0]: the last active
            // index is 3, 3+2=5 is below 6, the next entry is 8 and then 0, so the verdict is
            // call_success.
            if((idx + 2) < fState.size()){
                if (fState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_ACTIVE) {
                    idx++;
                    if ((fState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING || fState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED) && fState.get(idx+1) == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
                        finalVerdict = CallVerdictEnum.CALL_SUCCESS.name().toLowerCase();
                    }
                }
            }else if((idx + 1) < fState.size()) {
                idx++;
                if (fState.get(idx - 1) == PreciseCallState.PRECISE_CALL_STATE_ACTIVE && (fState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING || fState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_IDLE)) {
                    finalVerdict = CallVerdictEnum.CALL_SUCCESS.name().toLowerCase();
                }
            }
            // If the foreground did not show a clean end, the background list is tried: the first
            // holding entry must be followed by disconnecting and then idle, as in [0,2,8,0].
            if(finalVerdict == null) {
                List<Integer> bState = compressList(backgroundState);
                idx = 0;
                // When no holding entry exists, idx reaches the list size and the size check below
                // fails, so no verdict is set.
                while (idx < bState.size() && bState.get(idx) != PreciseCallState.PRECISE_CALL_STATE_HOLDING) {
                    idx++;
                } // Holding state
                if ((idx + 2) < bState.size()) {
                    if (bState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_HOLDING) {
                        idx++;
                        if (bState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING && bState.get(idx+1) == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
                            finalVerdict = CallVerdictEnum.CALL_SUCCESS.name().toLowerCase();
                        }
                    }
                }
                // As a last fallback, the ringing list is tried: the first incoming entry must be
                // followed by disconnecting and then idle, as in [0,5,8,0]. If nothing matches,
                // finalVerdict stays null and normalizeVerdict later reports setup_success as
                // unavailable.
                if(finalVerdict == null) {
                    List<Integer> rState = compressList(ringingState);
                    idx = 0;
                    while (idx < rState.size() && rState.get(idx) != PreciseCallState.PRECISE_CALL_STATE_INCOMING) {
                        idx++;
                    } // Incoming state
                    if ((idx + 2) < rState.size()) {
                        if (rState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_INCOMING) {
                            idx++;
                            if (rState.get(idx) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING && rState.get(idx+1) == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
                                finalVerdict = CallVerdictEnum.CALL_SUCCESS.name().toLowerCase();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls every 10 ms until a cause arrives or 300 ms have been counted. A cause set after 45 ms
     * is seen after the fifth sleep, at 50 ms. After an interrupt the restored flag makes each
     * later sleep throw at once, so the remaining steps pass without waiting.
     */
    private void waitForImsDisconnectCause() {
        int waitedTill = 0;
        final int waitStepMillis = 10;
        while (waitedTill < WAIT_UNTIL && imsDisconnectCause == -1) {
            waitedTill = waitedTill + waitStepMillis;
            try {
                Thread.sleep(waitStepMillis);
            } catch (InterruptedException ee) {
                Thread.currentThread().interrupt();
            }
        }
        if (imsDisconnectCause == -1) {
            imsDisconnectCauseTag = DEFAULT_IMS_CAUSE;
        }
        doWait = false;
    }

    /**
     * Detects calls that ended before becoming active and settles both verdicts at once; the
     * cause, not the state sequence, decides success or failure. For example, an outgoing sequence
     * [0,3,4,0] gives setup_success and call_success with a normal cause, setup_failure and
     * call_failure with a failure cause, and leaves both null otherwise.
     */
    private void checkForCallFailure() {

        if (moMt == 0) {
            List<Integer> fState = compressList(foregroundState);
            int currentIndex = 0;
            // Skips the leading idle entries; after compression there is at most one.
            while (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                currentIndex++;
            if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_DIALING) {
                currentIndex++;
                // The branch for dialing followed by alerting then an end state; the else branch
                // covers dialing followed directly by an end state.
                if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_ALERTING) {
                    currentIndex++;
                    if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING
                            || fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED
                            || fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
                        if (isNormalCallDisconnect()) {
                            setupVerdict = CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase();
                            finalVerdict = CallVerdictEnum.CALL_SUCCESS.name().toLowerCase();
                        } else if (isFailureCallDisconnect()) {
                            setupVerdict = CallVerdictEnum.SETUP_FAILURE.name().toLowerCase();
                            finalVerdict = CallVerdictEnum.CALL_FAILURE.name().toLowerCase();
                        }
                    }
                } else if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_IDLE
                        || fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED
                        || fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING) {
                    if (isNormalCallDisconnect()) {
                        setupVerdict = CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase();
                        finalVerdict = CallVerdictEnum.CALL_SUCCESS.name().toLowerCase();
                    } else if (isFailureCallDisconnect()) {
                        setupVerdict = CallVerdictEnum.SETUP_FAILURE.name().toLowerCase();
                        finalVerdict = CallVerdictEnum.CALL_FAILURE.name().toLowerCase();
                    }
                }
            }
        } else if (moMt == 1) {
            // For an incoming call this reads the first two raw events: ringing incoming, then
            // ringing idle or disconnected with the foreground and background idle, meaning the
            // call rang and ended without being answered, as in (5,0,0) followed by (0,0,0).
            if (ringingState.get(0) == PreciseCallState.PRECISE_CALL_STATE_INCOMING
                    && (ringingState.get(1) == PreciseCallState.PRECISE_CALL_STATE_IDLE || ringingState.get(1) == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED)
                    && foregroundState.get(1) == PreciseCallState.PRECISE_CALL_STATE_IDLE && backgroundState.get(1) == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
                if (isNormalCallDisconnect()) {
                    setupVerdict = CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase();
                    finalVerdict = CallVerdictEnum.CALL_SUCCESS.name().toLowerCase();
                } else if (isFailureCallDisconnect()) {
                    setupVerdict = CallVerdictEnum.SETUP_FAILURE.name().toLowerCase();
                    finalVerdict = CallVerdictEnum.CALL_FAILURE.name().toLowerCase();
                }
            }
        }
    }

    /**
     * Collapses runs of equal states, for example [0,3,3,4,1,1,0] becomes [0,3,4,1,0]. Index 0
     * matches prevState, so it is not added twice. An empty list gives an empty list.
     */
    private List<Integer> compressList(List<Integer> stateList) {
        if (stateList.isEmpty()) return new ArrayList<>();
        int prevState = stateList.get(0);
        List<Integer> compressedList = new ArrayList<>();
        compressedList.add(prevState);
        for (int i = 0; i < stateList.size(); i++) {
            if (stateList.get(i) != prevState) {
                prevState = stateList.get(i);
                compressedList.add(prevState);
            }
        }
        return compressedList;
    }

    /**
     * Waits for the IMS cause first, then returns true if it is in any of the four groups of
     * ImsReasonInfo codes. The order of the groups does not matter because each match returns at
     * once, and a cause of -1 matches none, so it returns false.
     */
    private boolean isNormalCallDisconnect() {
        waitForImsDisconnectCause();
        switch (imsDisconnectCause) {
            case ImsReasonInfo.CODE_LOCAL_ENDED_BY_CONFERENCE_MERGE:
            case ImsReasonInfo.CODE_SIP_USER_REJECTED:

            case ImsReasonInfo.CODE_ANSWERED_ELSEWHERE:
            case ImsReasonInfo.CODE_SUPP_SVC_CANCELLED:
            case ImsReasonInfo.CODE_REMOTE_CALL_DECLINE:

            case ImsReasonInfo.CODE_LOCAL_CALL_BUSY:
            case ImsReasonInfo.CODE_LOCAL_CALL_DECLINE:
            case ImsReasonInfo.CODE_SIP_BUSY:
            case ImsReasonInfo.CODE_SIP_REQUEST_CANCELLED:
            case ImsReasonInfo.CODE_CALL_END_CAUSE_CALL_PULL:
            case ImsReasonInfo.CODE_REJECTED_ELSEWHERE:

            case ImsReasonInfo.CODE_SIP_ALTERNATE_EMERGENCY_CALL:
            case ImsReasonInfo.CODE_UNOBTAINABLE_NUMBER:
                return true;
            default:
                break;
        }
        switch (imsDisconnectCause) {
            case ImsReasonInfo.CODE_DIAL_MODIFIED_TO_USSD:
            case ImsReasonInfo.CODE_DIAL_MODIFIED_TO_SS:
            case ImsReasonInfo.CODE_DIAL_MODIFIED_TO_DIAL:
            case ImsReasonInfo.CODE_DIAL_MODIFIED_TO_DIAL_VIDEO:
            case ImsReasonInfo.CODE_DIAL_VIDEO_MODIFIED_TO_DIAL:
            case ImsReasonInfo.CODE_DIAL_VIDEO_MODIFIED_TO_DIAL_VIDEO:
            case ImsReasonInfo.CODE_DIAL_VIDEO_MODIFIED_TO_SS:
            case ImsReasonInfo.CODE_DIAL_VIDEO_MODIFIED_TO_USSD:

                return true;
            default:
                break;
        }
        switch (imsDisconnectCause) {
            case ImsReasonInfo.CODE_USER_TERMINATED:
            case ImsReasonInfo.CODE_USER_NOANSWER:
            case ImsReasonInfo.CODE_USER_IGNORE:
            case ImsReasonInfo.CODE_USER_DECLINE:
                return true;
            default:
                break;
        }
        switch (imsDisconnectCause) {
            case ImsReasonInfo.CODE_USER_TERMINATED_BY_REMOTE:
            case ImsReasonInfo.CODE_USER_REJECTED_SESSION_MODIFICATION:
            case ImsReasonInfo.CODE_USER_CANCELLED_SESSION_MODIFICATION:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Classifies the cause in three tiers: the standard ImsReasonInfo failure codes, then numeric
     * codes checked only on Samsung devices, then the telephony DisconnectCause. Unlike
     * isNormalCallDisconnect, it can rewrite imsDisconnectCause, and endCall may call it more than
     * once, so later calls and the JSON ims_code see the rewritten value.
     */
    private boolean isFailureCallDisconnect() {
        waitForImsDisconnectCause();
        switch (imsDisconnectCause) {
            case ImsReasonInfo.CODE_UNSPECIFIED:
            case ImsReasonInfo.CODE_LOCAL_IMS_SERVICE_DOWN:
            case ImsReasonInfo.CODE_LOCAL_NO_PENDING_CALL:
            case ImsReasonInfo.CODE_LOCAL_POWER_OFF:
            case ImsReasonInfo.CODE_LOCAL_LOW_BATTERY:

            case ImsReasonInfo.CODE_LOCAL_SERVICE_UNAVAILABLE:
            case ImsReasonInfo.CODE_LOCAL_NOT_REGISTERED:

            case ImsReasonInfo.CODE_CALL_BARRED:
            case ImsReasonInfo.CODE_FDN_BLOCKED:

            case ImsReasonInfo.CODE_LOCAL_ILLEGAL_ARGUMENT:
            case ImsReasonInfo.CODE_LOCAL_ILLEGAL_STATE:
            case ImsReasonInfo.CODE_LOCAL_INTERNAL_ERROR:

            case ImsReasonInfo.CODE_LOCAL_NETWORK_NO_SERVICE:
            case ImsReasonInfo.CODE_LOCAL_NETWORK_NO_LTE_COVERAGE:
            case ImsReasonInfo.CODE_LOCAL_NETWORK_ROAMING:
            case ImsReasonInfo.CODE_LOCAL_NETWORK_IP_CHANGED:

            case ImsReasonInfo.CODE_LOCAL_CALL_EXCEEDED:
            case ImsReasonInfo.CODE_LOCAL_CALL_VCC_ON_PROGRESSING:
            case ImsReasonInfo.CODE_LOCAL_CALL_RESOURCE_RESERVATION_FAILED:
            case ImsReasonInfo.CODE_LOCAL_CALL_CS_RETRY_REQUIRED:
            case ImsReasonInfo.CODE_LOCAL_CALL_VOLTE_RETRY_REQUIRED:
            case ImsReasonInfo.CODE_LOCAL_CALL_TERMINATED:
            case ImsReasonInfo.CODE_LOCAL_HO_NOT_FEASIBLE:
            case ImsReasonInfo.CODE_LOCAL_IMS_NOT_SUPPORTED_ON_DEVICE:

            case ImsReasonInfo.CODE_TIMEOUT_1XX_WAITING:
            case ImsReasonInfo.CODE_TIMEOUT_NO_ANSWER:
            case ImsReasonInfo.CODE_TIMEOUT_NO_ANSWER_CALL_UPDATE:

            case ImsReasonInfo.CODE_IMEI_NOT_ACCEPTED:
            case ImsReasonInfo.CODE_SIP_REDIRECTED:

            case ImsReasonInfo.CODE_SIP_BAD_REQUEST:
            case ImsReasonInfo.CODE_SIP_FORBIDDEN:
            case ImsReasonInfo.CODE_SIP_NOT_FOUND:
            case ImsReasonInfo.CODE_SIP_NOT_SUPPORTED:
            case ImsReasonInfo.CODE_SIP_REQUEST_TIMEOUT:
            case ImsReasonInfo.CODE_SIP_TEMPRARILY_UNAVAILABLE:
            case ImsReasonInfo.CODE_SIP_BAD_ADDRESS:

            case ImsReasonInfo.CODE_SIP_NOT_ACCEPTABLE:
            case ImsReasonInfo.CODE_SIP_NOT_REACHABLE:
            case ImsReasonInfo.CODE_SIP_CLIENT_ERROR:
            case ImsReasonInfo.CODE_SIP_TRANSACTION_DOES_NOT_EXIST:

            case ImsReasonInfo.CODE_SIP_SERVER_INTERNAL_ERROR:
            case ImsReasonInfo.CODE_SIP_SERVICE_UNAVAILABLE:
            case ImsReasonInfo.CODE_SIP_SERVER_TIMEOUT:
            case ImsReasonInfo.CODE_SIP_SERVER_ERROR:

            case ImsReasonInfo.CODE_SIP_GLOBAL_ERROR:
            case ImsReasonInfo.CODE_EMERGENCY_TEMP_FAILURE:
            case ImsReasonInfo.CODE_EMERGENCY_PERM_FAILURE:
            case ImsReasonInfo.CODE_SIP_USER_MARKED_UNWANTED:
            case ImsReasonInfo.CODE_SIP_METHOD_NOT_ALLOWED:
            case ImsReasonInfo.CODE_SIP_PROXY_AUTHENTICATION_REQUIRED:
            case ImsReasonInfo.CODE_SIP_REQUEST_ENTITY_TOO_LARGE:
            case ImsReasonInfo.CODE_SIP_REQUEST_URI_TOO_LARGE:
            case ImsReasonInfo.CODE_SIP_EXTENSION_REQUIRED:
            case ImsReasonInfo.CODE_SIP_INTERVAL_TOO_BRIEF:
            case ImsReasonInfo.CODE_SIP_CALL_OR_TRANS_DOES_NOT_EXIST:
            case ImsReasonInfo.CODE_SIP_LOOP_DETECTED:
            case ImsReasonInfo.CODE_SIP_TOO_MANY_HOPS:
            case ImsReasonInfo.CODE_SIP_AMBIGUOUS:
            case ImsReasonInfo.CODE_SIP_REQUEST_PENDING:
            case ImsReasonInfo.CODE_SIP_UNDECIPHERABLE:

            case ImsReasonInfo.CODE_MEDIA_INIT_FAILED:
            case ImsReasonInfo.CODE_MEDIA_NO_DATA:
            case ImsReasonInfo.CODE_MEDIA_NOT_ACCEPTABLE:
            case ImsReasonInfo.CODE_MEDIA_UNSPECIFIED:
            case ImsReasonInfo.CODE_LOW_BATTERY:
            case ImsReasonInfo.CODE_BLACKLISTED_CALL_ID:

            case ImsReasonInfo.CODE_UT_NOT_SUPPORTED:
            case ImsReasonInfo.CODE_UT_SERVICE_UNAVAILABLE:
            case ImsReasonInfo.CODE_UT_OPERATION_NOT_ALLOWED:
            case ImsReasonInfo.CODE_UT_NETWORK_ERROR:
            case ImsReasonInfo.CODE_UT_CB_PASSWORD_MISMATCH:
            case ImsReasonInfo.CODE_UT_SS_MODIFIED_TO_DIAL:
            case ImsReasonInfo.CODE_UT_SS_MODIFIED_TO_USSD:
            case ImsReasonInfo.CODE_UT_SS_MODIFIED_TO_SS:
            case ImsReasonInfo.CODE_UT_SS_MODIFIED_TO_DIAL_VIDEO:

            case ImsReasonInfo.CODE_ECBM_NOT_SUPPORTED:
            case ImsReasonInfo.CODE_MULTIENDPOINT_NOT_SUPPORTED:

            case ImsReasonInfo.CODE_REGISTRATION_ERROR:
            case ImsReasonInfo.CODE_CALL_DROP_IWLAN_TO_LTE_UNAVAILABLE:

            case ImsReasonInfo.CODE_SUPP_SVC_FAILED:
            case ImsReasonInfo.CODE_SUPP_SVC_REINVITE_COLLISION:

            case ImsReasonInfo.CODE_IWLAN_DPD_FAILURE:

            case ImsReasonInfo.CODE_EPDG_TUNNEL_ESTABLISH_FAILURE:
            case ImsReasonInfo.CODE_EPDG_TUNNEL_REKEY_FAILURE:
            case ImsReasonInfo.CODE_EPDG_TUNNEL_LOST_CONNECTION:
            case ImsReasonInfo.CODE_MAXIMUM_NUMBER_OF_CALLS_REACHED:
            case ImsReasonInfo.CODE_DATA_LIMIT_REACHED:
            case ImsReasonInfo.CODE_DATA_DISABLED:
            case ImsReasonInfo.CODE_WIFI_LOST:
            case ImsReasonInfo.CODE_IKEV2_AUTH_FAILURE:

            case ImsReasonInfo.CODE_RADIO_OFF:
            case ImsReasonInfo.CODE_NO_VALID_SIM:
            case ImsReasonInfo.CODE_RADIO_INTERNAL_ERROR:
            case ImsReasonInfo.CODE_NETWORK_RESP_TIMEOUT:
            case ImsReasonInfo.CODE_NETWORK_REJECT:
            case ImsReasonInfo.CODE_RADIO_ACCESS_FAILURE:
            case ImsReasonInfo.CODE_RADIO_LINK_FAILURE:
            case ImsReasonInfo.CODE_RADIO_UPLINK_FAILURE:
            case ImsReasonInfo.CODE_RADIO_SETUP_FAILURE:
            case ImsReasonInfo.CODE_RADIO_RELEASE_NORMAL:
            case ImsReasonInfo.CODE_RADIO_RELEASE_ABNORMAL:
            case ImsReasonInfo.CODE_ACCESS_CLASS_BLOCKED:
            case ImsReasonInfo.CODE_NETWORK_DETACH:
            case ImsReasonInfo.CODE_NO_CSFB_IN_CS_ROAM:
            case ImsReasonInfo.CODE_SESSION_MODIFICATION_FAILED:

            case ImsReasonInfo.CODE_REJECT_UNKNOWN:
            case ImsReasonInfo.CODE_REJECT_ONGOING_CALL_WAITING_DISABLED:
            case ImsReasonInfo.CODE_REJECT_CALL_ON_OTHER_SUB:
            case ImsReasonInfo.CODE_REJECT_1X_COLLISION:
            case ImsReasonInfo.CODE_REJECT_SERVICE_NOT_REGISTERED:
            case ImsReasonInfo.CODE_REJECT_CALL_TYPE_NOT_ALLOWED:
            case ImsReasonInfo.CODE_REJECT_ONGOING_E911_CALL:
            case ImsReasonInfo.CODE_REJECT_ONGOING_CALL_SETUP:
            case ImsReasonInfo.CODE_REJECT_MAX_CALL_LIMIT_REACHED:
            case ImsReasonInfo.CODE_REJECT_UNSUPPORTED_SIP_HEADERS:
            case ImsReasonInfo.CODE_REJECT_UNSUPPORTED_SDP_HEADERS:
            case ImsReasonInfo.CODE_REJECT_ONGOING_CALL_TRANSFER:
            case ImsReasonInfo.CODE_REJECT_INTERNAL_ERROR:
            case ImsReasonInfo.CODE_REJECT_QOS_FAILURE:
            case ImsReasonInfo.CODE_REJECT_ONGOING_HANDOVER:
            case ImsReasonInfo.CODE_REJECT_VT_TTY_NOT_ALLOWED:
            case ImsReasonInfo.CODE_REJECT_ONGOING_CALL_UPGRADE:
            case ImsReasonInfo.CODE_REJECT_CONFERENCE_TTY_NOT_ALLOWED:
            case ImsReasonInfo.CODE_REJECT_ONGOING_CONFERENCE_CALL:
            case ImsReasonInfo.CODE_REJECT_VT_AVPF_NOT_ALLOWED:
            case ImsReasonInfo.CODE_REJECT_ONGOING_ENCRYPTED_CALL:
            case ImsReasonInfo.CODE_REJECT_ONGOING_CS_CALL:
            case ImsReasonInfo.CODE_NETWORK_CONGESTION:

            case ImsReasonInfo.CODE_OEM_CAUSE_1:
            case ImsReasonInfo.CODE_OEM_CAUSE_2:
            case ImsReasonInfo.CODE_OEM_CAUSE_3:
            case ImsReasonInfo.CODE_OEM_CAUSE_4:
            case ImsReasonInfo.CODE_OEM_CAUSE_5:
            case ImsReasonInfo.CODE_OEM_CAUSE_6:
            case ImsReasonInfo.CODE_OEM_CAUSE_7:
            case ImsReasonInfo.CODE_OEM_CAUSE_8:
            case ImsReasonInfo.CODE_OEM_CAUSE_9:
            case ImsReasonInfo.CODE_OEM_CAUSE_10:
            case ImsReasonInfo.CODE_OEM_CAUSE_11:
            case ImsReasonInfo.CODE_OEM_CAUSE_12:
            case ImsReasonInfo.CODE_OEM_CAUSE_13:
            case ImsReasonInfo.CODE_OEM_CAUSE_14:
            case ImsReasonInfo.CODE_OEM_CAUSE_15:
                return true;
            default:
                break;
        }

        // Additional causes only treated as failures on Samsung devices
        if (isSamsung) {
            // These numeric codes are compared as given, since they are not ImsReasonInfo
            // constants in this switch.
            switch (imsDisconnectCause) {
                case 230:
                case 482:
                    // For 230 or 482 the stored cause becomes 373 before returning, while
                    // imsDisconnectCauseTag keeps its previous value.
                    imsDisconnectCause = 373;
                    return true;
                case 608:
                case 709:
                case 800:
                case 1107:
                case 1701:
                case 3001:
                case 1115:
                case 1116:
                case 1622:
                case 1623:

                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                    return true;
                default:
                    // Covers 5000 to 6999 inclusive: 5000 returns true and 7000 falls through to
                    // the telephony check.
                    if (imsDisconnectCause > 4999 && imsDisconnectCause < 7000) {
                        return true;
                    }
                    break;
            }
        }

        // Fall back to the telephony disconnect cause and report it as the IMS cause
        switch (callDisconnectCause) {
            // This switch reads callDisconnectCause, so it can report a failure even when the IMS
            // cause is still -1 after the wait.
            case DisconnectCause.LOCAL:
            case DisconnectCause.BUSY:
            case DisconnectCause.CONGESTION:
            case DisconnectCause.INVALID_NUMBER:
            case DisconnectCause.NUMBER_UNREACHABLE:
            case DisconnectCause.SERVER_UNREACHABLE:
            case DisconnectCause.INVALID_CREDENTIALS:
            case DisconnectCause.OUT_OF_NETWORK:
            case DisconnectCause.SERVER_ERROR:
            case DisconnectCause.TIMED_OUT:
            case DisconnectCause.LOST_SIGNAL:
            case DisconnectCause.LIMIT_EXCEEDED:
            case DisconnectCause.POWER_OFF:
            case DisconnectCause.OUT_OF_SERVICE:
            case DisconnectCause.ICC_ERROR:
            case DisconnectCause.CALL_BARRED:
            case DisconnectCause.FDN_BLOCKED:
            case DisconnectCause.CS_RESTRICTED:
            case DisconnectCause.CS_RESTRICTED_NORMAL:
            case DisconnectCause.CS_RESTRICTED_EMERGENCY:
            case DisconnectCause.UNOBTAINABLE_NUMBER:
            case DisconnectCause.EMERGENCY_ONLY:
            case DisconnectCause.NO_PHONE_NUMBER_SUPPLIED:
            case DisconnectCause.DIALED_MMI:
            case DisconnectCause.VOICEMAIL_NUMBER_MISSING:
            case DisconnectCause.OUTGOING_FAILURE:
            case DisconnectCause.OUTGOING_CANCELED:
            case DisconnectCause.VIDEO_CALL_NOT_ALLOWED_WHILE_TTY_ENABLED:
            case DisconnectCause.MAXIMUM_NUMBER_OF_CALLS_REACHED:
            case DisconnectCause.DATA_DISABLED:
            case DisconnectCause.DATA_LIMIT_REACHED:
            case DisconnectCause.DIALED_CALL_FORWARDING_WHILE_ROAMING:
            case DisconnectCause.IMEI_NOT_ACCEPTED:
            case DisconnectCause.WIFI_LOST:
            case DisconnectCause.IMS_ACCESS_BLOCKED:
            case DisconnectCause.LOW_BATTERY:
            case DisconnectCause.DIAL_LOW_BATTERY:
            case DisconnectCause.EMERGENCY_TEMP_FAILURE:
            case DisconnectCause.EMERGENCY_PERM_FAILURE:
            case DisconnectCause.NORMAL_UNSPECIFIED:
            case DisconnectCause.CANT_CALL_WHILE_RINGING:
            case DisconnectCause.CALLING_DISABLED:
            case DisconnectCause.TOO_MANY_ONGOING_CALLS:
            case DisconnectCause.OTASP_PROVISIONING_IN_PROCESS:
            case DisconnectCause.MEDIA_TIMEOUT:
            case DisconnectCause.EMERGENCY_CALL_OVER_WFC_NOT_AVAILABLE:
            case DisconnectCause.WFC_SERVICE_NOT_AVAILABLE_IN_THIS_LOCATION:
            case DisconnectCause.OUTGOING_EMERGENCY_CALL_PLACED:
            case DisconnectCause.INCOMING_AUTO_REJECTED:
                // Copying the telephony cause and tag into the IMS fields makes ims_code and
                // ims_reason in the JSON carry a DisconnectCause value rather than an
                // ImsReasonInfo value, and it also ends any later wait immediately.
                imsDisconnectCause = callDisconnectCause;
                imsDisconnectCauseTag = callDisconnectTag;
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The "verdict" field holds normalizeVerdict(setupVerdict): setup_failure is reported as is,
     * and a successful setup is reported through the final verdict. On Android, JSONObject.put
     * with a null value removes the key, so "direction" is absent while the direction is unknown.
     * A JSONException makes this return null, which callers must handle.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
                json.put("direction", moMtTag).
                        put("call_state", callCurrentState).
                        put("verdict", normalizeVerdict(setupVerdict)).
                        put("ims_code", imsDisconnectCause).
                        put("ims_reason", imsDisconnectCauseTag);

            // An unset event time is written as the string "NA", so the type of event_time varies,
            // while call_start and call_end below stay numeric with -1 for unset.
            if (eventDateTime != -1) {
                json.put("event_time", eventDateTime);
            } else {
                json.put("event_time", "NA");
            }

            if (startTimeInMST != null) {
                json.put("call_start_mst", startTimeInMST);
            } else {
                json.put("call_start_mst", "NA");
            }

            // Both branches write -1 when the start is unset, so call_start is always a number.
            if (startDateTime != -1) {
                json.put("call_start", startDateTime);
            } else {
                json.put("call_start", -1);
            }

            if(endDateTime != -1){
                json.put("call_end", endDateTime);
            } else {
                json.put("call_end", -1);
            }

            // -1 when the call never became active or the end time was never set.
            json.put("call_duration", callDuration);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Formats in the device default zone, unlike getCurrentDate, which formats in an explicit
     * zone.
     */
    private String getDateTimeString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_PATTERN, java.util.Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Maps internal verdicts to reported ones: call_drop and call_failure become drop,
     * call_success becomes success, and setup_failure passes through. setup_success takes the
     * mapping of finalVerdict, becoming unavailable when none was set, and unavailable stays
     * unavailable. Any other value becomes null. finalVerdict never holds a setup value in this
     * class, so the recursion is one level deep.
     */
    private String normalizeVerdict(String verdict) {
        // A null verdict is reported as unavailable, which is what happens when endCall was never
        // called.
        if(verdict == null || verdict.equals(CallVerdictEnum.UNAVAILABLE.name().toLowerCase()))
            verdict = CallVerdictEnum.UNAVAILABLE.name().toLowerCase();
        else if (verdict.equals(CallVerdictEnum.CALL_DROP.name().toLowerCase()) || verdict.equals(CallVerdictEnum.CALL_FAILURE.name().toLowerCase()))
            verdict = CallVerdictEnum.DROP.name().toLowerCase();
        else if (verdict.equals(CallVerdictEnum.CALL_SUCCESS.name().toLowerCase()))
            verdict = CallVerdictEnum.SUCCESS.name().toLowerCase();
        else if (verdict.equals(CallVerdictEnum.SETUP_FAILURE.name().toLowerCase()))
            return verdict;
        else if (verdict.equals(CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase()))
            verdict = normalizeVerdict(finalVerdict);
        else verdict = null;
        return verdict;
    }

    /**
     * Maps the direction code to its tag: 0 gives "mo", 1 gives "mt", and any other value gives
     * "unknown"; within this class it is called only with 0 or 1.
     */
    private String getMoMtTag(int state) {
        switch (state) {
            case 0:
                return "mo";
            case 1:
                return "mt";
            default:
                return "unknown";
        }
    }

    /**
     * Converts a PreciseCallState constant into the label stored in the tag lists and in
     * callCurrentState; any code not listed gives "unknown_code".
     */
    private String getPreciseCallStateReason(int state) {
        switch (state) {
            case PreciseCallState.PRECISE_CALL_STATE_IDLE:
                return "idle";
            case PreciseCallState.PRECISE_CALL_STATE_ACTIVE:
                return "active";
            case PreciseCallState.PRECISE_CALL_STATE_HOLDING:
                return "holding";
            case PreciseCallState.PRECISE_CALL_STATE_DIALING:
                return "dialing";
            case PreciseCallState.PRECISE_CALL_STATE_ALERTING:
                return "alerting";
            case PreciseCallState.PRECISE_CALL_STATE_INCOMING:
                return "incoming";
            case PreciseCallState.PRECISE_CALL_STATE_WAITING:
                return "waiting";
            case PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED:
                return "disconnected";
            case PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING:
                return "disconnecting";
            case PreciseCallState.PRECISE_CALL_STATE_NOT_VALID:
                return "not_valid";
            default:
                return "unknown_code";
        }
    }

    /**
     * Maps 0, 1 and 2 to the names of the three state lists, and any other value to "unknown".
     */
    private String getStateReason(int state) {
        switch (state) {
            case 0:
                return "ringing";
            case 1:
                return "foreground";
            case 2:
                return "background";
            default:
                return "unknown";
        }
    }
}
