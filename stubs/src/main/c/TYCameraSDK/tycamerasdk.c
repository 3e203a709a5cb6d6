/*
 * Stand-in for the native camera library TYCameraSDK behind the natives of
 * com.tuya.smart.camera.camerasdk.TuyaCameraSDK. It simulates one camera per did: sessions,
 * clarity, mute, talk, a generated 64x48 picture (I420) and tone (8 kHz mono PCM) at 15 frames a
 * second, snapshot, local recording (a YUV4MPEG2 file), the recordings on the camera (their file
 * and calendar are read by the Java class com.syteno.camera.standin.NativeCamera) and cloud
 * playback; and the phone's audio engine, whose microphone gives a generated tone.
 * Parameters follow what the callers pass: the last int of each call is the player's identity
 * hash, which this stand-in does not need.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

#define W 64
#define H 48
#define FRAME (W * H * 3 / 2)
#define FPS 15
#define RATE 8000
#define SAMPLES (RATE / FPS)
#define MAX_DEV 16

enum { ERR_PARAMS = -4, ERR_NOT_ONLINE = -6, ERR_DATA = -7, ERR_NOT_CONNECTED = -8, ERR_NOT_ALLOWED = -11 };
enum { IDLE, PREVIEW, PLAYBACK, CLOUD };

typedef struct {
    int used;
    char did[128];
    jobject camera;                 /* global ref: the Object given to createDevice */
    int sid;                        /* > 0 while connected */
    int clarity, mute, talking;
    long talk_bytes;
    int mode, paused, gen;          /* the stream; gen changes whenever it stops or starts */
    pthread_t thread;
    int joinable;
    long long begin_ms, pos_ms, end_ms;
    jobject done_cb;                /* global ref: the second callback of playback and cloud play */
    unsigned char frame[FRAME];
    int has_frame, frame_no;
    FILE *rec;
    char *tags;
} device;

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static device devs[MAX_DEV];
static int next_sid = 1, next_req = 1;
static jclass sdk_cls, vinfo_cls, ainfo_cls, buffer_cls, helper_cls;
static jmethodID on_video, on_audio, on_status, on_snapshot, on_mic;
static jmethodID vinfo_init, ainfo_init, allocate, rec_days, rec_day, rec_covers;

static int capture_on, capture_rate = RATE, capture_channels = 1, capture_joinable;
static pthread_t capture_thread;

static jclass global_class(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    return c ? (*env)->NewGlobalRef(env, c) : NULL;
}

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    JNIEnv *env;
    vm = jvm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    sdk_cls = global_class(env, "com/tuya/smart/camera/camerasdk/TuyaCameraSDK");
    vinfo_cls = global_class(env, "com/tuya/smart/camera/camerasdk/bean/TuyaVideoFrameInfo");
    ainfo_cls = global_class(env, "com/tuya/smart/camera/camerasdk/bean/TuyaAudioFrameInfo");
    buffer_cls = global_class(env, "java/nio/ByteBuffer");
    helper_cls = global_class(env, "com/syteno/camera/standin/NativeCamera");
    if (!sdk_cls || !vinfo_cls || !ainfo_cls || !buffer_cls || !helper_cls) return JNI_ERR;
    on_video = (*env)->GetStaticMethodID(env, sdk_cls, "onVideoFrameRecved",
            "(Ljava/lang/Object;ILjava/nio/ByteBuffer;Ljava/nio/ByteBuffer;Ljava/nio/ByteBuffer;"
            "Lcom/tuya/smart/camera/camerasdk/bean/TuyaVideoFrameInfo;)V");
    on_audio = (*env)->GetStaticMethodID(env, sdk_cls, "onAudioFrameRecved",
            "(Ljava/lang/Object;ILjava/nio/ByteBuffer;Lcom/tuya/smart/camera/camerasdk/bean/TuyaAudioFrameInfo;)V");
    on_status = (*env)->GetStaticMethodID(env, sdk_cls, "onSessionStatusChanged", "(Ljava/lang/Object;II)V");
    on_snapshot = (*env)->GetStaticMethodID(env, sdk_cls, "snapshotImplement", "(Ljava/lang/String;[BII)V");
    on_mic = (*env)->GetStaticMethodID(env, sdk_cls, "OnTySetAudioCallback", "(Ljava/nio/ByteBuffer;)V");
    vinfo_init = (*env)->GetMethodID(env, vinfo_cls, "<init>", "(IIIIJJJ)V");
    ainfo_init = (*env)->GetMethodID(env, ainfo_cls, "<init>", "(IIIJ)V");
    allocate = (*env)->GetStaticMethodID(env, buffer_cls, "allocateDirect", "(I)Ljava/nio/ByteBuffer;");
    rec_days = (*env)->GetStaticMethodID(env, helper_cls, "recordingDays", "(Ljava/lang/String;)Ljava/lang/String;");
    rec_day = (*env)->GetStaticMethodID(env, helper_cls, "recordingsOfDay", "(Ljava/lang/String;)Ljava/lang/String;");
    rec_covers = (*env)->GetStaticMethodID(env, helper_cls, "isRecorded", "(JJ)Z");
    if ((*env)->ExceptionCheck(env)) return JNI_ERR;
    return JNI_VERSION_1_6;
}

/* ---- helpers ---- */

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

/* Copies a non-empty string into out; 0 for null, empty or too long. */
static int text(JNIEnv *env, jstring s, char *out, size_t n) {
    if (!s) return 0;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    int ok = c && c[0] && strlen(c) < n;
    if (ok) strcpy(out, c);
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return ok;
}

/* Under the lock: the device of did, or NULL. */
static device *find(const char *did) {
    for (int i = 0; i < MAX_DEV; i++)
        if (devs[i].used && strcmp(devs[i].did, did) == 0) return &devs[i];
    return NULL;
}

/* Under the lock: the device of did when sid is its open session, or NULL. */
static device *session(const char *did, int sid) {
    device *d = find(did);
    return d && d->sid > 0 && d->sid == sid ? d : NULL;
}

static void success(JNIEnv *env, jobject cb, int sid, const char *data) {
    if (!cb || (*env)->ExceptionCheck(env)) return;
    jclass c = (*env)->GetObjectClass(env, cb);
    jmethodID m = (*env)->GetMethodID(env, c, "onSuccess", "(IILjava/lang/String;Ljava/lang/Object;)V");
    jstring s = (*env)->NewStringUTF(env, data);
    (*env)->CallVoidMethod(env, cb, m, sid, __sync_fetch_and_add(&next_req, 1), s, NULL);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, c);
}

static int failure(JNIEnv *env, jobject cb, int sid, int err) {
    if (!cb || (*env)->ExceptionCheck(env)) return err;
    jclass c = (*env)->GetObjectClass(env, cb);
    jmethodID m = (*env)->GetMethodID(env, c, "onFailure", "(IIILjava/lang/Object;)V");
    (*env)->CallVoidMethod(env, cb, m, sid, __sync_fetch_and_add(&next_req, 1), err, NULL);
    (*env)->DeleteLocalRef(env, c);
    return err;
}

/* On a thread of this library: a callback that threw is reported and cleared. */
static void clear(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static jobject direct(JNIEnv *env, const void *data, int n) {
    jobject b = (*env)->CallStaticObjectMethod(env, buffer_cls, allocate, n);
    if (b) memcpy((*env)->GetDirectBufferAddress(env, b), data, n);
    return b;
}

/* A square wave of 400 Hz, 16-bit little endian, from sample index first. */
static void tone(unsigned char *pcm, int samples, long first) {
    for (int i = 0; i < samples; i++) {
        int v = ((first + i) / 10) % 2 ? 3000 : -3000;
        pcm[2 * i] = v & 0xff;
        pcm[2 * i + 1] = (v >> 8) & 0xff;
    }
}

/* Picture n: a moving diagonal gradient over slowly turning colours. */
static void draw(unsigned char *f, int n) {
    for (int y = 0; y < H; y++)
        for (int x = 0; x < W; x++) f[y * W + x] = (x * 3 + y * 2 + n * 8) & 0xff;
    memset(f + W * H, 128 + (n % 64) - 32, W * H / 4);
    memset(f + W * H * 5 / 4, 160 - (n % 64), W * H / 4);
}

/* ---- the stream: preview, playback of a recording, or cloud play ---- */

struct start { device *d; int gen; };

static void deliver(JNIEnv *env, jobject camera, int sid, const unsigned char *pic, int n,
                    long long ts, long long progress, long long duration) {
    unsigned char pcm[SAMPLES * 2];
    if ((*env)->PushLocalFrame(env, 16) < 0) return;
    jobject y = direct(env, pic, W * H);
    jobject u = direct(env, pic + W * H, W * H / 4);
    jobject v = direct(env, pic + W * H * 5 / 4, W * H / 4);
    jobject info = (*env)->NewObject(env, vinfo_cls, vinfo_init, W, H, FPS, n % FPS == 0, ts, progress, duration);
    if (info) (*env)->CallStaticVoidMethod(env, sdk_cls, on_video, camera, sid, y, u, v, info);
    clear(env);
    tone(pcm, SAMPLES, (long) n * SAMPLES);
    jobject b = direct(env, pcm, sizeof pcm);
    jobject ainfo = (*env)->NewObject(env, ainfo_cls, ainfo_init, RATE, 1, 16, ts);
    if (ainfo) (*env)->CallStaticVoidMethod(env, sdk_cls, on_audio, camera, sid, b, ainfo);
    clear(env);
    (*env)->PopLocalFrame(env, NULL);
}

static void *stream_main(void *arg) {
    struct start s = *(struct start *) arg;
    device *d = s.d;
    JNIEnv *env;
    unsigned char pic[FRAME];
    free(arg);
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&lock);
        if (d->gen != s.gen) {
            pthread_mutex_unlock(&lock);
            break;
        }
        if (d->paused) {
            pthread_mutex_unlock(&lock);
            usleep(1000000 / FPS);
            continue;
        }
        int n = d->frame_no++, sid = d->sid;
        long long ts = d->mode == PREVIEW ? now_ms() : d->pos_ms;
        long long progress = d->pos_ms - d->begin_ms, duration = d->end_ms - d->begin_ms;
        draw(d->frame, n);
        d->has_frame = 1;
        if (d->rec) {
            fputs("FRAME\n", d->rec);
            fwrite(d->frame, 1, FRAME, d->rec);
        }
        memcpy(pic, d->frame, FRAME);
        jobject camera = (*env)->NewLocalRef(env, d->camera), done = NULL;
        if (d->mode != PREVIEW) {
            d->pos_ms += 1000 / FPS;
            if (d->pos_ms >= d->end_ms) {       /* the range is played: the stream ends here */
                done = d->done_cb;
                d->done_cb = NULL;
                d->mode = IDLE;
                d->gen++;
            }
        }
        pthread_mutex_unlock(&lock);
        deliver(env, camera, sid, pic, n, ts, progress, duration);
        (*env)->DeleteLocalRef(env, camera);
        if (done) {
            success(env, done, sid, "{}");
            clear(env);
            (*env)->DeleteGlobalRef(env, done);
            break;
        }
        usleep(1000000 / FPS);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Not under the lock. A stop from a callback on the stream's own thread lets that thread end. */
static void stop_stream(JNIEnv *env, device *d) {
    pthread_t t;
    int join;
    pthread_mutex_lock(&lock);
    jobject cb = d->done_cb;
    d->done_cb = NULL;
    d->mode = IDLE;
    d->paused = 0;
    d->gen++;
    join = d->joinable;
    t = d->thread;
    d->joinable = 0;
    pthread_mutex_unlock(&lock);
    if (join) {
        if (pthread_equal(t, pthread_self())) pthread_detach(t);
        else pthread_join(t, NULL);
    }
    if (cb) (*env)->DeleteGlobalRef(env, cb);
}

static void start_stream(JNIEnv *env, device *d, int mode, long long begin, long long pos, long long end, jobject done) {
    struct start *s = malloc(sizeof *s);
    stop_stream(env, d);
    pthread_mutex_lock(&lock);
    d->mode = mode;
    d->begin_ms = begin;
    d->pos_ms = pos;
    d->end_ms = end;
    d->done_cb = done ? (*env)->NewGlobalRef(env, done) : NULL;
    s->d = d;
    s->gen = ++d->gen;
    d->joinable = pthread_create(&d->thread, NULL, stream_main, s) == 0;
    if (!d->joinable) free(s);
    pthread_mutex_unlock(&lock);
}

/* ---- the natives ---- */

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_tuya_smart_camera_camerasdk_TuyaCameraSDK_##name
#define DID(jdid) char did[128]; if (!text(env, jdid, did, sizeof did)) did[0] = 0

NATIVE(jstring, getApiVersion)(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "1.0.0-standin");
}

NATIVE(jint, initP2pModuleV1)(JNIEnv *env, jclass c, jstring version) { return 0; }

NATIVE(jint, deinitP2pModuleV1)(JNIEnv *env, jclass c) { return 0; }

NATIVE(jint, createDevice)(JNIEnv *env, jclass c, jstring jdid, jobject camera, jint hash) {
    DID(jdid);
    if (!did[0]) return ERR_PARAMS;
    pthread_mutex_lock(&lock);
    device *d = find(did);
    for (int i = 0; !d && i < MAX_DEV; i++) {
        if (devs[i].used) continue;
        d = &devs[i];
        int gen = d->gen;
        memset(d, 0, sizeof *d);
        d->gen = gen + 1;
        d->used = 1;
        strcpy(d->did, did);
        d->sid = -1;
        d->clarity = 4;
        d->mute = 1;
    }
    if (d) {
        if (d->camera) (*env)->DeleteGlobalRef(env, d->camera);
        d->camera = camera ? (*env)->NewGlobalRef(env, camera) : NULL;
    }
    pthread_mutex_unlock(&lock);
    return d ? 0 : ERR_NOT_ALLOWED;
}

NATIVE(jint, destroyCamera)(JNIEnv *env, jclass c, jstring jdid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    pthread_mutex_unlock(&lock);
    if (!d) return ERR_NOT_ONLINE;
    stop_stream(env, d);
    pthread_mutex_lock(&lock);
    if (d->rec) fclose(d->rec);
    if (d->camera) (*env)->DeleteGlobalRef(env, d->camera);
    free(d->tags);
    d->rec = NULL;
    d->camera = NULL;
    d->tags = NULL;
    d->used = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

NATIVE(jint, connect_1v2)(JNIEnv *env, jclass c, jstring jdid, jstring user, jstring passwd, jstring token, jint hash) {
    DID(jdid);
    char pw[256];
    if (!text(env, passwd, pw, sizeof pw)) return ERR_PARAMS;
    pthread_mutex_lock(&lock);
    device *d = find(did);
    int sid = d ? (d->sid = next_sid++) : ERR_NOT_ONLINE;
    jobject camera = d ? (*env)->NewLocalRef(env, d->camera) : NULL;
    pthread_mutex_unlock(&lock);
    if (sid > 0) (*env)->CallStaticVoidMethod(env, sdk_cls, on_status, camera, sid, 0);
    return sid;
}

NATIVE(jint, disconnect)(JNIEnv *env, jclass c, jstring jdid, jint sid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    if (d) {
        d->sid = -1;
        d->talking = 0;
    }
    pthread_mutex_unlock(&lock);
    if (!d) return ERR_NOT_CONNECTED;
    stop_stream(env, d);
    return 0;
}

NATIVE(jint, getAudioTalkParams)(JNIEnv *env, jclass c, jstring jdid, jint sid, jobject cb, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_CONNECTED);
    success(env, cb, sid, "{\"samplerate\":8000,\"channels\":1}");
    return 0;
}

NATIVE(jint, getVideoClarity)(JNIEnv *env, jclass c, jstring jdid, jint sid, jobject cb, jint hash) {
    DID(jdid);
    char data[64];
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    if (d) snprintf(data, sizeof data, "{\"cur_mode\":%d}", d->clarity);
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_CONNECTED);
    success(env, cb, sid, data);
    return 0;
}

NATIVE(jint, setVideoClarity)(JNIEnv *env, jclass c, jstring jdid, jint sid, jint mode, jobject cb, jint hash) {
    DID(jdid);
    char data[64];
    if (mode != 2 && mode != 4) return failure(env, cb, sid, ERR_PARAMS);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    if (d) d->clarity = mode;
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_CONNECTED);
    snprintf(data, sizeof data, "{\"mode\":%d}", mode);
    success(env, cb, sid, data);
    return 0;
}

NATIVE(jint, startPreview)(JNIEnv *env, jclass c, jstring jdid, jint sid, jint clarity, jobject cb, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    if (d && (clarity == 2 || clarity == 4)) d->clarity = clarity;
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_CONNECTED);
    success(env, cb, sid, "{}");
    if ((*env)->ExceptionCheck(env)) return 0;
    start_stream(env, d, PREVIEW, 0, 0, 0, NULL);
    return 0;
}

NATIVE(jint, stopPreview)(JNIEnv *env, jclass c, jstring jdid, jint sid, jobject cb, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    int previewing = d && d->mode == PREVIEW;
    pthread_mutex_unlock(&lock);
    if (!previewing) return failure(env, cb, sid, d ? ERR_NOT_ALLOWED : ERR_NOT_CONNECTED);
    stop_stream(env, d);
    success(env, cb, sid, "{}");
    return 0;
}

NATIVE(jint, setMute)(JNIEnv *env, jclass c, jstring jdid, jint mute, jobject cb, jint hash) {
    DID(jdid);
    char data[32];
    if (mute != 0 && mute != 1) return failure(env, cb, -1, ERR_PARAMS);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    int sid = d ? d->sid : -1;
    if (d) d->mute = mute;
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_ONLINE);
    snprintf(data, sizeof data, "{\"mute\":%d}", mute);
    success(env, cb, sid, data);
    return 0;
}

NATIVE(jint, getMute)(JNIEnv *env, jclass c, jstring jdid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    int mute = d ? d->mute : ERR_NOT_ONLINE;
    pthread_mutex_unlock(&lock);
    return mute;
}

NATIVE(jint, startAudioTalk)(JNIEnv *env, jclass c, jstring jdid, jint sid, jobject cb, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    if (d) d->talking = 1;
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_CONNECTED);
    success(env, cb, sid, "{}");
    return 0;
}

/* The player passes the data, its length, then its hash. */
NATIVE(jint, sendAudioTalkData)(JNIEnv *env, jclass c, jstring jdid, jint sid, jbyteArray data, jint length, jint hash) {
    DID(jdid);
    if (!data || length < 0 || length > (*env)->GetArrayLength(env, data)) return ERR_PARAMS;
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    int ok = d && d->talking;
    if (ok) d->talk_bytes += length;
    pthread_mutex_unlock(&lock);
    return ok ? 0 : ERR_NOT_ALLOWED;
}

NATIVE(jint, stopAudioTalk)(JNIEnv *env, jclass c, jstring jdid, jint sid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    if (d) d->talking = 0;
    pthread_mutex_unlock(&lock);
    return d ? 0 : ERR_NOT_ONLINE;
}

JNIEXPORT jlong JNICALL Java_com_syteno_camera_standin_NativeCamera_talkBytes(JNIEnv *env, jclass c, jstring jdid) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    long n = d ? d->talk_bytes : 0;
    pthread_mutex_unlock(&lock);
    return n;
}

/* The last frame, as NV21, through TuyaCameraSDK.snapshotImplement into the file path. */
NATIVE(jint, snapshot)(JNIEnv *env, jclass c, jstring jdid, jstring path, jint hash) {
    DID(jdid);
    unsigned char nv21[FRAME];
    pthread_mutex_lock(&lock);
    device *d = find(did);
    int ok = d && d->has_frame && path;
    if (ok) {
        memcpy(nv21, d->frame, W * H);
        for (int i = 0; i < W * H / 4; i++) {
            nv21[W * H + 2 * i] = d->frame[W * H * 5 / 4 + i];
            nv21[W * H + 2 * i + 1] = d->frame[W * H + i];
        }
    }
    pthread_mutex_unlock(&lock);
    if (!ok) return ERR_DATA;
    jbyteArray a = (*env)->NewByteArray(env, FRAME);
    (*env)->SetByteArrayRegion(env, a, 0, FRAME, (jbyte *) nv21);
    (*env)->CallStaticVoidMethod(env, sdk_cls, on_snapshot, path, a, W, H);
    (*env)->DeleteLocalRef(env, a);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return ERR_DATA;
    }
    return 0;
}

/* folder/name gets the frames until the stop, as YUV4MPEG2; only while a stream runs. */
NATIVE(jint, startRecordLocalMp4)(JNIEnv *env, jclass c, jstring jdid, jstring jfolder, jstring jname, jstring tmp, jint hash) {
    DID(jdid);
    char folder[1024], name[256], path[1300];
    if (!text(env, jfolder, folder, sizeof folder) || !text(env, jname, name, sizeof name)) return ERR_PARAMS;
    snprintf(path, sizeof path, "%s/%s", folder, name);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    int ret = !d ? ERR_NOT_ONLINE : d->rec || d->mode == IDLE ? ERR_NOT_ALLOWED : 0;
    if (ret == 0 && !(d->rec = fopen(path, "wb"))) ret = ERR_DATA;
    if (ret == 0) fprintf(d->rec, "YUV4MPEG2 W%d H%d F%d:1 Ip A1:1 C420jpeg\n", W, H, FPS);
    pthread_mutex_unlock(&lock);
    return ret;
}

NATIVE(jint, stopRecordLocalMp4)(JNIEnv *env, jclass c, jstring jdid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    int ret = !d ? ERR_NOT_ONLINE : !d->rec ? ERR_NOT_ALLOWED : 0;
    if (ret == 0) {
        ret = fclose(d->rec) == 0 ? 0 : ERR_DATA;
        d->rec = NULL;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* ---- recordings on the camera ---- */

static int record_query(JNIEnv *env, jmethodID query, jstring jdid, jint sid, jstring date, jobject cb) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_CONNECTED);
    if (!date) return failure(env, cb, sid, ERR_PARAMS);
    jstring data = (*env)->CallStaticObjectMethod(env, helper_cls, query, date);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return failure(env, cb, sid, ERR_PARAMS);
    }
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    success(env, cb, sid, s);
    (*env)->ReleaseStringUTFChars(env, data, s);
    return 0;
}

NATIVE(jint, getRecordDaysByMonth)(JNIEnv *env, jclass c, jstring jdid, jint sid, jstring month, jobject cb, jint hash) {
    return record_query(env, rec_days, jdid, sid, month, cb);
}

NATIVE(jint, getRecordFragmentsByDay)(JNIEnv *env, jclass c, jstring jdid, jint sid, jstring day, jobject cb, jint hash) {
    return record_query(env, rec_day, jdid, sid, day, cb);
}

/* The player passes start, stop and play time (epoch seconds) after the session. */
NATIVE(jint, startPlayBack)(JNIEnv *env, jclass c, jstring jdid, jint sid, jint start, jint stop, jint play,
                            jobject cb, jobject done, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_CONNECTED);
    jboolean recorded = start < stop && (*env)->CallStaticBooleanMethod(env, helper_cls, rec_covers, (jlong) start, (jlong) stop);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        recorded = 0;
    }
    if (!recorded) return failure(env, cb, sid, ERR_DATA);
    success(env, cb, sid, "{}");
    if ((*env)->ExceptionCheck(env)) return 0;
    if (play < start || play >= stop) play = start;
    start_stream(env, d, PLAYBACK, start * 1000LL, play * 1000LL, stop * 1000LL, done);
    return 0;
}

/* Under the lock: pauses or resumes the stream of did when it is of the given mode. */
static int set_paused(const char *did, int mode, int paused) {
    device *d = find(did);
    if (!d || d->mode != mode) return ERR_NOT_ALLOWED;
    d->paused = paused;
    return 0;
}

NATIVE(jint, pausePlayBack)(JNIEnv *env, jclass c, jstring jdid, jint sid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    int ret = session(did, sid) ? set_paused(did, PLAYBACK, 1) : ERR_NOT_CONNECTED;
    pthread_mutex_unlock(&lock);
    return ret;
}

NATIVE(jint, resumePlayBack)(JNIEnv *env, jclass c, jstring jdid, jint sid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    int ret = session(did, sid) ? set_paused(did, PLAYBACK, 0) : ERR_NOT_CONNECTED;
    pthread_mutex_unlock(&lock);
    return ret;
}

NATIVE(jint, stopPlayBack)(JNIEnv *env, jclass c, jstring jdid, jint sid, jobject cb, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = session(did, sid);
    int playing = d && d->mode == PLAYBACK;
    pthread_mutex_unlock(&lock);
    if (!d) return failure(env, cb, sid, ERR_NOT_CONNECTED);
    if (playing) stop_stream(env, d);
    success(env, cb, sid, "{}");
    return 0;
}

/* ---- cloud ---- */

NATIVE(jint, configCloudDataTags)(JNIEnv *env, jclass c, jstring jdid, jstring tags, jint hash) {
    DID(jdid);
    if (!tags) return ERR_PARAMS;
    const char *s = (*env)->GetStringUTFChars(env, tags, NULL);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    if (d) {
        free(d->tags);
        d->tags = strdup(s);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, tags, s);
    return d ? 0 : ERR_NOT_ONLINE;
}

/* The player passes start and end time (epoch seconds), isEvent, the authority JSON and the key. */
NATIVE(jint, playCloudDataWithStartTime)(JNIEnv *env, jclass c, jstring jdid, jlong start, jlong end, jboolean event,
                                         jstring auth, jstring key, jobject cb, jobject done, jint hash) {
    DID(jdid);
    char a[4096], k[256];
    if (!text(env, auth, a, sizeof a) || !text(env, key, k, sizeof k)) return failure(env, cb, -1, ERR_PARAMS);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    int sid = d ? d->sid : -1, tagged = d && d->tags && d->tags[0];
    pthread_mutex_unlock(&lock);
    if (!tagged) return failure(env, cb, sid, d ? ERR_DATA : ERR_NOT_ONLINE);
    if (end <= start) return failure(env, cb, sid, ERR_PARAMS);
    success(env, cb, sid, "{}");
    if ((*env)->ExceptionCheck(env)) return 0;
    start_stream(env, d, CLOUD, start * 1000LL, start * 1000LL, end * 1000LL, done);
    return 0;
}

NATIVE(jint, pausePlayCloudData)(JNIEnv *env, jclass c, jstring jdid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    int ret = set_paused(did, CLOUD, 1);
    pthread_mutex_unlock(&lock);
    return ret;
}

NATIVE(jint, resumePlayCloudData)(JNIEnv *env, jclass c, jstring jdid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    int ret = set_paused(did, CLOUD, 0);
    pthread_mutex_unlock(&lock);
    return ret;
}

NATIVE(jint, stopPlayCloudData)(JNIEnv *env, jclass c, jstring jdid, jint hash) {
    DID(jdid);
    pthread_mutex_lock(&lock);
    device *d = find(did);
    int playing = d && d->mode == CLOUD;
    pthread_mutex_unlock(&lock);
    if (!playing) return ERR_NOT_ALLOWED;
    stop_stream(env, d);
    return 0;
}

/* ---- the phone's audio engine ---- */

static void *capture_main(void *arg) {
    JNIEnv *env;
    unsigned char pcm[RATE * 2 * 2 / 25];
    long first = 0;
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&lock);
        int on = capture_on, samples = capture_rate * capture_channels / 25;  /* 40 ms */
        pthread_mutex_unlock(&lock);
        if (!on) break;
        if (samples > (int) sizeof pcm / 2) samples = sizeof pcm / 2;
        tone(pcm, samples, first);
        first += samples;
        jobject b = direct(env, pcm, samples * 2);
        if (b) (*env)->CallStaticVoidMethod(env, sdk_cls, on_mic, b);
        clear(env);
        (*env)->DeleteLocalRef(env, b);
        usleep(40000);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

NATIVE(void, audioLOG)(JNIEnv *env, jclass c, jint level, jint type, jstring message) {}

NATIVE(jint, audioInit)(JNIEnv *env, jclass c) { return 0; }

NATIVE(jint, audioOpenPlayback)(JNIEnv *env, jclass c) { return 0; }

NATIVE(void, audioClosePlayback)(JNIEnv *env, jclass c) {}

/* The player passes sample rate, then channels. */
NATIVE(void, audioSetPlaybackParams)(JNIEnv *env, jclass c, jint rate, jint channels) {}

NATIVE(void, audioSetCaptureParams)(JNIEnv *env, jclass c, jint rate, jint channels) {
    pthread_mutex_lock(&lock);
    if (rate > 0 && channels > 0) {
        capture_rate = rate;
        capture_channels = channels;
    }
    pthread_mutex_unlock(&lock);
}

NATIVE(void, playAudioFrame)(JNIEnv *env, jclass c, jbyteArray buf, jint size) {}

NATIVE(jint, audioOpenCapture)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    if (!capture_on && !capture_joinable) {
        capture_on = 1;
        capture_joinable = pthread_create(&capture_thread, NULL, capture_main, NULL) == 0;
        capture_on = capture_joinable;
    }
    pthread_mutex_unlock(&lock);
    return capture_on ? 0 : ERR_NOT_ALLOWED;
}

NATIVE(void, audioCloseCapture)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    int join = capture_joinable;
    pthread_t t = capture_thread;
    capture_on = 0;
    capture_joinable = 0;
    pthread_mutex_unlock(&lock);
    if (join) {
        if (pthread_equal(t, pthread_self())) pthread_detach(t);
        else pthread_join(t, NULL);
    }
}

NATIVE(void, audioUninit)(JNIEnv *env, jclass c) {
    Java_com_tuya_smart_camera_camerasdk_TuyaCameraSDK_audioCloseCapture(env, c);
}
