/*
 * Holds a layout's alignment mode, one of the ALIGN_ codes, and an anchor point, starting as
 * ALIGN_POINT at (0,0); setting the point also switches the mode back to ALIGN_POINT.
 */
package oracle.viz.iview.layout;

import java.awt.Point;

public class LayoutDesc {

public static final int ALIGN_POINT = 0;
public static final int ALIGN_CENTER = 1;
public static final int ALIGN_LEFT = 2;
public static final int ALIGN_RIGHT = 3;
public static final int ALIGN_TOP = 4;
public static final int ALIGN_BOTTOM = 5;
public static final int ALIGN_NORTHWEST = 6;
public static final int ALIGN_NORTHEAST = 7;
public static final int ALIGN_SOUTHWEST = 8;
public static final int ALIGN_SOUTHEAST = 9;

protected int alignment = ALIGN_POINT;
protected Point alignPoint = new Point(0,0);

protected LayoutDesc() {
}
protected int getAlignment() {
  return alignment;
}
protected void setAlignment( int align) {
  this.alignment = align;
}
protected void setAlignmentPoint( int x, int y) {
  alignPoint.setLocation(x,y);
  alignment = ALIGN_POINT;
}
/**
 * Returns the stored Point itself, so a caller that moves it changes this descriptor's anchor.
 */
protected Point getAlignmentPoint() {
  return alignPoint;
}
/**
 * Maps the mode code to its constant's name; a code outside 0 to 9, which setAlignment accepts
 * unchecked, yields an empty string.
 */
public String getAlignmentStr() {
  switch(alignment) {
  case ALIGN_POINT: return "ALIGN_POINT";
  case ALIGN_CENTER: return "ALIGN_CENTER";
  case ALIGN_LEFT: return "ALIGN_LEFT";
  case ALIGN_RIGHT: return "ALIGN_RIGHT";
  case ALIGN_TOP: return "ALIGN_TOP";
  case ALIGN_BOTTOM: return "ALIGN_BOTTOM";
  case ALIGN_NORTHWEST: return "ALIGN_NORTHWEST";
  case ALIGN_NORTHEAST: return "ALIGN_NORTHEAST";
  case ALIGN_SOUTHWEST: return "ALIGN_SOUTHWEST";
  case ALIGN_SOUTHEAST: return "ALIGN_SOUTHEAST";
  }
  return "";
}




}
