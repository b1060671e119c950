/*
 * Empty defaults for the four IPausableComponent lifecycle hooks, so a subclass overrides only the
 * state-saving, pause or resume steps it needs.
 */
package se.drarezo.pager.ui;

import android.os.Bundle;

/**
 * An abstract implementation of IPausableComponent.
 */
public abstract class AbstractPausableComponent implements IPausableComponent {
    @Override
    public void onSaveState(Bundle outState) {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
