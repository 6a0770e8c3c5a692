package com.zenvolix.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.zenvolix.documentscanner.models.Document;
import com.zenvolix.documentscanner.utils.PdfGenerator;
import com.zenvolix.documentscanner.viewmodels.DocumentScannerViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** PdfGenerator and the view model's thumbnails run on the PDFBox-backed PDF shadows. */
@RunWith(RobolectricTestRunner.class)
public class PdfThumbnailTest {

    @Test
    public void savedPdfGetsJpegThumbnail200Wide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Environment.isExternalStorageManager() reads the first external dir; Robolectric has none.
        ShadowEnvironment.addExternalDir("sdcard");
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.RED);
        File pdf = PdfGenerator.generatePdf(app, Collections.singletonList(page), "scan");
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ScannerApp/scan.pdf"), pdf);

        DocumentScannerViewModel viewModel = new DocumentScannerViewModel(app);
        shadowOf(Looper.getMainLooper()).idle();

        List<Document> documents = viewModel.getSavedDocuments().getValue();
        assertEquals(1, documents.size());
        assertEquals(pdf.getAbsolutePath(), documents.get(0).getPath());
        String thumbnail = documents.get(0).getThumbnailPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumbnail, options);
        byte[] bytes = Files.readAllBytes(new File(thumbnail).toPath());
        assertEquals("JPEG start of image", 0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
        assertEquals(200, options.outWidth);
        assertEquals(266, options.outHeight);
    }
}
