package it.brirotix.irex.dr1000.scribble;

import com.lowagie.text.pdf.PdfContentByte;

import java.util.ArrayList;
import java.util.List;

public class Stroke {
	private List<Point> lPoint = new ArrayList<Point>();
	private float zoom;
	private int width;
	
	
	public void setWidth(int width) {
		this.width = width;
	}
	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
	public void addPoint(int x, int y) {
		Point p = new Point(x, y);
		lPoint.add(p);
	}
	
	
	void draw(PdfContentByte cb,  float xAdjust, float yAdjust) {
		// A single point gives no line segment, so nothing is drawn.
		if (lPoint.size()  < 2  ) return;
		// This equals 48*width/zoom, the same scale used for the points. For example, width 3 at
		// zoom 1 gives 144.
		cb.setLineWidth(720* width/(15*zoom));
		float x = xAdjust +  lPoint.get(0).getXScaledValue();
		float y = yAdjust -  lPoint.get(0).getYScaledValue();
		cb.moveTo(x,y);
		for (int pointNumber = 1; pointNumber < lPoint.size(); pointNumber++){ 
			x = xAdjust +  lPoint.get(pointNumber).getXScaledValue();
			// Subtracting y flips device y, which grows downward, into PDF y, which grows upward.
			y = yAdjust -  lPoint.get(pointNumber).getYScaledValue();
			cb.lineTo(x,y); 
		} 
		cb.stroke();
	
	}
		
	/**
	 * Reads the enclosing stroke's zoom, so the value set when drawing is the one applied.
	 */
	private  class Point { 
		int x;
		int y;
		
		Point(int x ,int y){
			this.x = x;
			this.y = y;
		}
		
		float getXScaledValue() {
			// 48*x is computed as an int before dividing. For example, x=10 at zoom 2 gives 240.
			return 48 *  x /   zoom;
		}
		float getYScaledValue() {
			return 48 *  y /  zoom;
		}
	}
	
}
