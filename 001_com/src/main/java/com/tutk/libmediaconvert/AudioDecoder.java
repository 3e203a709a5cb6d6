/*
 * Decodes audio through a native decoder whose handle is set by create. decode and release pass
 * that handle to MediaConvert, and all three calls synchronize on the instance.
 */
package com.tutk.libmediaconvert;

public class AudioDecoder extends AudioConvert {
  private long mHandle;

  public final synchronized boolean create(AudioCodec codec,
                                           int sample_rate,
                                           int sample_fmt,
                                           int channel_fmt) {
    mHandle = MediaConvert.nativeCreateAudioDecoder(codec.getValue(), sample_rate, sample_fmt, channel_fmt);
    return mHandle != 0;
  }

  public final synchronized void release() {
    MediaConvert.nativeReleaseAudioDecoder(mHandle);
  }

  /**
   * Returns the native result unchanged.
   */
  public final synchronized int decode(byte[] inBuf, int inSize, byte[] outBuf) {
    return MediaConvert.nativeDecodeAudio(mHandle, inBuf, inSize, outBuf);
  }
}
