/*
 * Shows the stored schedule as a list built by a ScheduledVisitListAdapterManager over the
 * injected ScheduleStore, with the schedule's date range as the action bar subtitle. While the
 * activity is resumed, a Handler loop asks the manager to update its time every refreshRate
 * milliseconds and redraws the list; onPause stops the loop. Long-pressing a visit row adds a
 * context item whose Intent opens ScheduleVisitActivity for that visit, and onContextItemSelected
 * starts it. The manager and adapter are built in onCreate and released in onDestroy.
 */
package se.drarezo.pager.ui.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.schedule.ScheduleContext;
import se.drarezo.pager.schedule.ScheduleStore;
import se.drarezo.pager.schedule.ScheduledBlock;
import se.drarezo.pager.schedule.ScheduledVisit;
import se.drarezo.pager.schedule.ScheduledVisitListAdapter;
import se.drarezo.pager.schedule.ScheduledVisitListAdapterManager;
import se.drarezo.pager.schedule.ScheduledVisitView;
import se.drarezo.pager.ui.FullScreenModeConfiguringActivity;

public class ScheduleActivity extends FullScreenModeConfiguringActivity
{
    private ScheduledVisitListAdapterManager listManager;
    private ScheduledVisitListAdapter adapter;
    private ListView listView;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * activity, so the posted refresh runnables run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Dates only, so two instants on the same calendar day format to the same string in onCreate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    
    @Inject protected ScheduleStore scheduleStore;
    
    static final String TAG="Schedule";
    /**
     * Used as both the delay before the first tick after onResume and the gap between later ticks.
     */
    static final int refreshRate=3000; // ms
    
    /**
     * Re-posts itself on each run, so one post in onResume starts a loop that lasts until
     * removeCallbacks in onPause.
     */
    private Runnable updateAndRefresh = new Runnable()
    {
        public void run()
        {
            listManager.updateTime();
            runOnUiThread(refreshListView);
            handler.postDelayed(updateAndRefresh, refreshRate);
        }
    };

    private Runnable refreshListView = new Runnable()
    {
        public void run()
        {
            listView.invalidate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((PagerApplication) getApplication()).component().inject(this);
        setContentView(R.layout.schedule);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        listManager = new ScheduledVisitListAdapterManager(getApplicationContext(), scheduleStore);

        // The manager builds the adapter, and onDestroy tears it down through the manager.
        adapter=listManager.create(this);
        
        listView = (ListView)findViewById(R.id.listViewVisits);
        
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // Registration makes a long press on a row call onCreateContextMenu with an
        // AdapterContextMenuInfo for that row.
        registerForContextMenu(listView);
        
        ScheduleContext sc = scheduleStore.getScheduleContext();
        String s1 = dateFormat.format(sc.getFrom());
        String s2 = dateFormat.format(sc.getTo());
        // When from and to fall on the same day the subtitle is that single date; otherwise it
        // reads "from - to".
        if (!s1.equals(s2))
        {
            s1 = s1 + " - " + s2;
        }
     
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.schedule_view_header);
            ab.setSubtitle(s1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        
        // The adapter is detached from the list before the manager that created it is destroyed.
        listView.setAdapter(null);
        adapter=null;
        listManager.destroy();
    }

    @Override
    public void onPause()
    {
        // Removing pending posts here ends the self-rescheduling chain, so no tick runs while
        // paused.
        handler.removeCallbacks(updateAndRefresh);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The first tick comes only after refreshRate, not at once on resume.
        handler.postDelayed(updateAndRefresh, refreshRate);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo=(AdapterView.AdapterContextMenuInfo) menuInfo;
        if (adapterInfo.targetView instanceof ScheduledVisitView)
        {
            ScheduledVisitView svw=(ScheduledVisitView) adapterInfo.targetView;
            ScheduledBlock block=svw.getDataModel();
            // Only visit blocks get a menu item; for any other block the menu stays empty and no
            // menu is shown.
            if (block.isVisit())
            {
                ScheduledVisit visit=(ScheduledVisit) block;
                MenuItem mi = menu.add("Visa");
                Intent intent = new Intent(this, ScheduleVisitActivity.class);
                // Start and end travel as epoch milliseconds, and the target id comes from the
                // visit's first action.
                intent.putExtra("start", visit.getStart().getTime());
                intent.putExtra("end", visit.getEnd().getTime());
                intent.putExtra("targetId", visit.getActions().get(0).getTargetId());
                mi.setIntent(intent);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Only the items added in onCreateContextMenu carry an Intent; items without one go to the
        // superclass.
        Intent intent = item.getIntent();
        if (intent != null)
        {
            startActivity(intent);
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
