/*
 * Holds one pen stroke as raw integer points plus its zoom and width, and draws it as a PDF
 * polyline. Points stay unscaled until drawing, when each Point divides by its stroke's zoom, so
 * setZoom must come before draw.
 */
package it.brirotix.irex.dr1000.scribble;

import com.lowagie.text.pdf.PdfContentByte;

import it.brirotix.irex.dr1000.util.ColorMgr;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Stroke {
    private List<Point> points = new ArrayList<>();
    private float zoom;
    private int width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        if (width <= 0)
            throw new IllegalArgumentException("non-positive width");
        this.width = width;
    }

    public void setZoom(float zoom) {
        if (zoom <= 0)
            throw new IllegalArgumentException("non-positive zoom level");
        this.zoom = zoom;
    }

    public void addPoint(int x, int y) {
        points.add(new Point(x, y));
    }

    public List<Point> getPoints() {
        return points;
    }

    // coordinate conversion is here
    // xAdjust is to adjust left margin
    void draw(PdfContentByte cb, float xAdjust, float yAdjust, Color c) {
        // Fewer than two points cannot form a segment, so nothing is drawn.
        if (points.size() < 2)
            return;

        // 720*width/(15*zoom) equals 48*width/zoom, the same factor as the coordinates; width 3 at
        // zoom 2 gives 72.
        cb.setLineWidth( (720 * width )/ (15 * zoom) );
        cb.setColorStroke(c);

        float x = xAdjust + points.get(0).getScaledX();
        // y is subtracted, so larger point y values land lower on the page, since PDF y grows
        // upward.
        float y = yAdjust - points.get(0).getScaledY();
        cb.moveTo(x, y);
        for (int pointNumber = 1; pointNumber < points.size(); pointNumber++) {
            x = xAdjust + points.get(pointNumber).getScaledX() ;
            y = yAdjust - points.get(pointNumber).getScaledY() ;
            cb.lineTo(x, y);
        }
        cb.stroke(); // really draws the stroke
    }

    void draw(PdfContentByte cb, float xAdjust, float yAdjust) {
        draw(cb, xAdjust, yAdjust, ColorMgr.getColor());
    }

    /**
     * Non-static inner class, so the scaled getters read the enclosing stroke's zoom at call time.
     */
    public class Point {
        private int x;
        private int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public float getScaledX() {
            // 48 * x is integer arithmetic before the float division; x 100 at zoom 2 gives 2400.
            return 48 * this.x / zoom;
        }

        public float getScaledY() {
            return 48 * this.y / zoom;
        }
    }
}
