package it.brirotix.irex.dr1000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ReaderStub;

class IRexDR1000MergerTest {
	@TempDir
	File dir;
	private File pdf;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;

	@BeforeEach
	void setUp() throws Exception {
		ReaderStub.main(new String[] { new File(dir, "metadata.db").getPath(), "book.pdf", "2:10,10,100,100" });
		pdf = new File(dir, "book.pdf");
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void tearDown() {
		System.setOut(stdout);
		System.clearProperty("action");
	}

	@Test
	void mergeDrawsTheStrokesOverTheirPage() throws Exception {
		IRexDR1000Merger.main(new String[] { pdf.getPath() });

		PdfReader reader = new PdfReader(pdf.getPath() + "__NOTED.pdf");
		assertEquals(2, reader.getNumberOfPages());
		String page2 = new String(reader.getPageContent(2), StandardCharsets.ISO_8859_1);
		// y grows downward from the crop box's top, 842 on an A4 page
		assertTrue(page2.contains("10 832 m") && page2.contains("100 742 l"), page2);
		assertFalse(new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).contains(" l\n"));
	}

	@Test
	void mergeWithoutStrokesWritesNothing() throws Exception {
		File plain = new File(dir, "plain.pdf");
		Files.copy(pdf.toPath(), plain.toPath());

		IRexDR1000Merger.main(new String[] { plain.getPath() });

		assertTrue(out.toString().contains("no stroke for this file"));
		assertFalse(new File(plain.getPath() + "__NOTED.pdf").exists());
	}

	@Test
	void formatDumpsHeaderStrokesAndPoints() throws Exception {
		System.setProperty("action", "format");
		IRexDR1000Merger.main(new String[] { pdf.getPath() });

		List<String> expected = new ArrayList<>(List.of("file=book.pdf", "page=2"));
		expected.addAll(Collections.nCopies(10, "0"));
		expected.addAll(List.of("1", "\t40", "\t48.0", "\t0", "\t0", "\t1", "\t2",
				"\t\t10\t\t\t10\t\t\t0", "\t\t100\t\t\t100\t\t\t0"));
		assertEquals(expected, Files.readAllLines(new File(pdf.getPath() + ".dat").toPath()));
	}

	@Test
	void infoPdfPrintsThePagesAndTheirBoxes() throws Exception {
		System.setProperty("action", "info_PDF");
		IRexDR1000Merger.main(new String[] { pdf.getPath() });

		assertTrue(out.toString().contains("num page=2"));
		assertTrue(out.toString().contains("page=2\n\tt=842.0\tl=0.0\tb=0.0\tr=595.0"), out.toString());
	}

	@Test
	void noArgumentAsksForTheFilePath() throws Exception {
		IRexDR1000Merger.main(new String[0]);

		assertEquals("no file path", out.toString().trim());
	}
}
