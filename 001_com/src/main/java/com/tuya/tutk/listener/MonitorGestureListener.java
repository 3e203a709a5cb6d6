/*
 * Callback interface whose single no-argument method, onActionUp, implementers handle.
 */
package com.tuya.tutk.listener;

public interface MonitorGestureListener {
    void onActionUp();
}
