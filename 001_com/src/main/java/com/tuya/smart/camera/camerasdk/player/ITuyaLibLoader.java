/*
 * Abstracts native library loading so callers can substitute their own loader.
 */
package com.tuya.smart.camera.camerasdk.player;

public interface ITuyaLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
