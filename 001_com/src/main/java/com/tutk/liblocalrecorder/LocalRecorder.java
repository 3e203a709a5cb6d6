/*
 * Wraps a native recorder behind a long handle. Open creates the recorder for a video codec and
 * output path, and the track and parser setters configure it. WriteVideo and WriteAudio feed
 * frames, and Close frees the recorder and resets the handle to 0. Only the writes and Close share
 * the recorder's lock; the setters and getters do not take it.
 */
package com.tutk.liblocalrecorder;

public class LocalRecorder {

  public static final int VIDEO_TYPE_AVC  = 1;
  public static final int VIDEO_TYPE_HEVC = 2;

  static {
    // A failed library load is only printed, so the class still loads and the first native call
    // then throws UnsatisfiedLinkError.
    try {
      System.loadLibrary("LocalRecorder");
    } catch (UnsatisfiedLinkError ule) {
      ule.printStackTrace();
    }
  }
  private native long nativeOpen(int Video_Codec_ID, String path);
  private native void nativeClose(long id);
  private native void nativeWriteVideo(long id, byte[] buf, int size, int timestamp);
  private native void nativeWriteAudio(long id, byte[] buf, int size, int timestamp);
  private native boolean nativeSetVideoTrack(long id, int width, int height);
  private native boolean nativeSetAudioTrack(long id, int channel, int samplerate);
  private native long nativeGetVideoTimeStamp(long id);
  private native long nativeGetAudioTimeStamp(long id);
  private native boolean nativeSetVideoParser(long id, byte[] in_buf, int size);
  private native int nativeGetVideoDuration(long id);

  public boolean SetVideoParser(byte[] in_buf, int size){
    return nativeSetVideoParser(this.handle, in_buf, size);
  }

  public void SetVideoTrack(int width, int height){
    nativeSetVideoTrack(this.handle, width, height);
  }

  public void SetAudioTrack(int channels, int samplerate){
    nativeSetAudioTrack(this.handle, channels, samplerate);
  }

  /**
   * The arguments reach nativeOpen in the opposite order; video_type takes VIDEO_TYPE_AVC (1) or
   * VIDEO_TYPE_HEVC (2), and calling Open again replaces the stored handle.
   */
  public void Open(String path, int video_type){
    this.handle = nativeOpen(video_type, path);
  }
  /**
   * Waits for a write in progress. Later writes find no recorder and are ignored.
   */
  public synchronized void Close(){
    nativeClose(this.handle);
    this.handle = 0;
  }

  /**
   * Writes are synchronized on this recorder, so video and audio frames from different threads
   * reach the native side one at a time, and never while Close frees it.
   */
  public synchronized void WriteVideo(byte[] buf, int size, int duration){
    nativeWriteVideo(this.handle, buf, size, duration);
  }

  /**
   * The third argument reaches the native side as its timestamp parameter, as in WriteVideo.
   */
  public synchronized void WriteAudio(byte[] buf, int size, int duration){
    nativeWriteAudio(this.handle, buf, size, duration);
  }

  public long GetVideoTimeStamp(){
    return nativeGetVideoTimeStamp(this.handle);
  }

  public long GetAudioTimeStamp(){
    return nativeGetAudioTimeStamp(this.handle);
  }

  public int GetVideoDuration() { return nativeGetVideoDuration(this.handle); }

  /**
   * 0 before Open and after Close; every native call receives it as it stands.
   */
  private long handle;
}
