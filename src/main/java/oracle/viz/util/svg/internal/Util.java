package oracle.viz.util.svg.internal;

import java.awt.Color;

/**
 * Colour helpers for the SVG text: colours as "#rrggbb" and alpha as an opacity from 0 to 1.
 */
public class Util {

    /**
     * Returns the SVG colour text of a Color, e.g. "#ff0080".
     */
    public static String colorToString(Color c)
    {
        return new StringBuffer("#").append(intToHex(c.getRed())).
            append(intToHex(c.getGreen())).append(intToHex(c.getBlue())).toString();
    }

    /**
     * Returns the alpha of a Color as an SVG opacity, e.g. "0.5" for alpha 128 rounded to
     * two places.
     */
    public static String opacityToString(Color c)
    {
        // E.g. alpha 128: 128 / 2.55 = 50.2, rounded to 50, gives "0.5"; alpha 255 gives "1.0".
        return String.valueOf(Math.round(c.getAlpha() / 2.55) / 100.0);
    }

    /**
     * Returns a value from 0 to 255 as two lower case hex digits, e.g. "0a".
     */
    public static String intToHex(int value)
    {
        // The mask keeps the low byte, so values outside 0 to 255 wrap, e.g. 256 gives "00".
        String hex = Integer.toHexString(value & 0xff);
        // Pads a single digit, e.g. 10 gives "0a".
        return (hex.length() < 2) ? "0" + hex : hex;
    }
}
