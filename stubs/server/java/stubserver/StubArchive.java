// Stand-in for the video server: the archive of recorded minutes, its playback and its bookmarks.
package stubserver;

import com.fennoza.protocol.domain.ArchiveBookmark;
import com.fennoza.protocol.domain.ArchiveBookmarkInfo;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.ListArchive;
import com.fennoza.protocol.xml.data.TimeStamp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The archive side. A stream's recorded minutes come from its {@code <archive start="yyyy/M/d-H:m"
 * minutes="N"/>} children (UTC). list_archive answers days and hours of a date from them (an empty
 * archive answers the error archive_empty; the minutes of an hour get no avail_mins, see list());
 * start_archive_playback /
 * set_archive_playback_pos / set_archive_playback_speed / stop_archive_playback make the control
 * connection's video carry ARCHIVE and TIME records (stubs/sctdecoder) at the archive position,
 * which moves with the speed; lock_resource / release_resource are accepted. Bookmarks are kept in
 * memory.
 */
class StubArchive {

	static final long MINUTE = 60000L;

	private final StubServer server;
	/** Playback per control connection. */
	private final Map<StubConnection, Playback> playing = new ConcurrentHashMap<StubConnection, Playback>();
	final List<ArchiveBookmark> bookmarks = new CopyOnWriteArrayList<ArchiveBookmark>();
	private int nextIndex = 1;

	static class Playback {
		volatile long position;
		volatile double speed = 1.0;
		volatile boolean announced, stopped;
	}

	StubArchive(StubServer server) {
		this.server = server;
	}

	/** The recorded minutes of the stream (start of each minute, UTC milliseconds). */
	TreeSet<Long> minutes(Element stream) throws Exception {
		TreeSet<Long> set = new TreeSet<Long>();
		NodeList nl = stream == null ? null : stream.getElementsByTagName("archive");
		for (int i = 0; nl != null && i < nl.getLength(); i++) {
			Element a = (Element) nl.item(i);
			long start = utc("yyyy/M/d-H:m").parse(a.getAttribute("start")).getTime();
			for (int m = 0; m < Integer.parseInt(StubServer.attr(a, "minutes", "1")); m++) set.add(start + m * MINUTE);
		}
		return set;
	}

	/** Serves the archive messages; false for any other. */
	boolean onMessage(StubConnection c, CommandMessage msg, Command cmd) throws Exception {
		String name = msg.getName();
		if (name.equals("list_archive")) {
			TreeSet<Long> recorded = minutes(server.stream(msg.getTo()));
			if (recorded.isEmpty()) {
				c.reply(msg, cmd, "archive_empty");
			} else {
				list((ListArchive) cmd, recorded);
				c.reply(msg, cmd, null);
			}
		} else if (name.equals("start_archive_playback") || name.equals("set_archive_playback_pos")) {
			Playback p = name.startsWith("start") || !playing.containsKey(c) ? new Playback() : playing.get(c);
			p.position = utc("yyyy/M/d-H:m:s").parse(StubServer.element(msg.getText(), "time")).getTime();
			playing.put(c, p);
			c.reply(msg, cmd, null);
		} else if (name.equals("set_archive_playback_speed")) {
			Playback p = playing.get(c);
			if (p != null) p.speed = Double.parseDouble(StubServer.element(msg.getText(), "speed"));
			c.reply(msg, cmd, null);
		} else if (name.equals("stop_archive_playback")) {
			Playback p = playing.get(c);
			if (p != null) p.stopped = true;
			c.reply(msg, cmd, null);
		} else if (name.equals("lock_resource") || name.equals("release_resource")) {
			c.reply(msg, cmd, null);
		} else if (name.equals("get_archive_bookmarks")) {
			List<ArchiveBookmark> list = new ArrayList<ArchiveBookmark>();
			for (ArchiveBookmark b : bookmarks) {
				if (b.getInfo().getEncoderName().equals(StubServer.element(msg.getText(), "encoder_name"))) list.add(b);
			}
			field(cmd, "bookmarks").set(cmd, list);
			c.reply(msg, cmd, null);
		} else if (name.equals("add_archive_bookmark")) {
			ArchiveBookmark b = new ArchiveBookmark();
			b.getInfo().setIndex(nextIndex++);
			ArchiveBookmarkInfo in = (ArchiveBookmarkInfo) field(cmd, "bookmark").get(cmd);
			b.getInfo().setName(in.getName());
			b.getInfo().setDescription(in.getDescription());
			b.getInfo().setEncoderName(in.getEncoderName());
			b.getInfo().setInput(in.getInput());
			b.getInfo().setTime(in.getTime());
			bookmarks.add(b);
			// the response carries the new bookmark's idx
			in.setIndex(b.getInfo().getIndex());
			c.reply(msg, cmd, null);
		} else if (name.equals("delete_archive_bookmark")) {
			ArchiveBookmarkInfo in = (ArchiveBookmarkInfo) field(cmd, "bookmark").get(cmd);
			for (ArchiveBookmark b : bookmarks) {
				if (b.getInfo().getIndex() == in.getIndex()) bookmarks.remove(b);
			}
			c.reply(msg, cmd, null);
		} else {
			return false;
		}
		return true;
	}

	/** Fills the reply's days, or hours of the asked dates (and the next, which a local day reaches). */
	private void list(ListArchive cmd, TreeSet<Long> recorded) throws Exception {
		if (field(cmd, "mins").get(cmd) != null) {
			// No avail_mins: the viewer's SettingsUtil.parseIntegerList splits on its (empty) list
			// delimiter and never yields a minute, and a minute list it cannot read stops the timeline.
			return;
		}
		List asked = (List) field(cmd, "hours").get(cmd);
		if (asked != null) {
			Map hours = new LinkedHashMap();
			for (Object o : asked) {
				TimeStamp t = (TimeStamp) o;
				for (long day = utcMillis(t.year, t.month, t.day, 0), n = 0; n < 2; n++, day += 24 * 60 * MINUTE) {
					List<TimeStamp> list = new ArrayList<TimeStamp>();
					for (long m : recorded.subSet(day, day + 24 * 60 * MINUTE)) {
						int h = (int) ((m - day) / (60 * MINUTE));
						if (list.isEmpty() || list.get(list.size() - 1).hour != h) list.add(new TimeStamp(0, 0, 0, h, 0, 0, 0, 0, 0, 0, 59));
					}
					if (!list.isEmpty()) hours.put(new TimeStamp(day), list);
				}
			}
			field(cmd, "availHours").set(cmd, hours);
			return;
		}
		List<TimeStamp> days = new ArrayList<TimeStamp>();
		for (long m : recorded) {
			TimeStamp d = new TimeStamp(m - m % (24 * 60 * MINUTE));
			d.startHour = 0;
			d.startMinute = 0;
			d.endHour = 23;
			d.endMinute = 59;
			if (days.isEmpty() || !days.get(days.size() - 1).formatDate().equals(d.formatDate())) days.add(d);
		}
		field(cmd, "availDays").set(cmd, days);
	}

	/**
	 * Called for each video frame of the stream: while its control connection plays the archive, a
	 * payload with ARCHIVE (1 once, then 2 with the position; 0 after stop) and TIME records, and
	 * the position moves by the speed.
	 */
	void addRecords(StubConnection control, List<byte[]> payloads, int frameMs) throws Exception {
		Playback p = playing.get(control);
		if (p == null) return;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeBytes("SCTF");
		if (p.stopped) {
			playing.remove(control);
			out.writeByte(5);
			out.writeShort(1);
			out.writeByte(0);
		} else {
			if (!p.announced) {
				p.announced = true;
				out.writeByte(5);
				out.writeShort(1);
				out.writeByte(1);
			}
			out.writeByte(5);
			out.writeShort(9);
			out.writeByte(2);
			out.writeLong(p.position);
			out.writeByte(2);
			out.writeShort(8);
			out.writeLong(p.position);
			p.position += (long) (p.speed * frameMs);
		}
		payloads.add(buf.toByteArray());
	}

	private static long utcMillis(int year, int month, int day, int hour) {
		return java.time.LocalDateTime.of(year, month, day, hour, 0).toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
	}

	private static SimpleDateFormat utc(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private static Field field(Object o, String name) throws Exception {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ex) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
