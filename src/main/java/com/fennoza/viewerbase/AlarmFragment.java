/*
 * Keeps a list of alarm events in a slide-in drawer with an animated alarm icon, using
 * drawerHidden and iconAnimating to track what is on screen. Alarm callbacks may arrive off the UI
 * thread and are passed to the UI thread before they touch the list. The icon animates only while
 * the drawer is hidden, and opening or dismissing the drawer stops it. A long-press context menu
 * records the pressed row and then acts on it or on the whole list.
 */
package com.fennoza.viewerbase;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmFragment extends ListFragment implements AlarmListener
{
	static int maxAlarmCount = 50;
	static float fullWeight = 1.0f;
	static float halfWeight = 0.5f;
	List<AlarmEvent> alarms = null;
	/**
	 * Row index recorded by onCreateContextMenu and read by onContextItemSelected, so a menu must
	 * be built before its item is handled.
	 */
	private int selectedPosition = 0;
	AlarmListAdapter adapter = null;
	boolean drawerHidden = true;
	private ImageView alarmIcon = null;
	private boolean iconAnimating = false;
	private LinearLayout drawerWrapper = null;
	AlarmFragmentListener listener = null;
	private boolean showMapOptions = false;

	final synchronized void hideDrawer()
	{
		if (!drawerHidden) {}
		// Uses GONE rather than INVISIBLE so the drawer gives its layout space back to its
		// siblings.
		drawerHidden = true;
		drawerWrapper.setVisibility(View.GONE);
	}

	private synchronized void showDrawer()
	{
		// Refreshing, scrolling to the top and stopping the icon happen only on the
		// hidden-to-shown transition, so calling this while the drawer is open repeats none of
		// them.
		if (drawerHidden)
		{
			adapter.notifyDataSetChanged();
			getListView().setSelection(0);
			stopIconAnimation();
			drawerWrapper.setVisibility(View.VISIBLE);
			getView().bringToFront();
			drawerHidden = false;
		}
		// Queued on every call, whether or not the drawer was already open, and runs about 100 ms
		// later on the list view's thread.
		getListView().postDelayed(new AlarmRefreshTask(this), 100);
	}

	final synchronized void startIconAnimation()
	{
		if (drawerHidden)
		{
			alarmIcon.setVisibility(View.VISIBLE);
			// Clears the foreground image so the animated background can be seen.
			alarmIcon.setImageDrawable(null);
			AnimationDrawable a = (AnimationDrawable)alarmIcon.getBackground();
			a.start();
			// start() does nothing on an animation that is already running, so the stop followed
			// by a second start makes it begin a fresh run.
			a.stop();
			a.start();
			iconAnimating = true;
		}
	}

	final synchronized void stopIconAnimation()
	{
		if (iconAnimating)
		{
			AnimationDrawable a = (AnimationDrawable)alarmIcon.getBackground();
			a.stop();
			iconAnimating = false;
			alarmIcon.setImageResource(ViewerDrawableIds.ugs);
			// INVISIBLE keeps the icon's layout space, unlike the GONE used for the drawer.
			alarmIcon.setVisibility(View.INVISIBLE);
		}
	}

	// Call whenever the user acknowledges an alarm
	void acknowledgeAlarm(AlarmEvent event)
	{
		AlarmManager.getInstance().dismissAlarm(event);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return (LinearLayout)inflater.inflate(ViewerLayoutIds.alarm_list, container, false);
	}

	/**
	 * Sets the layout weight of the drawer and shows it.
	 *
	 * @param weight layout weight of the drawer wrapper
	 */
	public void setDrawerWeight(float weight)
	{
		LinearLayout.LayoutParams params =
				(LinearLayout.LayoutParams)drawerWrapper.getLayoutParams();
		params.weight = weight;
		drawerWrapper.setLayoutParams(params);
		// Marks the drawer hidden so the showDrawer call below takes its full opening branch and
		// refreshes, scrolls and makes the drawer visible again with the new weight.
		drawerWrapper.setVisibility(View.INVISIBLE);
		drawerHidden = true;
		ViewParent root = drawerWrapper.getRootView().getParent();
		root.recomputeViewAttributes(drawerWrapper);
		root.recomputeViewAttributes(getView());
		drawerWrapper.requestLayout();
		showDrawer();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The adapter is given this list, and code that changes it calls notifyDataSetChanged.
		alarms = new ArrayList();
		adapter = new AlarmListAdapter(getActivity(), ViewerLayoutIds.alarm_list_item, alarms);
		setListAdapter(adapter);
		drawerWrapper = (LinearLayout)getView().findViewById(ViewerViewIds.alarm_drawer_wrapper);
		getListView().setOnItemClickListener(new AlarmItemClickListener(this));
		registerForContextMenu(getListView());
	}

	// when a new alarm comes the UI thread adds it to the list, which the adapter shows
	@Override
	public synchronized void onAlarmAdded(AlarmEvent event)
	{
		// Drops the event once the fragment is being removed, when getActivity() may no longer be
		// available.
		if (isRemoving()) return;
		getActivity().runOnUiThread(new AlarmUpdateTask(this, event));
	}

	public void setListener(AlarmFragmentListener listener)
	{
		this.listener = listener;
	}

	public void dismissDrawer()
	{
		if (!drawerHidden)
		{
			hideDrawer();
		}
		// Runs even when the drawer is already hidden, because the icon animates only in that
		// state.
		stopIconAnimation();
	}

	@Override
	public synchronized void onAlarmRemoved(AlarmEvent event)
	{
		// The icon is stopped only when the list still holds alarms, but the adapter is refreshed
		// in every case.
		if (alarms.size() > 0)
		{
			if (event.equals(alarms.get(0)))
			{
			}
			stopIconAnimation();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Context-menu selections reach every fragment, so items from other groups are refused
		// here and left to the fragments that added them.
		if (item.getGroupId() != ScreenType.ALARM_FRAG.ordinal())
		{ return false; }
		AdapterView.AdapterContextMenuInfo menuInfo =
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId())
		{
			case 0:
				/* show on map */
				if (listener != null)
				{
					listener.onAlarmAction((AlarmEvent) alarms.get(selectedPosition));
				}
				hideDrawer();
				stopIconAnimation();
				return true;
			case 1:
				// Acknowledges the recorded row only if needed, reports it to the listener through
				// onAlarmDeleted, then closes the drawer.
				if (!((AlarmEvent) alarms.get(selectedPosition)).isAcknowledged())
				{
					acknowledgeAlarm((AlarmEvent) alarms.get(selectedPosition));
				}
				if (listener != null)
				{
					listener.onAlarmDeleted((AlarmEvent) alarms.get(selectedPosition));
				}
				hideDrawer();
				stopIconAnimation();
				/* view stream */
				return true;
			case 2:
				/* clear acknowledged */
				for(Iterator alarmIter = alarms.iterator(); alarmIter.hasNext();)
				{
					AlarmEvent event = (AlarmEvent)alarmIter.next();
					if (event.isAcknowledged())
					{
						// Removing through the iterator avoids a ConcurrentModificationException
						// that list.remove would cause mid-loop.
						alarmIter.remove();
					}
				}
				adapter.notifyDataSetChanged();
				return true;
			case 3:
				/* acknowledge all */
				for(Iterator alarmIter = alarms.iterator(); alarmIter.hasNext();)
				{
					AlarmEvent event = (AlarmEvent)alarmIter.next();
					// Acknowledging goes through AlarmManager only and leaves the list unchanged,
					// so no adapter refresh follows.
					if (!event.isAcknowledged())
					{
						acknowledgeAlarm(event);
					}
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}

	public synchronized boolean isDrawerShown()
	{
		return !drawerHidden;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (showMapOptions)
		{
			menu.add(ScreenType.ALARM_FRAG.ordinal(), 0, 0, StringIds.alarms_show_on_map);
			menu.add(ScreenType.ALARM_FRAG.ordinal(), 1, 0, StringIds.alarms_view_stream);
		}
		// All items share order 0, so they appear in the order they are added: acknowledge all,
		// then clear acknowledged.
		menu.add(ScreenType.ALARM_FRAG.ordinal(), 3, 0, StringIds.alarms_acknowledge_all);
		menu.add(ScreenType.ALARM_FRAG.ordinal(), 2, 0, StringIds.alarms_clear_acknowledged);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The row's view holder holds its list position and replaces the menuInfo position.
		AlarmViewHolder holder = (AlarmViewHolder)info.targetView.getTag();
		selectedPosition = holder.m_position;

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The icon belongs to the activity's layout, not this fragment's view, and is looked up
		// once so its click listener is attached only once.
		if (alarmIcon == null)
		{
			alarmIcon = (ImageView)getActivity().findViewById(ViewerViewIds.alarm_icon);
			alarmIcon.setOnClickListener(new AlarmButtonClickListener(this));
		}
	}
}
