package it.brirotix.irex.dr1000.scribble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import stubs.ReaderStub;

class ParserTest {
	@Test
	void buildReadsEveryStrokeAndRejectsShortBlobs() throws Exception {
		byte[] blob = ReaderStub.blob(new String[] { "1,2,300,4", "5,6" });
		Page page = Parser.build(blob);
		assertEquals(2, page.getStrokes().size());
		assertEquals(300, page.getStrokes().get(0).getPoints().get(1).getX());
		assertEquals(1, page.getStrokes().get(1).getWidth());

		assertNull(Parser.build(new byte[0]));
		assertThrows(IOException.class, () -> Parser.build(Arrays.copyOf(blob, 20)));
		assertThrows(IllegalArgumentException.class, () -> Parser.build(Arrays.copyOf(blob, blob.length - 8)));
	}
}
