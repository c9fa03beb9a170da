// Stand-in for the video server: one TCP connection (control, or a video data channel after switch_stream).
package stubserver;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.crypto.SecurityAssociation;
import com.fennoza.protocol.packet.SecuredPacket;
import com.fennoza.protocol.packet.SizedPacket;
import com.fennoza.protocol.packet.TcpPacketParser;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ProtocolHandler;
import com.fennoza.protocol.xml.ReplyResult;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Authenticate;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.DropStream;
import com.fennoza.protocol.xml.commands.EncryptChannel;
import com.fennoza.protocol.xml.commands.GetStream;
import com.fennoza.protocol.xml.commands.Hello;
import com.fennoza.protocol.xml.commands.OpenStream;
import com.fennoza.protocol.xml.commands.RegisterInterest;
import com.fennoza.protocol.xml.commands.SANegotiation;
import com.fennoza.protocol.xml.commands.StreamInfo;
import com.fennoza.protocol.xml.commands.SwitchStream;
import com.fennoza.protocol.xml.commands.Time;
import com.fennoza.protocol.xml.events.Event;
import com.fennoza.protocol.xml.events.Status;
import com.fennoza.utils.crypto.PasswordCipher;
import com.fennoza.utils.random.ByteEncoder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
 * Reads the viewer's XML (plain, or in BB/CC frames on the encrypted port), answers it with the
 * protocol's own command classes, and writes messages, responses, events and video frames back.
 */
class StubConnection implements Runnable {

	/** Hello's response: the session, the server's name and the name the viewer gets. */
	static class ServerHello extends Hello {
		ServerHello(int session, String server, String client, String serverVersion) {
			this.session = Integer.toString(session);
			this.server = server;
			this.name = client;
			this.serverVersion = serverVersion;
		}
	}

	private final StubServer server;
	private final Socket socket;
	private final OutputStream out;
	private final CryptoManager crypto;
	private final ProtocolHandler handler = new ProtocolHandler();
	private final Set<String> interests = ConcurrentHashMap.newKeySet();
	private int session = -1;
	private String clientName = "";
	private String user = null;
	private byte[] salt;
	private boolean authenticated;
	private StubVideo dataFor;
	/** The telemetry stream this connection carries after switch_stream (StubPtz records what it reads). */
	volatile String ptzData;
	private volatile boolean closed;

	StubConnection(StubServer server, Socket socket, boolean encrypted) throws Exception {
		this.server = server;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		out = socket.getOutputStream();
		crypto = encrypted ? new CryptoManager(null) : null;
	}

	public void run() {
		try {
			InputStream in = socket.getInputStream();
			TcpPacketParser frames = new TcpPacketParser();
			if (crypto != null) {
				// the server opens the negotiation: every algorithm it accepts, AES ones first
				send(crypto.createOffer().formatRequest(server.getServerName(), clientName));
			}
			byte[] buf = new byte[8192];
			int n;
			while (!closed && (n = in.read(buf)) > 0) {
				if (ptzData != null) {
					server.ptz.record(buf, 0, n);
				} else if (crypto == null) {
					handler.feed(buf, 0, n);
				} else {
					frames.append(ByteBuffer.wrap(buf, 0, n));
					while (frames.hasPackets()) {
						Packet p = frames.nextPacket();
						byte[] data = p instanceof SecuredPacket
							? crypto.getSA(((SecuredPacket) p).getSecurityAssociationId()).decrypt(p.getData())
							: p.getData();
						handler.feed(data, 0, data.length);
					}
				}
				dispatch();
			}
		} catch (Exception ex) {
			if (!closed) StubServer.log("connection " + socket.getPort() + ": " + ex);
		} finally {
			close();
		}
	}

	void close() {
		closed = true;
		server.connections.remove(this);
		try {
			socket.close();
		} catch (Exception ex) {
			// already closed
		}
		if (dataFor != null) dataFor.stop();
		for (StubVideo v : server.videos.values()) {
			if (v.control == this) v.stop();
		}
	}

	boolean wants(String event) {
		return authenticated && interests.contains(event);
	}

	private void dispatch() throws Exception {
		ReplyResult event;
		while ((event = handler.nextEventReply()) != null) {
			if ("stream_error".equals(event.getName())) {
				for (StubVideo v : server.videos.values()) {
					if (v.control == this && v.stream.equals(((com.fennoza.protocol.xml.events.StreamError) event.resolve()).getStream())) v.stop();
				}
			}
		}
		CommandMessage msg;
		while ((msg = handler.nextCommandMessage()) != null) {
			onMessage(msg);
		}
		CommandResponse rsp;
		while ((rsp = handler.nextCommandResponse()) != null) {
			onResponse(rsp);
		}
	}

	private void onMessage(CommandMessage msg) throws Exception {
		String name = msg.getName();
		server.received.add(name);
		if (server.config.onMessage(this, msg)) return;
		Command cmd;
		try {
			cmd = msg.resolveCommand();
		} catch (Exception ex) {
			StubServer.log("unknown message " + name + ": " + ex);
			return;
		}
		if (server.ptz.onMessage(this, msg, cmd)) return;
		if (server.archive.onMessage(this, msg, cmd)) return;
		if (server.enhance.onMessage(this, msg, cmd)) return;
		if (name.equals("hello")) {
			String err = server.getHelloError();
			if (err != null) {
				reply(msg, cmd, err);
				return;
			}
			session = server.ids.incrementAndGet();
			clientName = "viewer-" + session;
			reply(msg, new ServerHello(session, server.getServerName(), clientName,
				StubServer.attr(server.root, "version", "5.5.0")), null);
		} else if (name.equals("authenticate")) {
			authenticate(msg, (Authenticate) cmd);
		} else if (name.equals("time")) {
			((Time) cmd).addTTime(System.currentTimeMillis());
			reply(msg, cmd, null);
		} else if (name.equals("keep_alive") || name.equals("goodbye")) {
			reply(msg, cmd, null);
			if (name.equals("goodbye")) close();
		} else if (name.equals("stream_info")) {
			StreamInfo si = (StreamInfo) cmd;
			si.getEncoders().addAll(server.encoders(si.getEncoder()));
			reply(msg, si, null);
		} else if (name.equals("register_interest")) {
			interests.addAll(((RegisterInterest) cmd).getEvents());
			reply(msg, cmd, null);
		} else if (name.equals("get_stream")) {
			getStream(msg, (GetStream) cmd);
		} else if (name.equals("drop_stream")) {
			for (Object s : ((DropStream) cmd).getAllStreams()) {
				for (StubVideo v : server.videos.values()) {
					if (v.control == this && v.stream.equals(s)) v.stop();
				}
			}
			reply(msg, cmd, null);
		} else if (name.equals("switch_stream")) {
			switchStream(msg, (SwitchStream) cmd);
		} else if (!server.ptz.onOtherMessage(this, msg, cmd)) {
			// not served by the stand-in yet
			reply(msg, cmd, "not_supported");
		}
	}

	private void onResponse(CommandResponse rsp) throws Exception {
		String name = rsp.getName();
		if (dataOpened(rsp, server.ptz.sessions) || dataOpened(rsp, server.enhance.sessions)) return;
		if (name.equals("s_a_negotiation") && crypto != null) {
			if (rsp.getError() != null) {
				StubServer.log("viewer refused the negotiation: " + rsp.getError());
				return;
			}
			SANegotiation sa = (SANegotiation) rsp.resolveCommand();
			SANegotiation next = crypto.handleNegotiation(sa);
			if (next != null) {
				send(next.formatRequest(server.getServerName(), clientName));
			} else {
				// association established on both sides: activate it, then talk in CC frames
				EncryptChannel ec = new EncryptChannel();
				ec.setSaId(sa.getSaId());
				send(ec.formatRequest(server.getServerName(), clientName));
				crypto.setActiveSA(sa.getSaId());
			}
		} else if (name.equals("system_event")) {
			server.answeredAlarms.add(((com.fennoza.protocol.xml.commands.SystemEvent) rsp.resolveCommand()).getEventId());
		} else if (name.equals("open_stream")) {
			StubVideo v = server.videos.get(((OpenStream) rsp.resolveCommand()).getSession());
			if (v != null && rsp.getError() != null) {
				v.stop();
			} else if (v != null) {
				sendConnected(v.stream);
			}
		}
	}

	/** Opens a data channel (type data, TCP on the plain port) for the stream: open_stream with a new session, kept in sessions. */
	void openData(final String stream, Map<Integer, String> sessions) {
		final int id = server.ids.incrementAndGet();
		sessions.put(id, stream);
		sendMessage(new OpenStream() {{
			name = stream;
			type = "data";
			transport = "tcp";
			port = Integer.toString(StubServer.PLAIN_PORT);
			group = "0";
			session = Integer.toString(id);
		}}, stream);
	}

	/** The viewer's answer to open_stream for a data channel of these sessions: the status event follows; true when it was one. */
	private boolean dataOpened(CommandResponse rsp, Map<Integer, String> sessions) throws Exception {
		if (!rsp.getName().equals("open_stream")) return false;
		String stream = sessions.get(((OpenStream) rsp.resolveCommand()).getSession());
		if (stream == null) return false;
		if (rsp.getError() == null) sendConnected(stream);
		return true;
	}

	/** The session a switch_stream request names (-200 when none). */
	static int session(CommandMessage msg) {
		return Command.parseInt(StubServer.element(msg.getText(), "session"));
	}

	/** The status event that tells the viewer a stream it opened is connected. */
	void sendConnected(final String stream) throws Exception {
		sendEvent(new Status() {
			protected boolean writeXml(XmlWriter w) {
				w.writeElement("stream", stream);
				w.writeElement("state", "stream_connected");
				return true;
			}
		}, stream);
	}

	private void authenticate(CommandMessage msg, Authenticate auth) throws Exception {
		Map creds = auth.getCredentials();
		Map<String, String> answer = new HashMap<String, String>();
		if (creds.isEmpty()) {
			salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			answer.put("auth_module", "BASIC");
			answer.put("salt", new ByteEncoder().encode(salt));
			auth.setCredentials(answer);
			reply(msg, auth, null);
			return;
		}
		String name = (String) creds.get("username");
		Element u = name != null ? server.user(name) : null;
		if (u == null || salt == null || !hash(u.getAttribute("password")).equals(creds.get("hash"))) {
			reply(msg, auth, StubServer.attr(server.root, "wrong_password_error", "invalid_credentials"));
			return;
		}
		if (u.hasAttribute("error")) {
			// account_disabled, account_inactive, account_locked, name_in_use
			reply(msg, auth, u.getAttribute("error"));
			return;
		}
		String newPassword = (String) creds.get("new_password");
		if (newPassword != null) {
			u.setAttribute("password", PasswordCipher.decrypt(name + "AUTH_PASSWORD_RESET", newPassword));
			u.removeAttribute("password_reset");
			server.save();
		} else if ("true".equals(u.getAttribute("password_reset"))) {
			answer.put("password_reset_reason", StubServer.attr(u, "password_reset_reason", "password_expired"));
			for (String rule : new String[] { "password_min_length", "password_requires_nonalpha", "password_requires_number", "password_requries_uppercase" }) {
				if (u.hasAttribute(rule)) answer.put(rule, u.getAttribute(rule));
			}
			auth.setCredentials(answer);
			reply(msg, auth, null);
			return;
		}
		user = name;
		authenticated = true;
		auth.setCredentials(answer);
		reply(msg, auth, null);
	}

	private String hash(String password) throws Exception {
		return new ByteEncoder().encode(PasswordCipher.md5Mix(password.getBytes("UTF8"), salt));
	}

	private void getStream(CommandMessage msg, GetStream gs) throws Exception {
		String name = gs.getStreamName();
		Element s = server.stream(name);
		String err = s == null ? "unknown_stream" : server.state(s, "error", "");
		if (err.length() == 0 && !"true".equals(server.state((Element) s.getParentNode(), "connected", "false"))) {
			err = "stream_not_ready";
		}
		if (err.length() == 0 && !"video".equals(gs.getType())) err = "not_supported";
		for (StubVideo v : server.videos.values()) {
			if (err.length() == 0 && v.control == this && v.stream.equals(name)) err = "stream_already_open";
		}
		if (err.length() > 0) {
			reply(msg, gs, err);
			return;
		}
		reply(msg, gs, null);
		String transport = server.state(s, "transport", "");
		StubVideo v = new StubVideo(server, this, s, server.ids.incrementAndGet(),
			transport.length() > 0 ? transport : gs.getTransport());
		server.videos.put(v.session, v);
		send(v.openStream(server.getUdpPort(), StubServer.attr(server.root, "viewer_timeout", "0"))
			.formatRequest(name, clientName));
	}

	private void switchStream(CommandMessage msg, SwitchStream ss) throws Exception {
		StubVideo v = server.videos.get(session(msg));
		if (v == null) {
			reply(msg, ss, "unknown_session");
			return;
		}
		reply(msg, ss, null);
		dataFor = v;
		v.startTcp(this);
	}

	/** Sends the command's response, or its error response; a response carries its request's from and to. */
	void reply(CommandMessage msg, Command cmd, String error) throws Exception {
		send(new CommandResponse(cmd, msg.getTo(), msg.getFrom(), error).getText());
	}

	void sendEvent(Event ev, String from) {
		try {
			send(new ReplyResult(ev, clientName, from).getText());
		} catch (Exception ex) {
			close();
		}
	}

	/** A command sent as an event (publish, unpublish, update_publish from the encoder). */
	void sendEventCommand(Command cmd, String from) {
		try {
			send(cmd.formatEvent(from, clientName));
		} catch (Exception ex) {
			close();
		}
	}

	void sendMessage(Command cmd, String from) {
		try {
			send(cmd.formatRequest(from, clientName));
		} catch (Exception ex) {
			close();
		}
	}

	private void send(String xml) throws Exception {
		write(xml.getBytes());
	}

	/** Plain bytes, BB frames before an association is active, CC frames after. */
	synchronized void write(byte[] data) throws Exception {
		if (crypto == null) {
			out.write(data);
		} else {
			SecurityAssociation sa = crypto.getActiveSA();
			for (int index = 0; index < data.length;) {
				int len = data.length - index;
				Packet p;
				if (sa == null) {
					len = Math.min(len, 2047);
					p = new SizedPacket(data, index, len);
				} else {
					if (sa.getEncryptedSize(len) >= 2048) len = sa.getDecryptedSize(2048);
					byte[] chunk = new byte[len];
					System.arraycopy(data, index, chunk, 0, len);
					p = new SecuredPacket(sa.encrypt(chunk), crypto.getActiveSAId());
				}
				index += len;
				out.write(p.getPayload());
			}
		}
		out.flush();
	}
}
