package oracle.viz.iview.util;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Drawing helpers for node outlines.
 */
public class DrawUtil
{
  /**
   * Draws a rectangle outline outlineWidth pixels thick, inward from the given rectangle, in
   * the Graphics' current colour. With innerLine true, a one pixel line in outlineColor follows
   * just inside it, so the node's own outline still shows within a highlight outline.
   */
  public static void drawRectOutline(Graphics2D g, int x, int y, int width, int height,
                                     int outlineWidth, Color outlineColor, boolean innerLine)
  {
    // drawRect covers width + 1 pixels, hence the - 1. Each pass steps one pixel inward; e.g.
    // width 10 and outlineWidth 2 give rectangles 9 and 7 wide.
    for (int i = 0; i < outlineWidth; i++)
      {
        g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
      }
    if (innerLine && outlineColor != null)
      {
        // Restored afterwards, so the caller's colour is unchanged.
        Color saveColor = g.getColor();
        g.setColor(outlineColor);
        g.drawRect(x + outlineWidth, y + outlineWidth,
                   width - 1 - 2 * outlineWidth, height - 1 - 2 * outlineWidth);
        g.setColor(saveColor);
      }
  }
}
