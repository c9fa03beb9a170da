// Stand-in for the video server: a plain server for the viewer's tests and the README, not the product.
package stubserver;

import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.crypto.aes.AesSecurityAssociation;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.udp.KeepAlivePacket;
import com.fennoza.protocol.udp.RegistrationPacket;
import com.fennoza.protocol.udp.UdpPacketParser;
import com.fennoza.protocol.Packet;
import com.fennoza.protocol.xml.commands.Publish;
import com.fennoza.protocol.xml.commands.SystemEvent;
import com.fennoza.protocol.xml.commands.Unpublish;
import com.fennoza.protocol.xml.commands.UpdatePublish;
import com.fennoza.protocol.xml.data.DataChannelData;
import com.fennoza.protocol.xml.data.EncoderData;
import com.fennoza.protocol.xml.data.EncoderSensorData;
import com.fennoza.protocol.xml.data.SensorData;
import com.fennoza.protocol.xml.data.StreamData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The stand-in video server. TCP on 9300 (plain) and 9301 (encrypted: s_a_negotiation with the AES
 * associations, encrypt_channel, then CC frames), UDP for video, all on the address it is given
 * (system property stubserver.address, default "localhost"). Its encoders, streams, users and
 * server key come from one XML data file (stubs/server/server-data.xml), kept in memory and written
 * back when a user's password, a stream's profile or its deep sleep changes.
 *
 * In a test: {@code StubServer s = new StubServer(new File("stubs/server/server-data.xml"),
 * "127.0.0.1"); s.start(); ... s.stop();}
 */
public class StubServer {

	public static final int PLAIN_PORT = 9300;
	public static final int SECURE_PORT = 9301;

	final File dataFile;
	final String address;
	final Document data;
	final Element root;

	private ServerSocket plain, secure;
	private DatagramSocket udp;
	private volatile boolean running;
	final AtomicInteger ids = new AtomicInteger(100);
	final List<StubConnection> connections = new CopyOnWriteArrayList<StubConnection>();
	final Map<Integer, StubVideo> videos = new ConcurrentHashMap<Integer, StubVideo>();
	/** The PTZ side: telemetry channels, the commands they carried, presets, inputs. */
	public final StubPtz ptz = new StubPtz(this);
	/** The archive side: recorded minutes, playback, bookmarks. */
	final StubArchive archive = new StubArchive(this);
	/** The enhance side: -hires channels, the frames held, capture/store/enhance/release requests. */
	public final StubEnhance enhance = new StubEnhance(this);
	/** The configuration side: settings, the stream profile, deep sleep. */
	public final StubConfig config = new StubConfig(this);
	private volatile String helloError = null;
	/** The names of the messages the viewers sent, in order (hello, authenticate, keep_alive, goodbye...). */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	/** What tests and events change while it runs ("NAME/attribute" -> value); never written back. */
	private final Map<String, String> live = new ConcurrentHashMap<String, String>();

	public StubServer(File dataFile, String address) throws Exception {
		this.dataFile = dataFile;
		this.address = address != null ? address : System.getProperty("stubserver.address", "localhost");
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		data = f.newDocumentBuilder().parse(dataFile);
		root = data.getDocumentElement();
	}

	public String getServerName() {
		return root.getAttribute("name");
	}

	public String getAddress() {
		return address;
	}

	/** The UDP port video goes from (the open_stream port). */
	public int getUdpPort() {
		return udp.getLocalPort();
	}

	/** Starts listening; the server key comes from the data file (made and written back once if missing). */
	public synchronized StubServer start() throws Exception {
		Element crypto = first(root, "crypto");
		ServerConfig.setSetting("basic_crypto_id", crypto.getAttribute("id"));
		if (crypto.getAttribute("private_key").length() == 0) {
			AesSecurityAssociation.createLocalKey(2048);
			crypto.setAttribute("public_key", ServerConfig.getSetting("local_public_rsa_key"));
			crypto.setAttribute("private_key", ServerConfig.getSetting("local_private_rsa_key"));
			save();
		}
		ServerConfig.setSetting("local_public_rsa_key", crypto.getAttribute("public_key"));
		ServerConfig.setSetting("local_private_rsa_key", crypto.getAttribute("private_key"));
		CryptoManager.loadModules();

		InetAddress bind = InetAddress.getByName(address);
		plain = listen(bind, PLAIN_PORT);
		secure = listen(bind, SECURE_PORT);
		udp = new DatagramSocket(new InetSocketAddress(bind, Integer.parseInt(attr(root, "udp_port", "0"))));
		running = true;
		thread("stub-accept-9300", () -> accept(plain, false));
		thread("stub-accept-9301", () -> accept(secure, true));
		thread("stub-udp", this::receiveUdp);
		log("listening on " + address + ":" + PLAIN_PORT + "/" + SECURE_PORT + ", udp " + getUdpPort());
		return this;
	}

	public synchronized void stop() {
		running = false;
		close(plain);
		close(secure);
		if (udp != null) udp.close();
		for (StubConnection c : connections) c.close();
		for (StubVideo v : videos.values()) v.stop();
		videos.clear();
	}

	/**
	 * From now on hello is answered with this error code (no_licence, license_disabled,
	 * grace_period_expired, ...); null accepts the viewer again, as by default.
	 */
	public void setHelloError(String code) {
		helloError = code;
	}

	String getHelloError() {
		return helloError;
	}

	/** The ids of the alarms (system_event) the viewers answered. */
	public final List<Integer> answeredAlarms = new CopyOnWriteArrayList<Integer>();

	/** A sensor alarm of the encoder: an external_trigger from its zimiti sensor (person detected). */
	public void raiseAlarm(String encoder) {
		Element e = encoder(encoder), sensor = e == null ? null : first(e, "sensor");
		if (sensor == null) {
			log("no sensor on " + encoder);
			return;
		}
		raiseAlarm(encoder, "external_trigger", "source=zimiti", "node_id=" + sensor.getAttribute("id"), "event_type=2");
	}

	/**
	 * Sends a system_event message of this type (a system_event_type label) from the encoder to the
	 * viewers that registered for alarms; attributes "name=value" become its other elements.
	 */
	public void raiseAlarm(final String encoder, final String type, final String... extra) {
		final int id = ids.incrementAndGet();
		SystemEvent se = new SystemEvent() {{
			eventId = id;
			eventTime = System.currentTimeMillis();
			eventType = parseEventType(type);
			this.attributes = new LinkedHashMap();
			for (String a : extra) this.attributes.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
		}};
		for (StubConnection c : connections) {
			if (c.wants("alarm")) c.sendMessage(se, encoder);
		}
		log("alarm " + type + " for " + encoder);
	}

	/** Gives the stream an error state that get_stream answers with (stream_in_use, unknown_stream, stream_not_ready), null to clear. */
	public void setStreamError(String stream, String code) {
		live.put(stream + "/error", code == null ? "" : code);
	}

	/** Marks the encoder connected and sends publish to the viewers that asked for it. */
	public void publish(String encoder) {
		live.put(encoder + "/connected", "true");
		Publish p = new Publish();
		p.setStreamName(encoder);
		p.setMediaType("video");
		event(p, encoder);
	}

	/** Marks the encoder not connected and sends unpublish. */
	public void unpublish(String encoder) {
		live.put(encoder + "/connected", "false");
		Unpublish u = new Unpublish();
		u.setStreamName(encoder);
		u.setMediaType("video");
		event(u, encoder);
	}

	/** Moves the encoder and sends update_publish with its new location "lat,lon". */
	public void updatePublish(final String encoder, final String where) {
		live.put(encoder + "/location", where);
		event(new UpdatePublish() {{ name = encoder; type = "video"; location = where; }}, encoder);
	}

	/** Drops the stream's video with reason "kicked". */
	public void kick(String stream) {
		for (StubVideo v : videos.values()) {
			if (v.stream.equals(stream)) v.drop("kicked");
		}
	}

	/** Opens the stream's video over this transport ("udp", "tcp") whatever get_stream asked for; null to follow the viewer. */
	public void setTransport(String stream, String transport) {
		live.put(stream + "/transport", transport == null ? "" : transport);
	}

	/** How many messages of this name the viewers sent. */
	public int count(String name) {
		int n = 0;
		for (String r : received) if (r.equals(name)) n++;
		return n;
	}

	/** Pauses (true) or resumes the stream's frames, for the stall notice. */
	public void setStalled(String stream, boolean stalled) {
		live.put(stream + "/stalled", String.valueOf(stalled));
	}

	/** Presents a new server key from now on (not written back), for the changed-key warning. */
	public void changeServerKey() throws Exception {
		AesSecurityAssociation.createLocalKey(2048);
	}

	/** An attribute of an encoder, stream or user, as changed while running or else from the data file. */
	String state(Element e, String name, String def) {
		String v = live.get(e.getAttribute("name") + "/" + name);
		return v != null ? v : attr(e, name, def);
	}

	/** Closes every control and data connection (the viewer sees a lost link). */
	public void dropConnections() {
		for (StubConnection c : connections) c.close();
	}

	/** The encoder list as stream_info sends it. */
	List<EncoderData> encoders(String only) {
		List<EncoderData> list = new ArrayList<EncoderData>();
		NodeList nl = root.getElementsByTagName("encoder");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (only != null && !only.equals(e.getAttribute("name"))) continue;
			EncoderData ed = new EncoderData();
			ed.name = e.getAttribute("name");
			ed.groups = e.getAttribute("groups");
			ed.version = e.getAttribute("version");
			ed.connected = "true".equals(state(e, "connected", "false"));
			ed.location = state(e, "location", null);
			ed.time = System.currentTimeMillis();
			NodeList sl = e.getElementsByTagName("stream");
			for (int j = 0; j < sl.getLength(); j++) {
				Element s = (Element) sl.item(j);
				StreamData sd = new StreamData();
				sd.name = s.getAttribute("name");
				sd.encoderName = ed.name;
				// bw is in kbps; stream_info carries bit/s
				String[] bw = attr(s, "bw", "2000,200").split(",");
				sd.bandwidthHigh = Integer.parseInt(bw[0].trim()) * 1000;
				sd.bandwidthLow = Integer.parseInt(bw[1].trim()) * 1000;
				sd.viewArchive = attr(s, "view_archive", "false");
				sd.allowRecord = attr(s, "allow_record", "false");
				ed.streams.add(sd);
			}
			NodeList dl = e.getElementsByTagName("data");
			for (int j = 0; j < dl.getLength(); j++) {
				Element d = (Element) dl.item(j);
				DataChannelData dc = new DataChannelData();
				dc.name = d.getAttribute("name");
				dc.purpose = d.getAttribute("purpose");
				ed.dataChannels.add(dc);
			}
			NodeList nl2 = e.getElementsByTagName("sensor");
			for (int j = 0; j < nl2.getLength(); j++) {
				Element se = (Element) nl2.item(j);
				if (ed.sensorData == null) ed.sensorData = new EncoderSensorData();
				SensorData sd = new SensorData();
				sd.id = se.getAttribute("id");
				String[] ll = se.getAttribute("location").split(",");
				sd.latitude = Double.parseDouble(ll[0]);
				sd.longitude = Double.parseDouble(ll[1]);
				sd.range = Integer.parseInt(attr(se, "range", "50"));
				ed.sensorData.sensors.add(sd);
			}
			list.add(ed);
		}
		return list;
	}

	Element encoder(String name) {
		return named("encoder", name);
	}

	Element stream(String name) {
		return named("stream", name);
	}

	Element user(String name) {
		return named("user", name);
	}

	private Element named(String tag, String name) {
		NodeList nl = root.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (e.getAttribute("name").equals(name)) return e;
		}
		return null;
	}

	/** Writes the data back to its file. */
	synchronized void save() {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			for (int i = 0; i < data.getChildNodes().getLength(); i++) {
				t.transform(new DOMSource(data.getChildNodes().item(i)), new StreamResult(w));
				w.write("\n");
			}
			Files.write(dataFile.toPath(), w.toString().getBytes("UTF-8"));
		} catch (Exception ex) {
			log("could not write " + dataFile + ": " + ex);
		}
	}

	/** Sends a publish / unpublish / update_publish event to every viewer that registered for it. */
	private void event(com.fennoza.protocol.xml.commands.Command cmd, String encoder) {
		for (StubConnection c : connections) {
			if (c.wants(cmd.getName())) c.sendEventCommand(cmd, encoder);
		}
	}

	void sendUdp(byte[] payload, SocketAddress to) {
		try {
			udp.send(new DatagramPacket(payload, payload.length, to));
		} catch (Exception ex) {
			// a closed socket or a gone viewer: the video session ends on its own
		}
	}

	/** Registration: answers with the same session from this socket, then video follows; FF 01 gets FF 00. */
	private void receiveUdp() {
		byte[] buf = new byte[2048];
		while (running) {
			try {
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				udp.receive(dp);
				UdpPacketParser parser = new UdpPacketParser();
				parser.parse(dp.getData(), 0, dp.getLength());
				while (parser.hasPackets()) {
					Packet p = parser.nextPacket();
					if (p instanceof RegistrationPacket) {
						RegistrationPacket reg = (RegistrationPacket) p;
						StubVideo v = videos.get(reg.getSessionId());
						if (v != null) {
							sendUdp(new RegistrationPacket(reg.getSequenceNumber(), 0, reg.getSessionId()).getPayload(),
								dp.getSocketAddress());
							v.startUdp(dp.getSocketAddress());
						}
					} else if (p instanceof KeepAlivePacket && ((KeepAlivePacket) p).isAcknowledge()) {
						sendUdp(new KeepAlivePacket(false).getPayload(), dp.getSocketAddress());
					}
				}
			} catch (Exception ex) {
				if (running) log("udp: " + ex);
			}
		}
	}

	private void accept(ServerSocket ss, boolean encrypted) {
		while (running) {
			try {
				Socket s = ss.accept();
				StubConnection c = new StubConnection(this, s, encrypted);
				connections.add(c);
				thread("stub-conn-" + s.getPort(), c);
			} catch (Exception ex) {
				if (running) log("accept: " + ex);
			}
		}
	}

	private static ServerSocket listen(InetAddress bind, int port) throws Exception {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(bind, port));
		return ss;
	}

	static Thread thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void close(ServerSocket ss) {
		try {
			if (ss != null) ss.close();
		} catch (Exception ex) {
			// closing anyway
		}
	}

	static Element first(Element parent, String tag) {
		return (Element) parent.getElementsByTagName(tag).item(0);
	}

	static String attr(Element e, String name, String def) {
		return e.hasAttribute(name) ? e.getAttribute(name) : def;
	}

	/** The text of the first element of that name in a request's XML, trimmed; null when there is none. */
	static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	static void log(String text) {
		if (!"false".equals(System.getProperty("stubserver.log"))) System.out.println("stubserver: " + text);
	}

	/**
	 * java -Dstubserver.address=127.0.0.1 stubserver.StubServer [DATA_FILE [ADDRESS]]
	 * Standard input: "alarm ENCODER [TYPE [NAME=VALUE ...]]", "publish ENCODER", "unpublish ENCODER", "kick STREAM",
	 * "hello_error CODE|none", "quit".
	 */
	public static void main(String[] args) throws Exception {
		File file = new File(args.length > 0 ? args[0] : "stubs/server/server-data.xml");
		StubServer server = new StubServer(file, args.length > 1 ? args[1] : null).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			if (w[0].equals("alarm") && arg.contains(" ")) {
				String[] a = arg.split("\\s+");
				server.raiseAlarm(a[0], a[1], java.util.Arrays.copyOfRange(a, 2, a.length));
			} else if (w[0].equals("alarm")) server.raiseAlarm(arg);
			else if (w[0].equals("publish")) server.publish(arg);
			else if (w[0].equals("unpublish")) server.unpublish(arg);
			else if (w[0].equals("kick")) server.kick(arg);
			else if (w[0].equals("hello_error")) server.setHelloError(arg.equals("none") ? null : arg);
			else if (w[0].equals("quit")) break;
			else if (w[0].length() > 0) log("unknown command: " + line);
		}
		if (line != null) {
			server.stop();
			return;
		}
		// standard input closed (started in the background): keep serving
		Thread.currentThread().join();
	}
}
