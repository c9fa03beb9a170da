/* Stand-in for the native SCTDecoder library (libSCTDecoder) that com.fennoza.viewerbase.SCTDecoder loads.
 *
 * It decodes nothing: it keeps what it is fed and hands it back. There is no OpenGL; the GL calls only
 * report success.
 *
 * LIVE VIDEO PAYLOAD (one decodeBytes call = one transport payload, the ts/seq header already stripped;
 * keep a payload at most 1200 bytes so that it fits both the TCP framing and a UDP datagram).
 * All integers are big-endian.
 *
 *   "SCTF"                      4 bytes magic; a payload without it makes decodeBytes return false
 *   then records, each:  u8 type, u16 length of the body, body
 *
 *   type 1  FRAME   u16 width, u16 height, u16 firstRow, u16 rowCount,
 *                   then rowCount*width*3 bytes of RGB (R,G,B per pixel, rows top to bottom).
 *                   A frame may be sent in strips of rows over several payloads; when
 *                   firstRow+rowCount == height the frame is complete: it becomes the current frame
 *                   (getLastFrame) and videoFrameReady() is called. width*height <= 4194304.
 *   type 2  TIME    i64 milliseconds since 1970: getLastTimeStamp, VideoFrame.timestamp and
 *                   getLastCachedHiResFrameTs return the last one (0 until one is sent). It is also
 *                   the frame's id for enhance: the last MAX_HELD ids are held.
 *   type 3  AUDIO   u32 sample rate, u8 channel count (1 or 2), then signed 16-bit PCM samples,
 *                   little-endian, channels interleaved. Queued (the oldest dropped past 64);
 *                   audioDecoded() is called once per payload that carries audio.
 *   type 4  GPS     f64 latitude, f64 longitude (IEEE 754 bits), i64 milliseconds:
 *                   onGPSData(latitude, longitude, milliseconds).
 *   type 5  ARCHIVE u8 event: 0 onArchiveStop(), 1 onArchivePlayback(),
 *                   2 onArchiveTimestamp(i64 milliseconds, which follows the event byte).
 *   Unknown types are skipped. A record that runs past the payload makes decodeBytes return false.
 *
 * HI-RES (ENHANCE) STREAM, fed by addNewHiResChunkData in pieces of any size:
 *   "SCTJ", u32 length, i64 frame id, u16 tile x, u16 tile y, then length bytes of a JPEG; repeated.
 *   A complete JPEG becomes the picture of its frame id (the last MAX_HIRES frame ids are kept):
 *   getHiResJpg(id) returns it, null for a frame id that got none. getAndSetHiResFrame(from, to, id)
 *   makes instance "to" show frame id of instance "from": its getLastHiresFrameAndJpeg writes that
 *   frame's picture as it is when called, so the tiles that come after are in it (false while the
 *   frame has none). getListOfAvailableFrames adds the asked-for ids that the instance holds (a TIME
 *   or a hi-res picture), in the order asked.
 *   After each call that completed a JPEG: hiResChunkReceived(frame id, tile x, tile y) of the last one
 *   it completed (the app's onTileDone), then hiResUpdateReady().
 *
 * Callbacks go to the object given to initialise(), on the thread of the call that caused them; a
 * callback method its class lacks is skipped. Within one payload they run in this order:
 * onArchivePlayback, onArchiveTimestamp, onGPSData, videoFrameReady, audioDecoded, onArchiveStop.
 * (A TIME later than TVIViewerActivity.expiryTime, when that is > 0, makes the app's expiry check fire.)
 * getFrameCap reports 1000: the app reads less than 500 as a device too slow for the video, and this
 * stand-in only copies what it is fed, so it keeps up with any stream. hasSIMD is true, since it takes
 * hi-res frames (the app enables enhance on it).
 * Neutral values elsewhere: deviceSupports4kTextures false; getScaledToWidth/
 * Height -1 until resizeGL (the surface's size) or resizeAndDisplayHiRes gives a size; getLastCachedHiResFrameFrameStep 0 once a frame
 * was seen, else -1; createYUV calls hiResYuvCreated(); the other void methods do nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PIXELS 4194304
#define MAX_AUDIO 64
#define MAX_JPEG (64 * 1024 * 1024)
#define MAX_HELD 64
#define MAX_HIRES 16

typedef struct Audio {
	struct Audio *next;
	int rate, channels, len;
	unsigned char data[];
} Audio;

typedef struct Hires {
	struct Hires *next;
	jlong frame;
	size_t len;
	unsigned char jpeg[];
} Hires;

typedef struct {
	jobject callback;                 /* global ref */
	int w, h, have_frame;             /* current frame */
	jint *frame;
	int bw, bh;                       /* frame being assembled */
	jint *build;
	jlong timestamp;
	Audio *audio_head, *audio_tail;
	int audio_count, rate, channels;
	unsigned char hdr[20];            /* hi-res record being read */
	int hdr_len;
	Hires *part;                      /* its picture */
	size_t part_len, part_need;
	Hires *hires;                     /* hi-res pictures, newest first */
	jlong held[MAX_HELD];             /* ids (TIME) of the last frames */
	unsigned held_at;
	jlong from, shown;                /* getAndSetHiResFrame: the instance and frame id shown */
	int scaled_w, scaled_h;
} Decoder;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Decoder **table;
static jlong count;

/* Call with the lock held. */
static Decoder *find(jlong id) {
	return (id > 0 && id <= count) ? table[id] : NULL;
}

static unsigned rd16(const unsigned char *p) { return (p[0] << 8) | p[1]; }
static unsigned rd32(const unsigned char *p) { return ((unsigned)p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3]; }
static jlong rd64(const unsigned char *p) { return (jlong)(((unsigned long long)rd32(p) << 32) | rd32(p + 4)); }
static double rdf64(const unsigned char *p) { unsigned long long b = (unsigned long long)rd64(p); double d; memcpy(&d, &b, 8); return d; }

/* A local ref to the instance's callback, taken under the lock so it can be used after unlocking. */
static jobject callback_of(JNIEnv *env, jlong id) {
	jobject cb = NULL;
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	if (d && d->callback) cb = (*env)->NewLocalRef(env, d->callback);
	pthread_mutex_unlock(&lock);
	return cb;
}

static jmethodID method(JNIEnv *env, jobject cb, const char *name, const char *sig) {
	jclass cls = (*env)->GetObjectClass(env, cb);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	if (!m) (*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, cls);
	return m;
}

static void call0(JNIEnv *env, jobject cb, const char *name) {
	jmethodID m = method(env, cb, name, "()V");
	if (m) (*env)->CallVoidMethod(env, cb, m);
}

/* The hi-res picture of that frame id, or NULL. Call with the lock held. */
static Hires *hires(Decoder *d, jlong frame) {
	for (Hires *h = d ? d->hires : NULL; h; h = h->next) if (h->frame == frame) return h;
	return NULL;
}

static void free_audio(Decoder *d) {
	while (d->audio_head) { Audio *a = d->audio_head; d->audio_head = a->next; free(a); }
	d->audio_tail = NULL;
	d->audio_count = 0;
}

/* ---- instance life ---- */

static jboolean allocate(JNIEnv *env, jobject thiz) {
	Decoder *d = calloc(1, sizeof(Decoder));
	if (!d) return JNI_FALSE;
	d->scaled_w = d->scaled_h = -1;
	pthread_mutex_lock(&lock);
	Decoder **t = realloc(table, (count + 2) * sizeof(Decoder *));
	if (!t) { pthread_mutex_unlock(&lock); free(d); return JNI_FALSE; }
	table = t;
	jlong id = ++count;
	table[id] = d;
	pthread_mutex_unlock(&lock);
	jclass cls = (*env)->GetObjectClass(env, thiz);
	(*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "m_nativeid", "J"), id);
	return JNI_TRUE;
}

static jboolean initialise(JNIEnv *env, jobject thiz, jobject cb, jboolean gl, jlong id) {
	jobject ref = cb ? (*env)->NewGlobalRef(env, cb) : NULL, old = NULL;
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	if (d) { old = d->callback; d->callback = ref; ref = NULL; }
	pthread_mutex_unlock(&lock);
	if (old) (*env)->DeleteGlobalRef(env, old);
	if (ref) (*env)->DeleteGlobalRef(env, ref);
	return d ? JNI_TRUE : JNI_FALSE;
}

static void destroy(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	if (d) table[id] = NULL;
	pthread_mutex_unlock(&lock);
	if (!d) return;
	if (d->callback) (*env)->DeleteGlobalRef(env, d->callback);
	free_audio(d);
	free(d->frame); free(d->build); free(d->part);
	while (d->hires) { Hires *h = d->hires; d->hires = h->next; free(h); }
	free(d);
}

/* ---- live video ---- */

static jboolean decodeBytes(JNIEnv *env, jobject thiz, jbyteArray buffer, jint size, jint offset, jlong id) {
	/* The Java caller passes (0, length) into (size, offset), so only the array length is used. */
	jsize n = (*env)->GetArrayLength(env, buffer);
	unsigned char *p = malloc(n ? n : 1);
	if (!p) return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, buffer, 0, n, (jbyte *)p);

	int ok = n >= 4 && memcmp(p, "SCTF", 4) == 0;
	int frame_ready = 0, audio = 0, gps = 0, archive_stop = 0, archive_play = 0, archive_ts = 0;
	double lat = 0, lon = 0;
	jlong gps_time = 0, archive_time = 0;
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	if (!d) ok = 0;
	jsize at = 4;
	while (ok && at < n) {
		if (at + 3 > n) { ok = 0; break; }
		int type = p[at];
		jsize len = rd16(p + at + 1);
		const unsigned char *b = p + at + 3;
		if (at + 3 + len > n) { ok = 0; break; }
		at += 3 + len;
		if (type == 1) {
			if (len < 8) { ok = 0; break; }
			int w = rd16(b), h = rd16(b + 2), y0 = rd16(b + 4), rows = rd16(b + 6);
			if (w <= 0 || h <= 0 || (long)w * h > MAX_PIXELS || y0 + rows > h || 8 + (long)rows * w * 3 > len) { ok = 0; break; }
			if (w != d->bw || h != d->bh) {
				free(d->build);
				d->build = calloc((size_t)w * h, sizeof(jint));
				d->bw = d->build ? w : 0;
				d->bh = d->build ? h : 0;
				if (!d->build) { ok = 0; break; }
			}
			const unsigned char *rgb = b + 8;
			jint *out = d->build + (size_t)y0 * w;
			for (long i = 0; i < (long)rows * w; i++, rgb += 3)
				out[i] = (jint)(0xFF000000u | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2]);
			if (y0 + rows == h) {
				if (d->w != w || d->h != h || !d->frame) {
					free(d->frame);
					d->frame = malloc((size_t)w * h * sizeof(jint));
					if (!d->frame) { d->have_frame = 0; ok = 0; break; }
					d->w = w;
					d->h = h;
				}
				memcpy(d->frame, d->build, (size_t)w * h * sizeof(jint));
				d->have_frame = 1;
				frame_ready = 1;
			}
		} else if (type == 2) {
			if (len < 8) { ok = 0; break; }
			d->timestamp = rd64(b);
			d->held[d->held_at++ % MAX_HELD] = d->timestamp;
		} else if (type == 3) {
			if (len < 5) { ok = 0; break; }
			Audio *a = malloc(sizeof(Audio) + len - 5);
			if (!a) continue;
			a->next = NULL;
			a->rate = (int)rd32(b);
			a->channels = b[4];
			a->len = len - 5;
			memcpy(a->data, b + 5, len - 5);
			if (d->audio_tail) d->audio_tail->next = a; else d->audio_head = a;
			d->audio_tail = a;
			if (++d->audio_count > MAX_AUDIO) {
				Audio *old = d->audio_head;
				d->audio_head = old->next;
				d->audio_count--;
				free(old);
			}
			audio = 1;
		} else if (type == 4) {
			if (len < 24) { ok = 0; break; }
			lat = rdf64(b);
			lon = rdf64(b + 8);
			gps_time = rd64(b + 16);
			gps = 1;
		} else if (type == 5) {
			if (len < 1) { ok = 0; break; }
			if (b[0] == 0) archive_stop = 1;
			else if (b[0] == 1) archive_play = 1;
			else if (b[0] == 2 && len >= 9) { archive_time = rd64(b + 1); archive_ts = 1; }
		}
	}
	pthread_mutex_unlock(&lock);
	free(p);

	/* Callbacks run without the lock, since they call back into this library. */
	jobject cb = callback_of(env, id);
	if (cb) {
		if (archive_play) call0(env, cb, "onArchivePlayback");
		if (archive_ts) {
			jmethodID m = method(env, cb, "onArchiveTimestamp", "(J)V");
			if (m) (*env)->CallVoidMethod(env, cb, m, archive_time);
		}
		if (gps) {
			jmethodID m = method(env, cb, "onGPSData", "(DDJ)V");
			if (m) (*env)->CallVoidMethod(env, cb, m, lat, lon, gps_time);
		}
		if (frame_ready) call0(env, cb, "videoFrameReady");
		if (audio) call0(env, cb, "audioDecoded");
		if (archive_stop) call0(env, cb, "onArchiveStop");
		(*env)->DeleteLocalRef(env, cb);
	}
	return ok ? JNI_TRUE : JNI_FALSE;
}

static jboolean getLastFrame(JNIEnv *env, jobject thiz, jobject frame, jint screenWidth, jint screenHeight, jlong id) {
	jboolean ok = JNI_FALSE;
	jclass cls = (*env)->GetObjectClass(env, frame);
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	if (d && d->have_frame) {
		jsize px = d->w * d->h;
		jfieldID buffId = (*env)->GetFieldID(env, cls, "buff", "[I");
		jintArray buff = (*env)->GetObjectField(env, frame, buffId);
		if (!buff || (*env)->GetArrayLength(env, buff) < px) {
			buff = (*env)->NewIntArray(env, px);
			if (buff) (*env)->SetObjectField(env, frame, buffId, buff);
		}
		if (buff) {
			(*env)->SetIntArrayRegion(env, buff, 0, px, d->frame);
			(*env)->SetIntField(env, frame, (*env)->GetFieldID(env, cls, "width", "I"), d->w);
			(*env)->SetIntField(env, frame, (*env)->GetFieldID(env, cls, "height", "I"), d->h);
			/* Shown at its own size: snapshot and thumbnail scale by 1. */
			(*env)->SetIntField(env, frame, (*env)->GetFieldID(env, cls, "display_width", "I"), d->w);
			(*env)->SetIntField(env, frame, (*env)->GetFieldID(env, cls, "display_height", "I"), d->h);
			(*env)->SetIntField(env, frame, (*env)->GetFieldID(env, cls, "buff_len", "I"), px);
			(*env)->SetDoubleField(env, frame, (*env)->GetFieldID(env, cls, "aspect", "D"), (double)d->w / d->h);
			(*env)->SetLongField(env, frame, (*env)->GetFieldID(env, cls, "timestamp", "J"), d->timestamp);
			ok = JNI_TRUE;
		}
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

static jlong getLastTimeStamp(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	jlong ts = d ? d->timestamp : 0;
	pthread_mutex_unlock(&lock);
	return ts;
}

static jint getFrameCap(JNIEnv *env, jobject thiz, jlong id) { return 1000; }
static jboolean hasSIMD(JNIEnv *env, jclass cls) { return JNI_TRUE; }

/* ---- audio ---- */

static jboolean isAudioAvailable(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	jboolean r = (d && d->audio_head) ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return r;
}

static jbyteArray getAudioSamples(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	Audio *a = d ? d->audio_head : NULL;
	if (a) {
		d->audio_head = a->next;
		if (!d->audio_head) d->audio_tail = NULL;
		d->audio_count--;
		d->rate = a->rate;
		d->channels = a->channels;
	}
	pthread_mutex_unlock(&lock);
	if (!a) return NULL;
	jbyteArray r = (*env)->NewByteArray(env, a->len);
	if (r) (*env)->SetByteArrayRegion(env, r, 0, a->len, (const jbyte *)a->data);
	free(a);
	return r;
}

/* Rate and channel count of the samples that getAudioSamples returned last (0 before any). */
static jint getAudioSampleRate(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	jint r = d ? d->rate : 0;
	pthread_mutex_unlock(&lock);
	return r;
}

static jint getNumAudioChannels(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	jint r = d ? d->channels : 0;
	pthread_mutex_unlock(&lock);
	return r;
}

/* ---- hi-res (enhance) ---- */

static void addNewHiResChunkData(JNIEnv *env, jobject thiz, jbyteArray buffer, jint length, jboolean last, jlong id) {
	jsize n = (*env)->GetArrayLength(env, buffer);
	if (length < n) n = length < 0 ? 0 : length;
	unsigned char *p = malloc(n ? n : 1);
	if (!p) return;
	(*env)->GetByteArrayRegion(env, buffer, 0, n, (jbyte *)p);

	int ready = 0;
	jlong frame = 0;
	jint x = 0, y = 0;
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	for (jsize at = 0; d && at < n;) {
		if (d->hdr_len < 20) {
			d->hdr[d->hdr_len++] = p[at++];
			if (d->hdr_len == 4 && memcmp(d->hdr, "SCTJ", 4) != 0) {
				/* Not at a record start: slide by one byte and look again. */
				memmove(d->hdr, d->hdr + 1, 3);
				d->hdr_len = 3;
			} else if (d->hdr_len == 20) {
				d->part_need = rd32(d->hdr + 4);
				d->part_len = 0;
				free(d->part);
				d->part = (d->part_need > 0 && d->part_need <= MAX_JPEG) ? malloc(sizeof(Hires) + d->part_need) : NULL;
				if (!d->part) d->hdr_len = 0;
			}
			continue;
		}
		size_t take = d->part_need - d->part_len;
		if (take > (size_t)(n - at)) take = n - at;
		Hires *h = d->part;
		memcpy(h->jpeg + d->part_len, p + at, take);
		d->part_len += take;
		at += take;
		if (d->part_len == d->part_need) {
			frame = rd64(d->hdr + 8);
			x = (jint)rd16(d->hdr + 16);
			y = (jint)rd16(d->hdr + 18);
			/* The new picture replaces the frame's old one and goes first; past MAX_HIRES the oldest goes. */
			h->frame = frame;
			h->len = d->part_len;
			h->next = d->hires;
			d->hires = h;
			int kept = 1;
			for (Hires **q = &h->next; *q;) {
				if ((*q)->frame == frame || kept == MAX_HIRES) { Hires *old = *q; *q = old->next; free(old); }
				else { kept++; q = &(*q)->next; }
			}
			d->part = NULL;
			d->hdr_len = 0;
			ready++;
		}
	}
	pthread_mutex_unlock(&lock);
	free(p);

	jobject cb = callback_of(env, id);
	if (cb) {
		if (ready) {
			jmethodID m = method(env, cb, "hiResChunkReceived", "(JII)V");
			if (m) (*env)->CallVoidMethod(env, cb, m, frame, x, y);
			call0(env, cb, "hiResUpdateReady");
		}
		(*env)->DeleteLocalRef(env, cb);
	}
}

static jbyteArray getHiResJpg(JNIEnv *env, jobject thiz, jlong id, jlong ts) {
	jbyteArray r = NULL;
	pthread_mutex_lock(&lock);
	Hires *h = hires(find(id), ts);
	if (h) {
		r = (*env)->NewByteArray(env, (jsize)h->len);
		if (r) (*env)->SetByteArrayRegion(env, r, 0, (jsize)h->len, (const jbyte *)h->jpeg);
	}
	pthread_mutex_unlock(&lock);
	return r;
}

static jboolean getLastHiresFrameAndJpeg(JNIEnv *env, jobject thiz, jstring filename, jboolean stab, jint sw, jint sh, jlong id) {
	const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
	if (!path) return JNI_FALSE;
	jboolean ok = JNI_FALSE;
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	Hires *h = d ? hires(find(d->from), d->shown) : NULL;
	if (h) {
		FILE *f = fopen(path, "wb");
		if (f) {
			ok = fwrite(h->jpeg, 1, h->len, f) == h->len;
			if (fclose(f) != 0) ok = JNI_FALSE;
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, filename, path);
	return ok;
}

static jboolean getAndSetHiResFrame(JNIEnv *env, jobject thiz, jlong fromId, jlong toId, jlong ts) {
	jboolean ok = JNI_FALSE;
	pthread_mutex_lock(&lock);
	Decoder *to = find(toId);
	if (to) {
		to->from = fromId;
		to->shown = ts;
		ok = hires(find(fromId), ts) ? JNI_TRUE : JNI_FALSE;
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

static jlong getLastCachedHiResFrameTs(JNIEnv *env, jobject thiz, jlong id) {
	return getLastTimeStamp(env, thiz, id);
}

static jlong getLastCachedHiResFrameFrameStep(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	jlong r = (d && d->have_frame) ? 0 : -1;
	pthread_mutex_unlock(&lock);
	return r;
}

static void getListOfAvailableFrames(JNIEnv *env, jobject thiz, jlong id, jobject in, jobject out) {
	jclass list = (*env)->FindClass(env, "java/util/List");
	jclass number = (*env)->FindClass(env, "java/lang/Number");
	jmethodID size = (*env)->GetMethodID(env, list, "size", "()I");
	jmethodID get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
	jmethodID add = (*env)->GetMethodID(env, list, "add", "(Ljava/lang/Object;)Z");
	jmethodID value = (*env)->GetMethodID(env, number, "longValue", "()J");
	jint n = (*env)->CallIntMethod(env, in, size);
	for (jint i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
		jobject o = (*env)->CallObjectMethod(env, in, get, i);
		jlong frame = (*env)->CallLongMethod(env, o, value);
		int held = 0;
		pthread_mutex_lock(&lock);
		Decoder *d = find(id);
		for (int k = 0; d && k < MAX_HELD && !held; k++) held = d->held_at > (unsigned)k && d->held[k] == frame;
		if (hires(d, frame)) held = 1;
		pthread_mutex_unlock(&lock);
		if (held) (*env)->CallBooleanMethod(env, out, add, o);
		(*env)->DeleteLocalRef(env, o);
	}
	(*env)->DeleteLocalRef(env, number);
	(*env)->DeleteLocalRef(env, list);
}

static void createYUV(JNIEnv *env, jobject thiz, jlong id, jlong yuvbuf, jint w, jint h) {
	jobject cb = callback_of(env, id);
	if (cb) {
		call0(env, cb, "hiResYuvCreated");
		(*env)->DeleteLocalRef(env, cb);
	}
}

static void resizeAndDisplayHiRes(JNIEnv *env, jobject thiz, jint width, jint height, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	if (d && width > 0 && height > 0) { d->scaled_w = width; d->scaled_h = height; }
	pthread_mutex_unlock(&lock);
}

/* The GL surface's size is the size the hi-res picture is shown at, as resizeAndDisplayHiRes gives it. */
static jboolean resizeGL(JNIEnv *env, jobject thiz, jint w, jint h, jlong id) {
	resizeAndDisplayHiRes(env, thiz, w, h, id);
	return JNI_TRUE;
}

static jint getScaledToWidth(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	jint r = d ? d->scaled_w : -1;
	pthread_mutex_unlock(&lock);
	return r;
}

static jint getScaledToHeight(JNIEnv *env, jobject thiz, jlong id) {
	pthread_mutex_lock(&lock);
	Decoder *d = find(id);
	jint r = d ? d->scaled_h : -1;
	pthread_mutex_unlock(&lock);
	return r;
}

/* ---- neutral ones ---- */

static jboolean deviceSupports4kTextures(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
static jboolean initGL(JNIEnv *env, jobject thiz, jlong id) { return JNI_TRUE; }
static jboolean reinitGL(JNIEnv *env, jobject thiz, jlong id) { return JNI_TRUE; }
static jboolean drawGLSkip(JNIEnv *env, jobject thiz, jboolean sw, jlong id) { return JNI_TRUE; }
static jboolean drawGL(JNIEnv *env, jobject thiz, jlong id) { return JNI_TRUE; }
static void destroyGL(JNIEnv *env, jobject thiz, jlong id) {}
static void switchingStream(JNIEnv *env, jobject thiz, jlong id) {}
static void redrawCurrent(JNIEnv *env, jobject thiz, jlong id) {}
static void redrawFrame(JNIEnv *env, jobject thiz, jlong id) {}
static void setVptzAvailable(JNIEnv *env, jobject thiz, jlong id, jboolean available) {}
static void translate(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jlong id) {}
static void zoom(JNIEnv *env, jobject thiz, jfloat scale, jlong id) {}
static void setHiresScalingFactor(JNIEnv *env, jobject thiz, jdouble scale, jlong id) {}
static void assignVptzMetaData(JNIEnv *env, jobject thiz, jlong id, jint a, jint b, jint c, jint e, jint f, jint g, jlong h, jboolean i) {}
static void lockHiResBuffer(JNIEnv *env, jobject thiz, jlong id) {}
static void unlockHiResBuffer(JNIEnv *env, jobject thiz, jlong id) {}

static const JNINativeMethod methods[] = {
	{"deviceSupports4kTextures", "()Z", (void *)deviceSupports4kTextures},
	{"hasSIMD", "()Z", (void *)hasSIMD},
	{"initialise", "(Lcom/fennoza/viewerbase/ImageSaveListener;ZJ)Z", (void *)initialise},
	{"initGL", "(J)Z", (void *)initGL},
	{"drawGL", "(ZJ)Z", (void *)drawGLSkip},
	{"drawGL", "(J)Z", (void *)drawGL},
	{"allocate", "()Z", (void *)allocate},
	{"resizeGL", "(IIJ)Z", (void *)resizeGL},
	{"reinitGL", "(J)Z", (void *)reinitGL},
	{"destroy", "(J)V", (void *)destroy},
	{"destroyGL", "(J)V", (void *)destroyGL},
	{"resizeAndDisplayHiRes", "(IIJ)V", (void *)resizeAndDisplayHiRes},
	{"getScaledToWidth", "(J)I", (void *)getScaledToWidth},
	{"getScaledToHeight", "(J)I", (void *)getScaledToHeight},
	{"switchingStream", "(J)V", (void *)switchingStream},
	{"getAudioSampleRate", "(J)I", (void *)getAudioSampleRate},
	{"getNumAudioChannels", "(J)I", (void *)getNumAudioChannels},
	{"getAudioSamples", "(J)[B", (void *)getAudioSamples},
	{"isAudioAvailable", "(J)Z", (void *)isAudioAvailable},
	{"redrawCurrent", "(J)V", (void *)redrawCurrent},
	{"redrawFrame", "(J)V", (void *)redrawFrame},
	{"getLastCachedHiResFrameTs", "(J)J", (void *)getLastCachedHiResFrameTs},
	{"setVptzAvailable", "(JZ)V", (void *)setVptzAvailable},
	{"translate", "(FFJ)V", (void *)translate},
	{"zoom", "(FJ)V", (void *)zoom},
	{"setHiresScalingFactor", "(DJ)V", (void *)setHiresScalingFactor},
	{"addNewHiResChunkData", "([BIZJ)V", (void *)addNewHiResChunkData},
	{"getAndSetHiResFrame", "(JJJ)Z", (void *)getAndSetHiResFrame},
	{"assignVptzMetaData", "(JIIIIIIJZ)V", (void *)assignVptzMetaData},
	{"createYUV", "(JJII)V", (void *)createYUV},
	{"getLastCachedHiResFrameFrameStep", "(J)J", (void *)getLastCachedHiResFrameFrameStep},
	{"getFrameCap", "(J)I", (void *)getFrameCap},
	{"getLastTimeStamp", "(J)J", (void *)getLastTimeStamp},
	{"decodeBytes", "([BIIJ)Z", (void *)decodeBytes},
	{"getLastFrame", "(Lcom/fennoza/viewerbase/VideoFrame;IIJ)Z", (void *)getLastFrame},
	{"getHiResJpg", "(JJ)[B", (void *)getHiResJpg},
	{"getListOfAvailableFrames", "(JLjava/util/List;Ljava/util/ArrayList;)V", (void *)getListOfAvailableFrames},
	{"getLastHiresFrameAndJpeg", "(Ljava/lang/String;ZIIJ)Z", (void *)getLastHiresFrameAndJpeg},
	{"lockHiResBuffer", "(J)V", (void *)lockHiResBuffer},
	{"unlockHiResBuffer", "(J)V", (void *)unlockHiResBuffer},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	jclass cls = (*env)->FindClass(env, "com/fennoza/viewerbase/SCTDecoder");
	if (!cls) return JNI_ERR;
	if ((*env)->RegisterNatives(env, cls, methods, sizeof(methods) / sizeof(methods[0])) != 0) return JNI_ERR;
	return JNI_VERSION_1_6;
}
