/*
 * Carries one download progress update: either a phase marker, or a DOWNLOADING event with a
 * progress value.
 */
package ch.hin.cs.client.identity2;

import ch.hin.cs.client.async.Event;

/**
 * Download progress events.
 */
public class DownloadEvent implements Event {
    public enum DownloadState { BEFORE_DOWNLOAD, DOWNLOADING, AFTER_DOWNLOAD };

    private DownloadState state;
    private int progress;

    public DownloadEvent(DownloadState state) {
        this.state = state;
    }

    /**
     * Only this constructor sets progress; events built from a phase report 0.
     */
    public DownloadEvent(int progress) {
        this.state = DownloadState.DOWNLOADING;
        this.progress = progress;
    }

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
