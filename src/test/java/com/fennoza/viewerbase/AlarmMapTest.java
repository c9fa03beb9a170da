package com.fennoza.viewerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Alarms and the map of encoders against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMapTest extends StandInTest {

	@Before
	public void startServer() throws Exception {
		super.startServer();
	}

	/** The viewer as the server list starts it, connected and with its encoder list. */
	private ViewerActivity connect() throws Exception {
		final ViewerActivity activity = open("admin", "admin");
		assertTrue("encoder list", waitFor(15, () -> activity.encoderList != null && !activity.encoderList.isEmpty()
				&& ConfigHolder.mapView.encoderOverlay.size() > 0));
		return activity;
	}

	private static RoboMenuItem mapItem(int id) {
		RoboMenuItem item = new RoboMenuItem(id);
		item.setGroupId(ScreenType.VIEWER_ACTIVITY.ordinal());
		return item;
	}

	private static RoboMenuItem contextItem(int id) {
		RoboMenuItem item = new RoboMenuItem(id);
		item.setGroupId(ScreenType.ALARM_FRAG.ordinal());
		return item;
	}

	/** Where the map is centred (the maps stand-in keeps it package-private, as the add-on has no getter the app uses). */
	private static GeoPoint centre() throws Exception {
		java.lang.reflect.Method m = MapView.class.getDeclaredMethod("getMapCenter");
		m.setAccessible(true);
		return (GeoPoint) m.invoke(ConfigHolder.mapView);
	}

	private static void assertCentredOn(String encoder, int slackE6) throws Exception {
		GeoPoint marker = ConfigHolder.mapView.encoderOverlay.getItem(markerIndex(encoder)).getPoint();
		assertEquals(marker.getLatitudeE6(), centre().getLatitudeE6(), slackE6);
		assertEquals(marker.getLongitudeE6(), centre().getLongitudeE6(), slackE6);
	}

	private static int markerIndex(String name) {
		MarkerOverlay markers = ConfigHolder.mapView.encoderOverlay;
		for (int i = 0; i < markers.size(); i++) {
			if (markers.getItem(i).getTitle().equals(name)) return i;
		}
		return -1;
	}

	/** An alarm arrives, flashes and toasts, is listed, acknowledged, cleared, its stream viewed, shown on the map. */
	@Test
	public void alarmIsListedAcknowledgedAndShown() throws Exception {
		final ViewerActivity activity = connect();
		final AlarmFragment alarms = activity.alarmFragment;
		final int before = AlarmManager.getInstance().getAlarms().size();

		// a sensor alarm: answered, listed, toasted, the alarm icon flashes, the sensor turns red on the map
		server.raiseAlarm("Harbour");
		assertTrue("alarm listed", waitFor(10, () -> alarms.alarms.size() == 1));
		AlarmEvent alarm = alarms.alarms.get(0);
		assertEquals("Harbour", alarm.getName());
		assertTrue("answered", waitFor(5, () -> server.answeredAlarms.contains(alarm.getSeverity())));
		assertEquals(before + 1, AlarmManager.getInstance().getAlarms().size());
		assertEquals("Alarm: person detected1@Harbour", ShadowToast.getTextOfLatestToast());
		View icon = activity.findViewById(ViewerViewIds.alarm_icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(android.graphics.Color.RED, ((CircleOverlay) ConfigHolder.mapView.detectionRanges.get("1@Harbour")).fillColor);
		// the map rebuilt from a new encoder list keeps the unacknowledged sensor alarm
		server.publish("Warehouse");
		assertTrue(waitFor(10, () -> markerIndex("Warehouse") >= 0));
		assertEquals(android.graphics.Color.RED, ((CircleOverlay) ConfigHolder.mapView.detectionRanges.get("1@Harbour")).fillColor);

		// the alarm button opens the list; the row flashes until acknowledged
		icon.performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(alarms.isDrawerShown());
		View row = alarms.getListView().getAdapter().getView(0, null, alarms.getListView());
		assertTrue(row.getBackground() instanceof AnimationDrawable);

		// tap: acknowledge it (the sensor turns green again); tap again: view its stream
		alarms.getListView().performItemClick(row, 0, 0);
		assertTrue(alarm.isAcknowledged());
		assertEquals(before, AlarmManager.getInstance().getAlarms().size());
		assertEquals(android.graphics.Color.GREEN, ((CircleOverlay) ConfigHolder.mapView.detectionRanges.get("1@Harbour")).fillColor);
		alarms.getListView().performItemClick(row, 0, 0);
		assertEquals("Harbour", activity.streamName);
		assertFalse(alarms.isDrawerShown());
		assertFalse("video shown", activity.videoFragment.isHidden() || activity.viewerFragment.isHidden());

		// another encoder's alarm centres the map on it; "acknowledge all", then "clear acknowledged"
		server.raiseAlarm("Gate", "alarm_event");
		assertTrue(waitFor(10, () -> alarms.alarms.size() == 2));
		assertCentredOn("Gate", 0);
		activity.onOptionsItemSelected(new RoboMenuItem(ViewerViewIds.menu_main_alarms));
		assertTrue(alarms.isDrawerShown());
		// a long press on a sensor's balloon while the list is open keeps it shown
		activity.onSensorBalloonLongPress();
		assertEquals(View.VISIBLE, activity.findViewById(ViewerViewIds.alarm_drawer_wrapper).getVisibility());
		assertTrue(alarms.onContextItemSelected(contextItem(3)));
		assertTrue(alarms.alarms.get(0).isAcknowledged());
		assertTrue(alarms.onContextItemSelected(contextItem(2)));
		assertTrue(alarms.alarms.isEmpty());
		assertEquals(before, AlarmManager.getInstance().getAlarms().size());
	}

	/** Two sensors' alarms together: each red circle animates its own view, and the viewer goes on. */
	@Test
	public void twoSensorAlarmsTogether() throws Exception {
		final ViewerActivity activity = connect();
		server.raiseAlarm("Harbour");
		server.raiseAlarm("Gate");
		assertTrue(waitFor(10, () -> activity.alarmFragment.alarms.size() == 2));
		for (String key : new String[] {"1@Harbour", "2@Gate"}) {
			assertEquals(key, ConfigHolder.mapView, ((View) ConfigHolder.mapView.animationViews.get(key)).getParent());
		}
		for (Object a : AlarmManager.getInstance().getAlarms()) {
			AlarmManager.getInstance().dismissAlarm((AlarmEvent) a);
		}
	}

	/** The alarm types the viewer keeps and drops. */
	@Test
	public void alarmTypesKeptAndDropped() throws Exception {
		final ViewerActivity activity = connect();
		final AlarmFragment alarms = activity.alarmFragment;
		final int before = AlarmManager.getInstance().getAlarms().size();

		// not an alarm: dropped by the connection manager
		server.raiseAlarm("Harbour", "power_up");
		server.raiseAlarm("Harbour", "encoder_connected");
		// alarm types: kept (no toast for a non-sensor alarm)
		int toasts = ShadowToast.shownToastCount();
		server.raiseAlarm("Harbour", "low_battery");
		assertTrue(waitFor(10, () -> alarms.alarms.size() == 1));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(before + 1, AlarmManager.getInstance().getAlarms().size());
		assertTrue(alarms.alarms.get(0).toString().endsWith("Low Battery Charge Alarm"));
		// a sensor alarm with an unknown event type: stored, but not listed
		server.raiseAlarm("Harbour", "external_trigger", "source=zimiti", "node_id=1", "event_type=9");
		assertTrue(waitFor(10, () -> AlarmManager.getInstance().getAlarms().size() == before + 2));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(1, alarms.alarms.size());
		// an external trigger with no other elements: listed under its type's description
		server.raiseAlarm("Gate", "external_trigger");
		assertTrue(waitFor(10, () -> alarms.alarms.size() == 2));
		assertTrue(alarms.alarms.get(0).toString().endsWith("High Voltage Alarm"));
		for (Object a : AlarmManager.getInstance().getAlarms()) {
			AlarmManager.getInstance().dismissAlarm((AlarmEvent) a);
		}
	}

	/** Markers where the encoders are, GPS positions and trail, map centred on the encoder, balloon on tap, its stream from the balloon, satellite. */
	@Test
	public void mapShowsEncodersAndTrail() throws Exception {
		// on a device whose locale writes a decimal comma
		Locale.setDefault(Locale.GERMANY);
		final ViewerActivity activity = connect();
		final EncoderMapView map = ConfigHolder.mapView;

		// a marker for every connected encoder with a location (Warehouse is not connected), placed there
		assertEquals(4, map.encoderOverlay.size());
		assertEquals(-1, markerIndex("Warehouse"));
		OverlayItem harbour = map.encoderOverlay.getItem(markerIndex("Harbour"));
		assertEquals(51503300, harbour.getPoint().getLatitudeE6());
		assertEquals(-119600, harbour.getPoint().getLongitudeE6());
		assertEquals(2, map.sensorOverlay.size());

		// the moving encoder: the decoder's GPS positions move its marker and make its trail
		activity.connectToEncoder("Patrol-Van");
		assertTrue("gps trail", waitFor(15, () -> map.prevEncoderOverlay.size() >= 2));
		assertEquals("Patrol-Van", map.encoderName);
		OverlayItem van = map.encoderOverlay.getItem(markerIndex("Patrol-Van"));
		assertEquals(map.toMicrodegrees(map.getLastLat()), van.getPoint().getLatitudeE6(), 20);
		assertTrue(Math.abs(map.getLastLat() - 51.51) < 0.1);

		// with a position, the viewer's map button shows and opens the map on the encoder
		View mapButton = activity.viewerFragment.getView().findViewById(R.id.map_button);
		assertEquals(View.VISIBLE, mapButton.getVisibility());
		mapButton.performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(activity.mapVisible);
		assertTrue(map.isShown());
		assertCentredOn("Patrol-Van", 20);

		// tap a marker: balloon with its name; tap the balloon: its stream opens
		map.encoderOverlay.onTap(markerIndex("Harbour"));
		TextView title = (TextView) map.findViewById(ViewerViewIds.balloon_item_title);
		assertEquals("Harbour", title.getText().toString());
		View balloon = map.findViewById(ViewerViewIds.balloon_inner_layout);
		long t = android.os.SystemClock.uptimeMillis();
		balloon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		balloon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("Harbour", activity.streamName);

		// satellite toggle and the trail from the map's menu
		boolean satellite = map.isSatellite();
		assertTrue(activity.onContextItemSelected(mapItem(1000)));
		assertEquals(!satellite, map.isSatellite());
		assertFalse(map.getOverlays().contains(map.prevEncoderOverlay));
		assertTrue(activity.onContextItemSelected(mapItem(1001)));
		assertTrue(map.getOverlays().contains(map.prevEncoderOverlay));
	}
}
