/*
 * Stand-in for the e-reader, the device that writes metadata.db beside its documents; it is not
 * rebuilt. This class writes a database of the same layout from the points given on its command
 * line, and a blank PDF beside it, so that every job of the program can be tried and tested.
 *
 * usage: java -cp target/dr1000-1.0.jar stubs/ReaderStub.java <db> <document> PAGE:x,y,x,y[/x,y,...] ...
 *   one argument a page; the strokes of a page are separated by '/'. A .note is itself such a
 *   database, its document named ".".
 */
package stubs;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ReaderStub {
	public static void main(String[] args) throws Exception {
		File db = new File(args[0]);
		String document = args[1];
		int lastPage = 0;
		Class.forName("org.sqlite.JDBC");
		try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
			con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS file_metadata (file_id INTEGER PRIMARY KEY, filename TEXT)");
			con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS annotations (file_id INTEGER, file_position INTEGER, data BLOB)");
			int fileId = getFileId(con, document);
			if (fileId == 0) {
				PreparedStatement pst = con.prepareStatement("INSERT INTO file_metadata (filename) VALUES (?)");
				pst.setString(1, document);
				pst.executeUpdate();
				fileId = getFileId(con, document);
			}
			PreparedStatement pst = con.prepareStatement("INSERT INTO annotations (file_id, file_position, data) VALUES (?, ?, ?)");
			for (int i = 2; i < args.length; i++) {
				String[] page = args[i].split(":");
				int pageNumber = Integer.parseInt(page[0]);
				lastPage = Math.max(lastPage, pageNumber);
				pst.setInt(1, fileId);
				pst.setInt(2, pageNumber);
				pst.setBytes(3, blob(page[1].split("/")));
				pst.executeUpdate();
			}
		}
		File pdf = new File(db.getAbsoluteFile().getParentFile(), document);
		if (document.toLowerCase().endsWith(".pdf") && !pdf.exists())
			writeBlankPdf(pdf, lastPage);
	}

	private static int getFileId(Connection con, String document) throws Exception {
		PreparedStatement pst = con.prepareStatement("SELECT file_id FROM file_metadata WHERE filename=?");
		pst.setString(1, document);
		ResultSet rs = pst.executeQuery();
		return rs.next() ? rs.getInt(1) : 0;
	}

	/**
	 * A 36-byte header, the stroke count, then per stroke its offset, zoom, two words, width and
	 * point count, and 12 bytes a point (x, y, a third word); all little-endian. Zoom 48 and width 1
	 * make one unit one PDF point.
	 */
	public static byte[] blob(String[] strokes) {
		int size = 40;
		for (String stroke : strokes)
			size += 24 + 12 * (stroke.split(",").length / 2);
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		b.position(36);
		b.putInt(strokes.length);
		for (String stroke : strokes) {
			String[] xy = stroke.split(",");
			b.putInt(b.position());
			b.putFloat(48);
			b.putInt(0);
			b.putInt(0);
			b.putInt(1);
			b.putInt(xy.length / 2);
			for (int i = 0; i + 1 < xy.length; i += 2) {
				b.putInt(Integer.parseInt(xy[i].trim()));
				b.putInt(Integer.parseInt(xy[i + 1].trim()));
				b.putInt(0);
			}
		}
		return b.array();
	}

	private static void writeBlankPdf(File pdf, int pages) throws Exception {
		Document document = new Document();
		PdfWriter w = PdfWriter.getInstance(document, new FileOutputStream(pdf));
		document.open();
		for (int i = 0; i < pages; i++) {
			document.newPage();
			w.setPageEmpty(false);
		}
		document.close();
	}
}
