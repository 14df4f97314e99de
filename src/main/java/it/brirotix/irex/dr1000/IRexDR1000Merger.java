/*
 * Command-line entry point: takes one PDF path and, by the "action" system property (default
 * merge), writes strokes into the path plus "__NOTED.pdf", formats via ScribblesMgr, or prints a
 * report.
 */
package it.brirotix.irex.dr1000;

import it.brirotix.irex.dr1000.scribble.ScribblesMgr;

public class IRexDR1000Merger {
	/**
	 * 
	 * @param args &lt;pdf file&gt;
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {  
		if (args.length != 1) {System.out.println("no file path"); return;}
		DR1000PdfDoc doc = DR1000PdfDoc.getInstance(args[0]);  
		String action =  System.getProperty("action", "merge");
		if ("merge".equals(action)) doc.merge(args[0]+"__NOTED.pdf");
		else if ("format".equals(action)) ScribblesMgr.format(args[0]);
		else if ("info_PDF".equals(action)) doc.report(); 
	}   
}
