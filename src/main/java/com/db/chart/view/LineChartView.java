/*
 * Renders each line set after the base chart has placed its points: one path per set, stroked with
 * the set's colour, width and optional dash, and then the dots drawn over it. The paints, the path
 * and the dash effect are shared across sets and frames and are reset or restyled for each set.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;

import java.util.ArrayList;

/**
 * Draws each set as a line through its points (joining them across empty slots), dashed or
 * smooth as set, and its dots where the set has dots and the point draws one.
 */
public class LineChartView extends ChartView {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * The dash pattern is 6 dp drawn and 4 dp gap, converted to pixels once at construction.
     */
    private final DashPathEffect mDashEffect =
            new DashPathEffect(new float[] {Tools.fromDpToPx(6), Tools.fromDpToPx(4)}, 0);

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDrawData(Canvas canvas, ArrayList<LineSet> data) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        for (LineSet set : data) {
            ArrayList<Point> points = set.getPoints();

            // The shared path is cleared for each set; a set with a single point only moves the
            // pen, so it draws no line, just its dot.
            mPath.reset();
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                if (i == 0) {
                    mPath.moveTo(point.getX(), point.getY());
                } else if (set.isSmooth()) {
                    Point prev = points.get(i - 1);
                    float midX = (prev.getX() + point.getX()) / 2;
                    // Both control points sit at the horizontal midpoint, one at each end's
                    // height, so the curve leaves and enters every point flat: from (0,100) to
                    // (40,60) the controls are (20,100) and (20,60).
                    mPath.cubicTo(midX, prev.getY(), midX, point.getY(), point.getX(), point.getY());
                } else {
                    mPath.lineTo(point.getX(), point.getY());
                }
            }
            mLinePaint.setColor(set.getLineColor());
            mLinePaint.setStrokeWidth(set.getLineThickness());
            mLinePaint.setPathEffect(set.isDashed() ? mDashEffect : null);
            canvas.drawPath(mPath, mLinePaint);

            if (!set.hasDots())
                continue;
            for (Point point : points) {
                if (!point.isDrawDot())
                    continue;
                // Each dot is a filled circle followed by an outline ring of the same radius, so
                // the stroke straddles the edge of the fill.
                mDotPaint.setStyle(Paint.Style.FILL);
                mDotPaint.setColor(set.getDotsColor());
                canvas.drawCircle(point.getX(), point.getY(), set.getDotsRadius(), mDotPaint);
                mDotPaint.setStyle(Paint.Style.STROKE);
                mDotPaint.setStrokeWidth(set.getDotsStrokeThickness());
                mDotPaint.setColor(set.getDotsStrokeColor());
                canvas.drawCircle(point.getX(), point.getY(), set.getDotsRadius(), mDotPaint);
            }
        }
    }
}
