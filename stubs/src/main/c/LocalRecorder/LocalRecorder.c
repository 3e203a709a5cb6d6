/*
 * Stand-in for the native LocalRecorder library behind com.tutk.liblocalrecorder.LocalRecorder:
 * records H.264 or HEVC video (Annex B frames) and AAC audio into an MP4 file through FFmpeg's
 * libavformat. Timestamps come in ms; the file starts at the first one written. Each track holds
 * back one frame, so that a frame's duration is the gap to the next; Close gives the last frame
 * the gap before it.
 */
#include <jni.h>
#include <string.h>
#include <libavformat/avformat.h>

typedef struct {
    AVStream *st;
    AVPacket *held;     /* written when the next frame of the track arrives */
    int64_t first, last; /* pts in ms of the first and the last frame */
    int64_t gap;         /* ms between the last two frames */
    jlong stamp;         /* caller's timestamp of the last frame */
    int frames;
} Track;

typedef struct {
    AVFormatContext *oc;
    enum AVCodecID vcodec;
    Track video, audio;
    uint8_t *params; /* parameter sets, Annex B */
    int params_size;
    int state;       /* 0 header not written, 1 written, -1 failed */
    int64_t base;    /* caller's timestamp of the first frame written */
} Recorder;

static const int aac_rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
                                12000, 11025, 8000, 7350};

static Recorder *rec(jlong id) { return (Recorder *)(intptr_t)id; }

/* Finds the next NAL unit after a start code: gives its start and size, or NULL at the end. */
static const uint8_t *next_nal(const uint8_t *p, const uint8_t *end, int *size)
{
    while (p + 3 <= end && !(p[0] == 0 && p[1] == 0 && p[2] == 1))
        p++;
    if (p + 3 > end)
        return NULL;
    const uint8_t *nal = p + 3, *q = nal;
    while (q + 3 <= end && !(q[0] == 0 && q[1] == 0 && (q[2] == 1 || (q[2] == 0 && q + 3 < end && q[3] == 1))))
        q++;
    if (q + 3 > end)
        q = end;
    *size = (int)(q - nal);
    return nal;
}

static int nal_type(enum AVCodecID codec, const uint8_t *nal)
{
    return codec == AV_CODEC_ID_HEVC ? (nal[0] >> 1) & 0x3F : nal[0] & 0x1F;
}

static int is_key_frame(enum AVCodecID codec, const uint8_t *buf, int size)
{
    const uint8_t *nal, *p = buf, *end = buf + size;
    int n;
    while ((nal = next_nal(p, end, &n))) {
        int t = nal_type(codec, nal);
        if (n > 0 && (codec == AV_CODEC_ID_HEVC ? t >= 16 && t <= 23 : t == 5))
            return 1;
        p = nal + n;
    }
    return 0;
}

/* Keeps the VPS (HEVC), SPS and PPS of a key frame; gives 1 when all were there. */
static int take_params(Recorder *r, const uint8_t *buf, int size)
{
    int hevc = r->vcodec == AV_CODEC_ID_HEVC, found = 0, total = 0, n;
    const uint8_t *nal, *p = buf, *end = buf + size;
    uint8_t *out = av_malloc(size + 4 + AV_INPUT_BUFFER_PADDING_SIZE);
    if (!out)
        return 0;
    while ((nal = next_nal(p, end, &n))) {
        int t = n > 0 ? nal_type(r->vcodec, nal) : -1;
        int bit = hevc ? (t >= 32 && t <= 34 ? 1 << (t - 32) : 0) : (t == 7 ? 1 : t == 8 ? 2 : 0);
        if (bit) {
            memcpy(out + total, "\0\0\0\1", 4);
            memcpy(out + total + 4, nal, n);
            total += 4 + n;
            found |= bit;
        }
        p = nal + n;
    }
    if (found != (hevc ? 7 : 3)) {
        av_free(out);
        return 0;
    }
    memset(out + total, 0, AV_INPUT_BUFFER_PADDING_SIZE);
    av_free(r->params);
    r->params = out;
    r->params_size = total;
    return 1;
}

static AVStream *new_stream(Recorder *r)
{
    AVStream *st = avformat_new_stream(r->oc, NULL);
    if (st)
        st->time_base = (AVRational){1, 1000};
    return st;
}

JNIEXPORT jlong JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeOpen(
    JNIEnv *env, jobject obj, jint codec, jstring path)
{
    if ((codec != 1 && codec != 2) || !path) /* VIDEO_TYPE_AVC, VIDEO_TYPE_HEVC */
        return 0;
    Recorder *r = av_mallocz(sizeof(*r));
    if (!r)
        return 0;
    r->vcodec = codec == 1 ? AV_CODEC_ID_H264 : AV_CODEC_ID_HEVC;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = avformat_alloc_output_context2(&r->oc, NULL, "mp4", name) >= 0
             && avio_open(&r->oc->pb, name, AVIO_FLAG_WRITE) >= 0;
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!ok) {
        avformat_free_context(r->oc);
        av_free(r);
        return 0;
    }
    return (jlong)(intptr_t)r;
}

JNIEXPORT jboolean JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeSetVideoTrack(
    JNIEnv *env, jobject obj, jlong id, jint width, jint height)
{
    Recorder *r = rec(id);
    if (!r || r->state != 0 || width <= 0 || height <= 0)
        return JNI_FALSE;
    if (!r->video.st && !(r->video.st = new_stream(r)))
        return JNI_FALSE;
    AVCodecParameters *par = r->video.st->codecpar;
    par->codec_type = AVMEDIA_TYPE_VIDEO;
    par->codec_id = r->vcodec;
    par->width = width;
    par->height = height;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeSetAudioTrack(
    JNIEnv *env, jobject obj, jlong id, jint channel, jint samplerate)
{
    Recorder *r = rec(id);
    int fi = -1;
    for (int i = 0; i < (int)(sizeof(aac_rates) / sizeof(aac_rates[0])); i++)
        if (aac_rates[i] == samplerate)
            fi = i;
    if (!r || r->state != 0 || fi < 0 || channel < 1 || channel > 7)
        return JNI_FALSE;
    if (!r->audio.st && !(r->audio.st = new_stream(r)))
        return JNI_FALSE;
    AVCodecParameters *par = r->audio.st->codecpar;
    par->codec_type = AVMEDIA_TYPE_AUDIO;
    par->codec_id = AV_CODEC_ID_AAC;
    par->sample_rate = samplerate;
    par->frame_size = 1024;
    av_channel_layout_uninit(&par->ch_layout);
    av_channel_layout_default(&par->ch_layout, channel);
    av_freep(&par->extradata);
    par->extradata = av_mallocz(2 + AV_INPUT_BUFFER_PADDING_SIZE); /* AudioSpecificConfig, AAC LC */
    if (!par->extradata)
        return JNI_FALSE;
    par->extradata[0] = (2 << 3) | (fi >> 1);
    par->extradata[1] = ((fi & 1) << 7) | (channel << 3);
    par->extradata_size = 2;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeSetVideoParser(
    JNIEnv *env, jobject obj, jlong id, jbyteArray in_buf, jint size)
{
    Recorder *r = rec(id);
    if (!r || r->state != 0 || !in_buf || size <= 0 || size > (*env)->GetArrayLength(env, in_buf))
        return JNI_FALSE;
    jbyte *buf = (*env)->GetByteArrayElements(env, in_buf, NULL);
    int ok = take_params(r, (const uint8_t *)buf, size);
    (*env)->ReleaseByteArrayElements(env, in_buf, buf, JNI_ABORT);
    return ok ? JNI_TRUE : JNI_FALSE;
}

static void write_held(Recorder *r, Track *t)
{
    if (!t->held)
        return;
    t->held->duration = t->gap;
    av_packet_rescale_ts(t->held, (AVRational){1, 1000}, t->st->time_base);
    av_interleaved_write_frame(r->oc, t->held); /* takes the packet's data */
}

/* Queues one frame on a track, writing the one held before it. */
static void write_frame(JNIEnv *env, Recorder *r, Track *t, jbyteArray buf, jint size, jint ts,
                        int skip, int key)
{
    if (r->state == 0) {
        if (r->video.st) {
            AVCodecParameters *par = r->video.st->codecpar;
            /* the header waits for the parameter sets (SetVideoParser or a key frame's own); the
             * video starts at a key frame */
            if (!r->params || (t == &r->video && !key))
                return;
            if ((par->extradata = av_mallocz(r->params_size + AV_INPUT_BUFFER_PADDING_SIZE))) {
                memcpy(par->extradata, r->params, r->params_size);
                par->extradata_size = r->params_size;
            }
        }
        r->state = avformat_write_header(r->oc, NULL) >= 0 ? 1 : -1;
        r->base = ts;
    }
    if (r->state != 1 || !t->st)
        return;
    AVPacket *pkt = av_packet_alloc();
    if (!pkt || av_new_packet(pkt, size - skip) < 0) {
        av_packet_free(&pkt);
        return;
    }
    (*env)->GetByteArrayRegion(env, buf, skip, size - skip, (jbyte *)pkt->data);
    int64_t pts = (int64_t)ts - r->base;
    if (pts < 0)
        pts = 0;
    if (t->frames > 0 && pts <= t->last) /* the file needs rising timestamps */
        pts = t->last + 1;
    pkt->pts = pkt->dts = pts;
    pkt->stream_index = t->st->index;
    if (key)
        pkt->flags |= AV_PKT_FLAG_KEY;
    if (t->frames > 0)
        t->gap = pts - t->last;
    else
        t->first = pts;
    write_held(r, t);
    av_packet_free(&t->held);
    t->held = pkt;
    t->last = pts;
    t->stamp = ts;
    t->frames++;
}

JNIEXPORT void JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeWriteVideo(
    JNIEnv *env, jobject obj, jlong id, jbyteArray buf, jint size, jint timestamp)
{
    Recorder *r = rec(id);
    if (!r || !buf || size <= 0 || size > (*env)->GetArrayLength(env, buf))
        return;
    jbyte *data = (*env)->GetByteArrayElements(env, buf, NULL);
    int key = is_key_frame(r->vcodec, (const uint8_t *)data, size);
    if (key && !r->params && r->state == 0)
        take_params(r, (const uint8_t *)data, size);
    (*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
    write_frame(env, r, &r->video, buf, size, timestamp, 0, key);
}

/* Takes one AAC frame, raw or with its ADTS header (which the file does not keep). */
JNIEXPORT void JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeWriteAudio(
    JNIEnv *env, jobject obj, jlong id, jbyteArray buf, jint size, jint timestamp)
{
    Recorder *r = rec(id);
    if (!r || !buf || size <= 0 || size > (*env)->GetArrayLength(env, buf))
        return;
    jbyte head[2] = {0};
    (*env)->GetByteArrayRegion(env, buf, 0, size < 2 ? size : 2, head);
    int skip = 0;
    if ((uint8_t)head[0] == 0xFF && ((uint8_t)head[1] & 0xF0) == 0xF0)
        skip = (head[1] & 1) ? 7 : 9; /* protection_absent: no CRC */
    if (skip >= size)
        return;
    write_frame(env, r, &r->audio, buf, size, timestamp, skip, 1);
}

JNIEXPORT jlong JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeGetVideoTimeStamp(
    JNIEnv *env, jobject obj, jlong id)
{
    Recorder *r = rec(id);
    return r ? r->video.stamp : 0;
}

JNIEXPORT jlong JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeGetAudioTimeStamp(
    JNIEnv *env, jobject obj, jlong id)
{
    Recorder *r = rec(id);
    return r ? r->audio.stamp : 0;
}

/* The video the file holds, in ms: from the first frame to the end of the last. */
JNIEXPORT jint JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeGetVideoDuration(
    JNIEnv *env, jobject obj, jlong id)
{
    Recorder *r = rec(id);
    return r && r->video.frames > 0 ? (jint)(r->video.last - r->video.first + r->video.gap) : 0;
}

JNIEXPORT void JNICALL Java_com_tutk_liblocalrecorder_LocalRecorder_nativeClose(
    JNIEnv *env, jobject obj, jlong id)
{
    Recorder *r = rec(id);
    if (!r)
        return;
    if (r->state == 1) {
        if (r->audio.frames == 1 && r->audio.st) /* a lone AAC frame lasts 1024 samples */
            r->audio.gap = 1024000 / r->audio.st->codecpar->sample_rate;
        write_held(r, &r->video);
        write_held(r, &r->audio);
        av_write_trailer(r->oc);
    }
    av_packet_free(&r->video.held);
    av_packet_free(&r->audio.held);
    avio_closep(&r->oc->pb);
    avformat_free_context(r->oc);
    av_free(r->params);
    av_free(r);
}
