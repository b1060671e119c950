/*
 * Builds the intent that opens the Pager activity: NEW_TASK lets a non-activity context start it,
 * and CLEAR_TOP closes any activities above an existing Pager.
 */
package se.drarezo.pager.client;

import android.content.Context;
import android.content.Intent;

import se.drarezo.pager.Pager;

public class UserInterfaceIntents {

    public static Intent getUiDisplayIntent(Context context) {
        Intent intent = new Intent(context, Pager.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }
}
