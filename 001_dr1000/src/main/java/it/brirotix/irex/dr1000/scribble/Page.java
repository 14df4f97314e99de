package it.brirotix.irex.dr1000.scribble;

import com.lowagie.text.pdf.PdfContentByte;

import java.util.ArrayList;
import java.util.List;

public class Page {
	private List<Stroke> lStroke = new ArrayList<Stroke>();
	public void addStroke(Stroke s) {
		lStroke.add(s);
	}
	/**
	 * The offsets are passed to every stroke unchanged, and strokes are drawn in the order they
	 * were added.
	 */
	public void drawStrokes(PdfContentByte cb, float xAdjust, float yAdjust) {
		for (Stroke stroke : lStroke)
			stroke.draw(cb, xAdjust, yAdjust);
	}
	
}
