// Stand-in for Android's PDF engine under Robolectric: android.graphics.pdf.PdfRenderer.Page has
// no native code or shadow there, so PDFBox's PDFRenderer draws the page into the bitmap.
package com.zenvolix.documentscanner.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {

    private ShadowPdfRenderer renderer;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer owner, int index) {
        this.renderer = Shadow.extract(owner);
        this.index = index;
    }

    @Implementation
    protected int getWidth() {
        return (int) size().getWidth();
    }

    @Implementation
    protected int getHeight() {
        return (int) size().getHeight();
    }

    /** Only a null clip and transform: the whole page is scaled to the bitmap, drawn over its pixels. */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        if (destClip != null || transform != null) {
            throw new UnsupportedOperationException("only null clip and transform are supported");
        }
        int w = destination.getWidth();
        int h = destination.getHeight();
        BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = page.createGraphics();
        // PDFBox clears to the background first; transparent, so the page goes over the bitmap.
        graphics.setBackground(new Color(0, 0, 0, 0));
        try {
            PDRectangle size = size();
            new PDFRenderer(renderer.document).renderPageToGraphics(index, graphics,
                    w / size.getWidth(), h / size.getHeight());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = new int[w * h];
        destination.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        graphics = image.createGraphics();
        graphics.drawImage(page, 0, 0, null);
        graphics.dispose();
        image.getRGB(0, 0, w, h, pixels, 0, w);
        destination.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void close() {
    }

    private PDRectangle size() {
        return renderer.document.getPage(index).getCropBox();
    }
}
