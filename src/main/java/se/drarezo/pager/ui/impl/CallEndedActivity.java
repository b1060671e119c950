/*
 * Full-screen screen shown after an outgoing call, displaying the number last passed to Dialler.
 * On creation it injects its dependencies, adds key-blocking components, and starts PagerService
 * with a CALL_ENDED alarm command for that number. Its dial button reopens the dialler with the
 * same number, and its back button closes the screen.
 */
package se.drarezo.pager.ui.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.ui.AbstractPagerActivity;
import se.drarezo.pager.ui.IBackKeyListener;

public class CallEndedActivity extends AbstractPagerActivity implements IBackKeyListener {

    private static final String TAG = "BxoDialler";
    private String number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ((PagerApplication)getApplication()).component().inject(this);

        // Injection runs before super.onCreate, so the injected fields are already set when the
        // base class runs its own creation steps.
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Load layout
        setContentView(R.layout.call_ended);

        // Prevents keypad buttons from functioning
        addPausableComponent(new BackKeyHandler(this, this));
        addPausableComponent(new CallKeyHandler(this));
        addPausableComponent(new KeypadBlocker());

        // Read from Dialler's static field; it is empty if nothing has been dialled in this
        // process.
        number = Dialler.getLastDialled();

        TextView textView = (TextView) findViewById(R.id.textViewDialNumber);
        textView.setText(number);

        // Log a "CALL_ENDED" event with the last dialled number.
        Intent intent = new Intent();
        intent.putExtra("menuCommand", "ALARM");
        intent.putExtra("alarmType", "CALL_ENDED");
        intent.putExtra("alarmId", number);
        intent.setClass(this, PagerService.class);
        intent.putExtra("command", PagerService.MENU_COMMAND);
        startService(intent);

        ImageButton buttonDial = (ImageButton) findViewById(R.id.buttonDial);
        buttonDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), DiallerActivity.class);
                // The "DIAL" action and "number" extra are the same ones Dialler.showDialler
                // sends.
                intent.setAction("DIAL");
                intent.putExtra("number", number);
                startActivity(intent);
                finish();
            }
        });

        Button buttonBack = (Button) findViewById(R.id.buttonCallEndedBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean goBack() {
        // Returning true makes BackKeyHandler treat the press as handled, so closing this screen
        // takes priority over the keypad lock.
        finish();
        return true;
    }
}
