/*
 * Shows a bitmap scaled to fit and centred in the view, and lets the user drag four corner handles
 * to outline a crop quadrilateral. Handles are kept in view coordinates. bitmapRect records where
 * the bitmap is drawn and converts between view and bitmap pixels:
 * setCropHandlesByOriginalBitmapPoints maps points in, and getCropPoints maps them out. bitmapRect
 * can only be computed once the view has a size, so onSizeChanged recomputes it and then seeds or
 * rescales the handles. onDraw dims everything outside the quadrilateral, and onTouchEvent moves
 * the grabbed handle, clamped to the bitmap area.
 */
package com.zenvolix.documentscanner.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CropView extends View {

    public Bitmap bitmap;
    public List<PointF> cropHandles;
    public Paint linePaint;
    public Paint handlePaint;
    public Paint outsidePaint;
    public Path cropPath;
    /**
     * Drawn handle diameter in pixels; isNearHandle uses the same value as its touch radius.
     */
    public float handleSizePx;
    /**
     * Index into cropHandles of the handle being dragged, or -1 when none is.
     */
    public int activeHandleIndex = -1;
    /**
     * Bitmap drawing area in view coordinates; it stays empty until both a bitmap and a non-zero
     * view size exist.
     */
    public RectF bitmapRect;

    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // 16 dp converted to pixels, e.g. 48 px at density 3.
        handleSizePx = 16f * getResources().getDisplayMetrics().density;

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setAntiAlias(true);

        handlePaint = new Paint();
        handlePaint.setColor(Color.BLUE);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);

        outsidePaint = new Paint();
        outsidePaint.setColor(0xAF000000);
        outsidePaint.setStyle(Paint.Style.FILL);

        cropPath = new Path();
        cropHandles = new ArrayList<>();
        bitmapRect = new RectF();
    }

    public void setImageBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        if (bmp != null) {
            updateBitmapRect();
            // Four existing handles are kept when the bitmap changes. Otherwise defaults are
            // requested, which does nothing while bitmapRect is still empty before layout, leaving
            // onSizeChanged to seed them.
            if (cropHandles.isEmpty() || cropHandles.size() != 4) {
                 setDefaultHandles();
            }
        }
        invalidate();
    }

    public final void updateBitmapRect() {
        // Before layout the view size is zero, so the rect keeps its previous value.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bmpWidth = bitmap.getWidth();
        float bmpHeight = bitmap.getHeight();

        // Fit-centre scaling: the smaller ratio keeps the whole bitmap visible. A 2000x1000 bitmap
        // in a 1000x1000 view gives scale 0.5, a 1000x500 drawing and the rect (0,250)-(1000,750).
        float scale = Math.min(viewWidth / bmpWidth, viewHeight / bmpHeight);
        float drawWidth = bmpWidth * scale;
        float drawHeight = bmpHeight * scale;

        float left = (viewWidth - drawWidth) / 2;
        float top = (viewHeight - drawHeight) / 2;

        bitmapRect.set(left, top, left + drawWidth, top + drawHeight);
    }

    /**
     * Places the handles clockwise from top-left, inset 10% on each side, in the order onDraw
     * joins them. For the rect (0,250)-(1000,750) this gives (100,300), (900,300), (900,700) and
     * (100,700).
     */
    public void setDefaultHandles() {
        if (bitmapRect.isEmpty()) return;
        cropHandles.clear();
        float offsetX = bitmapRect.width() * 0.1f;
        float offsetY = bitmapRect.height() * 0.1f;
        
        cropHandles.add(new PointF(bitmapRect.left + offsetX, bitmapRect.top + offsetY));
        cropHandles.add(new PointF(bitmapRect.right - offsetX, bitmapRect.top + offsetY));
        cropHandles.add(new PointF(bitmapRect.right - offsetX, bitmapRect.bottom - offsetY));
        cropHandles.add(new PointF(bitmapRect.left + offsetX, bitmapRect.bottom - offsetY));
        invalidate();
    }

    /**
     * Scales four points given in pixels of an image of the stated size into the drawn rect, so
     * that size may differ from the current bitmap's. Point (500,250) of a 1000x500 image lands at
     * the rect's centre. Invalid input falls back to default handles when a rect exists; otherwise
     * the handles are left untouched.
     */
    public void setCropHandlesByOriginalBitmapPoints(List<PointF> points, int originalBitmapWidth, int originalBitmapHeight) {
        if (points == null || points.size() != 4 || bitmap == null || bitmapRect.isEmpty() || originalBitmapWidth <= 0 || originalBitmapHeight <= 0) {
            if (bitmap != null && !bitmapRect.isEmpty()) setDefaultHandles(); 
            return;
        }

        cropHandles.clear();
        for (PointF p : points) {
            float relativeX = p.x / originalBitmapWidth;
            float relativeY = p.y / originalBitmapHeight;
            float viewX = bitmapRect.left + relativeX * bitmapRect.width();
            float viewY = bitmapRect.top + relativeY * bitmapRect.height();
            cropHandles.add(new PointF(viewX, viewY));
        }
        invalidate();
    }

    public List<PointF> getCropPoints() { 
        List<PointF> bitmapRelativePoints = new ArrayList<>();
        if (bitmap == null || bitmapRect.isEmpty()) return cropHandles; // Return raw view coords if no bitmap/rect

        // Maps back to pixels of the current bitmap. With rect (0,250)-(1000,750) and a 2000x1000
        // bitmap, handle (500,500) becomes (1000,500). New PointF objects are returned, so the
        // handles themselves are not shared.
        for (PointF p : cropHandles) {
            float relativeX = (p.x - bitmapRect.left) / bitmapRect.width();
            float relativeY = (p.y - bitmapRect.top) / bitmapRect.height();
            bitmapRelativePoints.add(new PointF(relativeX * bitmap.getWidth(), relativeY * bitmap.getHeight()));
        }
        return bitmapRelativePoints; 
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            // Copied before updateBitmapRect overwrites the field, so the old and new placements
            // can be compared.
            RectF oldRect = new RectF(bitmapRect);
            updateBitmapRect();
            // Fills handles when none exist; handles already present are moved with the bitmap,
            // so they stay on the same bitmap points.
            if (cropHandles.isEmpty()) { // Set defaults if no handles are set yet
                setDefaultHandles();
            } else if (!oldRect.isEmpty()) {
                for (PointF p : cropHandles) {
                    // Keeps each handle's relative position: going from (0,250)-(1000,750) to
                    // (0,500)-(2000,1500) moves handle (500,500) to (1000,1000).
                    p.set(bitmapRect.left + (p.x - oldRect.left) / oldRect.width() * bitmapRect.width(),
                            bitmapRect.top + (p.y - oldRect.top) / oldRect.height() * bitmapRect.height());
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null && !bitmapRect.isEmpty()) {
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
        }

        if (cropHandles.size() == 4) {
            // The offscreen layer lets the SRC_OUT transparent fill erase the dimming inside the
            // path without touching the bitmap below; restore then composites the layer back.
            canvas.saveLayer(null, null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), outsidePaint);

            cropPath.reset();
            cropPath.moveTo(cropHandles.get(0).x, cropHandles.get(0).y);
            cropPath.lineTo(cropHandles.get(1).x, cropHandles.get(1).y);
            cropPath.lineTo(cropHandles.get(2).x, cropHandles.get(2).y);
            cropPath.lineTo(cropHandles.get(3).x, cropHandles.get(3).y);
            cropPath.close();

            Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvas.drawPath(cropPath, clearPaint);
            
            canvas.restore();

            // The outline and handles are drawn after restore, on top of the undimmed image.
            canvas.drawPath(cropPath, linePaint);

            for (PointF p : cropHandles) {
                canvas.drawCircle(p.x, p.y, handleSizePx / 2, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without exactly four handles, touches go to the default View handling.
        if (cropHandles.size() != 4) return super.onTouchEvent(event);

        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeHandleIndex = -1;
                for (int i = 0; i < cropHandles.size(); i++) {
                    PointF handle = cropHandles.get(i);
                    // When handles overlap, the lowest index in range wins. Returning true for
                    // DOWN claims the gesture so that the MOVE events arrive.
                    if (isNearHandle(handle, touchX, touchY)) {
                        activeHandleIndex = i;
                        return true; 
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (activeHandleIndex != -1) {
                    PointF activeHandle = cropHandles.get(activeHandleIndex);
                    // Clamped to the drawn bitmap, so a dragged handle stays on the image and
                    // getCropPoints yields values within the bitmap's bounds.
                    activeHandle.x = Math.max(bitmapRect.left, Math.min(touchX, bitmapRect.right));
                    activeHandle.y = Math.max(bitmapRect.top, Math.min(touchY, bitmapRect.bottom));
                    invalidate();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activeHandleIndex = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    public final boolean isNearHandle(PointF handle, float touchX, float touchY) {
        // Euclidean distance below handleSizePx, which is twice the drawn circle's radius.
        return Math.sqrt(Math.pow(handle.x - touchX, 2) + Math.pow(handle.y - touchY, 2)) < handleSizePx;
    }
}
