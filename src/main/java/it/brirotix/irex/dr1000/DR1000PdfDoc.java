/*
 * Overlays handwritten strokes stored for a PDF onto that PDF's pages. merge first calls
 * createPageMap, which gets per-page integer lists from ScribblesMgr and consumes each list from
 * the front into Page and Stroke objects kept in pageMap. It then stamps each PDF page, turning
 * the crop box to the page rotation and passing its left and top edges to Page.drawStrokes. report
 * only prints page sizes and crop boxes and needs no page map.
 */
package it.brirotix.irex.dr1000;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.brirotix.irex.dr1000.scribble.Page;
import it.brirotix.irex.dr1000.scribble.ScribblesMgr;
import it.brirotix.irex.dr1000.scribble.Stroke;
import it.brirotix.irex.dr1000.scribble.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DR1000PdfDoc {
	private File filePath ; 

	public static DR1000PdfDoc getInstance(String file){
		return new DR1000PdfDoc(file);
	}
	private DR1000PdfDoc(String file) {
		this.filePath = new File(file);
	}

	public String getFileName(){
		return filePath.getName();
	}
	
	
	public File getFile(){
		return filePath;
	}

	/**
	 * Keyed by the page numbers ScribblesMgr returns; null until merge calls createPageMap, which
	 * replaces it on each call.
	 */
	private Map<Integer, Page> pageMap;

	void merge(String outFilePath) throws Exception {

		createPageMap();
		System.out.println("pages found: "+ pageMap.size());
		
		// With no stroke pages the method returns before a stamper is opened, so no output file is
		// written.
		if (pageMap.size() == 0) {
			System.out.println("no stroke for this file");
			return;
		}
		
		PdfReader reader = new PdfReader(filePath.getPath());
		PdfStamper stamp = new PdfStamper(reader, new FileOutputStream(outFilePath));

		// iText numbers pages from 1; every page is copied, and only pages with a pageMap entry
		// get strokes drawn over their content.
		for (int pageNum = 1; pageNum <= reader.getNumberOfPages(); pageNum++){ 
			Page p = pageMap.get(pageNum);
			PdfContentByte cbOver = stamp.getOverContent(pageNum);
			Rectangle rectCropBox = reader.getCropBox(pageNum);
			// rotate the crop box to match the page rotation
			int nRotation = reader.getPageRotation(pageNum); 
			// Each pass turns the box by 90 degrees, so a rotation of 270 gives three turns and a
			// rotation of 0 leaves the box unchanged.
			while ( nRotation > 0){
				rectCropBox = rectCropBox.rotate();
				nRotation -= 90;
			}

			if ( p != null )  
				p.drawStrokes(cbOver, rectCropBox.left(), rectCropBox.top());
		} 
		stamp.close();
	}

	void report() throws Exception {
		PdfReader reader = new PdfReader(filePath.getPath());
		int totPage = reader.getNumberOfPages();
		System.out.println("num page="+totPage);
		Rectangle r;
		for (int pageNum = 1; pageNum <= totPage ; pageNum++) {
			System.out.println("page="+pageNum);
			// Prints the rotated page size and then the crop box, each followed by its border
			// widths.
			r = reader.getPageSizeWithRotation(pageNum);
			System.out.println("\tt="+r.top()+"\tl="+r.left()+"\tb="+r.bottom()+"\tr="+r.right());
			System.out.println("\tt="+r.getBorderWidthTop()+"\tl="+r.getBorderWidthLeft()+"\tb="+r.getBorderWidthBottom()+"\tr="+r.getBorderWidthRight());
			r = reader.getCropBox(pageNum);
			System.out.println("\tt="+r.top()+"\tl="+r.left()+"\tb="+r.bottom()+"\tr="+r.right());
			System.out.println("\tt="+r.getBorderWidthTop()+"\tl="+r.getBorderWidthLeft()+"\tb="+r.getBorderWidthBottom()+"\tr="+r.getBorderWidthRight());
		}
		reader.close();
	}


	private void createPageMap() throws Exception {
		pageMap = new HashMap<Integer, Page>();
		Map<Integer, List<Integer> > blobMap = new ScribblesMgr().getIntMap(filePath);

		List<Integer> pages = new ArrayList<Integer>(blobMap.keySet());
		Collections.sort(pages);
		// Pages run in ascending order, and each list is consumed with remove(0), so the lists
		// from ScribblesMgr end up emptied.
		for (Integer pageNumber : pages) {
			List<Integer> l =  blobMap.get(pageNumber) ;
			if (l == null) continue;
			Page newPage = new Page();
			// The first 36 entries go to Util.skip; the next four form the stroke count.
			Util.skip(l,36); 
			int nStroke  = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
			for (int c = 0; c < nStroke; c++) {
				Stroke s = new Stroke();
				// stroke offset relativo alle posizione della lista
				Util.skip(l,4);   
				float zoom = Util.get4ByteFloat(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
				s.setZoom(zoom);
				Util.skip(l,4);   
				// brush
				Util.skip(l,4);   
				int width  = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
				s.setWidth(width);
				// this is an array
				int nPoint  = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
				// Each point uses 12 entries: four for x, four for y and four handed to Util.skip,
				// which is why the assert checks for at least 12.
				for (int j = 0; j < nPoint; j++) {
					assert (l.size() >= 12) : "size=" +l.size();
					int x = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
					int y = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
					s.addPoint( x, y);
					Util.skip(l,4);   
				}
				newPage.addStroke(s);
			}  

			// Leftover entries only print a warning; the page is still stored.
			if ( l.size() > 0) 
				System.out.println("lista non finita");

			pageMap.put(pageNumber,  newPage );
		} 
	} 

}
