// Stand-in for Android's PDF engine under Robolectric: android.graphics.pdf.PdfDocument has no
// native code or shadow there, so pages are recorded on a RecordingCanvas and written with PDFBox.
package com.zenvolix.documentscanner.stubs;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PdfDocument.PageInfo> finishedPages = new ArrayList<>();
    private final List<List<RecordingCanvas.Drawn>> finishedDrawings = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
    }

    /**
     * startPage checks nothing here. Android's PdfDocument throws IllegalStateException when the
     * document is closed or the previous page is unfinished.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new RecordingCanvas()),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        finishedPages.add(page.getInfo());
        finishedDrawings.add(((RecordingCanvas) page.getCanvas()).drawn);
        // Page.isFinished() is mCanvas == null, as after the real finish().
        ReflectionHelpers.setField(page, "mCanvas", null);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < finishedPages.size(); i++) {
                PdfDocument.PageInfo info = finishedPages.get(i);
                float pageHeight = info.getPageHeight();
                PDPage pdPage = new PDPage(new PDRectangle(info.getPageWidth(), pageHeight));
                document.addPage(pdPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
                    // Only bitmaps caught by RecordingCanvas.drawBitmap(bitmap, left, top, paint)
                    // reach the page; text, shapes and other drawing that Android would write to
                    // the PDF are dropped.
                    for (RecordingCanvas.Drawn d : finishedDrawings.get(i)) {
                        PDImageXObject image = LosslessFactory.createFromImage(document, d.image);
                        float w = d.image.getWidth();
                        float h = d.image.getHeight();
                        // PDF's origin is bottom-left, Android's top-left.
                        content.drawImage(image, d.left, pageHeight - d.top - h, w, h);
                    }
                }
            }
            document.save(bytes);
        }
        // Written in one go so the caller's stream stays open, as with the real writeTo.
        out.write(bytes.toByteArray());
    }

    @Implementation
    protected void close() {
        finishedPages.clear();
        finishedDrawings.clear();
    }
}
