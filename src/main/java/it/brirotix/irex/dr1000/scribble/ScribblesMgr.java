/*
 * Reads the annotation blobs stored for one PDF in a SQLite database beside it, and turns each row
 * into a list of unsigned byte values keyed by its file_position. getIntMap opens a connection
 * through getSQLiteConnection, selects the rows for the file's name in position order, and closes
 * the connection before returning. format builds the same map and writes a text dump next to the
 * PDF. It consumes each list from the front, reading the header fields, then each stroke, then its
 * 12-byte points.
 */
package it.brirotix.irex.dr1000.scribble;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScribblesMgr {
	
	/**
	 * The database file name, resolved inside the PDF's directory.
	 */
	public static String dbName = "metadata.db";
		
	/**
	 * Returns the raw annotation bytes as values 0-255, keyed by file_position. If two rows share
	 * a position, the later one replaces the earlier.
	 */
	public Map<Integer, List<Integer> >  getIntMap(File filePath)  throws ClassNotFoundException, SQLException { 
		Map<Integer, List<Integer> > m = new HashMap<Integer, List<Integer>>();
		 
		// getParentFile returns null for a bare file name, and then only dbName is used, which
		// resolves against the working directory.
		Connection con = getSQLiteConnection( filePath.getParentFile());
		// Rows are matched by file name alone, not by path. If no file_metadata row matches, the
		// comparison with NULL selects nothing and the map comes back empty.
		String query = 
			"SELECT *  FROM annotations " +
			" WHERE file_id=(SELECT file_id FROM file_metadata WHERE filename=?)" +
			" ORDER BY file_position";
		PreparedStatement pst = con.prepareStatement(query); 
		pst.setString(1, filePath.getName()); 
    	ResultSet rs = pst.executeQuery();
    	while (rs.next()) {    
    		List<Integer> l  =  new ArrayList<Integer>();
    		byte[] blob =  rs.getBytes ("data");
    		for (byte b : blob){
    			int i = getUnsignedInt(b);
    			assert (i >= 0 && i < 256) : "conversion 'byte --> int' is wrong!";
     			l.add(i);
    		}   
    		int nPage = rs.getInt("file_position");
    		m.put(nPage, l);
    	} 
    	con.close(); 
    	return m;
	
	}
	
	private Connection getSQLiteConnection(File dirPath) throws ClassNotFoundException, SQLException {
    	// Loading the class registers the SQLite JDBC driver. This throws ClassNotFoundException
    	// if the driver is not on the classpath.
    	Class.forName("org.sqlite.JDBC");
		// For example, a directory /books gives /books/metadata.db on a system whose separator is
		// a slash.
		String dbPath = (dirPath != null? dirPath.getPath() + File.separator : "") + dbName;
		return DriverManager.getConnection("jdbc:sqlite:" + dbPath);
	}

	private int getUnsignedInt(byte b) {
		// Maps signed bytes to 0-255, e.g. -1 becomes 255.
		return b >= 0 ? b : 256 + b;
	}
	
	
	
	/**
	 * The dump goes to the PDF path plus ".dat", so a.pdf becomes a.pdf.dat. Errors from getIntMap
	 * propagate to the caller, because they happen before the try block.
	 */
	public static void format(String  filePath) throws Exception {
		File file = new File(filePath);
		Map<Integer, List<Integer> >  blobMap = new ScribblesMgr().getIntMap(file);
		List<Integer> pages = new ArrayList<Integer>(blobMap.keySet());
		Collections.sort(pages);
		BufferedWriter w = null;
		try {
			w = new BufferedWriter(new FileWriter(file.getPath() + ".dat"));
			w.write("file="+ file.getName());
			w.newLine();
			for (Integer page : pages) {
				w.write("page="+ page);
				w.newLine();
				List<Integer> l =  blobMap.get(page) ;
				if (l == null) continue;
				
				/***  header */
				w.write( Util.getIntFromBytes(l.remove(0),l.remove(0),0,0)+ "\n");
				w.write(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n"); //device width
				w.write(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n"); //device height
				// align 4
				Util.skip(l,4); 
				w.write( Util.getIntFromBytes(l.remove(0),l.remove(0),0,0)+ "\n");
				w.write( Util.getIntFromBytes(l.remove(0),l.remove(0),0,0)+ "\n");
				w.write( Util.getIntFromBytes(l.remove(0),l.remove(0),0,0)+ "\n");
				w.write(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n"); 
				w.write(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n"); 
				w.write(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n");
				w.write(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n");
				
				/*** stroke array */
				int nStroke  = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
				w.write(nStroke+ "\n");
				// Each stroke starts with six 4-byte words (24 bytes), followed by nPoint 12-byte
				// points. A stroke with 10 points therefore takes 24+120 = 144 bytes.
				for (int c = 0; c < nStroke; c++) {
					String t = "\t";
					w.write(t+(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n")); //stroke offset
					w.write(t+(Util.get4ByteFloat(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n")); //zoom
					w.write(t+(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n")); //brush
					w.write(t+(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n")); //width
					w.write(t+(Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0))+ "\n")); //color
					int nPoint  = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
					w.write(t+nPoint+ "\n");
					for (int j = 0; j < nPoint; j++) { 
						int x = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
						int y = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0));
						// This is the third per-point word, which the merge step skips.
						int p = Util.getIntFromBytes(l.remove(0),l.remove(0),l.remove(0),l.remove(0)); 
						// Each point is written on one line, with x, y and the third word
						// separated by runs of tabs.
						w.write(t+t+x);
						w.write(t+t+t+y);
						w.write(t+t+t+p);
						w.write("\n");
						
					}
				}
				// Leftover bytes are only reported on the console, and the dump is kept.
				if ( l.size() > 0) System.out.println("list not ended");
			}
		} catch (Exception e) {
			// Errors while writing are printed and the method returns normally, so a caller cannot
			// tell a partial .dat file from a complete one.
			e.printStackTrace();
			return;
		}
		finally {
			// The writer is closed on both paths, which flushes whatever was written.
			if (w != null) w.close();
		}		
	}
	
	
}
