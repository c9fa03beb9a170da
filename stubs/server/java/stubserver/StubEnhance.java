// Stand-in for the video server: the enhance side (the "-hires" data channel, capture/store/enhance/release).
package stubserver;

import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.commands.CaptureFrame;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.DropStream;
import com.fennoza.protocol.xml.commands.GetStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The enhance side of the stand-in. get_stream for "STREAM-hires" (type data, tcp; the encoder has a
 * data child of that name with purpose HiRes) opens a channel like PTZ's: open_stream, switch_stream
 * on a second connection, then status stream_connected once the viewer answers open_stream.
 * The stand-in holds the last HELD frames each stream sent (their TIME stamps, StubVideo tells it):
 * capture_frame answers with their ids and the hi-res size (the picture SCALE times larger),
 * store_frame with the id and size (command type 301 carries dims), enhance_frame sends the stored
 * frame's picture as a JPEG on the -hires channel in the form stubs/sctdecoder/sctdecoder.c reads
 * ("SCTJ", u32 length, i64 frame id, u16 tile x, u16 tile y, JPEG). A stored frame stays held. Unknown frames are refused with unknown_frame. Every capture, store,
 * enhance and release request is recorded (its XML).
 */
public class StubEnhance {

	static final String SUFFIX = "-hires";
	static final int HELD = 8, SCALE = 4;

	private final StubServer server;
	/** session -> hi-res stream name */
	final Map<Integer, String> sessions = new ConcurrentHashMap<Integer, String>();
	/** hi-res stream name -> the connection that carries its data */
	private final Map<String, StubConnection> channels = new ConcurrentHashMap<String, StubConnection>();
	/** stream name -> (frame time -> frame count), oldest first */
	private final Map<String, LinkedHashMap<Long, Integer>> held = new ConcurrentHashMap<String, LinkedHashMap<Long, Integer>>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/** "stream@frame time" -> frame count of the stored frames */
	private final Map<String, Integer> stored = new ConcurrentHashMap<String, Integer>();

	StubEnhance(StubServer server) {
		this.server = server;
	}

	/** The capture_frame, store_frame, enhance_frame and release_enhance requests received so far (their XML). */
	public List<String> getRequests() {
		return requests;
	}

	/** The ids of the frames the stand-in holds for a stream, oldest first. */
	public synchronized List<Long> getFrames(String stream) {
		LinkedHashMap<Long, Integer> m = held.get(stream);
		return m == null ? new ArrayList<Long>() : new ArrayList<Long>(m.keySet());
	}

	/** A frame the stream sent (StubVideo): its TIME and its picture's count; the oldest past HELD is dropped. */
	synchronized void hold(String stream, long time, int count) {
		LinkedHashMap<Long, Integer> m = held.get(stream);
		if (m == null) held.put(stream, m = new LinkedHashMap<Long, Integer>());
		m.put(time, count);
		if (m.size() > HELD) m.remove(m.keySet().iterator().next());
	}

	private synchronized Integer count(String stream, long time) {
		LinkedHashMap<Long, Integer> m = held.get(stream);
		Integer count = m == null ? null : m.get(time);
		return count == null ? stored.get(stream + "@" + time) : count;
	}

	/** A message the enhance side serves before the connection's own handling; true when served. */
	boolean onMessage(StubConnection c, CommandMessage msg, Command cmd) throws Exception {
		String name = msg.getName();
		if (name.equals("drop_stream")) {
			for (Object s : ((DropStream) cmd).getAllStreams()) channels.remove(s);
			return false;
		}
		if (name.equals("get_stream") && ((GetStream) cmd).getStreamName().endsWith(SUFFIX)) {
			getStream(c, msg, (GetStream) cmd);
		} else if (name.equals("switch_stream") && sessions.containsKey(StubConnection.session(msg))) {
			c.reply(msg, cmd, null);
			channels.put(sessions.get(StubConnection.session(msg)), c);
		} else if (name.equals("capture_frame")) {
			requests.add(cmd.formatRequest(msg.getFrom(), msg.getTo()));
			capture(c, msg, cmd);
		} else if (name.equals("store_frame")) {
			requests.add(cmd.formatRequest(msg.getFrom(), msg.getTo()));
			store(c, msg, cmd);
		} else if (name.equals("enhance_frame")) {
			requests.add(cmd.formatRequest(msg.getFrom(), msg.getTo()));
			enhance(c, msg, cmd);
		} else if (name.equals("release_enhance")) {
			requests.add(cmd.formatRequest(msg.getFrom(), msg.getTo()));
			c.reply(msg, cmd, null);
		} else {
			return false;
		}
		return true;
	}

	private void getStream(StubConnection c, CommandMessage msg, GetStream gs) throws Exception {
		String hname = gs.getStreamName();
		String err = dataChannel(hname) == null ? "unknown_stream" : null;
		if (err == null && channels.containsKey(hname)) err = "stream_already_open";
		if (err != null) {
			c.reply(msg, gs, err);
			return;
		}
		c.reply(msg, gs, null);
		c.openData(hname, sessions);
	}

	private void capture(StubConnection c, CommandMessage msg, final Command cmd) throws Exception {
		final List<Long> frames = getFrames(msg.getTo());
		if (frames.isEmpty()) {
			c.reply(msg, cmd, "unknown_frame");
			return;
		}
		c.reply(msg, new CaptureFrame() {{
			commandType = cmd.getCommandType();
			frameIndices = frames;
			width = StubVideo.WIDTH * SCALE;
			height = StubVideo.HEIGHT * SCALE;
		}}, null);
	}

	private void store(StubConnection c, CommandMessage msg, final Command cmd) throws Exception {
		final long idx = number(msg, "idx");
		Integer count = count(msg.getTo(), idx);
		if (count == null) {
			c.reply(msg, cmd, "unknown_frame");
			return;
		}
		stored.put(msg.getTo() + "@" + idx, count);
		c.reply(msg, new com.fennoza.protocol.xml.commands.StoreFrame() {{
			commandType = cmd.getCommandType();
			index2 = idx;
			width = StubVideo.WIDTH * SCALE;
			height = StubVideo.HEIGHT * SCALE;
		}}, null);
	}

	/** Answers the tile request, then sends the frame's hi-res picture on the stream's -hires channel. */
	private void enhance(StubConnection c, CommandMessage msg, Command cmd) throws Exception {
		long idx = number(msg, "idx");
		Integer count = count(msg.getTo(), idx);
		StubConnection channel = channels.get(msg.getTo() + SUFFIX);
		if (count == null || channel == null) {
			c.reply(msg, cmd, "unknown_frame");
			return;
		}
		c.reply(msg, cmd, null);
		byte[] jpeg = jpeg(msg.getTo(), count);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeBytes("SCTJ");
		out.writeInt(jpeg.length);
		out.writeLong(idx);
		out.writeShort((int) number(msg, "x"));
		out.writeShort((int) number(msg, "y"));
		out.write(jpeg);
		channel.write(buf.toByteArray());
	}

	/** The stream's picture of that count, SCALE times larger, as a JPEG. */
	static byte[] jpeg(String stream, int count) throws Exception {
		byte[] rgb = StubVideo.picture(stream, count);
		int w = StubVideo.WIDTH * SCALE, h = StubVideo.HEIGHT * SCALE;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = ((y / SCALE) * StubVideo.WIDTH + x / SCALE) * 3;
				img.setRGB(x, y, (rgb[i] & 0xFF) << 16 | (rgb[i + 1] & 0xFF) << 8 | (rgb[i + 2] & 0xFF));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The encoder's data child of that name with purpose HiRes, or null. */
	private Element dataChannel(String name) {
		NodeList nl = server.root.getElementsByTagName("data");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (e.getAttribute("name").equals(name) && "HiRes".equals(e.getAttribute("purpose"))) return e;
		}
		return null;
	}

	/** A number of the request (-200 when it has none). */
	private static long number(CommandMessage msg, String name) {
		return Command.parseLong(StubServer.element(msg.getText(), name));
	}
}
