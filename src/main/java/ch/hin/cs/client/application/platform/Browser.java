package ch.hin.cs.client.application.platform;

/**
 * A Supported Browser.
 */
public enum Browser {
    /**
     * Windows platforms report this value, Mac platforms report SAFARI, and Unix platforms report
     * none.
     */
    INTERNET_EXPLORER,
    SAFARI;
}
