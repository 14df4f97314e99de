/*
 * Holds the strokes of one scribble page and draws them onto a PDF content layer, shifted by the
 * given offsets, in the given color or in ColorMgr's current color.
 */
package it.brirotix.irex.dr1000.scribble;

import com.lowagie.text.pdf.PdfContentByte;

import it.brirotix.irex.dr1000.util.ColorMgr;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Page {
    private List<Stroke> strokes = new ArrayList<>();

    public void addStroke(Stroke s) {
        if (s != null)
            strokes.add(s);
    }

    public List<Stroke> getStrokes() {
        // Returns the live list, so changes made through it change what drawStrokes draws.
        return strokes;
    }

    public void drawStrokes(PdfContentByte cb, float xAdjust, float yAdjust, Color c) {
        for (Stroke stroke: strokes)
            stroke.draw(cb, xAdjust, yAdjust, c);
    }

    public void drawStrokes(PdfContentByte cb, float xAdjust, float yAdjust) {
        drawStrokes(cb, xAdjust, yAdjust, ColorMgr.getColor());
    }
}
