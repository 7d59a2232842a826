package ch.hin.cs.client.ui.widgets.tooltips;

/**
 * Short-cut to the Command design pattern.
 */
public interface Command {
    /**
     * Runs the action; callers treat it as a parameterless callback.
     */
    void execute();
}
