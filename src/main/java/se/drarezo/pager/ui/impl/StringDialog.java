/*
 * Shows an alert dialog containing one masked, single-line text field. Ok passes the trimmed text
 * to the DialogListener, and Cancel closes the dialog without calling the listener.
 */
package se.drarezo.pager.ui.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class StringDialog {

    public static interface DialogListener {
        void okClicked(String text);
    }

    public static void ShowDialog(Context context, DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final EditText editText = new EditText(context);
        editText.setMinEms(12);
        editText.setSingleLine();
        // PasswordTransformationMethod masks each character in the field.
        editText.setTransformationMethod(new PasswordTransformationMethod());
        builder.setView(editText);

        builder.setPositiveButton("Ok", (dialog, which) -> {
            // Because of the trim, input made only of spaces reaches the listener as an empty
            // string.
            String text = editText.getText().toString().trim();
            listener.okClicked(text);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }
	
}
