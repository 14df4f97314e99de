package it.brirotix.irex.dr1000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.ReaderStub;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManagerTest {
	@TempDir
	File dir;
	private File pdf;
	private File outDir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private final PrintStream stderr = System.err;
	private final InputStream stdin = System.in;

	@BeforeEach
	void setUp() throws Exception {
		// three pages, scribbled on the first and the last
		ReaderStub.main(new String[] { new File(dir, "metadata.db").getPath(), "book.pdf",
				"1:10,10,100,100", "3:20,20,40,40/50,50,60,60" });
		pdf = new File(dir, "book.pdf");
		outDir = new File(dir, "out");
		outDir.mkdir();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@AfterEach
	void tearDown() {
		System.setOut(stdout);
		System.setErr(stderr);
		System.setIn(stdin);
		System.clearProperty("config");
	}

	private String content(File file, int page) throws Exception {
		return new String(new PdfReader(file.getPath()).getPageContent(page), StandardCharsets.ISO_8859_1);
	}

	private File config(String text) throws Exception {
		File config = new File(dir, "test.properties");
		Files.writeString(config.toPath(), text);
		return config;
	}

	@Test
	@Order(1) // ColorMgr reads the config colour on its first use in the JVM
	void configFileGivesTargetFolderAndColour() throws Exception {
		File config = config("targetFolder=" + outDir.getPath().replace('\\', '/') + "\ncolor=00ff00\n");
		Manager.main(new String[] { "-i", pdf.getPath(), "-c", config.getPath() });

		assertTrue(content(new File(outDir, "book__NOTED.pdf"), 1).contains("0 1 0 RG"));
	}

	@Test
	void mergeIntoFolderInTheColourOfTheOption() throws Exception {
		Manager.main(new String[] { "-i", pdf.getPath(), "-a", "merge", "-o", outDir.getPath(), "-C", "ff0000" });

		File merged = new File(outDir, "book__NOTED.pdf");
		assertEquals(3, new PdfReader(merged.getPath()).getNumberOfPages());
		assertTrue(content(merged, 1).contains("1 0 0 RG\n10 832 m\n100 742 l"), content(merged, 1));
		assertFalse(content(merged, 2).contains(" RG"));
		assertFalse(err.toString().contains("DEBUG"), err.toString());
	}

	@Test
	void strictMergeKeepsOnlyTheScribbledPages() throws Exception {
		File merged = new File(outDir, "strict.pdf");
		Files.writeString(merged.toPath(), "an earlier merge");
		Manager.main(new String[] { "-i", pdf.getPath(), "-a", "strictMerge", "-o", merged.getPath() });

		assertEquals(2, new PdfReader(merged.getPath()).getNumberOfPages());
		assertTrue(content(merged, 2).contains("20 822 m"));
	}

	@Test
	void formatWritesTheDumpToTheOutputFile() throws Exception {
		File dump = new File(dir, "book.txt");
		Files.writeString(dump.toPath(), "an earlier dump");
		Manager.main(new String[] { "-i", pdf.getPath(), "-a", "format", "-o", dump.getPath() });

		String text = Files.readString(dump.toPath());
		assertTrue(text.startsWith("file=book.pdf\npage=1\n"), text);
		assertTrue(text.contains("page=3\n0\n0\n0\n0\n0\n0\n0\n0\n0\n0\n2\n\t40\n\t48.0\n"), text);
		assertTrue(text.endsWith("\t\t60\t\t\t60\t\t\t0\n"), text);
	}

	@Test
	void pngWritesOneImageAScribbledPage() throws Exception {
		Manager.main(new String[] { "-i", pdf.getPath(), "-a", "png", "-o", outDir.getPath(), "-C", "0000ff" });

		assertFalse(new File(outDir, "book-2.png").exists());
		assertTrue(new File(outDir, "book-3.png").exists());
		BufferedImage img = ImageIO.read(new File(outDir, "book-1.png"));
		assertEquals(0x0000ff, img.getRGB(55, 55) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(55, 20) & 0xffffff);
	}

	@Test
	void nameMissingFromTheDatabaseAsksForAnId() throws Exception {
		File plain = new File(dir, "plain.pdf");
		Files.copy(pdf.toPath(), plain.toPath());

		System.setIn(new ByteArrayInputStream("0\n".getBytes()));
		Manager.main(new String[] { "-i", plain.getPath(), "-o", outDir.getPath() });
		assertTrue(out.toString().contains("  1 |    2  | book.pdf"), out.toString());
		assertFalse(new File(outDir, "plain__NOTED.pdf").exists());

		System.setIn(new ByteArrayInputStream("1\n".getBytes()));
		Manager.main(new String[] { "-i", plain.getPath(), "-o", outDir.getPath() });
		assertTrue(content(new File(outDir, "plain__NOTED.pdf"), 1).contains("10 832 m"));
	}

	@Test
	void configFileNamedBySystemProperty() throws Exception {
		System.setProperty("config", config("targetFolder=" + outDir.getPath().replace('\\', '/') + "\nlogLevel=DEBUG\n").getPath());
		Manager.main(new String[] { "-i", pdf.getPath(), "-a", "merge" });

		assertTrue(new File(outDir, "book__NOTED.pdf").exists());
		assertTrue(err.toString().contains("DEBUG\tmain \taction: merge"), err.toString());
	}

	@Test
	void errorsThatTheManagerChecks() throws Exception {
		Manager.main(new String[] { "-a", "merge" });
		assertTrue(out.toString().contains("error: no input file"));

		Manager.main(new String[] { "-i", new File(dir, "none.pdf").getPath(), "-o", outDir.getPath() });
		assertEquals(0, outDir.list().length);

		Manager.main(new String[] { "-i", pdf.getPath(), "-a", "fly" });
		assertTrue(out.toString().contains("error: unknown action"));

		assertThrows(IllegalArgumentException.class, () -> Manager.main(new String[] { new File(dir, "metadata.db").getPath() }));

		File noDb = new File(outDir, "book.pdf");
		Files.copy(pdf.toPath(), noDb.toPath());
		assertThrows(IllegalArgumentException.class, () -> Manager.main(new String[] { noDb.getPath() }));
	}

	@Test
	void noteIsMergedIntoB5Pages() throws Exception {
		File note = new File(dir, "notes.note");
		ReaderStub.main(new String[] { note.getPath(), ".", "2:10,10,100,100", "4:20,20,40,40" });
		Manager.main(new String[] { "-i", note.getPath(), "-a", "merge", "-o", outDir.getPath() });

		PdfReader reader = new PdfReader(new File(outDir, "notes__NOTED.pdf").getPath());
		assertEquals(4, reader.getNumberOfPages());
		assertEquals(708, reader.getPageSize(1).getHeight(), 1);
		assertTrue(content(new File(outDir, "notes__NOTED.pdf"), 4).contains("20 688 m"));
	}
}
