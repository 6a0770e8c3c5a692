// Stand-in for Android's PDF page canvas under Robolectric: Canvas draws nothing in LEGACY
// graphics mode, so this one keeps a copy of each bitmap drawn and where, for ShadowPdfDocument.
package com.zenvolix.documentscanner.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class RecordingCanvas extends Canvas {

    /** A copy of one drawn bitmap with its top-left corner in page units. */
    public static final class Drawn {
        public final BufferedImage image;
        public final float left;
        public final float top;

        Drawn(BufferedImage image, float left, float top) {
            this.image = image;
            this.left = left;
            this.top = top;
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        drawn.add(new Drawn(image, left, top));
    }
}
