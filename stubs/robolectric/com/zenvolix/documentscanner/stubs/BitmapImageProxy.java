// Stands in for a CameraX androidx.camera.core.ImageProxy frame from the camera: a YUV_420_888 image
// (separate Y, U, V planes, chroma subsampled 2x2) made from a Bitmap with BT.601 full-range colours.
package com.zenvolix.documentscanner.stubs;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.nio.ByteBuffer;

public class BitmapImageProxy implements ImageProxy {

    private final int width, height, rotationDegrees;
    private final PlaneProxy[] planes;
    private Rect cropRect;

    public BitmapImageProxy(Bitmap bitmap, int rotationDegrees) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        this.rotationDegrees = rotationDegrees;
        cropRect = new Rect(0, 0, width, height);
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yp = new byte[width * height], up = new byte[cw * ch], vp = new byte[cw * ch];
        int[] uSum = new int[cw * ch], vSum = new int[cw * ch], n = new int[cw * ch];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yp[y * width + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                int i = (y / 2) * cw + x / 2;
                uSum[i] += clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                vSum[i] += clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                n[i]++;
            }
        }
        for (int i = 0; i < n.length; i++) {
            up[i] = (byte) Math.round((float) uSum[i] / n[i]);
            vp[i] = (byte) Math.round((float) vSum[i] / n[i]);
        }
        planes = new PlaneProxy[] {plane(yp, width), plane(up, cw), plane(vp, cw)};
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static PlaneProxy plane(byte[] bytes, int rowStride) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new PlaneProxy() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    /**
     * close() releases nothing here, so the planes stay readable afterwards, whereas a CameraX
     * frame gives up its image on close.
     */
    @Override public void close() {}
    @Override public Rect getCropRect() { return new Rect(cropRect); }
    @Override public void setCropRect(Rect rect) { cropRect = rect == null ? new Rect(0, 0, width, height) : new Rect(rect); }
    @Override public int getFormat() { return ImageFormat.YUV_420_888; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public PlaneProxy[] getPlanes() { return planes; }
    @Override public Image getImage() { return null; }

    @Override public ImageInfo getImageInfo() {
        return new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            // The timestamp is always 0 here, where a CameraX frame carries its capture time.
            @Override public long getTimestamp() { return 0; }
            @Override public int getRotationDegrees() { return rotationDegrees; }
            @Override public void populateExifData(ExifData.Builder builder) {}
        };
    }
}
