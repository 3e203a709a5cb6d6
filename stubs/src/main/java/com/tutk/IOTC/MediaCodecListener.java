package com.tutk.IOTC;

/**
 * Stand-in for the TUTK link's hardware decoder listener, which a view may be given; nothing calls
 * into it.
 */
public interface MediaCodecListener {
}
