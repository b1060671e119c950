/*
 * Shows the active alarms in a list that follows the pager state and the text size preference.
 * onCreate injects dependencies, and onCreateView builds the model collection, adapter and list
 * view. onResume registers the preference and alarm listeners, applies the settings and copies the
 * current alarms in; onPause removes both listeners. Long-pressing a row opens a popup menu, and
 * the chosen item's intent is passed to the host, which onAttach requires to implement
 * OnFragmentInteractionListener.
 */
package se.drarezo.pager.ui.alarmview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.client.PagerState;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.models.DisplayItemModel;
import se.drarezo.pager.models.DisplayItemModelCollection;
import se.drarezo.pager.ui.impl.PagerMenuBuilder;

public class AlarmListFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {
    public static final String TAG = "AlarmListFragment";

    private OnFragmentInteractionListener mListener;
    private ListView activeAlarmsList;
    private DisplayItemListAdapter adapter;
    private DisplayItemModelCollection models;

    @Inject
    protected PagerStateProvider pagerStateProvider;
    @Inject
    protected PagerMenuBuilder pagerMenuBuilder;
    @Inject
    protected SharedPreferences prefs;

    /**
     * Whatever thread delivers the change, the collection update and adapter refresh run on the
     * activity's UI thread. If the fragment has no activity at that moment the change is dropped,
     * and the next onResume resynchronises from the full pager state.
     */
    PagerState.IAlarmListener alarmListener = new PagerState.IAlarmListener() {
        @Override
        public void onActiveAlarmsChanged(PagerState.AlarmChange alarmState) {
            Activity a = getActivity();
            if (a != null) {
                a.runOnUiThread(() -> {
                    models.synchronize(alarmState.getActiveAlarms());
                    adapter.notifyDataSetChanged();
                });
            }
        }
    };

    /**
     * Returns 0 before onCreateView has created the adapter, and otherwise the adapter's maximum
     * item priority.
     */
    public int getHighestPriority() {
        return adapter != null ? adapter.getHighestPriority() : 0;
    }

    public AlarmListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a PagerApplication. Injection has to
        // finish here because onResume, onPause and the long-click handler read the injected
        // fields.
        PagerApplication application = (PagerApplication) getContext().getApplicationContext();
        application.component().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_alarm_list, container, false);
        models = new DisplayItemModelCollection();
        adapter = new DisplayItemListAdapter(getContext(), 0, models);
        DisplayItemModel model = new DisplayItemModel();
        model.setBackgroundColor(0x88FF0000);
        model.setForegroundColor(0x8800FF00);
        model.setTop("TEST");
        models.add(model);

        // This starting size is replaced in onResume, where configureUi applies the textSize
        // preference, which defaults to 1.
        adapter.setFontSize(12);

        activeAlarmsList = rootView.findViewById(R.id.ActiveAlarmsList);
        activeAlarmsList.setAdapter(adapter);
        registerForContextMenu(activeAlarmsList);

        // Returning true consumes the long press; a position with no item returns false, so the
        // press is not consumed.
        activeAlarmsList.setOnItemLongClickListener((parent, view, position, id) -> {
            // Look up the corresponding alarm.
            DisplayItemModel alarm = adapter.getItem(position);
            if (alarm != null) {
                // Build the popup menu, and construct a compatibility popup
                // helper to show it.
                PopupMenu popupMenu = pagerMenuBuilder.createPopupMenu(alarm, view);
                popupMenu.setOnMenuItemClickListener(AlarmListFragment.this);
                // The helper is anchored to the list view rather than to the row, so the offsets
                // below are computed from list and row geometry.
                MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(),
                        (MenuBuilder) popupMenu.getMenu(), activeAlarmsList);

                // Force icons to show.
                menuHelper.setForceShowIcon(true);

                // Place the popup menu to the right, relative to the item that was clicked.
                menuHelper.setGravity(Gravity.RIGHT);
                int x = view.getRight();
                // For a row whose top is 200 in a list 800 high, the popup gets a y offset of -600
                // and an x offset at the row's right edge.
                int y = view.getTop() - activeAlarmsList.getHeight();
                menuHelper.show(x, y);

                return true;
            }
            return false;
        });

        return rootView;
    }

    public void onMenuClicked(Intent intent) {
        // mListener is null after onDetach, so clicks that arrive then are ignored.
        if (mListener != null) {
            mListener.onAlarmMenuItemClicked(intent);
        }
    }

    private void configureUi(SharedPreferences prefs, String key) {
        // A null key means apply every setting, as onResume does; the text size is read as an int
        // with default 1 and passed to the adapter, which refreshes the rows.
        if (key == null || key.equals("textSize")) {
            int textSize = prefs.getInt("textSize", 1);
            adapter.setFontSize(textSize);
        }

        if (key == null || key.equals("hideLogo")) {
        }
    }

    /**
     * Held in a field so that onPause unregisters the same listener instance that onResume
     * registered.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = (sharedPreferences, key) -> configureUi(sharedPreferences, key);

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before the initial configureUi call, so a preference change
        // between the two still reaches configureUi.
        prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        configureUi(prefs, null);

        // The alarm listener is added before the snapshot is read, so an alarm change made after
        // that read still reaches the list.
        pagerStateProvider.getPagerState().addActiveAlarmListener(alarmListener);
        models.synchronize(pagerStateProvider.getPagerState().getDisplayItemArray());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        pagerStateProvider.getPagerState().removeActiveAlarmListener(alarmListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement OnFragmentInteractionListener fails at
        // once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        adapter.getItem(info.position);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onMenuClicked(item.getIntent());
        // Always reports the click as consumed, whether or not a listener received the intent.
        return true;
    }

    public interface OnFragmentInteractionListener {
        void onAlarmMenuItemClicked(Intent intent);
    }
}
