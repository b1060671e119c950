/*
 * Gate screen before ScheduleActivity: if the stored context already names a user it goes straight
 * on, and otherwise it runs a part-selection flow against ScheduleSynchronizationIntentService.
 * Each request is an explicit Intent carrying a Messenger that wraps a ReplyHandler, and the
 * service's reply Message goes to a ReplyCallback whose arg1 carries the status. The callbacks
 * chain: partsLoadedCallback fills the spinner, the OK button sends the chosen part to
 * partSelectionCallback, which forces the actions download whose reply, in scheduleLoadedCallback,
 * opens the schedule. The status views are set through showWaiting and showError, which each clear
 * the other first.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.schedule.ScheduleContext;
import se.drarezo.pager.schedule.ScheduleStore;
import se.drarezo.pager.schedule.ScheduleSynchronizationIntentService;

public class ScheduleLoadingActivity extends Activity
{
    private static interface ReplyCallback
    {
        void onReply(Message msg);
    }

    /**
     * Created on the main thread in onCreate, the click listener or a callback, so handleMessage
     * and the callback run on the main thread.
     */
    private static class ReplyHandler extends Handler
    {
        private ReplyCallback replyCallback;

        ReplyHandler(ReplyCallback callback)
        {
            replyCallback = callback;
        }

        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, msg.toString());
            replyCallback.onReply(msg);
        }
    }

    private static final String TAG = "PART";

    private Spinner partsSpinner;
    private LinearLayout downloadingMessageLayout;
    private TextView downloadingMessageTextView;
    private TextView textViewPartError;

    /**
     * Part ids in the same order as the spinner names, so spinner position i selects values[i];
     * null until the parts list arrives.
     */
    private int[] values;

    @Inject protected ScheduleStore scheduleStore;
    
    /**
     * arg1 == 1 means success, and any other value shows the download-failed message.
     */
    private ReplyCallback scheduleLoadedCallback = (Message msg) ->
    {
        if (msg.arg1 == 1)
        {
            showSchedule();
        }
        else
        {
            showError(R.string.partselection_download_failed);
        }
    };

    /**
     * Here arg1 of 0 means the part was accepted; any other value shows the conflict error and
     * does not download.
     */
    private ReplyCallback partSelectionCallback = (Message msg) ->
    {
        if (msg.arg1 != 0)
        {
            showError(R.string.partselection_error_conflict);
        }
        else
        {
            showWaiting(R.string.partselection_downloading_schedule);
            Log.d(TAG, "Requesting actions list");
            callService("se.drarezo.pager.schedule.ACTION_FORCE_DOWNLOAD_ACTIONS", scheduleLoadedCallback);
        }
    };

    private ReplyCallback partsLoadedCallback = new ReplyCallback()
    {
        @Override
        public void onReply(Message msg)
        {
            // In this reply 0 is success, unlike scheduleLoadedCallback, where 1 is success.
            if (msg.arg1 == 0)
            {
                Bundle receivedBundle = msg.getData();
                // The "ids" and "names" arrays are read as parallel: the spinner shows names and
                // the OK handler sends the matching id.
                values = receivedBundle.getIntArray("ids");
                String[] names = receivedBundle.getStringArray("names");
                ArrayAdapter<String> partsSpinnerDataAdapter = new ArrayAdapter<String>(ScheduleLoadingActivity.this,
                        android.R.layout.simple_spinner_item, names);
                partsSpinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                partsSpinner = (Spinner) findViewById(R.id.spinnerParts);
                partsSpinner.setAdapter(partsSpinnerDataAdapter);
                hideMessages();
                    
                // With no parts to choose from there is nothing to select, so the actions download
                // is requested directly.
                if (names.length == 0)
                {
                    showWaiting(R.string.partselection_downloading_schedule);
                    Log.d(TAG, "Requesting actions list");
                    callService("se.drarezo.pager.schedule.ACTION_FORCE_DOWNLOAD_ACTIONS",
                            scheduleLoadedCallback);
                }
            }
            else
            {
                showError(R.string.partselection_download_failed);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        PagerApplication application = (PagerApplication) getApplication();
        application.component().inject(this);
        
        setContentView(R.layout.activity_schedule_loading);

        Button okButton = (Button) findViewById(R.id.buttonOk);
        Button cancelButton = (Button) findViewById(R.id.buttonCancel);

        downloadingMessageTextView = (TextView) findViewById(R.id.downloadingMessageTextView);
        downloadingMessageLayout = (LinearLayout) findViewById(R.id.downloadingMessageLayout);
        downloadingMessageLayout.setVisibility(View.GONE);
        textViewPartError = (TextView) findViewById(R.id.textViewPartError);
        textViewPartError.setVisibility(View.GONE);

        okButton.setOnClickListener((v) ->
        {
            // The parts list may not have been loaded yet
            int idx = partsSpinner != null ? partsSpinner.getSelectedItemPosition() : AdapterView.INVALID_POSITION;
            // For example, position 2 with three ids sends values[2]; no selection, no parts yet,
            // or a position past the end of the ids shows the toast instead.
            if (idx != AdapterView.INVALID_POSITION && values != null && idx < values.length)
            {
                Log.d(TAG, "Part selection, index = " + idx + ", id = " + values[idx]);
                showWaiting(R.string.partselection_selecting_part);
                Intent intent = new Intent("se.drarezo.pager.schedule.ACTION_SELECT_PART", Uri.EMPTY, this,
                        ScheduleSynchronizationIntentService.class);
                // A fresh Messenger per request ties this reply to partSelectionCallback rather
                // than to the callback of an earlier request.
                intent.putExtra("messenger", new Messenger(new ReplyHandler(partSelectionCallback)));
                intent.putExtra("partId", values[idx]);
                startService(intent);
            }
            else
            {
                Toast.makeText(this, "Please select a shift", Toast.LENGTH_LONG).show();
            }
        });
        cancelButton.setOnClickListener((v) ->
        {
            finish();
        });

        ScheduleContext sc = scheduleStore.getScheduleContext();
        // A non-empty user in the stored context is treated as the schedule already being loaded,
        // so the whole part flow is skipped.
        if (!sc.getUser().isEmpty())
        {
            Log.d(TAG, "Actions already loaded");
            showSchedule();
        }
        else
        {
            Log.d(TAG, "Requesting parts list");
            showWaiting(R.string.partselection_downloading_schedule);
            callService("se.drarezo.pager.schedule.ACTION_DOWNLOAD_PARTS", partsLoadedCallback);
        }
    }

    /**
     * Explicit intent to the sync service; the action string picks the operation, and the
     * Messenger extra is where the service's reply is sent.
     */
    private void callService(String action, ReplyCallback callback)
    {
        Intent intent = new Intent(action, Uri.EMPTY, this, ScheduleSynchronizationIntentService.class);
        intent.putExtra("messenger", new Messenger(new ReplyHandler(callback)));
        startService(intent);
    }

    /**
     * The two status views are mutually exclusive, so showError and showWaiting clear both before
     * showing one.
     */
    private void hideMessages()
    {
        downloadingMessageLayout.setVisibility(View.GONE);
        textViewPartError.setVisibility(View.GONE);
    }

    private void showError(int resId)
    {
        hideMessages();
        textViewPartError.setVisibility(View.VISIBLE);
        textViewPartError.setText(resId);
    }

    private void showWaiting(int resId)
    {
        hideMessages();
        downloadingMessageLayout.setVisibility(View.VISIBLE);
        downloadingMessageTextView.setText(resId);
    }

    private void showSchedule()
    {
        Intent intent = new Intent(this, ScheduleActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the schedule does
        // not return here.
        finish();
    }
}
