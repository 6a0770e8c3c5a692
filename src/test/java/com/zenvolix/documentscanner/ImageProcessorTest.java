package com.zenvolix.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenvolix.documentscanner.stubs.BitmapImageProxy;
import com.zenvolix.documentscanner.utils.ImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {

    @Test
    public void cameraFrameBecomesBitmap() {
        int w = 64, h = 48;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = i % w < w / 2 ? 0xFFC83C28 : 0xFF3C78DC;
        Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        src.setPixels(px, 0, w, 0, 0, w, h);
        BitmapImageProxy proxy = new BitmapImageProxy(src, 0);

        Bitmap out = ImageProcessor.imageToBitmap(proxy);

        assertNotNull(out);
        assertEquals(w, out.getWidth());
        assertEquals(h, out.getHeight());
        assertTrue(proxy.isClosed());
        for (int[] p : new int[][] {{8, 8}, {16, 40}, {48, 8}, {56, 40}}) {
            int want = px[p[1] * w + p[0]], got = out.getPixel(p[0], p[1]);
            for (int shift = 0; shift <= 16; shift += 8) {
                int d = Math.abs(((want >> shift) & 0xff) - ((got >> shift) & 0xff));
                assertTrue("pixel " + p[0] + "," + p[1] + " channel off by " + d, d <= 12);
            }
        }
    }
}
