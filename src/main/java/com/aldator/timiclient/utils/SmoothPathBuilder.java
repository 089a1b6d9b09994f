/*
 * Turns a list of points into a smooth curve through them, written into a Path the caller
 * supplies. It derives midpoints of neighboring points, midpoints of those midpoints, and two
 * control points for each interior point. It then joins the points with quadratic curves at both
 * ends and cubic curves in between. The three lists are reused across calls and cleared after each
 * build, so one builder must not be shared between threads.
 */
package com.aldator.timiclient.utils;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class SmoothPathBuilder {
    private List<Point> midPoints;
    private List<Point> midMidPoints;
    private List<Point> controlPoints;

    public SmoothPathBuilder() {
        midPoints = new ArrayList<>();
        midMidPoints = new ArrayList<>();
        controlPoints = new ArrayList<>();
    }

    public void buildSmoothPath(Path reusePath, List<Point> points) {

        reusePath.reset();//将之前的路线清除

        // A null or empty list leaves the path empty. With one or two points no control points
        // exist and the first controlPoints.get throws, so callers need at least three points.
        if (points == null || points.size() == 0) {
            return;
        }

        //生成中间点、中中点和控制点
        //计算中间点
        for (int i = 0; i < points.size(); i++) {
            if (i != points.size() - 1) {
                // Integer division truncates, so (0 + 5) / 2 gives 2.
                int midX = (points.get(i).x + points.get(i + 1).x) / 2;
                int midY = (points.get(i).y + points.get(i + 1).y) / 2;
                Point midPoint = new Point(midX, midY);
                this.midPoints.add(midPoint);
            }
        }


        //计算中中点
        for (int i = 0; i < this.midPoints.size(); i++) {
            Point midMidPoint = null;
            if (i != this.midPoints.size() - 1) {
                int midMidX = (this.midPoints.get(i).x + this.midPoints.get(i + 1).x) / 2;
                int midMidY = (this.midPoints.get(i).y + this.midPoints.get(i + 1).y) / 2;
                midMidPoint = new Point(midMidX, midMidY);
            }
            // The last entry is null so that indexes line up with midPoints; only entries up to
            // size - 2 are read later.
            this.midMidPoints.add(midMidPoint);
        }

        //计算控制点（每一个实际点会有两个控制点）
        for (int i = 0; i < points.size(); i++) {
            if (i != 0 && i != points.size() - 1) {
                Point control1 = new Point();
                Point control2 = new Point();
                // Each interior point's two controls are its neighboring midpoints, shifted by the
                // offset from its midMidPoint to the point itself. Example: points (0,0), (10,10),
                // (20,0) give midpoints (5,5) and (15,5) and midMid (10,5). The offset is (0,5),
                // so the controls are (5,10) and (15,10).
                control1.x = this.midPoints.get(i - 1).x + (points.get(i).x - this.midMidPoints.get(i - 1).x);
                control1.y = this.midPoints.get(i - 1).y + (points.get(i).y - this.midMidPoints.get(i - 1).y);
                control2.x = this.midPoints.get(i).x + (points.get(i).x - this.midMidPoints.get(i - 1).x);
                control2.y = this.midPoints.get(i).y + (points.get(i).y - this.midMidPoints.get(i - 1).y);
                this.controlPoints.add(control1);
                this.controlPoints.add(control2);
            }
        }

        //生成路径
        for (int i = 0; i < points.size(); i++) {
            // Point i's controls sit at indexes 2i-2 and 2i-1. A middle segment i therefore uses
            // control2 of point i (2i-1) and control1 of point i+1 (2i). In the three-point
            // example, segment 0 is a quadratic through (5,10) to (10,10). Because i = 1 equals
            // size - 2, the last segment starts a new subpath at (10,10) and curves through
            // (15,10) to (20,0).
            if (i == 0) {
                reusePath.moveTo(points.get(i).x, points.get(i).y);
                //起点和终点用二阶贝塞尔曲线
                reusePath.quadTo(controlPoints.get(i).x, controlPoints.get(i).y, points.get(i + 1).x, points.get(i + 1).y);
            } else if (i < points.size() - 2) {
                //中间点使用三阶贝塞尔曲线
                reusePath.cubicTo(controlPoints.get(i * 2 - 1).x, controlPoints.get(i * 2 - 1).y, controlPoints.get(i * 2).x, controlPoints.get(i * 2).y, points.get(i + 1).x, points.get(i + 1).y);
            } else if (i == points.size() - 2) {
                reusePath.moveTo(points.get(i).x, points.get(i).y);
                //起点和终点用二阶贝塞尔曲线
                reusePath.quadTo(controlPoints.get(this.controlPoints.size() - 1).x, controlPoints.get(this.controlPoints.size() - 1).y, points.get(i + 1).x, points.get(i + 1).y);
            }
        }

        // Clearing stops the lists from growing across builds; the result lives only in the Path.
        clearPoints();
    }

    private void clearPoints() {
        this.midPoints.clear();
        this.midMidPoints.clear();
        this.controlPoints.clear();
    }
}
