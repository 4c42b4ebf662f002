// The speed test SDK's internal AppProcessState (package OKL), which SpeedtestOptions names: the
// first commit held it as app/signal/AppProcessState.
package OKL;

/**
 * Two states only; a switch on it needs both cases.
 */
public enum AppProcessState {
    FOREGROUND,
    BACKGROUND
}
