// Stand-in for the video server: one open video stream and the frames it sends (UDP or TCP AA frames).
package stubserver;

import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.packet.TimestampedPacket;
import com.fennoza.protocol.udp.UdpVideoPacket;
import com.fennoza.protocol.xml.commands.DropStream;
import com.fennoza.protocol.xml.commands.OpenStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Frames in the form stubs/sctdecoder/sctdecoder.c reads: payloads of at most 1200 bytes, "SCTF"
 * then records. A 64x48 RGB picture made from the stream's name and a running count goes in strips
 * of 4 rows; the last strip's payload also carries TIME and, for a stream with gps="true", GPS
 * (moving from the encoder's location); a stream with audio="true" adds AUDIO payloads (8 kHz mono
 * tone). Five frames a second, none while the stream is stalled (StubServer.setStalled).
 */
class StubVideo {

	static final int WIDTH = 64, HEIGHT = 48, STRIP = 4, FPS = 5, RATE = 8000;

	final StubServer server;
	final StubConnection control;
	final Element data;
	final String stream;
	final int session;
	final String transport;
	private volatile boolean running;
	private volatile StubConnection tcp;
	private volatile SocketAddress udpPeer;
	private Thread sender;

	StubVideo(StubServer server, StubConnection control, Element data, int session, String transport) {
		this.server = server;
		this.control = control;
		this.data = data;
		this.stream = data.getAttribute("name");
		this.session = session;
		this.transport = transport == null ? "udp" : transport;
	}

	OpenStream openStream(final int udpPort, final String timeout) {
		return new OpenStream() {{
			name = stream;
			type = "video";
			transport = StubVideo.this.transport;
			port = Integer.toString(udpPort);
			group = "0";
			session = Integer.toString(StubVideo.this.session);
			viewerTimeout = Integer.parseInt(timeout);
		}};
	}

	synchronized void startUdp(SocketAddress peer) {
		udpPeer = peer;
		start(0);
	}

	synchronized void startTcp(StubConnection channel) {
		tcp = channel;
		// the viewer reads the switch_stream response in one read and drops what came with it
		start(300);
	}

	private void start(final long delay) {
		if (running) return;
		running = true;
		sender = StubServer.thread("stub-video-" + session, () -> send(delay));
	}

	void stop() {
		running = false;
		server.videos.remove(session);
	}

	/** drop_stream from the server, e.g. reason "kicked". */
	void drop(final String why) {
		stop();
		control.sendMessage(new DropStream() {{ streams.add(stream); reason = why; }}, stream);
	}

	private void send(long delay) {
		int seq = 0;
		try {
			Thread.sleep(delay);
			for (int count = 0; running; count++) {
				if (!"true".equals(server.state(data, "stalled", "false"))) {
					List<byte[]> frame = payloads(count);
					for (int i = 0; i < frame.size(); i++) {
						// each packet's number is the milliseconds of stream it covers (the viewer's
						// BandwidthMonitor reads it so): its share of the frame's 1000 / FPS ms
						int ms = (i + 1) * 1000 / FPS / frame.size() - i * 1000 / FPS / frame.size();
						byte[] payload = frame.get(i);
						if (tcp != null) {
							tcp.write(new TimestampedPacket(ms, payload).getPayload());
						} else {
							server.sendUdp(new UdpVideoPacket(new SequenceNumber(seq, 16), ms,
								payload).getPayload(), udpPeer);
							seq = (seq + 1) & 0xFFFF;
						}
					}
				}
				Thread.sleep(1000 / FPS);
			}
		} catch (Exception ex) {
			StubServer.log("video " + stream + " ended: " + ex);
			stop();
		}
	}

	/** The payloads of one frame. */
	List<byte[]> payloads(int count) throws Exception {
		List<byte[]> list = new ArrayList<byte[]>();
		byte[] rgb = picture(stream, count);
		for (int row = 0; row < HEIGHT; row += STRIP) {
			Payload p = new Payload();
			p.record(1, 8 + STRIP * WIDTH * 3);
			p.out.writeShort(WIDTH);
			p.out.writeShort(HEIGHT);
			p.out.writeShort(row);
			p.out.writeShort(STRIP);
			p.out.write(rgb, row * WIDTH * 3, STRIP * WIDTH * 3);
			if (row + STRIP == HEIGHT) {
				p.record(2, 8);
				long time = System.currentTimeMillis();
				server.enhance.hold(stream, time, count);
				p.out.writeLong(time);
				if ("true".equals(data.getAttribute("gps"))) {
					String[] at = server.state((Element) data.getParentNode(), "location", "0,0").split(",");
					p.record(4, 24);
					p.out.writeDouble(Double.parseDouble(at[0].trim()) + count * 0.0001);
					p.out.writeDouble(Double.parseDouble(at[1].trim()) + count * 0.0001);
					p.out.writeLong(System.currentTimeMillis());
				}
			}
			list.add(p.bytes());
		}
		if ("true".equals(data.getAttribute("audio"))) {
			int samples = RATE / FPS / 4;
			for (int part = 0; part < 4; part++) {
				Payload p = new Payload();
				p.record(3, 5 + samples * 2);
				p.out.writeInt(RATE);
				p.out.writeByte(1);
				for (int i = 0; i < samples; i++) {
					long t = (long) count * RATE / FPS + part * samples + i;
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / RATE));
					p.out.writeByte(v & 0xFF);
					p.out.writeByte((v >> 8) & 0xFF);
				}
				list.add(p.bytes());
			}
		}
		server.archive.addRecords(control, list, 1000 / FPS);
		return list;
	}

	/** Colour from the name, a bar that moves with the count, and the count's bits along the top. */
	static byte[] picture(String name, int count) {
		int h = name.hashCode();
		byte[] rgb = new byte[WIDTH * HEIGHT * 3];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int i = (y * WIDTH + x) * 3;
				boolean bar = x == (count * 2) % WIDTH;
				boolean bit = y < 4 && x < 64 && ((count >> (x / 4)) & 1) == 1;
				int r = bar || bit ? 255 : (h & 0xFF), g = bar || bit ? 255 : (h >> 8) & 0xFF, b = bar || bit ? 255 : (h >> 16) & 0xFF;
				rgb[i] = (byte) r;
				rgb[i + 1] = (byte) g;
				rgb[i + 2] = (byte) (b ^ (y * 4));
			}
		}
		return rgb;
	}

	private static class Payload {
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(buf);

		Payload() throws Exception {
			out.writeBytes("SCTF");
		}

		void record(int type, int length) throws Exception {
			out.writeByte(type);
			out.writeShort(length);
		}

		byte[] bytes() {
			return buf.toByteArray();
		}
	}
}
