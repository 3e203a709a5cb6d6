/*
 * Encodes audio through a native encoder made by create, which first logs the codec value, sample
 * rate and formats. encode and release reuse the stored handle, and all three calls synchronize on
 * the instance.
 */
package com.tutk.libmediaconvert;

import android.util.Log;

public class AudioEncoder extends AudioConvert
{
  private long mHandle;

  public final synchronized boolean create(AudioCodec codec,
                                           int sample_rate,
                                           int sample_fmt,
                                           int channel_fmt)
  {
    Log.d("TTT",String.format("create audio encoder : 0x%02X , %d ,%d , %d" , codec.getValue(),sample_rate,sample_fmt,channel_fmt));
    mHandle = MediaConvert.nativeCreateAudioEncoder(codec.getValue(), sample_rate, sample_fmt, channel_fmt);
    // A zero handle means the native create failed.
    return mHandle != 0;
  }

  public final synchronized void release()
  {
    MediaConvert.nativeReleaseAudioEncoder(mHandle);
  }

  public final synchronized int encode(byte[] inBuf, int inSize, byte[] outBuf)
  {
    return MediaConvert.nativeEncodeAudio(mHandle, inBuf, inSize, outBuf);
  }
}
