// Stand-in for the video server: the PTZ side (the "-telemetry" data channel, camera control info, presets, inputs).
package stubserver;

import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.CameraControlInfo;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.ComponentInfo;
import com.fennoza.protocol.xml.commands.DropStream;
import com.fennoza.protocol.xml.commands.GetStream;
import com.fennoza.protocol.xml.events.StreamError;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The PTZ side of the stand-in. get_stream for "STREAM-telemetry" (type data, tcp) opens a channel:
 * open_stream, switch_stream on a second connection, then the status event stream_connected once
 * the viewer answers open_stream. Every binary command frame (AA ...) read on that channel is
 * recorded. component_info gives the encoder's facts; camera_control_info describes the stream's inputs
 * (the stream's input children: id, name, type = PTZ protocol, enabled, ptz_enabled, max_presets,
 * preset children idx/name) and its current_input; add_camera_preset_info and configure store presets;
 * configure is recorded too, and its video_input (the input switch) becomes the stream's current_input.
 */
public class StubPtz {

	static final String SUFFIX = "-telemetry";

	private final StubServer server;
	/** session -> telemetry stream name */
	final Map<Integer, String> sessions = new ConcurrentHashMap<Integer, String>();
	/** telemetry stream name -> the control connection that asked for it */
	private final Map<String, StubConnection> owners = new ConcurrentHashMap<String, StubConnection>();
	private final Map<String, String> errors = new ConcurrentHashMap<String, String>();
	private final List<String> commands = new CopyOnWriteArrayList<String>();
	private final List<String> configures = new CopyOnWriteArrayList<String>();

	StubPtz(StubServer server) {
		this.server = server;
	}

	/** The command frames received so far, each as hex bytes "AA 04 00 00 00". */
	public List<String> getCommands() {
		return commands;
	}

	/** The configure requests received so far (their XML). */
	public List<String> getConfigures() {
		return configures;
	}

	/** get_stream for STREAM-telemetry is answered with this error (stream_in_use, ...); null to clear. */
	public void setError(String stream, String code) {
		if (code == null) errors.remove(stream + SUFFIX);
		else errors.put(stream + SUFFIX, code);
	}

	/** Drops the stream's PTZ channel with reason "kicked" (another viewer took it). */
	public void kick(final String stream) {
		StubConnection c = owners.remove(stream + SUFFIX);
		if (c != null) c.sendMessage(new DropStream() {{ streams.add(stream + SUFFIX); reason = "kicked"; }}, stream + SUFFIX);
	}

	/** Reports stream_error for the stream's PTZ channel, then closes its data connection (the viewer sees the link lost). */
	public void dropLink(String stream) {
		StubConnection owner = owners.remove(stream + SUFFIX);
		StreamError error = new StreamError();
		error.setStream(stream + SUFFIX);
		if (owner != null) owner.sendEvent(error, stream + SUFFIX);
		for (StubConnection c : server.connections) {
			if ((stream + SUFFIX).equals(c.ptzData)) c.close();
		}
	}

	/** A message the PTZ side serves before the connection's own handling; true when served. */
	boolean onMessage(StubConnection c, CommandMessage msg, Command cmd) throws Exception {
		String name = msg.getName();
		if (name.equals("drop_stream")) {
			for (Object s : ((DropStream) cmd).getAllStreams()) owners.remove(s);
			return false;
		}
		if (name.equals("get_stream") && ((GetStream) cmd).getStreamName().endsWith(SUFFIX)) {
			getStream(c, msg, (GetStream) cmd);
		} else if (name.equals("switch_stream") && sessions.containsKey(StubConnection.session(msg))) {
			c.reply(msg, cmd, null);
			c.ptzData = sessions.get(StubConnection.session(msg));
		} else if (name.equals("camera_control_info")) {
			cameraControlInfo(c, msg, cmd);
		} else if (name.equals("add_camera_preset_info")) {
			storePresets(cmd.formatRequest("", ""));
			c.reply(msg, cmd, null);
		} else if (name.equals("configure")) {
			String text = cmd.formatRequest("", "");
			configures.add(text);
			storePresets(text);
			Element s = server.stream(msg.getTo());
			String input = StubServer.element(text, "video_input");
			if (s != null && input != null) s.setAttribute("current_input", input);
			c.reply(msg, cmd, null);
		} else {
			return false;
		}
		return true;
	}

	/** component_info, when nothing else serves it: the encoder's facts. */
	boolean onOtherMessage(StubConnection c, CommandMessage msg, Command cmd) throws Exception {
		final Element s = server.stream(msg.getTo());
		if (s == null) return false;
		if (msg.getName().equals("component_info")) {
			final Element e = (Element) s.getParentNode();
			c.reply(msg, new ComponentInfo() {
				protected boolean writeResponseFields(XmlWriter w) {
					w.writeElement("version", e.getAttribute("version"));
					w.writeElement("model", StubServer.attr(e, "model", "IP"));
					w.writeElement("virtual_ptz", StubServer.attr(s, "virtual_ptz", "false"));
					return true;
				}
			}, null);
		} else {
			return false;
		}
		return true;
	}

	/** Bytes read on a telemetry data channel: each frame starts with AA. */
	void record(byte[] data, int off, int len) {
		StringBuilder frame = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			int b = data[i] & 0xFF;
			if (b == 0xAA && frame.length() > 0) {
				commands.add(frame.toString());
				frame.setLength(0);
			}
			frame.append(frame.length() > 0 ? " " : "").append(String.format("%02X", b));
		}
		if (frame.length() > 0) commands.add(frame.toString());
		StubServer.log("ptz command " + commands.get(commands.size() - 1));
	}

	private void getStream(StubConnection c, CommandMessage msg, GetStream gs) throws Exception {
		String name = gs.getStreamName();
		Element s = server.stream(name.substring(0, name.length() - SUFFIX.length()));
		String err = s == null || inputs(s).isEmpty() ? "unknown_stream" : errors.get(name);
		if (err == null && owners.containsKey(name)) err = "stream_already_open";
		if (err != null) {
			c.reply(msg, gs, err);
			return;
		}
		c.reply(msg, gs, null);
		owners.put(name, c);
		c.openData(name, sessions);
	}

	private void cameraControlInfo(StubConnection c, CommandMessage msg, Command cmd) throws Exception {
		String text = cmd.formatRequest("", "");
		Matcher m = Pattern.compile("<name>(.*)" + SUFFIX + "</name>").matcher(text);
		final Element s = m.find() ? server.stream(m.group(1)) : null;
		if (s == null || inputs(s).isEmpty()) {
			c.reply(msg, cmd, "unknown_stream");
			return;
		}
		final String name = m.group(1) + SUFFIX;
		c.reply(msg, new CameraControlInfo() {
			protected boolean writeResponseFields(XmlWriter w) {
				w.writeElement("name", name);
				w.writeElement("current_input", StubServer.attr(s, "current_input", "0"));
				for (Element in : inputs(s)) {
					w.writeStartTag("input", java.util.Collections.singletonMap("id", in.getAttribute("id")), false);
					w.writeElement("name", in.getAttribute("name"));
					w.writeElement("type", in.getAttribute("type"));
					w.writeElement("enabled", StubServer.attr(in, "enabled", "true"));
					w.writeElement("ptz_enabled", StubServer.attr(in, "ptz_enabled", "false"));
					w.writeEmptyElement("presets");
					w.writeElement("max_presets", StubServer.attr(in, "max_presets", "0"));
					NodeList pl = in.getElementsByTagName("preset");
					for (int i = 0; i < pl.getLength(); i++) {
						Element p = (Element) pl.item(i);
						w.writeElementWithAttributes("name", p.getAttribute("name"),
							java.util.Collections.singletonMap("idx", p.getAttribute("idx")));
					}
					w.writeEndTag("presets");
					w.writeEndTag("input");
				}
				return true;
			}
		}, null);
	}

	/** Stores every preset named in the request (presets of add_camera_preset_info or of configure's camera profiles) on the input given. */
	private synchronized void storePresets(String text) {
		Matcher block = Pattern.compile("<presets>(.*?)</presets>", Pattern.DOTALL).matcher(text);
		while (block.find()) {
			String b = block.group(1);
			Matcher enc = Pattern.compile("<encoder_name>(.*?)</encoder_name>").matcher(b);
			Matcher input = Pattern.compile("<input>(-?\\d+)</input>").matcher(text.substring(0, block.end()));
			String inputId = null;
			while (input.find()) inputId = input.group(1);
			Element s = enc.find() ? server.stream(enc.group(1)) : null;
			if (s == null) s = server.stream(owners.keySet().isEmpty() ? "" : firstOwned());
			if (s == null) continue;
			for (Element in : inputs(s)) {
				if (!in.getAttribute("id").equals(inputId)) continue;
				Matcher p = Pattern.compile("<name idx=[\"'](\\d+)[\"']>(.*?)</name>").matcher(b);
				while (p.find()) {
					Element preset = server.data.createElement("preset");
					preset.setAttribute("idx", p.group(1));
					preset.setAttribute("name", p.group(2));
					in.appendChild(preset);
					StubServer.log("preset " + p.group(1) + " \"" + p.group(2) + "\" on " + s.getAttribute("name") + " input " + inputId);
				}
			}
		}
	}

	private String firstOwned() {
		String n = owners.keySet().iterator().next();
		return n.substring(0, n.length() - SUFFIX.length());
	}

	private static List<Element> inputs(Element stream) {
		List<Element> list = new java.util.ArrayList<Element>();
		NodeList nl = stream.getElementsByTagName("input");
		for (int i = 0; i < nl.getLength(); i++) list.add((Element) nl.item(i));
		return list;
	}
}
