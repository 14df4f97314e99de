package it.brirotix.irex.dr1000.document;

import it.brirotix.irex.dr1000.scribble.Page;
import it.brirotix.irex.dr1000.scribble.Parser;
import it.brirotix.irex.dr1000.scribble.Stroke;
import it.brirotix.irex.dr1000.scribble.Util;
import it.brirotix.irex.dr1000.util.ColorMgr;
import it.brirotix.log.Level;
import it.brirotix.log.Logger;
import it.brirotix.log.LoggerMgr;
import it.brirotix.utils.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Abstract class enclosing methods to process a file with notes of some kind (scribble, text, etc.).
 * The need of this class is to have an common interface to be used for every document, but a different implementation.
 * Every subclass is working to a file of a certain type.
 * This class provide methods for:
 * <ul>
 * <li> merge () : add note to original file
 * <li> exportToPNG() : export note as PNG
 * <li> format() : export note as plain text
 * </ul>
 *
 */
public abstract class Document {

	/**
	 * Database file with the scribbles; the constructor guarantees it existed as a regular file.
	 */
	protected File db;
	
	/**
	 * create the object by saving the database file 
	 * @param db - the database containing scribbles
	 */
	protected Document(File db){
		// Existence is checked before isFile so the message tells which condition failed.
		if(!db.exists())
		     throw new IllegalArgumentException("db file '"+db+"' does not exist");
		if(!db.isFile())
			throw new IllegalArgumentException("db file '"+db+"' is not a file");
		this.db=db;
	}
	

	/**
	 * based on extension of <code>file</code> returns a Document object
	 * @param file File of the document
	 * @return an object extending the Document class suited for that file type
	 */
	public static Document getDocument(File file) {
		Document doc;
		// The extension match ignores case, so REPORT.PDF also gives a PdfDocument.
		if( file.getName().toLowerCase().endsWith(".pdf")){
			doc = new PdfDocument( file);
		}else if( file.getName().toLowerCase().endsWith(".note")){
			doc = new Note( file);
		}else{
			throw new IllegalArgumentException("error: unknown file type");
		}
		return doc;
	}

	/**
	 * 
	 * @return an initialized ScribbleMgr object on the database of this document
	 */
	protected ScribbleMgr getScribbleMgr(){
		// Connection failures are logged, not thrown, so the returned manager may have no open
		// connection.
		ScribbleMgr sm = new ScribbleMgr();
		
		try {
			sm.init( db);
		} catch (Exception ex) {
			LoggerMgr.getLogger("pdf  ").log( ex,Level.WARNING);
		}
		
		return sm;		
	}
	
	/**
	 * 
	 * @return a path name of the database related to this document
	 */
	protected abstract String getDbName();
	
	/**
	 * Merge notes with original document, saving the resulting document. 
	 * The default filename for the result is returned by calling 
	 * {@link #getDefaultFileName()}
	 */
	public void merge(){
		// Goes through merge(String), which turns the name into a File relative to the working
		// directory.
		merge(getDefaultFileName());
	}

	/**
	 * Merge notes with original document.
	 * @param outFilePath file to save the resulting document;    
	 * 					<code>null</code> or empty string 
	 * 					are interpreted as specifying the default filename.
	 */
	public void merge(String outFilePath){
		
		// Null or empty selects the default name; anything else is treated as a path.
		if(Utils.isEmpty(outFilePath)){
			merge();
		}else{
			merge(new File( outFilePath));
		}
	}

	/**
	 * Merge notes with original document.
	 * @param output - the file to save the resulting document;    
	 */
	abstract public void merge(File output );

	/**
	 * Export notes as png files. The filename is based on the original filename and 
	 * the notes page number. The output directory is the current working directory.
	 * <p> For example, if original document is <i>report.note</i> and its notes are in 12th and 38th page, two png files will be created:
	 * <ul>
	 * <li>report-12.png
	 * <li>report-38.png
	 * </ul>
	 *
	 */
	public void exportToPNG(){
		// "." is the current directory.
		exportToPNG(".");
	}
	
	/**
	 * Export notes as png files. The filename is based on the original filename and 
	 * the notes page number. The output directory is specified as String
	 * @param dirPath output directory. Specify <code>null</code> to indicate the current directory
	 * @see {@link #exportToPNG()} for filename definition 
	 */
	public void exportToPNG(String dirPath){
		// Null is passed on so exportToPNG(File) can resolve it to the current directory.
		exportToPNG( dirPath == null ? null : new File(dirPath));	
	}

	/**
	 * Export notes as png files. The filename is based on the original filename and 
	 * the notes page number. The output directory is specified as File
	 * @param dir destination dir. Specify <code>null</code> to indicate the current directory 
	 * @see {@link #exportToPNG()} for filename definition
	 */
	public void exportToPNG(File dir){

		// Null goes back through exportToPNG(), which passes ".".
		if(dir==null) {
			exportToPNG();
			return;
		}
		
		if(!dir.exists())
			throw new IllegalArgumentException("error: folder does not exists, " 
					+ "dir=" + dir);

		if(!dir.isDirectory())
			throw new IllegalArgumentException("error: not a folder, " +
					"dir=" + dir);

		// Offsets shrink the canvas and shift the points by the same amount; at zero the page is
		// 980 x 1236.
		int xOffSet=0, 
			yOffSet=0;
		
		try {
			// Base name without extension, e.g. report.pdf with scribbles on page 12 gives
			// report-12.png.
			String fileName=getDefaultFileName();

			ScribbleMgr s = getScribbleMgr();
			// May prompt on the console when the name is not found in the database.
			int id = s.getFileId(getDbName());
			List<Integer> pgNums = s.getScribbledPages(id);
			for(Integer pgNum:pgNums){
				Page page =  Parser.build( s.getScribbles(pgNum, id));
				List<Stroke> strokes=page.getStrokes();
				

				BufferedImage img= new BufferedImage(
						980-xOffSet ,
						1236-yOffSet ,
					BufferedImage.TYPE_INT_RGB
				);
	
				Graphics2D g=img.createGraphics();

				g.setBackground(Color.WHITE);
				g.fillRect(0, 0, 980-xOffSet , 1236 -yOffSet);


				g.setColor( ColorMgr.getColor());
				for(Stroke stroke : strokes){
					GeneralPath path= new GeneralPath();
					List<Stroke.Point> points = stroke.getPoints();
					// A stroke with no points throws here; the outer catch then ends the export of
					// the remaining pages.
					path.moveTo(
							points.get(0).getX()-xOffSet, 
							points.get(0).getY()-yOffSet);
					// The loop starts again from the first point, adding a zero-length segment.
					for(Stroke.Point point: points){
						path.lineTo(
								point.getX()-xOffSet, 
								point.getY()-xOffSet						
						);
					}
					
					int width= stroke.getWidth();
					BasicStroke bs=new BasicStroke(
							width,
							BasicStroke.CAP_ROUND,
							BasicStroke.JOIN_BEVEL
					);
					g.setStroke(bs);
					g.draw(path);
				}
				
				g.dispose();

				// One file per scribbled page; an existing file with the same name is overwritten.
				File outputFile = new File(dir, fileName+ "-" + pgNum + ".png");
				ImageIO.write( img, "png", outputFile);
				
				
			}
	
		}catch ( Exception e) {
			// Any failure ends the whole export; images already written are left in place.
			LoggerMgr.getLogger("png").log( e);
		}
	}

	/**
	 * Export note as plain text (debug format).
	 * @param outputFile file or folder to save the exported text; <code>null</code> or empty string
	 * 					select the default filename, computed by using {@link #getDefaultFileName()}
	 * 					and concatenating ".dat"
	 */
	public void format(String outputFile){
		Logger logger = LoggerMgr.getLogger("format");
		
	
		// The default lands in the working directory, e.g. report.dat.
		if(Utils.isEmpty(outputFile))
			outputFile=getDefaultFileName() + ".dat";
		
		File output= new File(outputFile);
	
		// Compared before a directory is resolved, and only against the db file.
		if (db.equals(output)) {
			logger.log("error: output file is the input or the db file", Level.ERROR);
			throw new IllegalArgumentException("error: output file is "+
					"the input or the db file");
		}
	
		// A directory gets the default name inside it; an existing regular file is overwritten,
		// anything else that exists is rejected.
		if (output.isDirectory()){
			output = new File(output, getDefaultFileName() + ".dat");
		}else if (output.exists() && !output.isFile()){
			logger.log("error: output file is not a normal file neither a directory", Level.ERROR);
			throw new IllegalArgumentException("error: output file is "+
					"not a normal file neither a directory");
		}
		
		BufferedWriter w=null;
		
		try {
			
			ScribbleMgr sm = getScribbleMgr();
			
			int idFile = sm.getFileId(getDbName());
			// 0 means the file was not found and no id was chosen; no output file is created.
			if(idFile==0) return;
			
			List<Integer> pages = sm.getScribbledPages(idFile);
			// Pages are written in ascending order.
			Collections.sort(pages);
			
			
			w=new BufferedWriter(new FileWriter(output));
			w.write("file="+getDbName());w.newLine();
			for(Integer page:pages){
				w.write("page=" + page);w.newLine();
				byte[] blob=sm.getScribbles(page, idFile);
				// A page without data is listed by its page line only.
				if(blob==null)
					continue;
				//dump the raw header fields of the scribble blob, one per line
				ByteArrayInputStream bIn=new ByteArrayInputStream( blob);		
					// Header fields are 2, 4, 8, 2, 2, 2, 4, 4, 4 and 4 bytes, 36 bytes before the
					// 4-byte stroke count.
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read())+"\n");
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
					w.write(Util.getIntFromBytes(
							bIn.read(),bIn.read(),bIn.read(),bIn.read(),
							bIn.read(),bIn.read(),bIn.read(),bIn.read()
						)+"\n");
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read())+"\n");
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read())+"\n");
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read())+"\n");
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
					w.write(Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
					int nStroke=Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read());
					w.write(nStroke +"\n");
					// Each stroke is 24 bytes (int, float, three ints, point count) plus 12 per
					// point, e.g. 10 points take 144 bytes.
					for(int c=0 ; c<nStroke; c++){
						String t="\t";
						w.write(t+Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
						w.write(t+Util.get4ByteFloat(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
						w.write(t+Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
						w.write(t+Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
						w.write(t+Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read())+"\n");
						int nPoint=Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read());
						w.write(t+nPoint+"\n");
						for(int j=0 ; j<nPoint; j++){
							int x=Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read());
							int y=Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read());
							int p=Util.getIntFromBytes(bIn.read(),bIn.read(),bIn.read(),bIn.read());
							// x, y and p of one point go on a single tab-separated line.
							w.write(t+t+x);
							w.write(t+t+t+y);
							w.write(t+t+t+p);
							w.write("\n");
						}
					}	//end for nStroke
			}	//end for pages
		} catch (Exception e) {
			LoggerMgr.getLogger("format").log( e);
		}finally {
			// Errors on close are ignored so they cannot hide an earlier exception.
			if (w!=null)
				try {w.close();} catch (IOException e) {}
		}
	}

	/**
	 * Get a file name based on current document
	 * @return default file name for merge or exporting formats
	 */
	protected abstract String getDefaultFileName();

}
