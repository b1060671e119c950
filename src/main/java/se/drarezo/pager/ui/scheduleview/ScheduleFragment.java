/*
 * Lists scheduled visits from the injected ScheduleStore in a ListView and offers a context menu
 * that opens a visit's details. onCreate runs injection before onCreateView uses scheduleStore to
 * build the adapter manager and its adapter, and onDestroyView tears both down again. While the
 * fragment is resumed, a handler loop advances the manager's time every refreshRate milliseconds
 * and invalidates the list; onPause removes the pending callback, which ends the loop. A long
 * press on a visit row builds an Intent with its start, end and first target id, which
 * onContextItemSelected then starts.
 */
package se.drarezo.pager.ui.scheduleview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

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
import se.drarezo.pager.ui.impl.ScheduleVisitActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ScheduleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ScheduleFragment extends Fragment {
	/**
	 * Refresh interval in milliseconds: 3*1000 = 3000, so the list updates every three seconds.
	 */
	final static int refreshRate = 3*1000;
	final static String TAG = "Schedule";

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private ScheduledVisitListAdapterManager listManager;
	private ScheduledVisitListAdapter adapter;
	private ListView listView;

	@Inject
	ScheduleStore scheduleStore;
	/**
	 * Bound to the thread that constructs the fragment; updateAndRefresh reposts itself on it.
	 */
	private Handler handler = new Handler();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


	/**
	 * Each run schedules the next one itself, so a single post from onResume keeps the loop going
	 * until onPause removes it.
	 */
	private Runnable updateAndRefresh = new Runnable() {
		@Override
		public void run() {
			listManager.updateTime();
			getActivity().runOnUiThread(refreshListView);
			handler.postDelayed(updateAndRefresh, refreshRate);
		}
	};

	private Runnable refreshListView = new Runnable() {
		@Override
		public void run() {
			listView.invalidate();
		}
	};

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment ScheduleFragment.
	 */
	public static ScheduleFragment newInstance(String param1, String param2) {
		ScheduleFragment fragment = new ScheduleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ScheduleFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PagerApplication)getContext().getApplicationContext()).component().inject(this);
		// Arguments exist only when the fragment was made through newInstance; otherwise both
		// params stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view =  inflater.inflate(R.layout.fragment_schedule, container, false);

		// The manager gets the application context, while the adapter is built with the activity.
		listManager = new ScheduledVisitListAdapterManager(getActivity().getApplicationContext(), scheduleStore);
		adapter = listManager.create(getActivity());

		listView = (ListView)view.findViewById(R.id.listViewVisits);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		// Registering the list makes long presses on its rows call onCreateContextMenu.
		registerForContextMenu(listView);

		ScheduleContext scheduleContext = scheduleStore.getScheduleContext();
		boolean sameDay = dateFormat.format(scheduleContext.getFrom()).equals(dateFormat.format(scheduleContext.getTo()));

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Order: the list is unhooked from the adapter first, then the manager that created the
		// adapter is destroyed.
		listView.setAdapter(null);
		adapter = null;
		listManager.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending callback stops the refresh loop, and onResume starts it again with
		// a fresh delay.
		handler.removeCallbacks(updateAndRefresh);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first refresh comes after one full interval, not at once.
		handler.postDelayed(updateAndRefresh, refreshRate);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Only rows rendered as ScheduledVisitView get a menu entry, and of those only blocks
		// whose isVisit() is true; other rows add no item.
		if (info.targetView instanceof ScheduledVisitView) {

			ScheduledVisitView view = (ScheduledVisitView)info.targetView;
			ScheduledBlock dataModel = view.getDataModel();
			if (dataModel.isVisit()) {
				ScheduledVisit scheduledVisit = (ScheduledVisit)dataModel;
				MenuItem showMenuItem = menu.add("Visa");
				Intent showVisitActivity = new Intent(getContext(), ScheduleVisitActivity.class);
				// Start and end are passed as the long values returned by getTime().
				showVisitActivity.putExtra("start", scheduledVisit.getStart().getTime());
				showVisitActivity.putExtra("end", scheduledVisit.getEnd().getTime());
				// Only the first action's target id is sent, so the visit must have at least one
				// action or get(0) throws.
				showVisitActivity.putExtra("targetId", scheduledVisit.getActions().get(0).getTargetId());
				// Attaching the Intent to the item lets onContextItemSelected start it without
				// knowing which row was pressed.
				showMenuItem.setIntent(showVisitActivity);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = item.getIntent();
		// Items without an Intent fall through to the superclass handling.
		if (intent != null) {
			startActivity(intent);
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
}
