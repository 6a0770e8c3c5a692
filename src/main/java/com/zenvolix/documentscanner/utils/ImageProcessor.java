package com.zenvolix.documentscanner.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.CLAHE;
import org.opencv.imgproc.Imgproc;

/**
 * Static helpers that turn camera frames into bitmaps and find, warp, filter and rotate the page
 * with OpenCV. Each method releases the native Mats it creates, except a Mat it returns.
 */
public abstract class ImageProcessor {

    public static Bitmap imageToBitmap(ImageProxy image) {
        if (image == null) {
            Log.e("ImageProcessor", "imageToBitmap: Input ImageProxy is null.");
            return null;
        }

        try {
            if (image.getFormat() != ImageFormat.YUV_420_888) {
                Log.e("ImageProcessor", "Invalid image format. Expected YUV_420_888, but got: " + image.getFormat());
                return null;
            }

            // Get buffers for all three planes
            ImageProxy.PlaneProxy[] planes = image.getPlanes();
            ByteBuffer yBuffer = planes[0].getBuffer();
            ByteBuffer uBuffer = planes[1].getBuffer(); // U (Cb)
            ByteBuffer vBuffer = planes[2].getBuffer(); // V (Cr)

            int width = image.getWidth();
            int height = image.getHeight();

            // Rewind buffers to ensure reading from the beginning
            yBuffer.rewind();
            uBuffer.rewind();
            vBuffer.rewind();

            // Combine planes into a single byte array (NV21 format)
            // NV21 format is YYYYYYYY followed by VUVU... (interleaved V and U)
            byte[] yuvBytes = new byte[width * height * 3 / 2]; // Y plane + interleaved VU plane (half the size of Y)

            // Copy Y plane
            // Need to handle potential row padding (stride)
            int yRowStride = planes[0].getRowStride();
            int uRowStride = planes[1].getRowStride();
            // Pixel stride is 1 when U and V are separate planes and 2 when they share interleaved
            // memory. Indexing by stride covers both layouts.
            int uPixelStride = planes[1].getPixelStride();
            int vRowStride = planes[2].getRowStride();
            int vPixelStride = planes[2].getPixelStride();

            for (int y = 0; y < height; y++) {
                // Rows may be padded beyond width, so each row is read from its stride offset and
                // only width bytes are kept.
                yBuffer.position(y * yRowStride); // Account for Y plane row padding
                yBuffer.get(yuvBytes, y * width, width);
            }

            // Copy and interleave V and U planes
            int uvOffset = width * height; // Start of UV data in yuvBytes
            for (int y = 0; y < height / 2; y++) {
                for (int x = 0; x < width / 2; x++) {
                    // Each NV21 chroma row holds width/2 V/U pairs, so it spans width bytes. For
                    // 640x480 the pairs start at 307200, and chroma row y begins at 307200 +
                    // 640*y.
                    int vuPos = uvOffset + y * width + x * 2; // Position for V then U

                    // Position in U plane (accounts for row padding and pixel stride)
                    int uPos = y * uRowStride + x * uPixelStride;
                    // Position in V plane (accounts for row padding and pixel stride)
                    int vPos = y * vRowStride + x * vPixelStride;

                    // Check buffer capacity before getting from it.
                    if (vBuffer.capacity() > vPos && uBuffer.capacity() > uPos) {
                        // Absolute get leaves the buffer positions untouched, so only the Y copy
                        // depends on the position set in its loop.
                        yuvBytes[vuPos] = vBuffer.get(vPos);       // V goes first in NV21
                        yuvBytes[vuPos + 1] = uBuffer.get(uPos);   // U second
                    } else {
                        // The computed positions fall outside the buffers; log and give up.
                        Log.e("ImageProcessor", "Buffer underflow risk at UV copy: row " + y + ", col " + x + " uPos: " + uPos + " (uCap " + uBuffer.capacity() + ") vPos: " + vPos + " (vCap " + vBuffer.capacity() + ")");
                        // A single out-of-range chroma position discards the whole frame rather
                        // than leaving part of the VU block zeroed.
                        return null;
                    }
                }
            }

            // Create YuvImage from NV21 byte array
            YuvImage yuvImage = new YuvImage(yuvBytes, ImageFormat.NV21, width, height, null);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compress to JPEG. Ensure the rectangle matches the YuvImage dimensions.
            boolean success = yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, out); // Quality 90

            if (!success) {
                Log.e("ImageProcessor", "imageToBitmap: yuvImage.compressToJpeg failed.");
                return null;
            }

            byte[] imageBytes = out.toByteArray();
            Log.d("ImageProcessor", "imageToBitmap: imageBytes length: " + imageBytes.length);
            if (imageBytes.length == 0) {
                Log.e("ImageProcessor", "imageToBitmap: imageBytes is empty after JPEG compression.");
                return null;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            if (bitmap == null) {
                Log.e("ImageProcessor", "imageToBitmap: BitmapFactory.decodeByteArray returned null. JPEG data might be corrupt or invalid.");
            }
            return bitmap;

        } catch (Exception e) {
            Log.e("ImageProcessor", "Exception in imageToBitmap", e);
            return null;
        } finally {
            // The proxy is closed on every path inside the try, including the format check, so
            // callers must not touch it after this call. A null input returns before the try.
            image.close(); // Always close the image
            Log.d("ImageProcessor", "ImageProxy closed in imageToBitmap's finally block.");
        }
    }

    /**
     * Returns four corner points of the largest large convex contour, or null when none is found.
     * The caller owns the returned Mat and must release it. Every other Mat is released here.
     */
    public static MatOfPoint2f detectEdges(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e("ImageProcessor", "detectEdges: Bitmap is null or recycled.");
            return null;
        }
        Mat src = new Mat();
        Mat gray = new Mat();
        Mat blurred = new Mat();
        Mat edges = new Mat();
        Mat morphResult = new Mat();
        Mat hierarchy = new Mat();
        List<MatOfPoint> contours = new ArrayList<>();
        MatOfPoint2f approxCurve = null;
        MatOfPoint2f largestContour2f = null;
        MatOfInt hullIndices = null;
        MatOfPoint hullMat = null;
        MatOfPoint2f hull2f = null;
        MatOfPoint2f approxCurve2 = null;
        List<MatOfPoint> filteredContours = new ArrayList<>();

        try {
            Utils.bitmapToMat(bitmap, src);
            Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);

            // Apply bilateral filter
            Imgproc.bilateralFilter(gray, blurred, 9, 75, 75);

            // Use Otsu's thresholding to determine high_thresh_val, then derive low_thresh_val
            Mat otsuThreshMat = new Mat(); // Temporary Mat for Otsu's output
            // Otsu's threshold on the blurred image becomes Canny's upper bound and half of it the
            // lower one. An Otsu value of 120 gives 60 and 120. The binary output itself is not
            // used.
            double highThreshVal = Imgproc.threshold(blurred, otsuThreshMat, 0, 255, Imgproc.THRESH_BINARY + Imgproc.THRESH_OTSU);
            otsuThreshMat.release(); // Release immediately
            double lowThreshVal = 0.5 * highThreshVal;

            Imgproc.Canny(blurred, edges, lowThreshVal, highThreshVal); // Apply Canny to the blurred image

            // Apply morphological closing to connect broken edges
            int morphKernelSize = 5;
            Mat morphKernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new org.opencv.core.Size(morphKernelSize, morphKernelSize));
            // Closing with a 5x5 rectangle bridges small gaps in the edge map so the page outline
            // forms one closed contour.
            Imgproc.morphologyEx(edges, morphResult, Imgproc.MORPH_CLOSE, morphKernel, new Point(-1, -1), 1);
            morphKernel.release();

            // RETR_EXTERNAL keeps only outermost contours, so text and lines inside the page do
            // not compete with its border.
            Imgproc.findContours(morphResult, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

            if (contours.isEmpty()) {
                Log.d("ImageProcessor", "No contours found after Canny and morphological closing.");
                return null;
            }

            // A candidate must cover more than a tenth of the frame. For 1000x800 that is 80000
            // square pixels.
            double minAllowedContourArea = bitmap.getWidth() * bitmap.getHeight() * 0.10;

            // Keep only large contours whose outline, simplified as below, is convex: the raw
            // pixel outline of a tilted page has small dents all along its edges.
            for (MatOfPoint contour : contours) {
                double area = Imgproc.contourArea(contour);
                if (area > minAllowedContourArea) {
                    MatOfPoint2f contour2f = new MatOfPoint2f(contour.toArray());
                    MatOfPoint2f outline = new MatOfPoint2f();
                    Imgproc.approxPolyDP(contour2f, outline, Imgproc.arcLength(contour2f, true) * 0.02, true);
                    MatOfPoint outlinePoints = new MatOfPoint(outline.toArray());
                    if (Imgproc.isContourConvex(outlinePoints)) {
                        filteredContours.add(contour);
                    }
                    outlinePoints.release();
                    outline.release();
                    contour2f.release();
                }
            }

            if (filteredContours.isEmpty()) {
                Log.d("ImageProcessor", "No contours remaining after area and convexity filtering (minArea: " + minAllowedContourArea + ").");
                return null;
            }

            MatOfPoint largestContourMat = Collections.max(filteredContours, Comparator.comparingDouble(Imgproc::contourArea));

            largestContour2f = new MatOfPoint2f(largestContourMat.toArray());

            // The tolerance is 2% of the perimeter, so a contour 3000 px around may be simplified
            // by up to 60 px.
            double epsilon = Imgproc.arcLength(largestContour2f, true) * 0.02;
            approxCurve = new MatOfPoint2f();
            Imgproc.approxPolyDP(largestContour2f, approxCurve, epsilon, true);

            // Corners come back in the order approxPolyDP produces, not TL, TR, BR, BL.
            // perspectiveTransform sorts them itself.
            if (approxCurve.rows() == 4) {
                Log.d("ImageProcessor", "Found 4 points with approxPolyDP.");
                // Returned to the caller, so it is not released here.
                return approxCurve;
            } else {
                Log.d("ImageProcessor", "approxPolyDP did not return 4 points, got: " + approxCurve.rows() + ". Trying convex hull.");
                // Fallback to convex hull if it's not exactly 4 points
                hullIndices = new MatOfInt();
                // With a MatOfInt the hull is returned as indices into the contour's points, which
                // are mapped back to coordinates below.
                Imgproc.convexHull(largestContourMat, hullIndices, false);
                if (hullIndices.total() > 0) {
                    List<Point> hullPointList = new ArrayList<>();
                    Point[] contourPoints = largestContourMat.toArray(); // Get points from the original MatOfPoint
                    for (int idx : hullIndices.toArray()) {
                        hullPointList.add(contourPoints[idx]);
                    }
                    hullMat = new MatOfPoint();
                    hullMat.fromList(hullPointList);

                    if (hullMat.total() > 0) { // Check if hullMat was successfully populated
                        hull2f = new MatOfPoint2f(hullMat.toArray());
                        approxCurve2 = new MatOfPoint2f();
                        double epsilon2 = Imgproc.arcLength(hull2f, true) * 0.02;
                        Imgproc.approxPolyDP(hull2f, approxCurve2, epsilon2, true);
                        if (approxCurve2.rows() == 4) {
                            Log.d("ImageProcessor", "Found 4 points with convex hull and approxPolyDP.");
                            approxCurve.release();
                            hullIndices.release();
                            hullMat.release(); // Release temporary Mats used for convex hull
                            hull2f.release();  // Release temporary Mats used for convex hull
                            return approxCurve2; // Return this new 4-point curve
                        }
                        Log.d("ImageProcessor", "Convex hull + approxPolyDP did not return 4 points, got: " + approxCurve2.rows());
                        approxCurve2.release(); // Release if not 4 points
                        hull2f.release(); // Release hull2f if not used
                        hullMat.release(); // Release hullMat if not used
                    } else {
                        Log.d("ImageProcessor", "Convex hull MatOfPoint was empty.");
                        hullMat.release(); // Release empty hullMat
                    }
                } else {
                    Log.d("ImageProcessor", "Convex hull indices were empty.");
                }
                Log.d("ImageProcessor", "Failed to find 4 corner points for the document.");
                if (approxCurve != null) approxCurve.release(); // Release the approxCurve if it wasn't 4 points
                hullIndices.release();
                return null; // Failed to find 4 corners
            }
        } catch (Exception e) {
            Log.e("ImageProcessor", "Error in detectEdges", e);
            // Release whatever was created before the exception
            if (approxCurve != null) approxCurve.release();
            if (hullIndices != null) hullIndices.release();
            if (hullMat != null) hullMat.release();
            if (hull2f != null) hull2f.release();
            if (approxCurve2 != null) approxCurve2.release();
            return null;
        } finally {
            src.release();
            gray.release();
            blurred.release();
            edges.release();
            morphResult.release();
            hierarchy.release();
            // filteredContours only references entries of contours, so releasing contours covers both.
            for (MatOfPoint mp : contours) {
                mp.release();
            }

            if (largestContour2f != null) largestContour2f.release();
        }
    }

    /**
     * Every non-null result is a new bitmap: either the warped page, or a copy of the source when
     * input is invalid or the warp fails. The result is null only when the source itself is null
     * or recycled.
     */
    public static Bitmap perspectiveTransform(Bitmap source, Point[] corners) {
        if (source == null || source.isRecycled() || corners == null || corners.length != 4) {
            Log.e("ImageProcessor", "perspectiveTransform: Invalid input. Source null: " + (source == null) + ", corners null: " + (corners == null) + (corners != null ? ", corners length: " + corners.length : ""));
            return source != null && !source.isRecycled() ? source.copy(source.getConfig(), true) : null; // Return a copy or null
        }

        Mat srcMat = new Mat();
        Utils.bitmapToMat(source, srcMat);
        Mat dstMat = new Mat();
        MatOfPoint2f srcPoints = null;
        MatOfPoint2f dstPoints = null;
        Mat perspectiveMatrix = null;

        try {
            Point[] sortedPoints = sortPoints(corners);

            srcPoints = new MatOfPoint2f(sortedPoints);

            // Width is the longer of the bottom edge (BR to BL) and the top edge (TR to TL), and
            // height the longer of the right and left edges, so neither side of the page is
            // shrunk.
            double widthA = Math.sqrt(Math.pow(sortedPoints[2].x - sortedPoints[3].x, 2) + Math.pow(sortedPoints[2].y - sortedPoints[3].y, 2));
            double widthB = Math.sqrt(Math.pow(sortedPoints[1].x - sortedPoints[0].x, 2) + Math.pow(sortedPoints[1].y - sortedPoints[0].y, 2));
            double maxWidth = Math.max(widthA, widthB);

            double heightA = Math.sqrt(Math.pow(sortedPoints[1].x - sortedPoints[2].x, 2) + Math.pow(sortedPoints[1].y - sortedPoints[2].y, 2));
            double heightB = Math.sqrt(Math.pow(sortedPoints[0].x - sortedPoints[3].x, 2) + Math.pow(sortedPoints[0].y - sortedPoints[3].y, 2));
            double maxHeight = Math.max(heightA, heightB);

            // Below 50 px on either side the corners are taken as degenerate, and the output uses
            // the full source size instead.
            if (maxWidth < 50 || maxHeight < 50) { // If calculated dimensions are too small
                Log.w("ImageProcessor", "Calculated maxWidth or maxHeight is too small. Using source dimensions as fallback.");
                // Fallback to source image dimensions if calculated ones are problematic
                maxWidth = source.getWidth();
                maxHeight = source.getHeight();
                if (maxWidth <= 0 || maxHeight <= 0) {
                    Log.e("ImageProcessor", "Source dimensions are also invalid for perspective transform.");
                    return source.copy(source.getConfig(), true); // Return a copy of the original as a last resort
                }
            }

            // Targets follow the same TL, TR, BR, BL order as sortedPoints. The last pixel index
            // is the size minus 1.
            dstPoints = new MatOfPoint2f(
                    new Point(0, 0),
                    new Point(maxWidth - 1, 0),
                    new Point(maxWidth - 1, maxHeight - 1),
                    new Point(0, maxHeight - 1)
            );

            perspectiveMatrix = Imgproc.getPerspectiveTransform(srcPoints, dstPoints);
            Imgproc.warpPerspective(srcMat, dstMat, perspectiveMatrix, new org.opencv.core.Size(maxWidth, maxHeight));

            Bitmap resultBitmap = Bitmap.createBitmap((int)maxWidth, (int)maxHeight, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dstMat, resultBitmap);
            return resultBitmap;

        } catch (Exception e) {
            Log.e("ImageProcessor", "Error in perspectiveTransform", e);
            return source.copy(source.getConfig(), true); // Return a copy of the original in case of error
        } finally {
            srcMat.release();
            dstMat.release();
            if (srcPoints != null) srcPoints.release();
            if (dstPoints != null) dstPoints.release();
            if (perspectiveMatrix != null) perspectiveMatrix.release();
        }
    }

    // Helper method to sort points consistently (TL, TR, BR, BL)
    public static Point[] sortPoints(Point[] points) {
        // Needs at least four points. With more, only the extremes of each sort are chosen. For
        // (0,0),(100,0),(100,50),(0,50) the sums 0,100,150,50 pick TL (0,0) and BR (100,50), and
        // the y-x values 0,-100,-50,50 pick TR (100,0) and BL (0,50).
        Point[] sortedPoints = new Point[4];
        // Sorting a copy leaves the caller's array order unchanged.
        Point[] pointsCopy = Arrays.copyOf(points, points.length);

        // Smallest x + y is top-left, largest is bottom-right
        Arrays.sort(pointsCopy, Comparator.comparingDouble(p -> p.x + p.y));
        sortedPoints[0] = pointsCopy[0];
        Point bottomRight = pointsCopy[3];

        // Smallest y - x is top-right, largest is bottom-left
        Arrays.sort(pointsCopy, Comparator.comparingDouble(p -> p.y - p.x));
        sortedPoints[1] = pointsCopy[0];
        sortedPoints[2] = bottomRight;
        sortedPoints[3] = pointsCopy[3];
        return sortedPoints;
    }

    public static Bitmap processImage(Bitmap originalBitmap, FilterType filterType) {
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            Log.e("ImageProcessor", "processImage: Source bitmap is null or recycled.");
            return null;
        }

        Mat src = new Mat();
        Utils.bitmapToMat(originalBitmap, src);
        Mat dst = new Mat();
        Bitmap filteredBitmap;

        try {
            // A null filterType throws here inside the try, so it is logged and a copy of the
            // original is returned.
            switch (filterType) {
                case BLACK_AND_WHITE:
                    Imgproc.cvtColor(src, dst, Imgproc.COLOR_BGR2GRAY);
                    // Experiment with different parameters for adaptiveThreshold for best results
                    Imgproc.adaptiveThreshold(dst, dst, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 11, 2);
                    break;

                case GRAYSCALE:
                    Imgproc.cvtColor(src, dst, Imgproc.COLOR_BGR2GRAY);
                    break;

                case MAGIC_COLOR:
                    Imgproc.cvtColor(src, dst, Imgproc.COLOR_BGR2Lab);
                    List<Mat> labPlanes = new ArrayList<>(3);
                    Core.split(dst, labPlanes);
                    CLAHE clahe = Imgproc.createCLAHE(2.0, new org.opencv.core.Size(8, 8));
                    // Only lightness is equalised, with clip limit 2.0 on 8x8 tiles. The a and b
                    // channels are left as they are, so colours keep their hue.
                    clahe.apply(labPlanes.get(0), labPlanes.get(0)); // Apply CLAHE to the L channel
                    Core.merge(labPlanes, dst);
                    Imgproc.cvtColor(dst, dst, Imgproc.COLOR_Lab2BGR);
                    for (Mat m : labPlanes) { // Release planes
                        m.release();
                    }
                    break;

                case ORIGINAL:
                default:
                    src.copyTo(dst);
                    break;
            }

            // Grayscale and thresholded results are single channel. matToBitmap expands them into
            // the ARGB_8888 bitmap.
            filteredBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(dst, filteredBitmap);

        } catch (Exception e) {
            Log.e("ImageProcessor", "Error applying filter: " + filterType, e);
            // Return a copy of the original bitmap in case of error
            return originalBitmap.copy(originalBitmap.getConfig(), true);
        } finally {
            src.release();
            dst.release();
        }
        return filteredBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (source == null || source.isRecycled()) {
            Log.e("ImageProcessor", "rotateBitmap: Source bitmap is null or recycled.");
            return null;
        }

        Mat src = new Mat();
        Utils.bitmapToMat(source, src);
        Mat dst = new Mat();

        Point center = new Point(src.cols() / 2.0, src.rows() / 2.0);
        Mat rotMatrix = Imgproc.getRotationMatrix2D(center, degrees, 1.0);
        // Rotates about the centre, with positive degrees counter-clockwise. The output is the
        // bounding box of the turned image, so 90 and 270 degrees swap width and height, and the
        // shift re-centres the image in it.
        double radians = Math.toRadians(degrees);
        double cos = Math.abs(Math.cos(radians)), sin = Math.abs(Math.sin(radians));
        org.opencv.core.Size size = new org.opencv.core.Size(Math.round(src.cols() * cos + src.rows() * sin), Math.round(src.cols() * sin + src.rows() * cos));
        rotMatrix.put(0, 2, rotMatrix.get(0, 2)[0] + size.width / 2.0 - center.x);
        rotMatrix.put(1, 2, rotMatrix.get(1, 2)[0] + size.height / 2.0 - center.y);
        Imgproc.warpAffine(src, dst, rotMatrix, size);

        Bitmap rotatedBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, rotatedBitmap);

        src.release();
        dst.release();
        rotMatrix.release();

        return rotatedBitmap;
    }

    public enum FilterType {
        ORIGINAL,
        BLACK_AND_WHITE,
        GRAYSCALE,
        MAGIC_COLOR
    }
}
