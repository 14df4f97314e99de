package it.brirotix.irex.dr1000.document;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.brirotix.config.ConfigMgr;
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
 * this class processes a Document object in a pdf form. 
 * It implements merging by looking at original file and adding strokes over scribbled pages
 *
 */
public class PdfDocument extends Document {	
	/**
	 * File name expected for the scribble database next to the pdf.
	 */
	public static final String DB_DEFAULT_NAME = "metadata.db";

	private File file;

	/**
	 * Create the object with a database with default name (@see {@link #DB_DEFAULT_NAME}) in the same folder of the file.
	 * @param file - the original file
	 */
	public PdfDocument(File file) {
		// For a bare file name the parent is null and the database resolves to metadata.db in the
		// working directory.
		this(file, new File(file.getParentFile(), DB_DEFAULT_NAME));
	}

	/**
	 * Create the object with the database
	 * @param file - the original file
	 * @param db - the database containing scribbles 
	 */
	public PdfDocument(File file, File db){
		super(db);
		// Checked after super, so a missing database is reported before a missing pdf.
		if(!file.isFile())
			   throw new IllegalArgumentException("error: input file is not a file, filePath=" + file);
			this.file=file;
	}

    @Override
	protected String getDbName() {
		// The database is keyed by the pdf name alone, without its directory.
		return file.getName();
	}

	@Override
	protected String getDefaultFileName() {
		String fileName=file.getName();
		return fileName.indexOf('.')==-1? fileName:fileName.substring(0, fileName.lastIndexOf('.'));
	}

	/**
	 * {@inheritDoc}
	 * <p> If a property named "strictMerge" is set to "true", the output pdf will contain only scribbled pages.
	 */
	@Override
	public void merge(File output){
		Logger logger = LoggerMgr.getLogger("merge");
		
		if(output==null){
			merge();
			return;
		}
		
		// File.equals compares path names as written, so ./a.pdf and a.pdf are different.
		if (file.equals(output) || db.equals(output)) {
			logger.log("error: output file is the input or the db file", Level.ERROR);
			throw new IllegalArgumentException("error: output file is "+
					"the input or the db file");
		}

		if (output.isDirectory()){
			// e.g. report.pdf into a directory gives report__NOTED.pdf.
			output = new File(output, getDefaultFileName() + "__NOTED.pdf");
		}else if (output.exists() && !output.isFile()){
			logger.log("error: output file is not a normal file neither a directory", Level.ERROR);
			throw new IllegalArgumentException("error: output file is "+
					"not a normal file neither a directory");
		}
		
		Color color = ColorMgr.getColor();
		try {
			ScribbleMgr sm = getScribbleMgr();
			
			int idFile = sm.getFileId(file.getName());
			// 0 means not found and no id chosen; no output is created.
			if(idFile==0) {
				sm.closeConnection();
				return;
			}
			
			List<Integer> scribbledPages = sm.getScribbledPages(idFile);
			logger.log("file '" + file.getName() + "' has " + scribbledPages.size() + " scribbled pages");
			
			// No scribbles means no output file at all.
			if (scribbledPages.isEmpty()) {
				sm.closeConnection();
				return;
			}

			PdfReader reader = new PdfReader( file.getPath());
			PdfStamper stamp = new PdfStamper( reader, new FileOutputStream( output));
			for(int pageNum=1; pageNum<=reader.getNumberOfPages();pageNum++){

				if(scribbledPages.contains(pageNum)){
					byte[] blob = sm.getScribbles(pageNum, idFile);
					Page p = Parser.build(blob);

					PdfContentByte cbOver = stamp.getOverContent(pageNum);
					Rectangle rectCropBox = reader.getCropBox(pageNum);
					int nRotation = reader.getPageRotation( pageNum);
					// Turn the crop box a quarter per 90 degrees so the strokes land on the
					// rotated page.
					while (nRotation >0){
						rectCropBox = rectCropBox.rotate();
						nRotation-=90;
					}
					if(p!=null) p.drawStrokes( cbOver, rectCropBox.left(), rectCropBox.top(), color);
				}
			}
			// Must run before stamp.close, which writes the selected pages only.
			if("true".equals(ConfigMgr.getConfigParam("strictMerge"))){
				reader.selectPages(scribbledPages);
			}
			stamp.close();  
			// The connection is closed only when the merge completes without an exception.
			sm.closeConnection();
		} catch (Exception e) {
			LoggerMgr.getLogger("merge").log(  e, Level.WARNING);
		}
	}
}
