/*
 * Stand-in for the QuickTime host: the native side of the quicktime.* classes. Native QuickTime
 * (Movie Toolbox, Sound Manager, QuickTime Streaming, the Mac memory calls) does not exist on
 * this machine, so this plain stand-in plays it. Each call does what it says, computed from its
 * arguments: there is no real sound, picture or network.
 * - Memory is one static arena; a pointer is an offset into it (0 is nil) and is never freed.
 *   A handle is a pointer to {int dataPointer, int size}.
 * - A MethodClosure is a callback ID: the host keeps a weak reference to the target and the
 *   method, and calls it with the arguments its signature names. Host threads attach to the VM.
 * - Sound input is one device, "Stand-in Input", whose input is a test tone: 8-bit mono,
 *   22050 samples a second, a triangle of 50 samples a period.
 * - Time bases run with the monotonic clock at their rate, between 0 and their stop time;
 *   a clock thread fires the armed callbacks.
 * - Movies, controllers, atom containers, dialogs and presentations keep only their state.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define noErr 0
#define abortErr (-27)
#define paramErr (-50)
#define memFullErr (-108)
#define userCanceledErr (-128)
#define badChannel (-205)
#define siDeviceBusyErr (-227)
#define siBadDeviceName (-228)
#define noMediaHandler (-2006)
#define featureConfirmed (-8986)

static JavaVM *vm;
static pthread_mutex_t host = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t memory = PTHREAD_MUTEX_INITIALIZER;
static int session_open, clock_running;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
	vm = jvm;
	return JNI_VERSION_1_6;
}

static double now(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec / 1e9;
}

/* ---------------------------------------------------------------- memory */

#define ARENA_SIZE (64 << 20)
static unsigned char arena[ARENA_SIZE];
static int arena_top = 8;
#define MEM(p) (arena + (p))

static int NewPtr(int size) {
	int p = 0;
	pthread_mutex_lock(&memory);
	if (size >= 0 && size <= ARENA_SIZE - 8 - arena_top) {
		p = arena_top;
		arena_top += (size + 7) & ~7;
	}
	pthread_mutex_unlock(&memory);
	return p;
}

static int valid(int p, int length) {
	return p > 0 && length >= 0 && p <= arena_top - length;
}

static int get32(int p) {
	int v = 0;
	if (valid(p, 4))
		memcpy(&v, MEM(p), 4);
	return v;
}

static void set32(int p, int v) {
	if (valid(p, 4))
		memcpy(MEM(p), &v, 4);
}

static int NewHandle(const void *data, int size) {
	int h = NewPtr(8), d = NewPtr(size);
	if (!h || !d)
		return 0;
	memcpy(MEM(d), data, size);
	set32(h, d);
	set32(h + 4, size);
	return h;
}

static int NewCString(const char *s) {
	int p = NewPtr(strlen(s) + 1);
	if (p)
		strcpy((char *) MEM(p), s);
	return p;
}

/* the pointer primitives, by the classes that declare them */
#define GET(C, T, N) JNIEXPORT T JNICALL Java_quicktime_##C##_get##N##FromPointer(JNIEnv *env, jclass c, jint p, jint offset) \
	{ T v = 0; if (valid(p + offset, sizeof v)) memcpy(&v, MEM(p + offset), sizeof v); return v; }
#define SET(C, T, N) JNIEXPORT void JNICALL Java_quicktime_##C##_set##N##InPointer(JNIEnv *env, jclass c, jint p, jint offset, T v) \
	{ if (valid(p + offset, sizeof v)) memcpy(MEM(p + offset), &v, sizeof v); }
#define COPY(C) JNIEXPORT void JNICALL Java_quicktime_##C##_copyPointerToArray(JNIEnv *env, jclass c, jint p, jint offset, jbyteArray a, jint aOffset, jint length) \
	{ if (valid(p + offset, length)) (*env)->SetByteArrayRegion(env, a, aOffset, length, (jbyte *) MEM(p + offset)); }

GET(std_movies_MoviesDispatcher, jshort, Short)
GET(std_movies_MoviesDispatcher, jint, Int)
GET(std_movies_MoviesDispatcher, jbyte, Byte)
SET(std_movies_MoviesDispatcher, jshort, Short)
SET(std_movies_MoviesDispatcher, jint, Int)
SET(std_movies_MoviesDispatcher, jbyte, Byte)
COPY(std_movies_MoviesDispatcher)
GET(streaming_StreamDispatcher, jint, Int)
GET(streaming_StreamDispatcher, jlong, Long)
GET(streaming_StreamDispatcher, jbyte, Byte)
COPY(streaming_StreamDispatcher)
GET(streaming_StatusParams, jint, Int)
GET(streaming_StatusParams, jbyte, Byte)
COPY(streaming_StatusParams)
GET(util_StringHandle, jint, Int)
COPY(util_StringHandle)
COPY(util_QTPointerRef)
COPY(std_clocks_TimeRecord)

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_MoviesDispatcher_PtrToHand(JNIEnv *env, jclass c, jint src, jintArray dest, jint size) {
	int h = valid(src, size) ? NewHandle(MEM(src), size) : 0;
	if (!h)
		return memFullErr;
	(*env)->SetIntArrayRegion(env, dest, 0, 1, &h);
	return noErr;
}

JNIEXPORT jint JNICALL Java_quicktime_util_QTPointerRef_NewPtr(JNIEnv *env, jclass c, jint size, jboolean clear) {
	int p = NewPtr(size);
	if (p && clear)
		memset(MEM(p), 0, size);
	return p;
}

/* the array primitives of ScrpSTElement, in native order */
JNIEXPORT jint JNICALL Java_quicktime_qd_text_ScrpSTElement_getIntFromArray(JNIEnv *env, jclass c, jbyteArray a, jint offset) {
	jint v;
	(*env)->GetByteArrayRegion(env, a, offset, sizeof v, (jbyte *) &v);
	return v;
}

JNIEXPORT void JNICALL Java_quicktime_qd_text_ScrpSTElement_setIntInArray(JNIEnv *env, jclass c, jbyteArray a, jint offset, jint v) {
	(*env)->SetByteArrayRegion(env, a, offset, sizeof v, (jbyte *) &v);
}

JNIEXPORT jshort JNICALL Java_quicktime_qd_text_ScrpSTElement_getShortFromArray(JNIEnv *env, jclass c, jbyteArray a, jint offset) {
	jshort v;
	(*env)->GetByteArrayRegion(env, a, offset, sizeof v, (jbyte *) &v);
	return v;
}

JNIEXPORT void JNICALL Java_quicktime_qd_text_ScrpSTElement_setShortInArray(JNIEnv *env, jclass c, jbyteArray a, jint offset, jshort v) {
	(*env)->SetByteArrayRegion(env, a, offset, sizeof v, (jbyte *) &v);
}

/* the first free slot, from 1, of a table whose entries begin with an int that is 0 when free; 0 when none is */
#define FREE_SLOT(table, count) free_slot(table, sizeof (table)[0], count)

static int free_slot(const void *table, size_t size, int count) {
	int i, used;
	for (i = 1; i < count; i++) {
		memcpy(&used, (const char *) table + i * size, sizeof used);
		if (!used)
			return i;
	}
	return 0;
}

/* ---------------------------------------------------------------- closures */

#define MAX_CLOSURES 4096
static struct {
	jweak target;
	jmethodID method;
	char sig[64];
} closures[MAX_CLOSURES];

JNIEXPORT jint JNICALL Java_quicktime_jdirect_MethodClosure_NewMethodClosure(JNIEnv *env, jclass c, jobject target, jstring name, jstring sig, jint procInfo) {
	const char *n = (*env)->GetStringUTFChars(env, name, NULL), *s = (*env)->GetStringUTFChars(env, sig, NULL);
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), n, s);
	int id = 0;
	if (method) { /* else NoSuchMethodError is thrown */
		pthread_mutex_lock(&host);
		for (id = 1; id < MAX_CLOSURES && closures[id].target; id++)
			;
		if (id < MAX_CLOSURES) {
			closures[id].target = (*env)->NewWeakGlobalRef(env, target);
			closures[id].method = method;
			snprintf(closures[id].sig, sizeof closures[id].sig, "%s", s);
		} else
			id = 0;
		pthread_mutex_unlock(&host);
	}
	(*env)->ReleaseStringUTFChars(env, name, n);
	(*env)->ReleaseStringUTFChars(env, sig, s);
	return id;
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_MethodClosure_DisposeMethodClosure(JNIEnv *env, jclass c, jint id) {
	pthread_mutex_lock(&host);
	if (id > 0 && id < MAX_CLOSURES && closures[id].target) {
		(*env)->DeleteWeakGlobalRef(env, closures[id].target);
		memset(&closures[id], 0, sizeof closures[id]);
	}
	pthread_mutex_unlock(&host);
}

/* calls the procedure of a closure from a thread attached to the VM; not with the host lock held */
static int call_closure(int id, int argc, const int *argv) {
	JNIEnv *env;
	jobject target = NULL;
	jmethodID method = NULL;
	char sig[64];
	jvalue args[8];
	const char *p;
	int i, result = 0;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return 0;
	pthread_mutex_lock(&host);
	if (id > 0 && id < MAX_CLOSURES && closures[id].target) {
		target = (*env)->NewLocalRef(env, closures[id].target);
		method = closures[id].method;
		memcpy(sig, closures[id].sig, sizeof sig);
	}
	pthread_mutex_unlock(&host);
	if (target == NULL)
		return 0;
	for (p = sig + 1, i = 0; *p != ')' && i < 8; p++, i++) {
		int v = (i < argc) ? argv[i] : 0;
		switch (*p) {
		case 'S': args[i].s = (jshort) v; break;
		case 'B': args[i].b = (jbyte) v; break;
		case 'Z': args[i].z = (v != 0); break;
		case 'J': args[i].j = v; break;
		default: args[i].i = v;
		}
	}
	switch (p[1]) {
	case 'V': (*env)->CallVoidMethodA(env, target, method, args); break;
	case 'S': result = (*env)->CallShortMethodA(env, target, method, args); break;
	case 'B': result = (*env)->CallByteMethodA(env, target, method, args); break;
	case 'Z': result = (*env)->CallBooleanMethodA(env, target, method, args); break;
	default: result = (*env)->CallIntMethodA(env, target, method, args);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, target);
	return result;
}

static JNIEnv *attach(void) {
	JNIEnv *env;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	return env;
}

/* ---------------------------------------------------------------- sound input */

#define RATE 22050
#define DEVICE_NAME "Stand-in Input"
#define DEVICE_REF 1

typedef struct { int refNum, count, milliseconds, bufferLength, buffer, completion; } SPBFields;
static struct { int recording, paused, stop, pos, limit, level; double elapsed; } rec;

static int tone(int i) {
	int k = i % 50;
	return (k < 25) ? 28 + 8 * k : 228 - 8 * (k - 25);
}

/* the samples to record: bounded by the buffer, a non-zero count and non-zero milliseconds */
static int rec_limit(const SPBFields *f) {
	int n = f->bufferLength;
	if (f->count > 0 && f->count < n)
		n = f->count;
	if (f->milliseconds > 0 && (long long) f->milliseconds * RATE / 1000 < n)
		n = (int) ((long long) f->milliseconds * RATE / 1000);
	return n;
}

static void rec_fill(const SPBFields *f, int upto) {
	for (; rec.pos < upto && valid(f->buffer + rec.pos, 1); rec.pos++) {
		arena[f->buffer + rec.pos] = (unsigned char) tone(rec.pos);
		rec.level = abs(tone(rec.pos) - 128) * 2;
	}
}

static void *record_thread(void *arg) {
	jbyteArray spb = arg;
	JNIEnv *env = attach();
	SPBFields f;
	double last = now();
	short err = noErr;
	int done = 0, args[1];
	while (!done) {
		usleep(5000);
		(*env)->GetByteArrayRegion(env, spb, 0, sizeof f, (jbyte *) &f);
		pthread_mutex_lock(&host);
		if (!rec.paused)
			rec.elapsed += now() - last;
		last = now();
		rec.limit = rec_limit(&f);
		rec_fill(&f, (rec.elapsed * RATE < rec.limit) ? (int) (rec.elapsed * RATE) : rec.limit);
		if (rec.stop)
			err = abortErr;
		done = rec.stop || rec.pos >= rec.limit;
		rec.recording = !done;
		pthread_mutex_unlock(&host);
	}
	(*env)->SetByteArrayRegion(env, spb, 32, sizeof err, (jbyte *) &err);
	(*env)->DeleteGlobalRef(env, spb);
	args[0] = err;
	call_closure(f.completion, 1, args);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

JNIEXPORT jshort JNICALL Java_quicktime_sound_SPBDevice_SPBOpenDevice(JNIEnv *env, jclass c, jstring name, jshort permission, jintArray refNum) {
	int ref = DEVICE_REF, known = 1;
	if (name != NULL) {
		const char *n = (*env)->GetStringUTFChars(env, name, NULL);
		known = !strcmp(n, DEVICE_NAME);
		(*env)->ReleaseStringUTFChars(env, name, n);
	}
	if (!known)
		return siBadDeviceName;
	(*env)->SetIntArrayRegion(env, refNum, 0, 1, &ref);
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_sound_SPB_SPBRecord(JNIEnv *env, jclass c, jbyteArray spb, jbyte async) {
	SPBFields f;
	short err = noErr;
	pthread_t t;
	(*env)->GetByteArrayRegion(env, spb, 0, sizeof f, (jbyte *) &f);
	pthread_mutex_lock(&host);
	if (rec.recording)
		err = siDeviceBusyErr;
	else if (!valid(f.buffer, f.bufferLength))
		err = paramErr;
	else {
		rec.pos = rec.paused = rec.stop = 0;
		rec.elapsed = 0;
		rec.limit = rec_limit(&f);
		if (!async)
			rec_fill(&f, rec.limit);
		else {
			rec.recording = 1;
			pthread_create(&t, NULL, record_thread, (*env)->NewGlobalRef(env, spb));
			pthread_detach(t);
		}
	}
	pthread_mutex_unlock(&host);
	return err;
}

static jshort set_locked(int *field, int value) {
	pthread_mutex_lock(&host);
	*field = value;
	pthread_mutex_unlock(&host);
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_sound_SPB_SPBPauseRecording(JNIEnv *env, jclass c, jint refNum) {
	return set_locked(&rec.paused, 1);
}

JNIEXPORT jshort JNICALL Java_quicktime_sound_SPB_SPBResumeRecording(JNIEnv *env, jclass c, jint refNum) {
	return set_locked(&rec.paused, 0);
}

JNIEXPORT jshort JNICALL Java_quicktime_sound_SPB_SPBStopRecording(JNIEnv *env, jclass c, jint refNum) {
	return set_locked(&rec.stop, rec.recording);
}

JNIEXPORT jshort JNICALL Java_quicktime_sound_SPB_SPBGetRecordingStatus(JNIEnv *env, jclass c, jint refNum, jshortArray recStatus, jshortArray meterLevel,
		jintArray totalSamples, jintArray samplesRecorded, jintArray totalMsecs, jintArray msecsRecorded) {
	jshort status, level;
	jint total, done, totalMs, doneMs;
	pthread_mutex_lock(&host);
	status = rec.recording;
	level = rec.level;
	total = rec.limit;
	done = rec.pos;
	pthread_mutex_unlock(&host);
	totalMs = (jint) ((long long) total * 1000 / RATE);
	doneMs = (jint) ((long long) done * 1000 / RATE);
	(*env)->SetShortArrayRegion(env, recStatus, 0, 1, &status);
	(*env)->SetShortArrayRegion(env, meterLevel, 0, 1, &level);
	(*env)->SetIntArrayRegion(env, totalSamples, 0, 1, &total);
	(*env)->SetIntArrayRegion(env, samplesRecorded, 0, 1, &done);
	(*env)->SetIntArrayRegion(env, totalMsecs, 0, 1, &totalMs);
	(*env)->SetIntArrayRegion(env, msecsRecorded, 0, 1, &doneMs);
	return noErr;
}

/* ---------------------------------------------------------------- sound channels */

#define MAX_CHANNELS 64
#define callBackCmd 13
static struct { int used, userRoutine; } channels[MAX_CHANNELS];

JNIEXPORT jshort JNICALL Java_quicktime_sound_SndChannel_SndNewChannel(JNIEnv *env, jclass c, jintArray chan, jshort synth, jint init, jint userRoutine) {
	int id;
	pthread_mutex_lock(&host);
	if ((id = FREE_SLOT(channels, MAX_CHANNELS))) {
		channels[id].used = 1;
		channels[id].userRoutine = userRoutine;
	}
	pthread_mutex_unlock(&host);
	if (!id)
		return memFullErr;
	(*env)->SetIntArrayRegion(env, chan, 0, 1, &id);
	return noErr;
}

/* the stand-in channel plays nothing; it carries out callBackCmd by calling the channel's routine */
JNIEXPORT jshort JNICALL Java_quicktime_sound_SndChannel_SndDoCommand(JNIEnv *env, jclass c, jint chan, jbyteArray cmd, jbyte noWait) {
	struct { short cmd, param1; int param2; } command;
	int routine = 0, args[2];
	(*env)->GetByteArrayRegion(env, cmd, 0, sizeof command, (jbyte *) &command);
	pthread_mutex_lock(&host);
	if (chan > 0 && chan < MAX_CHANNELS && channels[chan].used)
		routine = channels[chan].userRoutine;
	pthread_mutex_unlock(&host);
	if (!routine)
		return badChannel;
	if (command.cmd == callBackCmd) {
		args[0] = chan;
		args[1] = command.param2;
		call_closure(routine, 2, args);
	}
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_sound_SndChannel_SndDisposeChannel(JNIEnv *env, jclass c, jint chan, jbyte quietNow) {
	if (chan <= 0 || chan >= MAX_CHANNELS)
		return badChannel;
	return set_locked(&channels[chan].used, 0);
}

/* ---------------------------------------------------------------- time bases and callbacks */

#define MAX_TIMEBASES 256
#define MAX_CALLBACKS 1024
enum { callBackAtTime = 1, callBackAtRate = 2, callBackAtTimeJump = 3, callBackAtExtremes = 4 };

static struct { int used; double t0, wall0, rate, stop; } timebases[MAX_TIMEBASES];
static struct { int used, tb, type, armed, pending, closure, refCon, flags, param2, param3; double prev; } callbacks[MAX_CALLBACKS];

static int tb_valid(int tb) {
	return tb > 0 && tb < MAX_TIMEBASES && timebases[tb].used;
}

/* the time in seconds, running at the rate between 0 and the stop time */
static double tb_time(int tb) {
	double t = timebases[tb].t0 + (now() - timebases[tb].wall0) * timebases[tb].rate;
	return (t < 0) ? 0 : (t > timebases[tb].stop) ? timebases[tb].stop : t;
}

/* restarts the clock of the time base from its current time */
static void tb_anchor(int tb) {
	timebases[tb].t0 = tb_time(tb);
	timebases[tb].wall0 = now();
}

static double record_seconds(JNIEnv *env, jbyteArray record) {
	jint r[4];
	(*env)->GetByteArrayRegion(env, record, 0, sizeof r, (jbyte *) r);
	return r[2] ? (double) (((long long) r[0] << 32) | (unsigned) r[1]) / r[2] : 0;
}

static int get_time(int tb, int scale, int record) {
	long long v = 0;
	pthread_mutex_lock(&host);
	if (tb_valid(tb))
		v = (long long) (tb_time(tb) * scale);
	pthread_mutex_unlock(&host);
	if (record) {
		set32(record, (int) (v >> 32));
		set32(record + 4, (int) v);
		set32(record + 8, scale);
	}
	return (int) v;
}

static int rate_condition(int cb, double oldRate, double newRate) {
	double rate = callbacks[cb].param2 / 65536.0;
	int flags = callbacks[cb].flags;
	if (flags == 0)
		return newRate != oldRate;
	return ((flags & 4) && newRate < rate) || ((flags & 8) && newRate > rate) || ((flags & 16) && newRate == rate);
}

/* marks the armed callbacks of a kind on a time base whose condition is met */
static void mark_callbacks(int tb, int type, double oldRate, double newRate) {
	int i;
	for (i = 1; i < MAX_CALLBACKS; i++)
		if (callbacks[i].armed && callbacks[i].tb == tb && callbacks[i].type == type && (type != callBackAtRate || rate_condition(i, oldRate, newRate)))
			callbacks[i].pending = 1;
}

JNIEXPORT jint JNICALL Java_quicktime_std_clocks_TimeBase_NewTimeBase(JNIEnv *env, jclass c) {
	int tb;
	pthread_mutex_lock(&host);
	if ((tb = FREE_SLOT(timebases, MAX_TIMEBASES))) {
		timebases[tb].used = 1;
		timebases[tb].t0 = timebases[tb].rate = 0;
		timebases[tb].wall0 = now();
		timebases[tb].stop = 1e18;
	}
	pthread_mutex_unlock(&host);
	return tb;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_clocks_TimeBase_SetTimeBaseRate(JNIEnv *env, jclass c, jint tb, jint rate) {
	double old;
	pthread_mutex_lock(&host);
	if (!tb_valid(tb)) {
		pthread_mutex_unlock(&host);
		return paramErr;
	}
	tb_anchor(tb);
	old = timebases[tb].rate;
	timebases[tb].rate = rate / 65536.0;
	mark_callbacks(tb, callBackAtRate, old, timebases[tb].rate);
	pthread_mutex_unlock(&host);
	return noErr;
}

JNIEXPORT jint JNICALL Java_quicktime_std_clocks_TimeBase_GetTimeBaseRate(JNIEnv *env, jclass c, jint tb) {
	return tb_valid(tb) ? (jint) (timebases[tb].rate * 65536) : 0;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_clocks_TimeBase_SetTimeBaseTime(JNIEnv *env, jclass c, jint tb, jbyteArray time) {
	double t = record_seconds(env, time);
	pthread_mutex_lock(&host);
	if (!tb_valid(tb)) {
		pthread_mutex_unlock(&host);
		return paramErr;
	}
	timebases[tb].t0 = t;
	timebases[tb].wall0 = now();
	mark_callbacks(tb, callBackAtTimeJump, 0, 0);
	pthread_mutex_unlock(&host);
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_clocks_TimeBase_SetTimeBaseStopTime(JNIEnv *env, jclass c, jint tb, jbyteArray time) {
	double t = record_seconds(env, time);
	pthread_mutex_lock(&host);
	if (!tb_valid(tb)) {
		pthread_mutex_unlock(&host);
		return paramErr;
	}
	tb_anchor(tb);
	timebases[tb].stop = t;
	pthread_mutex_unlock(&host);
	return noErr;
}

JNIEXPORT jint JNICALL Java_quicktime_std_clocks_TimeBase_GetTimeBaseTime(JNIEnv *env, jclass c, jint tb, jint scale, jint record) {
	return get_time(tb, scale, record);
}

JNIEXPORT jint JNICALL Java_quicktime_std_clocks_CBRunner_GetTimeBaseTime(JNIEnv *env, jclass c, jint tb, jint scale, jint record) {
	return get_time(tb, scale, record);
}

/* the rate, or 0 where the time base stands at its start or stop time */
JNIEXPORT jint JNICALL Java_quicktime_std_clocks_CBRunner_GetTimeBaseEffectiveRate(JNIEnv *env, jclass c, jint tb) {
	double t, rate = 0;
	pthread_mutex_lock(&host);
	if (tb_valid(tb)) {
		t = tb_time(tb);
		rate = timebases[tb].rate;
		if ((rate > 0 && t >= timebases[tb].stop) || (rate < 0 && t <= 0))
			rate = 0;
	}
	pthread_mutex_unlock(&host);
	return (jint) (rate * 65536);
}

JNIEXPORT jint JNICALL Java_quicktime_std_clocks_CBRunner_GetCallBackTimeBase(JNIEnv *env, jclass c, jint cb) {
	return (cb > 0 && cb < MAX_CALLBACKS) ? callbacks[cb].tb : 0;
}

JNIEXPORT jint JNICALL Java_quicktime_std_clocks_QTCallBack_NewCallBack(JNIEnv *env, jclass c, jint tb, jshort type) {
	int cb = 0;
	pthread_mutex_lock(&host);
	if (tb_valid(tb) && type >= callBackAtTime && type <= callBackAtExtremes) {
		if ((cb = FREE_SLOT(callbacks, MAX_CALLBACKS))) {
			memset(&callbacks[cb], 0, sizeof callbacks[cb]);
			callbacks[cb].used = 1;
			callbacks[cb].tb = tb;
			callbacks[cb].type = type;
		}
	}
	pthread_mutex_unlock(&host);
	return cb;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_clocks_QTCallBack_CallMeWhen(JNIEnv *env, jclass c, jint cb, jint closure, jint refCon, jint flags, jint param2, jint param3) {
	pthread_mutex_lock(&host);
	if (cb <= 0 || cb >= MAX_CALLBACKS || !callbacks[cb].used) {
		pthread_mutex_unlock(&host);
		return paramErr;
	}
	callbacks[cb].closure = closure;
	callbacks[cb].refCon = refCon;
	callbacks[cb].flags = flags;
	callbacks[cb].param2 = param2;
	callbacks[cb].param3 = param3;
	callbacks[cb].prev = tb_time(callbacks[cb].tb);
	callbacks[cb].pending = 0;
	callbacks[cb].armed = 1;
	pthread_mutex_unlock(&host);
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_clocks_QTCallBack_CancelCallBack(JNIEnv *env, jclass c, jint cb) {
	if (cb <= 0 || cb >= MAX_CALLBACKS)
		return paramErr;
	return set_locked(&callbacks[cb].armed, 0);
}

/* whether an armed callback's condition holds now; time callbacks fire when the time passes theirs */
static int callback_due(int cb) {
	int tb = callbacks[cb].tb, flags = callbacks[cb].flags;
	double t = tb_time(tb), prev = callbacks[cb].prev, rate = timebases[tb].rate, target;
	callbacks[cb].prev = t;
	switch (callbacks[cb].type) {
	case callBackAtTime:
		target = callbacks[cb].param3 ? (double) callbacks[cb].param2 / callbacks[cb].param3 : 0;
		return ((flags & 1 || !(flags & 3)) && prev < target && t >= target) || ((flags & 2) && prev > target && t <= target);
	case callBackAtExtremes:
		return ((flags & 1) && rate < 0 && t <= 0) || ((flags & 2) && rate > 0 && t >= timebases[tb].stop);
	default:
		return callbacks[cb].pending;
	}
}

static void *clock_thread(void *arg) {
	int i, n, fire[MAX_CALLBACKS][3];
	attach();
	for (;;) {
		pthread_mutex_lock(&host);
		if (!session_open) {
			clock_running = 0;
			pthread_mutex_unlock(&host);
			break;
		}
		for (i = 1, n = 0; i < MAX_CALLBACKS; i++)
			if (callbacks[i].used && callbacks[i].armed && callback_due(i)) {
				callbacks[i].armed = callbacks[i].pending = 0;
				fire[n][0] = callbacks[i].closure;
				fire[n][1] = i;
				fire[n++][2] = callbacks[i].refCon;
			}
		pthread_mutex_unlock(&host);
		for (i = 0; i < n; i++)
			call_closure(fire[i][0], 2, &fire[i][1]);
		usleep(2000);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* ---------------------------------------------------------------- session */

JNIEXPORT jshort JNICALL Java_quicktime_QTSession_EnterMovies(JNIEnv *env, jclass c) {
	pthread_t t;
	pthread_mutex_lock(&host);
	session_open = 1;
	if (!clock_running) {
		clock_running = 1;
		pthread_create(&t, NULL, clock_thread, NULL);
		pthread_detach(t);
	}
	pthread_mutex_unlock(&host);
	return noErr;
}

/* ends the session: no callback fires and no recording goes on after it */
JNIEXPORT void JNICALL Java_quicktime_QTSession_ExitMovies(JNIEnv *env, jclass c) {
	int i;
	pthread_mutex_lock(&host);
	session_open = 0;
	for (i = 0; i < MAX_CALLBACKS; i++)
		callbacks[i].armed = 0;
	rec.stop = rec.recording;
	pthread_mutex_unlock(&host);
}

/* ---------------------------------------------------------------- movies and controllers */

#define MAX_MOVIES 256
enum { movieProgressOpen = 0, movieProgressUpdatePercent = 1, movieProgressClose = 2, progressOpLoadMovieIntoRam = 8 };
enum { mcActionIdle = 1, mcActionPlay = 8, mcActionGoToTime = 12, mcActionSetVolume = 14, mcActionGetVolume = 15,
	mcActionSetLooping = 21, mcActionGetLooping = 22 };

static struct { int used, changed, progress, progressRefCon, drawing, drawingFlags, drawingRefCon, wired, wiredRefCon; double time; } movies[MAX_MOVIES];
static struct { int used, movie, filter, filterRefCon, rate, looping; short volume; } controllers[MAX_MOVIES];

static int movie_valid(int m) {
	return m > 0 && m < MAX_MOVIES && movies[m].used;
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_Movie_NewMovie(JNIEnv *env, jclass c, jint flags) {
	int m;
	pthread_mutex_lock(&host);
	if ((m = FREE_SLOT(movies, MAX_MOVIES))) {
		memset(&movies[m], 0, sizeof movies[m]);
		movies[m].used = movies[m].changed = 1;
	}
	pthread_mutex_unlock(&host);
	return m;
}

JNIEXPORT void JNICALL Java_quicktime_std_movies_Movie_SetMovieProgressProc(JNIEnv *env, jclass c, jint m, jint proc, jint refCon) {
	if (movie_valid(m)) {
		movies[m].progress = proc;
		movies[m].progressRefCon = refCon;
	}
}

/* loads the span in four steps, reporting each; a non-zero answer of the procedure cancels */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_Movie_LoadMovieIntoRam(JNIEnv *env, jclass c, jint m, jint time, jint duration, jint flags) {
	int args[5] = { m, movieProgressOpen, progressOpLoadMovieIntoRam, 0, 0 }, step, err = noErr;
	if (!movie_valid(m))
		return paramErr;
	if (!movies[m].progress)
		return noErr;
	args[4] = movies[m].progressRefCon;
	if (call_closure(movies[m].progress, 5, args))
		err = userCanceledErr;
	for (step = 1; step <= 4 && !err; step++) {
		args[1] = movieProgressUpdatePercent;
		args[3] = step * 0x4000;
		if (call_closure(movies[m].progress, 5, args))
			err = userCanceledErr;
	}
	args[1] = movieProgressClose;
	call_closure(movies[m].progress, 5, args);
	return err;
}

/* the stand-in has nothing to fetch: the pre-preroll completes at once */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_Movie_PrePrerollMovie(JNIEnv *env, jclass c, jint m, jint time, jint rate, jint proc, jint refCon) {
	int args[3] = { m, noErr, refCon };
	if (!movie_valid(m))
		return paramErr;
	if (proc)
		call_closure(proc, 3, args);
	return noErr;
}

JNIEXPORT void JNICALL Java_quicktime_std_movies_Movie_SetMovieDrawingCompleteProc(JNIEnv *env, jclass c, jint m, jint flags, jint proc, jint refCon) {
	if (movie_valid(m)) {
		movies[m].drawingFlags = flags;
		movies[m].drawing = proc;
		movies[m].drawingRefCon = refCon;
	}
}

/* draws when the movie changed since it last drew, or always with movieDrawingCallAlways (1) */
static short movies_task(int m) {
	int draw, proc, args[2] = { m, 0 };
	pthread_mutex_lock(&host);
	if (!movie_valid(m)) {
		pthread_mutex_unlock(&host);
		return paramErr;
	}
	draw = movies[m].changed || (movies[m].drawingFlags & 1);
	movies[m].changed = 0;
	proc = movies[m].drawing;
	args[1] = movies[m].drawingRefCon;
	pthread_mutex_unlock(&host);
	if (draw && proc)
		call_closure(proc, 2, args);
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_Movie_MoviesTask(JNIEnv *env, jclass c, jint m, jint maxMilliSecToUse) {
	return movies_task(m);
}

JNIEXPORT void JNICALL Java_quicktime_std_movies_Movie_SetMovieExecuteWiredActionsProc(JNIEnv *env, jclass c, jint m, jint proc, jint refCon) {
	if (movie_valid(m)) {
		movies[m].wired = proc;
		movies[m].wiredRefCon = refCon;
	}
}

/* the procedure's answer is the error of the execution */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_Movie_MovieExecuteWiredActions(JNIEnv *env, jclass c, jint m, jint flags, jint actions) {
	int args[4] = { m, flags, actions, 0 };
	if (!movie_valid(m) || !actions)
		return paramErr;
	args[3] = movies[m].wiredRefCon;
	return movies[m].wired ? (jshort) call_closure(movies[m].wired, 4, args) : noErr;
}

JNIEXPORT jint JNICALL Java_quicktime_std_movies_MovieController_NewMovieController(JNIEnv *env, jclass c, jint movie) {
	int mc = 0;
	pthread_mutex_lock(&host);
	if (movie_valid(movie)) {
		if ((mc = FREE_SLOT(controllers, MAX_MOVIES))) {
			memset(&controllers[mc], 0, sizeof controllers[mc]);
			controllers[mc].used = 1;
			controllers[mc].movie = movie;
			controllers[mc].volume = 0x100;
		}
	}
	pthread_mutex_unlock(&host);
	return mc;
}

JNIEXPORT void JNICALL Java_quicktime_std_movies_MovieController_MCSetActionFilterWithRefCon(JNIEnv *env, jclass c, jint mc, jint filter, jint refCon) {
	if (mc > 0 && mc < MAX_MOVIES && controllers[mc].used) {
		controllers[mc].filter = filter;
		controllers[mc].filterRefCon = refCon;
	}
}

/* hands the action to the filter first; does it itself when the filter does not */
static short mc_action(int mc, int action, int params) {
	int args[4] = { mc, action, params, 0 }, filter, m;
	double time;
	if (mc <= 0 || mc >= MAX_MOVIES || !controllers[mc].used)
		return paramErr;
	filter = controllers[mc].filter;
	args[3] = controllers[mc].filterRefCon;
	if (filter && call_closure(filter, 4, args))
		return noErr;
	m = controllers[mc].movie;
	pthread_mutex_lock(&host);
	switch (action) {
	case mcActionPlay: controllers[mc].rate = params; break;
	case mcActionGoToTime:
		time = get32(params + 8) ? (double) (((long long) get32(params) << 32) | (unsigned) get32(params + 4)) / get32(params + 8) : 0;
		movies[m].changed |= (time != movies[m].time);
		movies[m].time = time;
		break;
	case mcActionSetVolume: controllers[mc].volume = (short) params; break;
	case mcActionGetVolume: if (valid(params, 2)) memcpy(MEM(params), &controllers[mc].volume, 2); break;
	case mcActionSetLooping: controllers[mc].looping = (params != 0); break;
	case mcActionGetLooping: if (valid(params, 1)) arena[params] = controllers[mc].looping; break;
	}
	pthread_mutex_unlock(&host);
	return (action == mcActionIdle) ? movies_task(m) : noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_MovieController_MCDoAction(JNIEnv *env, jclass c, jint mc, jshort action, jint params) {
	return mc_action(mc, action, params);
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_MovieController_MCDoActionWithData(JNIEnv *env, jclass c, jint mc, jshort action, jbyteArray data) {
	int length = (*env)->GetArrayLength(env, data), p = NewPtr(length);
	short err;
	if (!p)
		return memFullErr;
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) MEM(p));
	err = mc_action(mc, action, p);
	(*env)->SetByteArrayRegion(env, data, 0, length, (jbyte *) MEM(p));
	return err;
}

/* ---------------------------------------------------------------- atom containers and the parameter dialog */

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_AtomContainer_QTNewAtomContainer(JNIEnv *env, jclass c, jintArray container) {
	int h = NewHandle("", 0);
	if (!h)
		return memFullErr;
	(*env)->SetIntArrayRegion(env, container, 0, 1, &h);
	return noErr;
}

/* the stand-in dialog is confirmed as shown: the modified parameters are a copy of the offered ones */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTCreateStandardParameterDialog(JNIEnv *env, jclass c, jint possible, jint modified, jint flags, jintArray dialog) {
	static int dialogs;
	int size = get32(possible + 4), data, d;
	if (!possible || !modified || !valid(get32(possible), size))
		return paramErr;
	if (!(data = NewPtr(size)))
		return memFullErr;
	memcpy(MEM(data), MEM(get32(possible)), size);
	set32(modified, data);
	set32(modified + 4, size);
	d = ++dialogs;
	(*env)->SetIntArrayRegion(env, dialog, 0, 1, &d);
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTIsStandardParameterDialogEvent(JNIEnv *env, jclass c, jbyteArray event, jint dialog) {
	return featureConfirmed;
}

JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTDismissStandardParameterDialog(JNIEnv *env, jclass c, jint dialog) {
	return noErr;
}

/* every effect renders in real time on the stand-in: effectIsRealtime (0) */
JNIEXPORT jshort JNICALL Java_quicktime_std_movies_ParameterDialog_QTGetEffectSpeed(JNIEnv *env, jclass c, jint parameters, jintArray speed) {
	int realtime = 0;
	if (!parameters)
		return paramErr;
	(*env)->SetIntArrayRegion(env, speed, 0, 1, &realtime);
	return noErr;
}

/* ---------------------------------------------------------------- streaming */

#define MAX_PRESENTATIONS 64
#define MAX_STREAMS 256
#define kQTSErrorNotification 0x65727220
#define kQTSNewStreamNotification 0x73746e77
#define kQTSPrerollAckNotification 0x7061636b
#define kQTSStartAckNotification 0x7361636b
#define kQTSStopAckNotification 0x7861636b
#define kQTSStatusNotification 0x73746174
#define kQTSURLNotification 0x75726c20
#define kQTSDurationNotification 0x64757261
#define kQTSNewPresentationNotification 0x6e707273
#define kStatusPrerolling 1

static struct { int used, notify; } presentations[MAX_PRESENTATIONS];
static int stream_presentation[MAX_STREAMS];

static int pres_valid(int p) {
	return p > 0 && p < MAX_PRESENTATIONS && presentations[p].used;
}

static int notify(int p, int err, int type, int params) {
	int args[4] = { err, type, params, 0 };
	return call_closure(presentations[p].notify, 4, args);
}

/* a presentation of SDP text: a stream per m= line of audio or video */
JNIEXPORT jshort JNICALL Java_quicktime_streaming_Presentation_QTSNewPresentationFromSDP(JNIEnv *env, jclass c, jstring sdp, jint proc, jintArray presentation) {
	const char *text = (*env)->GetStringUTFChars(env, sdp, NULL);
	char *copy = strdup(text), *line, *save, media[32], message[96];
	int p, s, params;
	(*env)->ReleaseStringUTFChars(env, sdp, text);
	if (strncmp(copy, "v=", 2) && !strstr(copy, "\nv=")) {
		free(copy);
		return paramErr;
	}
	pthread_mutex_lock(&host);
	if ((p = FREE_SLOT(presentations, MAX_PRESENTATIONS))) {
		presentations[p].used = 1;
		presentations[p].notify = proc;
	}
	pthread_mutex_unlock(&host);
	if (!p) {
		free(copy);
		return memFullErr;
	}
	(*env)->SetIntArrayRegion(env, presentation, 0, 1, &p);
	notify(p, noErr, kQTSNewPresentationNotification, p);
	for (line = strtok_r(copy, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
		if (!strncmp(line, "m=", 2) && sscanf(line + 2, "%31s", media) == 1) {
			if (!strcmp(media, "audio") || !strcmp(media, "video")) {
				pthread_mutex_lock(&host);
				if ((s = FREE_SLOT(stream_presentation, MAX_STREAMS)))
					stream_presentation[s] = p;
				pthread_mutex_unlock(&host);
				if (s)
					notify(p, noErr, kQTSNewStreamNotification, s);
			} else {
				snprintf(message, sizeof message, "No media handler for %s", media);
				params = NewPtr(8);
				set32(params, NewCString(message));
				set32(params + 4, noMediaHandler);
				notify(p, noMediaHandler, kQTSErrorNotification, params);
			}
		} else if (!strncmp(line, "u=", 2)) {
			params = NewPtr(8);
			set32(params, strlen(line + 2));
			set32(params + 4, NewCString(line + 2));
			notify(p, noErr, kQTSURLNotification, params);
		} else if (!strncmp(line, "a=range:npt=", 12) && strchr(line, '-')) {
			long long milliseconds = (long long) (strtod(strchr(line, '-') + 1, NULL) * 1000);
			params = NewPtr(16);
			if (params)
				memcpy(MEM(params + 8), &milliseconds, sizeof milliseconds);
			notify(p, noErr, kQTSDurationNotification, params);
		}
	}
	free(copy);
	return noErr;
}

/* acknowledges for each stream of the presentation, or for the one stream given */
static jshort acknowledge(int p, int stream, int type) {
	int s;
	if (!pres_valid(p))
		return paramErr;
	for (s = 1; s < MAX_STREAMS; s++)
		if (stream_presentation[s] == p && (!stream || stream == s))
			notify(p, noErr, type, s);
	return noErr;
}

JNIEXPORT jshort JNICALL Java_quicktime_streaming_Presentation_QTSPresPreroll(JNIEnv *env, jclass c, jint p, jint stream, jint timeValue, jint rate, jint flags) {
	char status[64];
	int s, n = 0, params;
	if (!pres_valid(p))
		return paramErr;
	for (s = 1; s < MAX_STREAMS; s++)
		n += (stream_presentation[s] == p);
	snprintf(status, sizeof status, "Prerolling %d streams", n);
	params = NewPtr(16);
	set32(params, kStatusPrerolling);
	set32(params + 4, NewCString(status));
	notify(p, noErr, kQTSStatusNotification, params);
	return acknowledge(p, stream, kQTSPrerollAckNotification);
}

JNIEXPORT jshort JNICALL Java_quicktime_streaming_Presentation_QTSPresStart(JNIEnv *env, jclass c, jint p, jint stream, jint flags) {
	return acknowledge(p, stream, kQTSStartAckNotification);
}

JNIEXPORT jshort JNICALL Java_quicktime_streaming_Presentation_QTSPresStop(JNIEnv *env, jclass c, jint p, jint stream, jint flags) {
	return acknowledge(p, stream, kQTSStopAckNotification);
}

/* the stand-in dialog is confirmed as shown; the stream must be one of the presentation's */
JNIEXPORT jshort JNICALL Java_quicktime_streaming_SettingsDialog_QTSPresSettingsDialog(JNIEnv *env, jclass c, jint p, jint stream, jshort flags,
		jint filterProc, jint filterProcRefCon, jint reserved1, jint reserved2) {
	if (!pres_valid(p))
		return paramErr;
	if (stream && (stream <= 0 || stream >= MAX_STREAMS || stream_presentation[stream] != p))
		return paramErr;
	return noErr;
}
