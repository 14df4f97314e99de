/*
 * Keeps one global drawing color, set from the "color" config parameter when the class loads, or
 * left black if that fails.
 */
package it.brirotix.irex.dr1000.util;

import it.brirotix.config.ConfigMgr;

import java.awt.Color;

public class ColorMgr {
    private static Color _color = Color.BLACK;
    private ColorMgr() {}
    static {
        setColor(ConfigMgr.getConfigParam("color"));
    }
    /**
     * Any failure, including a null or malformed code, keeps the previous color; "FF0000" and
     * "#FF0000" both give red.
     */
    public static void setColor(String colorCode) {
        try {
            _color = Color.decode(normalizeColorCode(colorCode));
        } catch (Exception e) {
            // keep last value
            // in case of first attemp, keep BLACK
        }
    }

    public static Color getColor() {
        return _color;
    }

    private static String normalizeColorCode(String s) {
        return s.startsWith("#")?
                s: '#'+s;
    }
}
