package com.ralberix.android;

/**
 * Callback that is handed a PositioningEngine.State value on change.
 */
public interface EngineStateListener {

    void stateChanged(PositioningEngine.State state);
}
