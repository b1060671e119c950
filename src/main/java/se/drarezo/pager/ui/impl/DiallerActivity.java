/*
 * Runs an on-screen phone keypad. Key presses append to a number string, show it in a text view
 * and play the matching DTMF tone. A delete key trims the last character, and the dial key hands
 * the whole string to Dialler.call and closes the screen. The number is the only state the
 * listeners share; it is seeded from the launching intent and redrawn after every change. The tone
 * generator is created during setup and released when the activity is destroyed.
 */
package se.drarezo.pager.ui.impl;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.ui.AbstractPagerActivity;

public class DiallerActivity extends AbstractPagerActivity {
    static final String TAG = "BxoDialler";

    /**
     * Digits typed so far; every listener below reads and rewrites this string and then pushes it
     * into numberTextView.
     */
    private String number = "";
    private ToneGenerator toneGenerator;
    private TextView numberTextView;

    @Override
    protected void onCustomCreate(Bundle savedInstanceState) {
        ((PagerApplication) getApplication()).component().inject(this);
        setContentView(R.layout.activity_dialler);

        addPausableComponent(new CallKeyHandler(this));
        addPausableComponent(new KeypadBlocker());

        // Only a DIAL action seeds the number from the "number" extra; any other launch starts
        // from an empty string.
        if ("DIAL".equals(getIntent().getAction())) {
            number = getIntent().getStringExtra("number");
        } else {
            number = "";
        }
        // Volume 70 on ToneGenerator's 0 to 100 scale, on the DTMF audio stream.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 70);
        numberTextView = findViewById(R.id.textViewDialNumber);
        numberTextView.setText(number);

        installNumberHandler(R.id.buttonDial0, "0");
        installNumberHandler(R.id.buttonDial1, "1");
        installNumberHandler(R.id.buttonDial2, "2");
        installNumberHandler(R.id.buttonDial3, "3");
        installNumberHandler(R.id.buttonDial4, "4");
        installNumberHandler(R.id.buttonDial5, "5");
        installNumberHandler(R.id.buttonDial6, "6");
        installNumberHandler(R.id.buttonDial7, "7");
        installNumberHandler(R.id.buttonDial8, "8");
        installNumberHandler(R.id.buttonDial9, "9");
        installNumberHandler(R.id.buttonDialStar, "*");
        installNumberHandler(R.id.buttonDialHash, "#");

        ImageButton buttonDialDelete = findViewById(R.id.buttonDialDelete);
        buttonDialDelete.setOnClickListener((view) -> {
            // Removes one character, e.g. "123" becomes "12"; on an empty number the press does
            // nothing.
            if(number.length() > 0){
                number = number.substring(0, number.length()-1);
                numberTextView.setText(number);
            }
        });

        ImageButton dialButton = findViewById(R.id.buttonDial);
        dialButton.setOnClickListener((view) -> {
            // finish() follows the call, so this keypad screen closes as soon as the number has
            // been handed to Dialler.call.
            Dialler.call(DiallerActivity.this, number);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // Frees the generator once and clears the field so a second pass cannot release it again.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroy();
    }

    /**
     * Wires one keypad button: pressing it appends its character (e.g. "12" plus "3" gives "123"),
     * redraws the text and plays its tone.
     */
    private void installNumberHandler(int button_id, String digit) {
        Button button = findViewById(button_id);
        button.setOnClickListener((view) -> {
            number += digit;
            numberTextView.setText(number);
            playTone(digit);
        });
    }

    /**
     * Maps the key's character to its DTMF tone, played for 100 ms, with "*" using TONE_DTMF_S and
     * "#" using TONE_DTMF_P; a string outside these twelve plays nothing.
     */
    private void playTone(String digit) {
        if (digit.equals("0")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 100);
        }
        if (digit.equals("1")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
        }
        if (digit.equals("2")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 100);
        }
        if (digit.equals("3")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 100);
        }
        if (digit.equals("4")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 100);
        }
        if (digit.equals("5")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 100);
        }
        if (digit.equals("6")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 100);
        }
        if (digit.equals("7")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 100);
        }
        if (digit.equals("8")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 100);
        }
        if (digit.equals("9")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 100);
        }
        if (digit.equals("*")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 100);
        }
        if (digit.equals("#")) {
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);
        }
    }
}
