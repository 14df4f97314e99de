/*
 * Decodes a scribble byte blob into a Page by skipping a fixed header and reading a little-endian
 * stroke count. For each stroke it then reads the zoom, width and points into a Stroke.
 */
package it.brirotix.irex.dr1000.scribble;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class Parser {
    private Parser() {}

    public static Page build(byte[] blob) throws IOException {
        if (blob == null || blob.length == 0)
            return null;
        Page p = new Page();

        ByteArrayInputStream bIn = new ByteArrayInputStream(blob);

        // header: unknown bytes
        safeSkip(bIn,36);

        // number of strokes
        int nStroke = Util.getIntFromBytes(bIn.read(), bIn.read(), bIn.read(), bIn.read());

        for (int c = 0; c < nStroke; c++) {
            // unknown bytes
            Stroke s = new Stroke();
            // Truncated data fails: a short skip throws IOException, and read() past the end
            // returns -1, which getIntFromBytes rejects.
            safeSkip(bIn,4);

            // zoom value
            float zoom = Util.get4ByteFloat(bIn.read(), bIn.read(), bIn.read(), bIn.read());
            s.setZoom(zoom);

            safeSkip(bIn,8); // unknown bytes

            // stroke width
            int width = Util.getIntFromBytes(bIn.read(), bIn.read(), bIn.read(), bIn.read());
            s.setWidth(width);

            // number of points of the stroke
            int nPoint = Util.getIntFromBytes(bIn.read(), bIn.read(), bIn.read(), bIn.read());

            // Each point uses 12 bytes: x, y, then 4 skipped bytes.
            for (int j = 0; j < nPoint; j++) {
                int x = Util.getIntFromBytes(bIn.read(), bIn.read(), bIn.read(), bIn.read());
                int y = Util.getIntFromBytes(bIn.read(), bIn.read(), bIn.read(), bIn.read());
                s.addPoint(x, y);
                safeSkip(bIn,4);
            }
            p.addStroke(s);
        }

        // Checked only with assertions enabled; otherwise trailing bytes are ignored.
        assert bIn.read() == -1 : "the blob is not ended";
        return p;
    }

    private static void safeSkip(ByteArrayInputStream bIn, long l) throws IOException {
        long skipped = bIn.skip(l);
        if (skipped != l)
            throw new IOException("skipped " + skipped + " bytes out of " + l);
    }
}
