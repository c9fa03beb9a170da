package com.fennoza.viewerbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fennoza.protocol.xml.ProtocolHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * PTZ on a live stream against the stand-in server: the -telemetry channel, the
 * binary commands it carries, presets, advanced commands, virtual PTZ, camera input, and the
 * in-use / kicked / lost messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PtzTest extends StandInTest {

	private static boolean toast(int id) {
		return text(id).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Connects as the server list does, taps Harbour in the stream list, waits for its video. */
	private ViewerActivity watchHarbour() throws Exception {
		final ViewerActivity activity = connectedWithList();
		tap(activity, "Harbour");
		assertTrue("video", waitFor(15, () -> ConnectionManager.decoder.getLastTimestamp() > 0
				&& activity.connectionManager.getServerLink().getCamCtrlInfo() != null));
		return activity;
	}

	/** Turns PTZ on with its button and waits for the connected message. */
	private void ptzOn(final ViewerActivity activity) throws Exception {
		view(activity, R.id.ptz_button).performClick();
		assertTrue("ptz connected", waitFor(10, () -> activity.connectionManager.isTelemetryConnected()
				&& toast(StringIds.ptz_connected)));
	}

	/** The commands recorded from the given count on. */
	private List<String> since(int from) {
		List<String> all = new ArrayList<String>(server.ptz.getCommands());
		return all.subList(from, all.size());
	}

	private void touch(ViewerActivity activity, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.viewerFragment.onTouchInput(e);
	}

	/** PTZ on opens Harbour-telemetry; a touch on a pan button sends pan and stop; presets: list, go to, save with a name. */
	@Test
	public void ptzTouchCommandsAndPresets() throws Exception {
		startServer();
		final ViewerActivity activity = watchHarbour();
		ptzOn(activity);
		assertEquals(1, server.count("switch_stream"));

		// a touch in the video shows the pan pad; moving onto "pan left fast" pans, lifting stops.
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		touch(activity, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		waitFor(1, () -> false);
		View left = view(activity, R.id.pan_left_fast_button);
		int[] at = new int[2];
		left.getLocationOnScreen(at);
		int n = server.ptz.getCommands().size();
		touch(activity, MotionEvent.ACTION_MOVE, at[0] + left.getWidth() / 2, at[1] + left.getHeight() / 2);
		touch(activity, MotionEvent.ACTION_UP, at[0] + left.getWidth() / 2, at[1] + left.getHeight() / 2);
		// a motion already running (the pad under the first touch) is stopped before the pan starts
		assertTrue("pan, stop", waitFor(5, () -> since(n).lastIndexOf("AA 00 00 00 00") > since(n).indexOf("AA 04 01 00 00")
				&& since(n).contains("AA 04 01 00 00")));

		// the presets list comes from camera_control_info: 8 places, preset 1 named "Gate"
		view(activity, R.id.presets_button).performClick();
		AlertDialog presets = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("1. Gate", presets.getListView().getAdapter().getItem(0).toString());
		assertEquals(8, presets.getListView().getAdapter().getCount());
		int n2 = server.ptz.getCommands().size();
		activity.viewerFragment.onClick(presets, 0);
		assertTrue("go to preset 1", waitFor(5, () -> since(n2).contains("AA 40 00 01 00")));

		// long press on place 3 saves the view there with a name (add_camera_preset_info on 3.x firmware)
		ViewerFragment.callShowSetPresetDialog(activity.viewerFragment, 2);
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.txt_preset_name)).setText("Dock");
		int n3 = server.ptz.getCommands().size();
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("saved", waitFor(5, () -> toast(StringIds.ptz_preset_set) && since(n3).contains("AA 80 00 03 00")));
		assertEquals(1, server.count("add_camera_preset_info"));
		assertTrue("list shows it", waitFor(5, () -> {
			activity.viewerFragment.getView().findViewById(R.id.presets_button).performClick();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			return "3. Dock".equals(d.getListView().getAdapter().getItem(2).toString());
		}));
	}

	/** Advanced PTZ shows the PELCO commands and sends the chosen one; virtual PTZ toggles; the camera input switches. */
	@Test
	public void advancedCommandsVirtualPtzAndInput() throws Exception {
		startServer();
		final ViewerActivity activity = watchHarbour();
		ptzOn(activity);

		view(activity, R.id.adv_ptz).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup options = (ViewGroup) activity.findViewById(ViewerViewIds.advanced_ptz_options);
		List<String> labels = new ArrayList<String>();
		Button aux1 = null;
		for (int i = 0; i < options.getChildCount(); i++) {
			Button b = (Button) options.getChildAt(i);
			labels.add(b.getText().toString());
			if (b.getText().toString().equals("Aux 1")) aux1 = b;
		}
		assertEquals(List.of("Zoom +", "Zoom -", "Toggle Backlight", "Focus Near", "Focus Far", "Open Iris", "Close Iris",
				"Aux 1", "Aux 2", "Aux 3", "Aux 4", "Aux 5", "Aux 6", "Aux 7", "Aux 8"), labels);
		int n = server.ptz.getCommands().size();
		aux1.performClick();
		assertTrue("aux 1", waitFor(5, () -> since(n).size() >= 4));
		assertEquals(List.of("AA 18 00 00 00", "AA 00 10 00 00", "AA 19 00 00 00", "AA 00 00 00 00"), since(n).subList(0, 4));
		// the toggle closes the panel and keeps itself and Presets while PTZ is on; it opens the panel again
		view(activity, R.id.adv_ptz).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(null, activity.findViewById(ViewerViewIds.advanced_ptz_options));
		for (int id : new int[] {R.id.adv_ptz, R.id.presets_button}) {
			assertEquals(View.VISIBLE, view(activity, id).getVisibility());
		}
		view(activity, R.id.adv_ptz).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue("panel again", activity.findViewById(ViewerViewIds.advanced_ptz_options) != null);

		// virtual PTZ (the stream offers it): commands go with the limited speed
		View mode = view(activity, R.id.ptz_mode_toggle_button);
		assertEquals("mode toggle", View.VISIBLE, mode.getVisibility());
		if (!"vptz".equals(mode.getTag())) mode.performClick();
		int n2 = server.ptz.getCommands().size();
		activity.onCommand(PtzCommand.Stop, 0);
		assertTrue("vptz stop", waitFor(5, () -> since(n2).contains("AA 00 04 00 FD")));
		mode.performClick();
		int n3 = server.ptz.getCommands().size();
		activity.onCommand(PtzCommand.Stop, 0);
		assertTrue("pptz stop", waitFor(5, () -> since(n3).contains("AA 00 00 00 00")));

		// two inputs: the switch dialog lists them, and the stream moves to the one chosen
		view(activity, R.id.switch_input_button).performClick();
		AlertDialog inputs = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, inputs.getListView().getAdapter().getCount());
		activity.viewerFragment.onClick(inputs, 1);
		assertTrue("moved to the input", waitFor(5, () -> server.count("configure") == 1
				&& "1".equals(activity.connectionManager.getServerLink().getCamCtrlInfo().currentInput)));
		// the input has no PTZ: both button columns stay, and Input still offers the way back
		waitFor(1, () -> false);
		for (int id : new int[] {R.id.leftbuttons, R.id.rightbuttons, R.id.switch_input_button}) {
			assertEquals(View.VISIBLE, view(activity, id).getVisibility());
		}
	}

	/** PTZ kicked, lost, and in use by another viewer each show their message and turn PTZ off. */
	@Test
	public void ptzInUseKickedAndLost() throws Exception {
		startServer();
		final ViewerActivity activity = watchHarbour();
		ptzOn(activity);
		final int drops = server.count("drop_stream");
		server.ptz.kick("Harbour");
		assertTrue("kicked", waitFor(10, () -> ShadowToast.showedToast(text(StringIds.ptz_kicked))));
		assertTrue("off after kick", !activity.connectionManager.hasTelemetryStream());
		// PTZ off drops the channel on the link's thread: the user turns it on again after that
		assertTrue("dropped", waitFor(5, () -> server.count("drop_stream") == drops + 1));

		// the server loses the channel
		ptzOn(activity);
		server.ptz.dropLink("Harbour");
		assertTrue("lost", waitFor(10, () -> ShadowToast.showedToast(text(StringIds.ptz_lost))));
		assertTrue("off after loss", !activity.connectionManager.hasTelemetryStream());
		assertTrue("dropped again", waitFor(5, () -> server.count("drop_stream") == drops + 2));

		server.ptz.setError("Harbour", "stream_in_use");
		view(activity, R.id.ptz_button).performClick();
		assertTrue("in use", waitFor(10, () -> ShadowToast.showedToast(text(StringIds.ptz_in_use))));
		assertTrue("off after in use", !activity.connectionManager.hasTelemetryStream());
	}

	/** Firmware before 3.0 (here 2.10.0) saves a preset with configure (camera profiles) and sends 4-byte commands. */
	@Test
	public void olderFirmwareSavesPresetsWithConfigure() throws Exception {
		startServer("name=\"Harbour\" version=\"3.2.0\"", "name=\"Harbour\" version=\"2.10.0\"",
				"current_input=\"0\"", "current_input=\"Video In 1\"", "virtual_ptz=\"true\"", "virtual_ptz=\"false\"");
		final ViewerActivity activity = watchHarbour();
		ptzOn(activity);
		// no virtual PTZ: physical PTZ with its protocol's panel (PELCO-D: backlight after zoom)
		view(activity, R.id.adv_ptz).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Toggle Backlight", ((Button) ((ViewGroup) activity.findViewById(ViewerViewIds.advanced_ptz_options)).getChildAt(2)).getText().toString());
		ViewerFragment.callShowSetPresetDialog(activity.viewerFragment, 3);
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.txt_preset_name)).setText("Slip");
		int n = server.ptz.getCommands().size();
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("configure", waitFor(5, () -> server.ptz.getConfigures().size() == 1));
		assertTrue(server.ptz.getConfigures().get(0).contains("Slip"));
		assertEquals(0, server.count("add_camera_preset_info"));
		activity.onCommand(PtzCommand.Stop, 0);
		assertTrue("4 bytes", waitFor(5, () -> since(n).contains("AA 00 00 00")));
	}

	/** Input, camera profile and audio changes (config_changed) that come before the stream's settings and inputs are loaded. */
	@Test
	public void inputEventsBeforeTheSettingsAreLoaded() throws Exception {
		startServer();
		final ViewerActivity activity = connectedWithList();
		for (String add : new String[] { "<video_input>1</video_input>", "<encoding_audio>true</encoding_audio>",
				"<camera_profiles><camera_profile id='0'><name>Quay</name></camera_profile></camera_profiles>" }) {
			ProtocolHandler h = new ProtocolHandler();
			h.feed("<event from='Harbour' to='viewer'><config_changed><origin>false</origin><add>" + add
					+ "</add></config_changed></event>");
			activity.connectionManager.getServerLink().handleEvent(h.nextEventReply());
		}
	}

	/** CommandTables: the table and message length follow the protocol (any case), sonic-comms the port. */
	@Test
	public void commandTablesPerProtocol() {
		CommandDefinition[] pelco = CommandTables.getCommandTable(" Pelco-D ", 0);
		assertEquals(8, pelco.length);
		assertTrue(CommandTables.getCommandTable("sonic-comms", 40000) != CommandTables.getCommandTable("sonic-comms", 39999));
		assertArrayEquals(new CommandDefinition[0], CommandTables.getCommandTable("visca", 0));
		assertArrayEquals(new CommandDefinition[0], CommandTables.getCommandTable(null, 0));
		assertEquals(0, CommandTables.getMessageLength("vptz", 0));
		assertEquals(28, CommandTables.getMessageLength("PELCO-D", 0));
		assertEquals(124, CommandTables.getMessageLength("unknown", 0));
		assertEquals(0xff, CommandTables.getProtocolAddress("pelco-d"));
	}
}
