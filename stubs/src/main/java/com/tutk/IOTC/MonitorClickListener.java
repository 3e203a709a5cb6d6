package com.tutk.IOTC;

/**
 * Stand-in for the TUTK link's click listener of a video view.
 */
public interface MonitorClickListener {
    void OnClick();
}
