/*
 * Holds audio constants shared by the encoder and decoder subclasses: codec IDs as an enum with
 * integer values, and plain int codes for sample format, channel layout and sample rate.
 */
package com.tutk.libmediaconvert;

public class AudioConvert extends MediaConvert {

  public enum AudioCodec {
    AUDIO_CODEC_NONE(0x00),
    AUDIO_CODEC_AAC_RAW(0x86),
    AUDIO_CODEC_AAC_ADTS(0x87),
    AUDIO_CODEC_AAC_LATM(0x88),
    AUDIO_CODEC_G711U(0x89),
    AUDIO_CODEC_G711A(0x8A),
    AUDIO_CODEC_ADPCM(0x8B),
    AUDIO_CODEC_PCM(0x8C),
    AUDIO_CODEC_SPEEX(0x8D),
    AUDIO_CODEC_MP3(0x8E),
    AUDIO_CODEC_G726(0x8F);

    AudioCodec(int val) {
      mValue = val;
    }

    public int getValue() {
      return mValue;
    }

    private int mValue;

    /**
     * Maps an integer ID back to its constant by comparing it with each value in turn; for example
     * 0x87 gives AUDIO_CODEC_AAC_ADTS, while 0x00 or any unlisted ID such as 0x90 falls through to
     * AUDIO_CODEC_NONE.
     */
    public static AudioCodec getAudioCodec(int codecID) {
      if (codecID == AUDIO_CODEC_AAC_ADTS.getValue())
        return AUDIO_CODEC_AAC_ADTS;
      if (codecID == AUDIO_CODEC_AAC_LATM.getValue())
        return AUDIO_CODEC_AAC_LATM;
      if (codecID == AUDIO_CODEC_AAC_RAW.getValue())
        return AUDIO_CODEC_AAC_RAW;
      if (codecID == AUDIO_CODEC_G711U.getValue())
        return AUDIO_CODEC_G711U;
      if (codecID == AUDIO_CODEC_G711A.getValue())
        return AUDIO_CODEC_G711A;
      if (codecID == AUDIO_CODEC_ADPCM.getValue())
        return AUDIO_CODEC_ADPCM;
      if (codecID == AUDIO_CODEC_PCM.getValue())
        return AUDIO_CODEC_PCM;
      if (codecID == AUDIO_CODEC_SPEEX.getValue())
        return AUDIO_CODEC_SPEEX;
      if (codecID == AUDIO_CODEC_MP3.getValue())
        return AUDIO_CODEC_MP3;
      if (codecID == AUDIO_CODEC_G726.getValue())
        return AUDIO_CODEC_G726;

      return AUDIO_CODEC_NONE;
    }
  }

  /**
   * These ints go unchanged into the sample_fmt, channel_fmt and sample_rate arguments of the
   * native create calls, e.g. SAMPLE_FMT_16 as 1 and SAMPLE_RATE_8K as 8000.
   */
  public static final int SAMPLE_FMT_8 = 0;
  public static final int SAMPLE_FMT_16 = 1;

  public static final int CHANNEL_FMT_MONO = 0;
  public static final int CHANNEL_FMT_STERO = 1;

  public static final int SAMPLE_RATE_8K = 8000;
  public static final int SAMPLE_RATE_16K = 16000;

}
