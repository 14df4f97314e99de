/*
 * ScribbleMgr reads scribble annotations from a SQLite database through one JDBC connection. init
 * must run first, because it opens the connection that every query uses, and closeConnection
 * releases it. A caller resolves a document name to a file id with getFileId, then lists that
 * file's annotated pages with getScribbledPages and fetches each page's raw blob with
 * getScribbles. When the name is not in the database, getFileId falls back to printing the
 * annotated files and reading an id from standard input.
 */
package it.brirotix.irex.dr1000.document;

import it.brirotix.log.Level;
import it.brirotix.log.Logger;
import it.brirotix.log.LoggerMgr;
import it.brirotix.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScribbleMgr {
	/**
	 * Stays null until init succeeds, so any query method called earlier fails.
	 */
	protected Connection con;
	
	public void init(File db) throws ClassNotFoundException, SQLException {
		// Loads the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite URL; this
		// throws ClassNotFoundException if the driver is not on the classpath.
		Class.forName( "org.sqlite.JDBC");
		Logger logger = LoggerMgr.getLogger("init ");
		logger.log( "db=" + db.getAbsolutePath(), Level.DEBUG);
		con = DriverManager.getConnection("jdbc:sqlite:" + db.toString());
	}

	public void closeConnection() throws SQLException {
		if(con!=null)
			con.close();
	}	
	
	/**
	 * search information for file with name <code>filename</code> in the database
	 * @param filename 
	 * @return idFile number of the file found
	 */
	public int getFileId( String filename){
		// 0 doubles as "not found", so a stored file_id of 0 is also treated as missing.
		int id=0;
		try {
			String query="SELECT file_id FROM file_metadata WHERE filename=?";
			PreparedStatement pst = con.prepareStatement( query);
			pst.setString(1, filename);
			ResultSet rs = pst.executeQuery();
			// If a filename occurs more than once, only the first returned row is used.
			if(rs.next()){
				 id = rs.getInt("file_id");
			}
			rs.close();
			pst.close();
			if(id==0){
				LoggerMgr.getLogger("scrbl").log( "file '" + filename+"' not found in database", Level.WARNING);
				// The result is whatever id the user types, where 0 means exit; callers such as
				// PdfDocument.merge stop on 0.
				id=chooseFileFromDB();
			}
		} catch (Exception ex) {
			// Any failure, including one while prompting, is only logged; id is then still 0.
			LoggerMgr.getLogger("scrbl").log( ex, Level.WARNING);
		}
		return id;
	}
	
	private int chooseFileFromDB() throws IOException {
		System.out.println("\nfiles (with scribbles) in database are:\n");
		System.out.println("    |  scr. | ");
		System.out.println(" id | pages | filename");
		System.out.println("--------------------------------------------------------------------------------");

		String[][] files = getScribbledFiles();
		for(String[] file: files){
			System.out.format( "%3s | %4s  | %s\n", file[0], file[1], file[2]);
		}
		
		System.out.print("\nChoose an id (or 0 to exit): ");
		
		BufferedReader bf=new BufferedReader( new InputStreamReader( System.in));
		return Utils.parseInt(bf.readLine());
	}
	private String[][] getScribbledFiles() {
		List<String> ids=new ArrayList<String>();
		List<String> numScribbles=new ArrayList<String>();
		List<String> names=new ArrayList<String>();
		
		try{
			// A correlated subquery counts the annotation rows of each file, files with none are
			// dropped, and the rest are sorted by name.
			String query="SELECT file_id, filename,"
					+ "            (SELECT count(file_position) FROM annotations WHERE file_id=f.file_id) scribbles " 
					+ " FROM file_metadata f " 
					+ " WHERE scribbles<>0 "
					+ " ORDER BY filename";
			PreparedStatement pst = con.prepareStatement(query);
			ResultSet rs= pst.executeQuery();
			while(rs.next()){
				ids.add(rs.getString("file_id"));
				numScribbles.add(rs.getString("scribbles"));
				names.add(rs.getString("filename"));
			}
			rs.close();
			pst.close();
		}catch(SQLException e){
			LoggerMgr.getLogger("file ").log( e, Level.WARNING);
		}
		// The three lists grow in step, so row i combines matching entries; after a query error
		// they stay empty and the prompt shows an empty table.
		String[][] s= new String[names.size()][3];
		for(int i=0; i<ids.size(); i++){
			s[i]=new String[]{ids.get(i), numScribbles.get(i), names.get(i)};
		}

		return s;
	}
	
	/**
	 * get all the pages of a specified file that contains scribbles
	 * @param idFile file to be considered 
	 * @return a list containing all pages with scribbles
	 * @throws SQLException
	 */
	public List<Integer> getScribbledPages(int idFile) throws SQLException{
		List<Integer> l= new ArrayList<Integer>();
		String query="SELECT file_position "
				+ " FROM annotations "
				+ " WHERE file_id=? "
				+ " ORDER BY file_position" ;
		PreparedStatement pst = con.prepareStatement( query);
		pst.setInt( 1, idFile);
		ResultSet rs = pst.executeQuery();
		while( rs.next()){
			// The ORDER BY keeps page numbers ascending, which Note.merge relies on to take the
			// last page as the highest.
			l.add(rs.getInt("file_position"));
		}
		rs.close();
		pst.close();
		return l;
	}

	/**
	 * get the scribble data for a specified file and page 
	 * @param pageNumber page number 
	 * @param idFile id of the file 
	 * @return array of data with scribble
	 * @throws SQLException
	 */
	public byte[] getScribbles(int pageNumber, int idFile) throws SQLException{
		byte[] blob=null;
		String query = "SELECT data "
				+ "FROM annotations "
				+ "WHERE file_id=? AND file_position=?";
		PreparedStatement pst = con.prepareStatement( query);
		pst.setInt( 1, idFile);
		pst.setInt( 2, pageNumber);
		ResultSet rs = pst.executeQuery();
		// blob stays null when the page has no annotation row; callers check for null.
		if(rs.next()){
			blob=rs.getBytes("data");
		}
		rs.close();
		pst.close();

		return blob;
	}	
}
