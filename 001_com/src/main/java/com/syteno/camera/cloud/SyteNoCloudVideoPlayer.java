/*
 * Exposes the CloudCameraManager singleton through a second static getInstance entry point.
 */
package com.syteno.camera.cloud;

public class SyteNoCloudVideoPlayer {
    public static CloudCameraManager getInstance() {
       return CloudCameraManager.getInstance();
    }
}
