package com.albebex.wireless.activation.roadrunner.model;

import android.os.Build;
import android.telephony.PreciseCallState;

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
 * Collects the precise call states reported for one call and, when the call ends, derives setup
 * and final verdicts from the state history and the disconnect causes. The three state lists and
 * their tag lists always grow together, so index i in each describes the same event.
 */
public class CallStateInfo {
    private static final String TAG = "CallStateInfo";
    private static final String FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    private static final int WAIT_UNTIL = 300;
    private static final String DEFAULT_IMS_CAUSE = "never_received";
    private boolean doWait;
    private boolean isWiFiCall;
    private boolean isSamsung;
    private long callId;
    private List<Integer> ringingState;
    private List<String> ringingStateTag;
    private List<Integer> foregroundState;
    private List<String> foregroundStateTag;
    private List<Integer> backgroundState;
    private List<String> backgroundStateTag;
    private int moMt;
    private String moMtTag;
    private String setupVerdict;
    private String finalVerdict;
    private long callDuration;
    // Volatile, since endCall polls it while the listener sets it from another thread.
    private volatile int imsDisconnectCause;
    private String imsDisconnectCauseTag;
    private int callDisconnectCause;
    private String callDisconnectTag;
    private long eventDateTime;
    private long startDateTime;
    private long callStartDateTime;
    private String startTimeInMST;
    private long endDateTime;
    private long holdStartDateTime;
    private long holdEndDateTime;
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
        isSamsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Yields a value from 0 to 99999. Nothing here checks it against earlier ids, so two calls can
     * get the same id.
     */
    private long generateCallId() {
        double val = Math.random() * 100000.0;
        return (long) val;
    }

    /**
     * An unknown zone id makes TimeZone fall back to GMT. The output carries no offset, for
     * example "2024-01-05T14:03:09", so the zone is implied only by the argument.
     */
    public static String getCurrentDate(String timeZoneId) {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        Calendar calendar = Calendar.getInstance(timeZone, Locale.ENGLISH);
        DateFormat format = new SimpleDateFormat(FORMAT_PATTERN, Locale.ENGLISH);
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
     * Throws if no event has been recorded yet. The same applies to the two getters below.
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
     * The duration runs from the first active state, not from the first event, and is truncated to
     * whole seconds: 65,900 ms gives 65. It stays -1 if the call never became active.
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
        // Events older than the newest one seen are dropped; an event with an equal time is kept.
        // The start stamps below use the wall clock, not eventTime.
        if (eventTime < eventDateTime) {
            return;
        }
        eventDateTime = eventTime;
        ringingState.add(ringing);
        foregroundState.add(foreground);
        backgroundState.add(background);
        ringingStateTag.add(getPreciseCallStateReason(ringing));
        foregroundStateTag.add(getPreciseCallStateReason(foreground));
        backgroundStateTag.add(getPreciseCallStateReason(background));
        isWiFiCall = CellUtil.isWifiCalling();
        if (startDateTime == -1) {
            startDateTime = System.currentTimeMillis();
            setStartDateTimeInMST(getCurrentDate(TimeZoneEnum.MST.toString()));
        }
        // The checks below run in order, so a later match overwrites callCurrentState. Holding or
        // disconnecting in the background only counts when ringing and foreground are both idle.
        if (foreground == background && foreground == ringing && ringing == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
            callCurrentState = getPreciseCallStateReason(ringing);
        }
        if (foreground == PreciseCallState.PRECISE_CALL_STATE_DIALING) {
            moMt = 0;
            moMtTag = getMoMtTag(moMt);
            callCurrentState = getPreciseCallStateReason(foreground);
        } else if (ringing == PreciseCallState.PRECISE_CALL_STATE_INCOMING) {
            moMt = 1;
            moMtTag = getMoMtTag(moMt);
            callCurrentState = getPreciseCallStateReason(ringing);
        }
        if (foreground == PreciseCallState.PRECISE_CALL_STATE_ACTIVE) {
            // Only the first active state stamps the call start, so returning from hold does not
            // reset the duration.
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
        if (ringing == PreciseCallState.PRECISE_CALL_STATE_IDLE && foreground == PreciseCallState.PRECISE_CALL_STATE_IDLE) {
            if (background == PreciseCallState.PRECISE_CALL_STATE_HOLDING || background == PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING) {
                callCurrentState = getPreciseCallStateReason(background);
            }
        }
    }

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
     * Ignored until at least one state event has been recorded, so the end time and duration stay
     * -1 for a call never seen.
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
     * The end time is set first so the duration exists before the verdicts are computed.
     * checkForCallFailure handles calls that ended before becoming active. When it sets
     * finalVerdict, the general setup and success/drop checks are skipped.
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
     * For an outgoing call, setup succeeds if the compressed foreground reads dialing, then
     * alerting, then active, or dialing straight to active. Only one leading idle is skipped. An
     * incoming call needs incoming as the first ringing event and active as the second foreground
     * event.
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

    private void checkForCallSuccessFailureOrDrop() {
        // isFailureCallDisconnect runs only when the cause is not normal. It may copy the
        // telephony cause into imsDisconnectCause, which then makes the drop check below see a
        // cause instead of -1.
        if (!isNormalCallDisconnect() && !isFailureCallDisconnect()) {
            if (imsDisconnectCause != -1)
                finalVerdict = CallVerdictEnum.CALL_DROP.name().toLowerCase();
            else
                finalVerdict = CallVerdictEnum.UNAVAILABLE.name().toLowerCase();
            return;
        }
        if (isFailureCallDisconnect()) {
            if (setupVerdict == null)
                setupVerdict = CallVerdictEnum.SETUP_FAILURE.name().toLowerCase();
            if (finalVerdict == null)
                finalVerdict = CallVerdictEnum.CALL_FAILURE.name().toLowerCase();
        } else if (isNormalCallDisconnect()) {
            if (setupVerdict == null)
                setupVerdict = CallVerdictEnum.SETUP_SUCCESS.name().toLowerCase();
            // The loop leaves idx at the last active entry, or 0 if there is none. Example:
            // [0,3,4,1,8,0] gives idx 3, and 8 followed by 0 counts as success.
            List<Integer> fState = compressList(foregroundState);
            int idx = 0;
            for (int i = 0; i < fState.size(); i++)
                if (fState.get(i) == PreciseCallState.PRECISE_CALL_STATE_ACTIVE && i>=idx)
                    idx = i;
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
            if(finalVerdict == null) {
                // If no foreground ending matched, a held call ending holding, disconnecting, idle
                // in the background counts as success. Failing that, an incoming call ending
                // incoming, disconnecting, idle in the ringing list does.
                List<Integer> bState = compressList(backgroundState);
                idx = 0;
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
     * Blocks the calling thread for up to 300 ms in 10 ms steps until setImsCallDisconnectCause
     * supplies a cause. The check functions call this every time, so endCall can wait several
     * times while the cause is still -1. doWait is cleared here but never read by the loop.
     */
    private void waitForImsDisconnectCause() {
        int waitedTill = 0;
        final int waitStepMillis = 10;
        while (waitedTill < WAIT_UNTIL && imsDisconnectCause == -1) {
            waitedTill = waitedTill + waitStepMillis;
            try {
                Thread.sleep(waitStepMillis);
            } catch (InterruptedException ee) {
                // With the interrupt flag restored, each later sleep throws at once, so the
                // remaining loop passes end without real waiting.
                Thread.currentThread().interrupt();
            }
        }
        // Only the tag changes. The code stays -1, and the drop/unavailable decision depends on
        // that.
        if (imsDisconnectCause == -1) {
            imsDisconnectCauseTag = DEFAULT_IMS_CAUSE;
        }
        doWait = false;
    }

    private void checkForCallFailure() {

        // Handles outgoing calls that end before becoming active: dialing then alerting then
        // ended, or dialing then ended straight away. Here every leading idle is skipped. An
        // outgoing call that never leaves idle runs past the list end.
        if (moMt == 0) {
            List<Integer> fState = compressList(foregroundState);
            int currentIndex = 0;
            while (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_IDLE)
                currentIndex++;
            if (fState.get(currentIndex) == PreciseCallState.PRECISE_CALL_STATE_DIALING) {
                currentIndex++;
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
            // An incoming call whose second event shows ringing over and foreground and background
            // idle was never answered. It is judged only by the disconnect cause.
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
     * Any code not listed here, including -1 when no cause arrived, is not a normal disconnect.
     */
    private boolean isNormalCallDisconnect() {
        waitForImsDisconnectCause();
        switch (imsDisconnectCause) {
            case 108:
            case 361:

            case 1014:
            case 1202:
            case 1404:

            case 142:
            case 143:
            case 338:
            case 339:
            case 1016:
            case 1017:

            case 1514:
            case 1515:
                return true;
            default:
                break;
        }
        switch (imsDisconnectCause) {
            case 244:
            case 245:
            case 246:
            case 247:
            case 248:
            case 249:
            case 250:
            case 251:

                return true;
            default:
                break;
        }
        switch (imsDisconnectCause) {
            case 501:
            case 502:
            case 503:
            case 504:
                return true;
            default:
                break;
        }
        switch (imsDisconnectCause) {
            case 510:
            case 511:
            case 512:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Beyond its result, this can rewrite imsDisconnectCause, and that rewrite is what gets
     * reported. A later isNormalCallDisconnect call sees the rewritten value.
     */
    private boolean isFailureCallDisconnect() {
        waitForImsDisconnectCause();
        switch (imsDisconnectCause) {
            case 0:
            case 106:
            case 107:
            case 111:
            case 112:

            case 131:
            case 132:

            case 240:
            case 241:

            case 101:
            case 102:
            case 103:

            case 121:
            case 122:
            case 123:
            case 124:

            case 141:
            case 144:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:

            case 201:
            case 202:
            case 203:

            case 243:
            case 321:

            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:

            case 340:
            case 341:
            case 342:
            case 343:

            case 351:
            case 352:
            case 353:
            case 354:

            case 362:
            case 363:
            case 364:
            case 365:
            case 366:
            case 367:
            case 368:
            case 369:
            case 370:
            case 371:
            case 372:
            case 373:
            case 374:
            case 376:
            case 377:
            case 378:

            case 401:
            case 402:
            case 403:
            case 404:
            case 505:
            case 506:

            case 801:
            case 802:
            case 803:
            case 804:
            case 821:
            case 822:
            case 823:
            case 824:
            case 825:

            case 901:
            case 902:

            case 1000:
            case 1100:

            case 1201:
            case 1203:

            case 1300:

            case 1400:
            case 1401:
            case 1402:
            case 1403:
            case 1405:
            case 1406:
            case 1407:
            case 1408:

            case 1500:
            case 1501:
            case 1502:
            case 1503:
            case 1504:
            case 1505:
            case 1506:
            case 1508:
            case 1509:
            case 1510:
            case 1511:
            case 1512:
            case 1513:
            case 1516:
            case 1517:

            case 1600:
            case 1601:
            case 1602:
            case 1603:
            case 1604:
            case 1605:
            case 1606:
            case 1607:
            case 1608:
            case 1609:
            case 1610:
            case 1611:
            case 1612:
            case 1613:
            case 1614:
            case 1615:
            case 1616:
            case 1617:
            case 1618:
            case 1619:
            case 1620:
            case 1621:
            case 1624:

            case 61441:
            case 61442:
            case 61443:
            case 61444:
            case 61445:
            case 61446:
            case 61447:
            case 61448:
            case 61449:
            case 61450:
            case 61451:
            case 61452:
            case 61453:
            case 61454:
            case 61455:
                return true;
            default:
                break;
        }

        // Additional causes only treated as failures on Samsung devices
        if (isSamsung) {
            switch (imsDisconnectCause) {
                case 230:
                case 482:
                    // These two codes are reported as 373 from here on.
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
                    // Covers 5000 to 6999 inclusive.
                    if (imsDisconnectCause > 4999 && imsDisconnectCause < 7000) {
                        return true;
                    }
                    break;
            }
        }

        // Fall back to the telephony disconnect cause and report it as the IMS cause
        switch (callDisconnectCause) {
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 37:
            case 38:
            case 39:
            case 40:
            case 43:
            case 44:
            case 50:
            case 53:
            case 54:
            case 55:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
                // The telephony cause and tag replace the IMS ones, so ims_code may hold a
                // telephony code in the JSON.
                imsDisconnectCause = callDisconnectCause;
                imsDisconnectCauseTag = callDisconnectTag;
                return true;
            default:
                break;
        }
        return false;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
                // "verdict" is built from setupVerdict, and normalizeVerdict folds the final
                // verdict in when setup succeeded. Any JSONException makes the whole result null.
                json.put("direction", moMtTag).
                        put("call_state", callCurrentState).
                        put("verdict", normalizeVerdict(setupVerdict)).
                        put("ims_code", imsDisconnectCause).
                        put("ims_reason", imsDisconnectCauseTag);

            if (eventDateTime != -1) {
                json.put("event_time", eventDateTime);
            } else {
                // event_time is a number when known but the string "NA" otherwise, while
                // call_start and call_end use -1 for unknown.
                json.put("event_time", "NA");
            }

            if (startTimeInMST != null) {
                json.put("call_start_mst", startTimeInMST);
            } else {
                json.put("call_start_mst", "NA");
            }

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

            json.put("call_duration", callDuration);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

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
