// Stands in for Android's native YUV-to-JPEG encoder behind android.graphics.YuvImage.compressToJpeg,
// which Robolectric lacks. NV21 only; colours use BT.601 full range (JPEG/JFIF), encoding uses javax.imageio.
package com.zenvolix.documentscanner.stubs;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The real constructor only stores its arguments, so the data is read back through the getters. */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject private YuvImage realYuvImage;

    /**
     * Neither the rectangle nor the quality is checked here. Android throws
     * IllegalArgumentException when the rectangle leaves the image or the quality is outside 0 to
     * 100.
     */
    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // Any format but NV21 gives false here, while Android also encodes YUY2.
        if (realYuvImage.getYuvFormat() != ImageFormat.NV21) return false;
        byte[] data = realYuvImage.getYuvData();
        int[] strides = realYuvImage.getStrides();
        int height = realYuvImage.getHeight();
        BufferedImage img = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        int vuStart = strides[0] * height;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int yy = data[y * strides[0] + x] & 0xff;
                int vu = vuStart + (y / 2) * strides[1] + (x / 2) * 2;
                int cr = (data[vu] & 0xff) - 128, cb = (data[vu + 1] & 0xff) - 128;
                int r = clamp(yy + 1.402 * cr);
                int g = clamp(yy - 0.344136 * cb - 0.714136 * cr);
                int b = clamp(yy + 1.772 * cb);
                img.setRGB(x - rect.left, y - rect.top, (r << 16) | (g << 8) | b);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
