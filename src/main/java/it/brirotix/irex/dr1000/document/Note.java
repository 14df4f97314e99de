package it.brirotix.irex.dr1000.document;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import it.brirotix.irex.dr1000.scribble.Page;
import it.brirotix.irex.dr1000.scribble.Parser;
import it.brirotix.irex.dr1000.util.ColorMgr;
import it.brirotix.log.Level;
import it.brirotix.log.Logger;
import it.brirotix.log.LoggerMgr;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * this class processes a Document object in a Note form. 
 * It implements merging by adding a page to the note for every page up to the last scribbled one
 * and copying strokes over each scribbled page.
 *
 */
public class Note extends Document {	
	/**
	 * @see Document#Document(File)
	 */
	public Note(File db){
		super(db);
	}

	@Override
	protected String getDbName() {
		// This is the name getFileId looks up in format and exportToPNG.
		return ".";
	}

	@Override
	protected String getDefaultFileName() {
		// Only the last extension is dropped, e.g. a.b.note gives a.b.
		String fileName=db.getName();
		return fileName.indexOf('.')==-1? fileName:fileName.substring(0, fileName.lastIndexOf('.'));
	}


	@Override
	public void merge(File output){
		Logger logger = LoggerMgr.getLogger("merge");
		
		// Null falls back to the default name through merge().
		if( output==null){
			merge();
			return;
		}
		
		if (db.equals(output)) {
			logger.log("error: output file equals input file", Level.ERROR);
			throw new IllegalArgumentException("error: output file equals input file");
		}
	
		// Output must be an existing directory; the pdf is written inside it, e.g. notes__NOTED.pdf.
		if (!output.isDirectory()) {
			logger.log("error: output is not a directory", Level.ERROR);
			throw new IllegalArgumentException("error: output not a directory");
		}
		output = new File(output, getDefaultFileName() + "__NOTED.pdf");
	
		Color color = ColorMgr.getColor();
		
		//init scribble module
		try {
			ScribbleMgr sm = getScribbleMgr();
			int idFile = 1;			//SHOULD NOT ALWAYS BE THE SEME

			List<Integer> scribbledPages;
			scribbledPages = sm.getScribbledPages(idFile);

			int nPages=scribbledPages.size();
			logger.log("pag found: " + nPages);
			// The pages come in ascending order; the blank pdf runs to the last one, so each
			// scribbled page keeps its number.
			int lastPage = nPages==0 ? 0 : scribbledPages.get(nPages-1);

			//create an empty pdf file of the desired number of pages
			File emptyFile = File.createTempFile("empty"+nPages, ".pdf");
			// deleteOnExit covers the case where the exception path skips the delete below.
			emptyFile.deleteOnExit();

			com.lowagie.text.Document document = new com.lowagie.text.Document (PageSize.B5);
			PdfWriter w =  PdfWriter.getInstance(document, new FileOutputStream(emptyFile));
			document.open();
			for (int i = 0; i < lastPage; i++) {
				document.newPage();
				// Without this, iText drops a page with no content and the pdf would have fewer
				// pages.
				w.setPageEmpty(false);
			}
			document.close(); 

			PdfReader reader = new PdfReader(  emptyFile.getPath());
			PdfStamper stamp = new PdfStamper( reader, new FileOutputStream( output));
			for(int pageNum=1; pageNum<=reader.getNumberOfPages();pageNum++){
				if(!scribbledPages.contains(pageNum))
					continue;
				
				byte[] blob = sm.getScribbles( pageNum	, idFile);
				Page p = Parser.build(blob);
				PdfContentByte cbOver = stamp.getOverContent(pageNum);
				Rectangle rectCropBox = reader.getCropBox(pageNum);
				int nRotation = reader.getPageRotation( pageNum);
				// Turn the crop box a quarter per 90 degrees so drawing coordinates match the
				// rotated page.
				while (nRotation >0){
					rectCropBox = rectCropBox.rotate();
					nRotation-=90;
				}
				if(p!=null) p.drawStrokes( cbOver, rectCropBox.left(), rectCropBox.top(), color);
			}
			// Closing the stamper writes the output file.
			stamp.close();  
			sm.closeConnection();
			emptyFile.delete();
		} catch (Exception e) {
			LoggerMgr.getLogger("merge").log(  e, Level.WARNING);
		}
	}

}
