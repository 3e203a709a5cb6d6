package com.tutk.IOTC;

/**
 * Stand-in for the TUTK link's snapshot writer: a view registered with Camera.registerHardSnapshot
 * writes the picture of its channel to strPath as a JPEG of the given size.
 */
public interface IHardSnapshot {
    boolean hardSnapshot(String strPath, long compression, int width, int height);
}
