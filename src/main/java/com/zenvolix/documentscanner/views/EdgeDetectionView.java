/*
 * Strokes the outline of a detected quadrilateral, taking the points as view coordinates without
 * any scaling. setPoints replaces the stored points and requests a redraw. onDraw joins the points
 * in list order into a closed path, but only when exactly four are present, so any other count
 * draws nothing.
 */
package com.zenvolix.documentscanner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EdgeDetectionView extends View {

    public List<PointF> points;
    public Paint edgePaint;
    public Path edgePath;

    public EdgeDetectionView(Context context) {
        super(context);
        init();
    }

    public EdgeDetectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdgeDetectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        edgePaint = new Paint();
        edgePaint.setColor(Color.GREEN);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(5f);
        edgePaint.setAntiAlias(true);

        edgePath = new Path();
        points = new ArrayList<>();
    }

    /**
     * The list is copied, so later changes to the caller's list have no effect, though the PointF
     * objects themselves are shared. Null or empty input simply clears.
     */
    public void setPoints(List<PointF> detectedPoints) {
        this.points.clear();
        if (detectedPoints != null && !detectedPoints.isEmpty()) {
            this.points.addAll(detectedPoints);
        }
        invalidate(); // Redraw the view with new points
    }

    public void clearPoints() {
        this.points.clear();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Points are joined 0-1-2-3 and back to 0, so they must be in order around the shape; a
        // crossing order draws a bow-tie.
        if (points != null && points.size() == 4) {
            edgePath.reset();
            edgePath.moveTo(points.get(0).x, points.get(0).y);
            edgePath.lineTo(points.get(1).x, points.get(1).y);
            edgePath.lineTo(points.get(2).x, points.get(2).y);
            edgePath.lineTo(points.get(3).x, points.get(3).y);
            edgePath.close();
            canvas.drawPath(edgePath, edgePaint);
        }
    }
}
