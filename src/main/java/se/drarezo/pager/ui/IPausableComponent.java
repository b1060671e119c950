package se.drarezo.pager.ui;

import android.os.Bundle;

/**
 * An Activity or a component whose lifecycle depends on an Activity.
 */
public interface IPausableComponent {
    /**
     * State written to outState is what onRestoreState reads back.
     */
    void onSaveState(Bundle outState);
    void onRestoreState(Bundle savedInstanceState);
    void onPause();
    void onResume();
}
