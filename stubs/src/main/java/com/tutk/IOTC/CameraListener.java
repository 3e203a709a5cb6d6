package com.tutk.IOTC;

/**
 * Stand-in for the TUTK link's camera listener: told when a snapshot asked of Camera.setSnapshot
 * has been written.
 */
public interface CameraListener {
    void OnSnapshotComplete();
}
