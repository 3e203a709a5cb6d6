/*
 * Decodes video through a native decoder. create picks a codec and an output color format, decode
 * converts one input buffer, and release frees the decoder. All three share the handle set by
 * create and synchronize on the instance.
 */
package com.tutk.libmediaconvert;

public class VideoDecoder
{
  /**
   * The ordinal is sent to native code, so YUV420P is 0, RGB565 1, ARGB8888 2 and RGBA8888 3;
   * reordering the constants changes what is requested.
   */
  public enum ColorFormat {
    YUV420P, RGB565, ARGB8888, RGBA8888
  }

  public static final int DECODE_MAX_WIDTH = 1920;
  public static final int DECODE_MAX_HEIGHT = 1088;

  public enum VideoCodec {
    VIDEO_CODEC_NONE(0x00, null),
    VIDEO_CODEC_MPEG4(0x4c, "video/mp4v-es"),
    VIDEO_CODEC_H263(0x4d, "video/3gpp"),
    VIDEO_CODEC_H264(0x4e, "video/avc"),
    VIDEO_CODEC_MJPEG(0x4f, "video/mjpeg"),
    VIDEO_CODEC_HEVC(0x50, "video/hevc");

    private int mValue;
    private String mType;

    VideoCodec(int val, String type) {
      this.mValue = val;
      this.mType = type;
    }

    public String getType() {
      return mType;
    }

    public int getValue() {
      return mValue;
    }

    /**
     * Unknown IDs return VIDEO_CODEC_NONE, whose type is null.
     */
    public static VideoCodec getVideoCodec(int codecID) {
      if (codecID == VIDEO_CODEC_MPEG4.getValue())
        return VIDEO_CODEC_MPEG4;
      if (codecID == VIDEO_CODEC_H263.getValue())
        return VIDEO_CODEC_H263;
      if (codecID == VIDEO_CODEC_H264.getValue())
        return VIDEO_CODEC_H264;
      if (codecID == VIDEO_CODEC_MJPEG.getValue())
        return VIDEO_CODEC_MJPEG;
      if (codecID == VIDEO_CODEC_HEVC.getValue())
        return VIDEO_CODEC_HEVC;
      
      return VIDEO_CODEC_NONE;
    }
  }

  private long mHandle;

  public final synchronized boolean create(VideoCodec codec, ColorFormat output_format)
  {
    mHandle = MediaConvert.nativeCreateVideoDecoder(codec.getValue(), output_format.ordinal());
    return mHandle != 0;
  }

  /**
   * Defaults the output format to RGB565.
   */
  public final synchronized boolean create(VideoCodec codec)
  {
    create(codec, ColorFormat.RGB565);
    return mHandle != 0;
  }

  public final synchronized void release()
  {
    MediaConvert.nativeReleaseVideoDecoder(mHandle);
  }

  /**
   * A native status of 1 or above gives true; zero or negative gives false.
   */
  public final synchronized boolean decode(byte[] inBuf, int inSize, byte[] outBuf, int[] outSize, int isDecodeYUV)
  {
    int status = MediaConvert.nativeDecodeVideo(mHandle, inBuf, inSize, outBuf, outSize, isDecodeYUV);
    return status > 0;
  }
}
