/*
 * Callbacks a wizard page fragment uses to go forward, back or finish.
 */
package se.drarezo.ui;

import androidx.fragment.app.Fragment;

public interface WizardPageHost {
    void onNext(Fragment currentFragment);
    void onBack();
    void onFinish();
}
