// Stand-in for the video server: an encoder's configuration (settings, stream profile, deep sleep).
package stubserver;

import com.fennoza.protocol.domain.EncoderSettingData;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.GetEncoderSettings;
import com.fennoza.protocol.xml.commands.GetProfiles;
import com.fennoza.protocol.xml.commands.GetSettings;
import com.fennoza.protocol.xml.commands.SetEncoderSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * get_settings (audio_channels, timezone_id and the stream's camera_profiles from its input children),
 * get_profiles / configure_profiles (the stream's one profile, kept as a profile child of the stream:
 * max_bandwidth, min_bandwidth, channel_bandwidth in bit/s, frame_step, dims; made from bw "high,low"
 * kbps when missing), get_encoder_settings / set_encoder_settings (the DeepSleep value, kept as the
 * stream's deep_sleep attribute). The requests are read from their text, since the viewer's profile and
 * deep sleep values do not survive the protocol classes' own request parsing. fail() makes one of them
 * answer with an error.
 */
public class StubConfig {

	private static final String[] FIELDS = { "max_bandwidth", "min_bandwidth", "channel_bandwidth", "frame_step", "dims" };

	private final StubServer server;
	private final Map<String, String> errors = new ConcurrentHashMap<String, String>();


	StubConfig(StubServer server) {
		this.server = server;
	}

	/** The named message (get_settings, get_profiles, configure_profiles, ...) is answered with this error; null to clear. */
	public void fail(String message, String code) {
		if (code == null) errors.remove(message);
		else errors.put(message, code);
	}

	/** The stream's profile as stored: FIELD -> value. */
	public synchronized Map<String, String> profile(String stream) {
		Map<String, String> m = new java.util.LinkedHashMap<String, String>();
		Element p = profileOf(server.stream(stream));
		for (String f : FIELDS) m.put(f, p.getAttribute(f));
		return m;
	}

	/** The stream's stored DeepSleep value (its XML), "" when none was set. */
	public String deepSleep(String stream) {
		return server.stream(stream).getAttribute("deep_sleep");
	}

	/** Serves the configuration messages, before the connection resolves them; true when served. */
	boolean onMessage(StubConnection c, CommandMessage msg) throws Exception {
		String name = msg.getName();
		if (!name.equals("get_settings") && !name.equals("get_profiles") && !name.equals("configure_profiles")
				&& !name.equals("get_encoder_settings") && !name.equals("set_encoder_settings")) {
			return false;
		}
		String text = msg.getText();
		Command cmd = msg.resolveCommand();
		String encoder = name.endsWith("encoder_settings") ? StubServer.element(text, "encoder_name") : msg.getTo();
		final Element s = encoder == null ? null : server.stream(encoder);
		if (s == null && name.equals("get_settings")) return false;
		String err = s == null ? "unknown_stream" : errors.get(name);
		if (err != null) {
			c.reply(msg, cmd, err);
			return true;
		}
		if (name.equals("get_settings")) {
			c.reply(msg, new GetSettings() {
				protected boolean writeResponseFields(XmlWriter w) {
					w.writeElement("audio_channels", StubServer.attr(s, "audio_channels", "1"));
					w.writeElement("timezone_id", StubServer.attr(s, "timezone_id", "GMT Standard Time"));
					w.writeEmptyElement("camera_profiles");
					NodeList nl = s.getElementsByTagName("input");
					for (int i = 0; i < nl.getLength(); i++) {
						Element in = (Element) nl.item(i);
						w.writeStartTag("camera_profile", null, false);
						w.writeElement("input", in.getAttribute("id"));
						w.writeElement("name", in.getAttribute("name"));
						w.writeElement("type", in.getAttribute("type"));
						w.writeEndTag("camera_profile");
					}
					w.writeEndTag("camera_profiles");
					return true;
				}
			}, null);
		} else if (name.equals("get_profiles")) {
			final Map<String, String> p = profile(encoder);
			c.reply(msg, new GetProfiles() {
				protected boolean writeResponseFields(XmlWriter w) {
					w.writeEmptyElement("profiles");
					w.writeEmptyStartTag("profile", false);
					w.writeElement("name", s.getAttribute("name"));
					for (Map.Entry<String, String> e : p.entrySet()) w.writeElement(e.getKey(), e.getValue());
					w.writeEndTag("profile");
					w.writeEndTag("profiles");
					return true;
				}
			}, null);
		} else if (name.equals("configure_profiles")) {
			synchronized (this) {
				Element p = profileOf(s);
				for (String f : FIELDS) {
					String v = StubServer.element(text, f);
					if (v != null) p.setAttribute(f, v);
				}
				server.save();
			}
			StubServer.log("profile of " + encoder + ": " + profile(encoder));
			c.reply(msg, cmd, null);
		} else if (name.equals("get_encoder_settings")) {
			final String value = s.getAttribute("deep_sleep");
			final String en = encoder;
			c.reply(msg, new GetEncoderSettings() {
				protected boolean writeResponseFields(XmlWriter w) {
					w.writeElement("encoder_name", en);
					EncoderSettingData data = new EncoderSettingData();
					data.addValue("DeepSleep", value);
					data.writeXml(w);
					return true;
				}
			}, null);
		} else {
			Matcher m = Pattern.compile("<DeepSleep>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</DeepSleep>", Pattern.DOTALL).matcher(text);
			s.setAttribute("deep_sleep", m.find() ? m.group(1).trim() : "");
			server.save();
			StubServer.log("deep sleep of " + encoder + ": " + s.getAttribute("deep_sleep"));
			final String en = encoder;
			c.reply(msg, new SetEncoderSettings() {
				protected boolean writeResponseFields(XmlWriter w) {
					w.writeElement("encoder_name", en);
					w.writeInt("updated", 1);
					return true;
				}
			}, null);
		}
		return true;
	}

	private Element profileOf(Element s) {
		NodeList nl = s.getElementsByTagName("profile");
		if (nl.getLength() > 0) return (Element) nl.item(0);
		String[] bw = StubServer.attr(s, "bw", "1000,100").split(",");
		Element p = server.data.createElement("profile");
		p.setAttribute("max_bandwidth", Integer.toString(Integer.parseInt(bw[0].trim()) * 1000));
		p.setAttribute("min_bandwidth", Integer.toString(Integer.parseInt(bw[1].trim()) * 1000));
		p.setAttribute("channel_bandwidth", Integer.toString(Integer.parseInt(bw[0].trim()) * 1000));
		p.setAttribute("frame_step", "1");
		p.setAttribute("dims", "8");
		s.appendChild(p);
		return p;
	}
}
