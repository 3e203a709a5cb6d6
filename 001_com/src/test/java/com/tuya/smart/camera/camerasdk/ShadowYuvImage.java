package com.tuya.smart.camera.camerasdk;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the host's native JPEG encoder behind YuvImage.compressToJpeg, which the Android
 * host here lacks (it writes nothing): NV21 to RGB (BT.601), then the JDK's JPEG writer. Named in
 * robolectric.properties, so every test has the same configuration.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        if (image.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = image.getYuvData();
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage rgb = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int c = w * h + (y / 2) * w + (x / 2) * 2;
                float l = 1.164f * ((yuv[y * w + x] & 0xff) - 16);
                float v = (yuv[c] & 0xff) - 128;
                float u = (yuv[c + 1] & 0xff) - 128;
                rgb.setRGB(x - rect.left, y - rect.top, clamp(l + 1.596f * v) << 16
                        | clamp(l - 0.391f * u - 0.813f * v) << 8 | clamp(l + 2.018f * u));
            }
        }
        try {
            return ImageIO.write(rgb, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
