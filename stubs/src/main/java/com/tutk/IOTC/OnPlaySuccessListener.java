package com.tutk.IOTC;

/**
 * Stand-in for the TUTK link's listener told when a channel's frames are shown.
 */
public interface OnPlaySuccessListener {
    void onSuccess(int avChannel);
}
