package app.signal;

/**
 * Two states only; a switch on it needs both cases.
 */
public enum AppProcessState {
    FOREGROUND,
    BACKGROUND
}
