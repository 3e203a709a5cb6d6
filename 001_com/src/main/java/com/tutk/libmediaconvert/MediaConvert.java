/*
 * Package-private holder of the native audio and video codec entry points, each working on a long
 * handle returned by a create call. AudioDecoder, AudioEncoder and VideoDecoder call them.
 */
package com.tutk.libmediaconvert;

import android.util.Log;

class MediaConvert
{
  static
  {
    // A load failure is only logged, so class loading succeeds and later native calls throw
    // UnsatisfiedLinkError.
    try
    {
      System.loadLibrary("MediaConvert");
    }
    catch (UnsatisfiedLinkError ule)
    {
      Log.e("MediaConvert", ule.getMessage());
    }
  }

  static native long nativeCreateAudioDecoder(int codec, int sampleRate, int sampleFmt, int channelFmt);
  static native void nativeReleaseAudioDecoder(long handle);
  static native int nativeDecodeAudio(long handle, byte[] inBuf, int inSize, byte[] outBuf);

  static native long nativeCreateAudioEncoder(int codec, int sampleRate, int sampleFormat, int channelFormat);
  static native void nativeReleaseAudioEncoder(long handle);
  static native int nativeEncodeAudio(long handle, byte[] inBuf, int inSize, byte[] outBuf);

  static native long nativeCreateVideoDecoder(int codecID, int outputFormat);
  static native void nativeReleaseVideoDecoder(long handle);
  static native int nativeDecodeVideo(long handle, byte[] inBuf, int inSize, byte[] outBuf, int[] outSize, int isDecodeYUV);
}
