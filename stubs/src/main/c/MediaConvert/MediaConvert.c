/*
 * Stand-in for the native MediaConvert library behind com.tutk.libmediaconvert.MediaConvert: audio
 * decoders and encoders and video decoders, handing the work to FFmpeg (libavcodec, libswresample,
 * libswscale). Handles are pointers to the structs below; 0 means "not created".
 */
#include <jni.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/imgutils.h>
#include <libavutil/opt.h>
#include <libswresample/swresample.h>
#include <libswscale/swscale.h>

/* AudioConvert.AudioCodec values */
#define AUDIO_AAC_RAW  0x86
#define AUDIO_AAC_ADTS 0x87
#define AUDIO_AAC_LATM 0x88
#define AUDIO_G711U    0x89
#define AUDIO_G711A    0x8A
#define AUDIO_ADPCM    0x8B
#define AUDIO_PCM      0x8C
#define AUDIO_SPEEX    0x8D
#define AUDIO_MP3      0x8E
#define AUDIO_G726     0x8F

static const int aac_rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
                                12000, 11025, 8000, 7350};

static int aac_rate_index(int rate)
{
    for (int i = 0; i < (int)(sizeof(aac_rates) / sizeof(aac_rates[0])); i++)
        if (aac_rates[i] == rate)
            return i;
    return -1;
}

/* sample_fmt 0 is 8-bit (unsigned), 1 is 16-bit; channel_fmt 0 is mono, 1 stereo */
static enum AVCodecID audio_codec_id(int codec, int sample_fmt)
{
    switch (codec) {
    case AUDIO_AAC_RAW:
    case AUDIO_AAC_ADTS: return AV_CODEC_ID_AAC;
    case AUDIO_AAC_LATM: return AV_CODEC_ID_AAC_LATM;
    case AUDIO_G711U: return AV_CODEC_ID_PCM_MULAW;
    case AUDIO_G711A: return AV_CODEC_ID_PCM_ALAW;
    case AUDIO_ADPCM: return AV_CODEC_ID_ADPCM_IMA_SSI; /* plain IMA nibbles, no block headers */
    case AUDIO_PCM: return sample_fmt == 0 ? AV_CODEC_ID_PCM_U8 : AV_CODEC_ID_PCM_S16LE;
    case AUDIO_SPEEX: return AV_CODEC_ID_SPEEX;
    case AUDIO_MP3: return AV_CODEC_ID_MP3;
    case AUDIO_G726: return AV_CODEC_ID_ADPCM_G726;
    default: return AV_CODEC_ID_NONE;
    }
}

/* Sets what both directions share; returns 0 when the arguments are out of range. */
static int setup_audio(AVCodecContext *ctx, int codec, int rate, int channel_fmt)
{
    if (rate <= 0 || (channel_fmt != 0 && channel_fmt != 1))
        return 0;
    ctx->sample_rate = rate;
    av_channel_layout_default(&ctx->ch_layout, channel_fmt + 1);
    ctx->time_base = (AVRational){1, rate};
    if (codec == AUDIO_G726) {
        ctx->bits_per_coded_sample = 4; /* 32 kbit/s at 8 kHz */
        ctx->bit_rate = 4LL * rate;
    }
    return 1;
}

/* ---------------------------------------------------------------- audio decoder */

typedef struct {
    AVCodecContext *ctx;
    AVCodecParserContext *parser; /* for streams that carry their own framing (ADTS, LATM, MP3) */
    SwrContext *swr;              /* decoded frames to interleaved 16-bit */
    AVPacket *pkt;
    AVFrame *frame;
    AVFrame *s16;
} AudioDecoder;

static void free_audio_decoder(AudioDecoder *d)
{
    if (!d)
        return;
    if (d->parser)
        av_parser_close(d->parser);
    avcodec_free_context(&d->ctx);
    swr_free(&d->swr);
    av_packet_free(&d->pkt);
    av_frame_free(&d->frame);
    av_frame_free(&d->s16);
    av_free(d);
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateAudioDecoder(
    JNIEnv *env, jclass cls, jint codec, jint sampleRate, jint sampleFmt, jint channelFmt)
{
    enum AVCodecID id = audio_codec_id(codec, sampleFmt);
    const AVCodec *dec = id == AV_CODEC_ID_NONE ? NULL : avcodec_find_decoder(id);
    if (!dec)
        return 0;
    AudioDecoder *d = av_mallocz(sizeof(*d));
    if (!d)
        return 0;
    d->ctx = avcodec_alloc_context3(dec);
    d->pkt = av_packet_alloc();
    d->frame = av_frame_alloc();
    d->s16 = av_frame_alloc();
    d->swr = swr_alloc();
    if (!d->ctx || !d->pkt || !d->frame || !d->s16 || !d->swr
        || !setup_audio(d->ctx, codec, sampleRate, channelFmt))
        goto fail;
    if (codec == AUDIO_AAC_RAW) {
        /* raw frames carry no header: give the decoder an AudioSpecificConfig for AAC LC */
        int fi = aac_rate_index(sampleRate);
        if (fi < 0)
            goto fail;
        d->ctx->extradata = av_mallocz(2 + AV_INPUT_BUFFER_PADDING_SIZE);
        if (!d->ctx->extradata)
            goto fail;
        d->ctx->extradata[0] = (2 << 3) | (fi >> 1);
        d->ctx->extradata[1] = ((fi & 1) << 7) | ((channelFmt + 1) << 3);
        d->ctx->extradata_size = 2;
    }
    if (codec == AUDIO_AAC_ADTS || codec == AUDIO_AAC_LATM || codec == AUDIO_MP3) {
        d->parser = av_parser_init(id);
        if (!d->parser)
            goto fail;
    }
    if (avcodec_open2(d->ctx, dec, NULL) < 0)
        goto fail;
    return (jlong)(intptr_t)d;
fail:
    free_audio_decoder(d);
    return 0;
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseAudioDecoder(
    JNIEnv *env, jclass cls, jlong handle)
{
    free_audio_decoder((AudioDecoder *)(intptr_t)handle);
}

/* Sends one packet and appends every frame it gives, as 16-bit PCM, to out. */
static int decode_audio_packet(AudioDecoder *d, const uint8_t *data, int size, jbyte *out, int cap,
                               int *pos)
{
    d->pkt->data = (uint8_t *)data;
    d->pkt->size = size;
    int ret = avcodec_send_packet(d->ctx, d->pkt);
    av_packet_unref(d->pkt);
    if (ret < 0)
        return ret;
    while (avcodec_receive_frame(d->ctx, d->frame) == 0) {
        av_frame_unref(d->s16);
        d->s16->format = AV_SAMPLE_FMT_S16;
        d->s16->sample_rate = d->frame->sample_rate;
        av_channel_layout_copy(&d->s16->ch_layout, &d->frame->ch_layout);
        ret = swr_convert_frame(d->swr, d->s16, d->frame);
        if (ret == AVERROR_INPUT_CHANGED) {
            swr_close(d->swr);
            ret = swr_config_frame(d->swr, d->s16, d->frame);
            if (ret >= 0)
                ret = swr_convert_frame(d->swr, d->s16, d->frame);
        }
        av_frame_unref(d->frame);
        if (ret < 0)
            return ret;
        int bytes = d->s16->nb_samples * d->s16->ch_layout.nb_channels * 2;
        if (bytes > cap - *pos)
            bytes = cap - *pos;
        memcpy(out + *pos, d->s16->data[0], bytes);
        *pos += bytes;
    }
    return 0;
}

/* Decodes what one call gives: several frames for ADTS, LATM and MP3 (each has its own header), one
 * packet for the other codecs (one frame, for Speex). Gives the 16-bit PCM bytes written to outBuf
 * (as many as fit), negative on bad input. */
JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeDecodeAudio(
    JNIEnv *env, jclass cls, jlong handle, jbyteArray inBuf, jint inSize, jbyteArray outBuf)
{
    AudioDecoder *d = (AudioDecoder *)(intptr_t)handle;
    if (!d || !inBuf || !outBuf || inSize < 0 || inSize > (*env)->GetArrayLength(env, inBuf))
        return -1;
    if (inSize == 0) /* nothing to decode (an empty packet would end the stream) */
        return 0;
    uint8_t *in = av_mallocz(inSize + AV_INPUT_BUFFER_PADDING_SIZE);
    if (!in)
        return -1;
    (*env)->GetByteArrayRegion(env, inBuf, 0, inSize, (jbyte *)in);
    int cap = (*env)->GetArrayLength(env, outBuf), pos = 0, ret = 0;
    jbyte *out = (*env)->GetByteArrayElements(env, outBuf, NULL);
    if (!d->parser) {
        ret = decode_audio_packet(d, in, inSize, out, cap, &pos);
    } else {
        const uint8_t *p = in;
        int left = inSize;
        while (left > 0 && ret >= 0) {
            uint8_t *frame;
            int frame_size;
            int used = av_parser_parse2(d->parser, d->ctx, &frame, &frame_size, p, left,
                                        AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0);
            if (used < 0) {
                ret = used;
                break;
            }
            p += used;
            left -= used;
            if (frame_size > 0)
                ret = decode_audio_packet(d, frame, frame_size, out, cap, &pos);
        }
    }
    (*env)->ReleaseByteArrayElements(env, outBuf, out, 0);
    av_free(in);
    return ret < 0 ? -1 : pos;
}

/* ---------------------------------------------------------------- audio encoder */

typedef struct {
    AVCodecContext *ctx;
    SwrContext *swr;   /* input PCM to the encoder's sample format */
    AVAudioFifo *fifo; /* samples waiting for a whole encoder frame */
    AVFrame *frame;
    AVPacket *pkt;
    enum AVSampleFormat in_fmt;
    int adts;
    int64_t pts;
} AudioEncoder;

static void free_audio_encoder(AudioEncoder *e)
{
    if (!e)
        return;
    avcodec_free_context(&e->ctx);
    swr_free(&e->swr);
    if (e->fifo)
        av_audio_fifo_free(e->fifo);
    av_frame_free(&e->frame);
    av_packet_free(&e->pkt);
    av_free(e);
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateAudioEncoder(
    JNIEnv *env, jclass cls, jint codec, jint sampleRate, jint sampleFormat, jint channelFormat)
{
    enum AVCodecID id = audio_codec_id(codec, sampleFormat);
    const AVCodec *enc = id == AV_CODEC_ID_NONE ? NULL : avcodec_find_encoder(id);
    if (!enc || (sampleFormat != 0 && sampleFormat != 1))
        return 0;
    AudioEncoder *e = av_mallocz(sizeof(*e));
    if (!e)
        return 0;
    AVDictionary *opts = NULL;
    e->in_fmt = sampleFormat == 0 ? AV_SAMPLE_FMT_U8 : AV_SAMPLE_FMT_S16;
    e->adts = codec == AUDIO_AAC_ADTS;
    e->ctx = avcodec_alloc_context3(enc);
    e->frame = av_frame_alloc();
    e->pkt = av_packet_alloc();
    if (!e->ctx || !e->frame || !e->pkt || !setup_audio(e->ctx, codec, sampleRate, channelFormat))
        goto fail;
    AVCodecContext *c = e->ctx;
    c->sample_fmt = enc->sample_fmts ? enc->sample_fmts[0] : e->in_fmt;
    for (const enum AVSampleFormat *f = enc->sample_fmts; f && *f != AV_SAMPLE_FMT_NONE; f++)
        if (*f == e->in_fmt)
            c->sample_fmt = e->in_fmt;
    if (id == AV_CODEC_ID_AAC || id == AV_CODEC_ID_MP3 || id == AV_CODEC_ID_SPEEX)
        c->bit_rate = 2LL * sampleRate * c->ch_layout.nb_channels;
    if (id == AV_CODEC_ID_ADPCM_IMA_SSI)
        av_dict_set(&opts, "block_size", "256", 0); /* 512 mono samples a frame */
    int ret = avcodec_open2(c, enc, &opts);
    av_dict_free(&opts);
    if (ret < 0)
        goto fail;
    if (swr_alloc_set_opts2(&e->swr, &c->ch_layout, c->sample_fmt, sampleRate, &c->ch_layout,
                            e->in_fmt, sampleRate, 0, NULL) < 0
        || swr_init(e->swr) < 0)
        goto fail;
    e->fifo = av_audio_fifo_alloc(c->sample_fmt, c->ch_layout.nb_channels, 1);
    if (!e->fifo)
        goto fail;
    return (jlong)(intptr_t)e;
fail:
    free_audio_encoder(e);
    return 0;
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseAudioEncoder(
    JNIEnv *env, jclass cls, jlong handle)
{
    free_audio_encoder((AudioEncoder *)(intptr_t)handle);
}

/* Appends the packets the encoder has ready (each with an ADTS header when asked) to out. */
static int drain_encoder(AudioEncoder *e, jbyte *out, int cap, int *pos)
{
    int ret;
    while ((ret = avcodec_receive_packet(e->ctx, e->pkt)) == 0) {
        int head = e->adts ? 7 : 0, len = head + e->pkt->size;
        if (len <= cap - *pos) {
            if (e->adts) {
                int fi = aac_rate_index(e->ctx->sample_rate), ch = e->ctx->ch_layout.nb_channels;
                uint8_t *h = (uint8_t *)out + *pos;
                h[0] = 0xFF;
                h[1] = 0xF1; /* MPEG-4, no CRC */
                h[2] = (1 << 6) | (fi << 2) | (ch >> 2); /* AAC LC */
                h[3] = ((ch & 3) << 6) | (len >> 11);
                h[4] = (len >> 3) & 0xFF;
                h[5] = ((len & 7) << 5) | 0x1F;
                h[6] = 0xFC;
            }
            memcpy(out + *pos + head, e->pkt->data, e->pkt->size);
            *pos += len;
        }
        av_packet_unref(e->pkt);
    }
    return ret == AVERROR(EAGAIN) ? 0 : ret;
}

/* Encodes inSize bytes of PCM in the create's sample format; samples short of a whole codec frame
 * wait for the next call. Gives the codec's bytes written to outBuf, negative on bad input. */
JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeEncodeAudio(
    JNIEnv *env, jclass cls, jlong handle, jbyteArray inBuf, jint inSize, jbyteArray outBuf)
{
    AudioEncoder *e = (AudioEncoder *)(intptr_t)handle;
    if (!e || !inBuf || !outBuf || inSize < 0 || inSize > (*env)->GetArrayLength(env, inBuf))
        return -1;
    AVCodecContext *c = e->ctx;
    int channels = c->ch_layout.nb_channels;
    int samples = inSize / (av_get_bytes_per_sample(e->in_fmt) * channels);
    uint8_t **conv = NULL;
    int ret = 0, pos = 0;
    if (samples > 0) {
        jbyte *in = (*env)->GetByteArrayElements(env, inBuf, NULL);
        const uint8_t *src = (const uint8_t *)in;
        ret = av_samples_alloc_array_and_samples(&conv, NULL, channels, samples, c->sample_fmt, 0);
        if (ret >= 0)
            ret = swr_convert(e->swr, conv, samples, &src, samples);
        if (ret > 0)
            ret = av_audio_fifo_write(e->fifo, (void **)conv, ret);
        (*env)->ReleaseByteArrayElements(env, inBuf, in, JNI_ABORT);
        if (conv)
            av_freep(&conv[0]);
        av_freep(&conv);
        if (ret < 0)
            return -1;
    }
    int fixed = c->frame_size > 0 && !(c->codec->capabilities & AV_CODEC_CAP_VARIABLE_FRAME_SIZE);
    int cap = (*env)->GetArrayLength(env, outBuf);
    jbyte *out = (*env)->GetByteArrayElements(env, outBuf, NULL);
    ret = 0;
    while (ret >= 0) {
        int n = av_audio_fifo_size(e->fifo);
        if (fixed ? n < c->frame_size : n == 0)
            break;
        if (fixed)
            n = c->frame_size;
        av_frame_unref(e->frame);
        e->frame->nb_samples = n;
        e->frame->format = c->sample_fmt;
        e->frame->sample_rate = c->sample_rate;
        av_channel_layout_copy(&e->frame->ch_layout, &c->ch_layout);
        ret = av_frame_get_buffer(e->frame, 0);
        if (ret < 0)
            break;
        av_audio_fifo_read(e->fifo, (void **)e->frame->data, n);
        e->frame->pts = e->pts;
        e->pts += n;
        ret = avcodec_send_frame(c, e->frame);
        if (ret >= 0)
            ret = drain_encoder(e, out, cap, &pos);
    }
    (*env)->ReleaseByteArrayElements(env, outBuf, out, 0);
    return ret < 0 ? -1 : pos;
}

/* ---------------------------------------------------------------- video decoder */

typedef struct {
    AVCodecContext *ctx;
    AVPacket *pkt;
    AVFrame *frame, *next;
    struct SwsContext *sws;
    enum AVPixelFormat out_fmt;
} VideoDecoder;

/* VideoDecoder.ColorFormat by ordinal: YUV420P, RGB565, ARGB8888, RGBA8888 */
static const enum AVPixelFormat color_formats[] = {AV_PIX_FMT_YUV420P, AV_PIX_FMT_RGB565LE,
                                                   AV_PIX_FMT_ARGB, AV_PIX_FMT_RGBA};

static void free_video_decoder(VideoDecoder *d)
{
    if (!d)
        return;
    avcodec_free_context(&d->ctx);
    av_packet_free(&d->pkt);
    av_frame_free(&d->frame);
    av_frame_free(&d->next);
    sws_freeContext(d->sws);
    av_free(d);
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateVideoDecoder(
    JNIEnv *env, jclass cls, jint codecID, jint outputFormat)
{
    enum AVCodecID id;
    switch (codecID) { /* VideoDecoder.VideoCodec values */
    case 0x4c: id = AV_CODEC_ID_MPEG4; break;
    case 0x4d: id = AV_CODEC_ID_H263; break;
    case 0x4e: id = AV_CODEC_ID_H264; break;
    case 0x4f: id = AV_CODEC_ID_MJPEG; break;
    case 0x50: id = AV_CODEC_ID_HEVC; break;
    default: return 0;
    }
    const AVCodec *dec = avcodec_find_decoder(id);
    if (!dec || outputFormat < 0 || outputFormat > 3)
        return 0;
    VideoDecoder *d = av_mallocz(sizeof(*d));
    if (!d)
        return 0;
    d->out_fmt = color_formats[outputFormat];
    d->ctx = avcodec_alloc_context3(dec);
    d->pkt = av_packet_alloc();
    d->frame = av_frame_alloc();
    d->next = av_frame_alloc();
    if (!d->ctx || !d->pkt || !d->frame || !d->next)
        goto fail;
    /* each call gives one whole frame: picture out of the same call, no frame threads */
    d->ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
    d->ctx->thread_count = 1;
    if (avcodec_open2(d->ctx, dec, NULL) < 0)
        goto fail;
    return (jlong)(intptr_t)d;
fail:
    free_video_decoder(d);
    return 0;
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseVideoDecoder(
    JNIEnv *env, jclass cls, jlong handle)
{
    free_video_decoder((VideoDecoder *)(intptr_t)handle);
}

/* Decodes one frame; the picture goes to outBuf in the format asked at create (YUV420P planes when
 * isDecodeYUV is set), width and height to outSize. Gives the bytes written, 0 when no picture
 * came out, negative on bad input or when outBuf is too small. */
JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeDecodeVideo(
    JNIEnv *env, jclass cls, jlong handle, jbyteArray inBuf, jint inSize, jbyteArray outBuf,
    jintArray outSize, jint isDecodeYUV)
{
    VideoDecoder *d = (VideoDecoder *)(intptr_t)handle;
    if (!d || !inBuf || !outBuf || !outSize || (*env)->GetArrayLength(env, outSize) < 2
        || inSize < 0 || inSize > (*env)->GetArrayLength(env, inBuf))
        return -1;
    if (inSize == 0) /* no picture (an empty packet would end the stream) */
        return 0;
    if (av_new_packet(d->pkt, inSize) < 0)
        return -1;
    (*env)->GetByteArrayRegion(env, inBuf, 0, inSize, (jbyte *)d->pkt->data);
    int ret = avcodec_send_packet(d->ctx, d->pkt);
    av_packet_unref(d->pkt);
    if (ret < 0)
        return -1;
    int got = 0;
    av_frame_unref(d->frame);
    while (avcodec_receive_frame(d->ctx, d->next) == 0) { /* keep the last picture */
        av_frame_unref(d->frame);
        av_frame_move_ref(d->frame, d->next);
        got = 1;
    }
    if (!got)
        return 0;
    AVFrame *f = d->frame;
    enum AVPixelFormat fmt = isDecodeYUV ? AV_PIX_FMT_YUV420P : d->out_fmt;
    int size = av_image_get_buffer_size(fmt, f->width, f->height, 1);
    jint wh[2] = {f->width, f->height};
    (*env)->SetIntArrayRegion(env, outSize, 0, 2, wh);
    if (size <= 0 || size > (*env)->GetArrayLength(env, outBuf)) {
        av_frame_unref(f);
        return -1;
    }
    d->sws = sws_getCachedContext(d->sws, f->width, f->height, f->format, f->width, f->height, fmt,
                                  SWS_BILINEAR, NULL, NULL, NULL);
    if (!d->sws) {
        av_frame_unref(f);
        return -1;
    }
    uint8_t *dst[4];
    int lines[4];
    jbyte *out = (*env)->GetByteArrayElements(env, outBuf, NULL);
    av_image_fill_arrays(dst, lines, (uint8_t *)out, fmt, f->width, f->height, 1);
    sws_scale(d->sws, (const uint8_t *const *)f->data, f->linesize, 0, f->height, dst, lines);
    (*env)->ReleaseByteArrayElements(env, outBuf, out, 0);
    av_frame_unref(f);
    return size;
}
