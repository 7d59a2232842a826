/*
 * Holds three flags (running, blocked, unusable identities only) and folds them into one
 * ConnectionState, which it pushes to every registered StateListener whenever a setter actually
 * changes a flag. A setter given the current value does nothing, so listeners hear only real flag
 * changes, though a change hidden by a higher-priority flag still re-sends the same derived state.
 */
package ch.hin.cs.client.status;

import java.util.ArrayList;
import java.util.Collection;

public class ConnectionStateTracker {

    private boolean running;
    private boolean blocked;
    private boolean unusableIdentitiesOnly;
    private Collection<StateListener> listeners = new ArrayList<StateListener>();

    public void setBlocked(boolean blocked) {
        if (blocked != this.blocked) {
            this.blocked = blocked;
            notifyListeners();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        if (running != this.running) {
            this.running = running;
            notifyListeners();
        }
    }

    public ConnectionState getState() {
        // Priority order: blocked beats unusable identities, which beats running; for example
        // blocked and running together report BLOCKED.
        if (blocked) {
            return ConnectionState.BLOCKED;
        }
        if (unusableIdentitiesOnly) {
            return ConnectionState.UNUSABLE_IDENTITIES_ONLY;
        }
        if (running) {
            return ConnectionState.RUNNING;
        } else {
            return ConnectionState.DISCONNECTED;
        }

    }

    public void addListener(StateListener listener) {
        listeners.add(listener);

    }

    public void notifyListeners() {
        ConnectionState state = getState();
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }

    }

    public void setUnusableIdentitiesOnly(boolean unusableIdentitiesOnly) {
        if (unusableIdentitiesOnly != this.unusableIdentitiesOnly) {
            this.unusableIdentitiesOnly = unusableIdentitiesOnly;
            notifyListeners();
        }
    }

}
