/*
 * Builds the SVG markup for one shape at a time. Each public draw or fill method records geometry,
 * colours, opacities and an optional id or script into instance fields and sets shape to a kind
 * code. getSVG then switches on that code to emit a single element followed by a newline. The
 * setters overwrite only the fields they touch, so id, userScript, dash settings and strokeWidth
 * carry over from earlier calls on the same instance. Java2D Shape outlines become SVG path data
 * through a PathIterator, and polyline points may come from double arrays formatted with a shared
 * DecimalFormat.
 */
package oracle.viz.util.svg.internal;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.text.DecimalFormat;

public class SVGShape {

	/**
	 * Kind codes stored in shape; getSVG has one case per code it emits, and a code without a case
	 * falls to its default branch.
	 */
	public static final int SHAPE_RECT = 0;
	public static final int SHAPE_RECT_FILL = 10;  //fill rect
	public static final int SHAPE_RECT_OUTLINED = 11; //fill rect with outline
	public static final int SHAPE_CIRC = 1;
	public static final int SHAPE_LINE = 2;
	public static final int SHAPE_ELLIPSE = 3;
	public static final int SHAPE_POLYGON = 4; //just outline
	public static final int SHAPE_POLYGON_FILL = 40; //fill
	public static final int SHAPE_POLYLINE = 5;

	public static final int SHAPE_PATH = 100;
	public static final int SHAPE_PATH_FILL = 101;

	public static final int SHAPE_ROUND_RECT = 6;
	public static final int SHAPE_ROUND_RECT_FILL = 7;

	public static final int SHAPE_OVAL = 8;
	public static final int SHAPE_OVAL_FILL = 9;

	public static final int SHAPE_RECT_FILL_INVISIBLE = 998; //filled rectangle
	public static final int SHAPE_RECT_INVISIBLE = 999; //just outline

	/**
	 * Starts as SHAPE_RECT, so getSVG on a fresh instance yields <rect x="0" y="0" width="0"
	 * height="0" style="fill-opacity:0.0;"/> because every coordinate and size is still zero and
	 * color is null.
	 */
	int shape = SHAPE_RECT;

	/**
	 * Held by reference, not copied, so changes the caller makes to the arrays before getSVG show
	 * up in the output; each array needs at least numPoints entries.
	 */
	int [] xCoords;
	int [] yCoords;
	/**
	 * Set only by the polyline overloads that take doubles; getPointsDouble prefers them over the
	 * int arrays when both are non-null.
	 */
	double [] xCoordsDbl;
	double [] yCoordsDbl;

	/**
	 * -1 means no points: the point loops test i < numPoints, so they never run and the output is
	 * an empty points="" attribute.
	 */
	int numPoints = -1;

	/**
	 * Six entries in SVG matrix(a b c d e f) order; read only by the SHAPE_PATH_FILL case of
	 * getSVG.
	 */
	double [] transformMatrix = null;

	/**
	 * Top-left corner for rectangles, first endpoint for lines, and the centre for ovals, which
	 * drawOval and fillOval compute before storing.
	 */
	int x,y;
	/**
	 * Written unchanged as the rx and ry attributes of rounded rectangles, with no halving.
	 */
	int arcWidth;
	int arcHeight;

	/**
	 * df's initializer runs before the constructor body even though the field is declared further
	 * down, so it is non-null here; at most two fraction digits makes 3.14159 print as 3.14.
	 */
	public SVGShape() {
		df.setMaximumFractionDigits (2);
	}

	
	
	String color  = null;
	String outlineColor = null;

	String opacity = null;
	String outlineOpacity = null;

	/**
	 * -1 means unset, and getStrokeI then leaves out the stroke-width attribute.
	 */
	float strokeWidth = -1;

	/**
	 * The fill and polyline methods assign these only when given a non-null argument, so passing
	 * null keeps whatever an earlier call stored.
	 */
	String id = null;
	String userScript = null;

	public void setStrokeWidth (float width) {
		this.strokeWidth = width;
	}

	/**
	 * Stored by reference; only filled paths apply it.
	 */
	public void setTransformMatrix (double [] matrix) {
		this.transformMatrix = matrix;
	}

	/**
	 * long so drawRectInvisible's long sizes fit; for ovals these hold the radii, not the full
	 * extents.
	 */
	long width;
	long height;
	int x2;
	int y2;
	public void drawRect (int x,
			int y,
			int width,
			int height,
			String color, String opacity)
	{
		shape = SHAPE_RECT;
		this.x = x;
		this.y = y;
		this.color = color;
		this.opacity = opacity;
		this.width = width;
		this.height = height;
	}

	public void drawRectInvisible (String id,  int x, int y, long width, long height){
		shape = SHAPE_RECT_INVISIBLE;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.id = id;
	}
	public void fillRectInvisible (String script, String id, int x, int y, int width, int height, 
			String color, String opacity){
		// A null id or script leaves the previous value in place rather than clearing it.
		if (id != null)
			this.id = id;
		if (script != null)
			this.userScript = script;
		shape = SHAPE_RECT_FILL_INVISIBLE;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = color;
		this.opacity = opacity;
	}

	/**
	 * innerOString becomes the fill opacity and outlineOString the stroke opacity.
	 */
	public void drawOutlinedRect (
			int x,
			int y,
			int width,
			int height,
			String innerColor,
			String outlineColor,
			String innerOString, 
			String outlineOString
			)
	{
		shape = SHAPE_RECT_OUTLINED;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = innerColor;
		this.opacity = innerOString;
		this.outlineColor = outlineColor;
		this.outlineOpacity = outlineOString;
	}

	public void fillRect (String script, String id, int x, int y, int width, int height, 
			String color, String opacity) {
		if (id != null)
			this.id = id;
		if (script != null)
			this.userScript = script;
		shape = SHAPE_RECT_FILL;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = color;
		this.opacity = opacity;
	}

	public void drawRoundRect (int x, int y, int width, int height,
			int arcWidth,
			int arcHeight,
			String color, String opacity
	){
		shape = SHAPE_ROUND_RECT;
		this.x = x;
		this.y = y;
		this.color = color;
		this.opacity = opacity;
		// Stored one larger than given, so drawRoundRect(0, 0, 50, 20, ...) writes width="51"
		// height="21"; fillRoundRect keeps the sizes unchanged.
		this.width = width + 1;
		this.height = height+1;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}
	public void fillRoundRect (int x, int y, int width, int height,
			int arcWidth,
			int arcHeight,
			String color,
			String opacity)
	{
		shape = SHAPE_ROUND_RECT_FILL;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.color = color;
		this.opacity = opacity;
	}
	public void drawOval(int x, int y, int width, int height,  
			String color, String opacity, float strokeWidth)
	{
		shape = SHAPE_OVAL;
		// Integer halving turns the bounding box into centre and radii: drawOval(10, 20, 31, 40,
		// ...) gives rx=15, ry=20, cx=25, cy=40.
		this.width = width/2;
		this.height = height/2;
		this.x = x +(int)this.width;
		this.y = y +(int) this.height;

		this.color = color;
		this.opacity = opacity;
		this.strokeWidth = strokeWidth;
	}
	public void fillOval(int x, int y, int width, int height,  
			String color,
			String opacity
	)
	{
		shape = SHAPE_OVAL_FILL;
		this.width = width/2;
		this.height = height/2;
		this.x = x +(int)this.width;
		this.y =  y +(int) this.height;
		
		this.color = color;
		this.opacity = opacity;
	}

	/**
	 * Comma-separated dash lengths built by setDash; while null, no stroke-dasharray is written.
	 */
	String dashArray = null;

	String dashPhase = null;
	public void drawLine(
			int x, int y, int x2, int y2,  
			String color, String opacity, float strokeWidth){
		// Passes a null dash array and zero phase, and setDash ignores both, so dash settings from
		// an earlier call on this instance stay in effect.
		drawLine (x,y, x2, y2,
				color,opacity, strokeWidth, null, 0);
	}

	/**
	 * Sets only the endpoints; colour, opacity, stroke width and dash keep the values already
	 * stored, so the line is drawn in the instance's current style.
	 */
	public void drawLineGroup (int x, int y, int x2, int y2){
		shape = SHAPE_LINE;
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
	}

	public void drawLine(
			int x, int y, int x2, int y2,  
			String color, String opacity, float strokeWidth,
			float [] dashArray, float dashPhase)
	{
		shape = SHAPE_LINE;
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		this.color = color;
		this.opacity = opacity;
		this.strokeWidth = strokeWidth;
		setDash (dashArray, dashPhase);
	}

	/**
	 * Turns {5.0f, 3.0f} into "5.0,3.0" and a phase of 2.5f into "2.5"; a null array leaves the
	 * stored dash string untouched.
	 */
	public void setDash (float [] dashArray, float dashPhase) {

		if (dashArray != null) {
			this.dashArray = "";
			for (int i = 0; i < dashArray.length - 1; ++ i) {
				this.dashArray += dashArray[i];
				this.dashArray += ",";
			}

			this.dashArray += dashArray[dashArray.length - 1];

		}

		// A zero phase leaves the stored dashPhase as it was instead of clearing it.
		if (dashPhase !=0)
		{
			this.dashPhase = Float.toString  (dashPhase);
		}
	}

	public void drawPolyline (
			String script,
			String id,
			int [] x, int [] y, int numPoints,
			String color, String opacity, float strokeWidth)
	{
		if (id != null)                            
			this.id = id;
		if (script != null)
			this.userScript = script;
		shape = SHAPE_POLYLINE;
		this.xCoords = x;
		this.yCoords = y;
		this.numPoints = numPoints;
		this.color = color;
		this.opacity = opacity;
		// Delegates to set strokeWidth and the dash; this overload leaves xCoordsDbl and
		// yCoordsDbl as they were, so getPointsDouble still uses any double arrays stored earlier.
		drawPolyline (x, y, numPoints, color, opacity, strokeWidth, null, 0);
	}

	public void drawPolyline (
			String script,
			String id,
			double[] xDbl,  double[] yDbl,
			int [] x, int [] y, int numPoints,
			String color, String opacity, float strokeWidth)
	{
		if (id != null)                            
			this.id = id;
		if (script != null)
			this.userScript = script;
		shape = SHAPE_POLYLINE;
		this.xCoords = x;
		this.yCoords = y;
		this.numPoints = numPoints;
		this.color = color;
		this.opacity = opacity;
		drawPolyline (xDbl, yDbl, x, y, numPoints, color, opacity, strokeWidth, null, 0);
	}
	public void drawPolyline (
			int [] x, int [] y, int numPoints,
			String color, String opacity, float strokeWidth,
			float [] dashArray,
			float dashPhase
	)
	{
		shape = this.SHAPE_POLYLINE;
		this.xCoords = x;
		this.yCoords = y;
		this.numPoints = numPoints;
		this.color = color;
		this.opacity = opacity;
		this.strokeWidth = strokeWidth;
		setDash (dashArray, dashPhase);
	}

	public void drawPolyline (
			double[] xDbl, double[] yDbl, 
			int [] x, int [] y, 
			int numPoints,
			String color, String opacity, float strokeWidth,
			float [] dashArray,
			float dashPhase
	)
	{
		shape = this.SHAPE_POLYLINE;
		this.xCoords = x;
		this.yCoords = y;
		this.xCoordsDbl = xDbl;
		this.yCoordsDbl = yDbl;
		this.numPoints = numPoints;
		this.color = color;
		this.opacity = opacity;
		this.strokeWidth = strokeWidth;
		setDash (dashArray, dashPhase);
	}

	/**
	 * SVG path data written by fill or draw; stays empty until one of them runs.
	 */
	String path = "";
	
	public void fill (String script, String id, Shape s, String color, String opacity) {
		if (id != null)
			this.id = id;
		if (script != null)
			this.userScript = script;
		
		shape = SHAPE_PATH_FILL;
		this.color = color;
		this.opacity = opacity;
		
		
		// The outline is converted now, so later changes to s do not affect the emitted path.
		path = getPath (s);
	}
	
	/**
	 * Takes no id, and the SHAPE_PATH case never writes one, so a previously stored id is not
	 * emitted for stroked paths.
	 */
	public void draw (String script, Shape s, String color, String opacity) {
		if (script != null)
			this.userScript = script;
		shape = SHAPE_PATH;
		this.color = color;
		this.opacity = opacity;
		path = getPath (s);
	}
	
	private static String getPath (Shape s) {
		// A null transform asks the iterator for the shape's own coordinates with no transform
		// applied.
		PathIterator p = s.getPathIterator (null);
		return getPath (p);
	}
	/**
	 * Maps each segment type to its SVG command with float coordinates; a unit square traced as
	 * move, three lines and close yields " M 0.0 0.0 L 1.0 0.0 L 1.0 1.0 L 0.0 1.0 Z".
	 */
	private static String getPath (PathIterator p) {
		StringBuffer path = new StringBuffer ();
		// Six floats hold the three points of a cubic segment; move and line segments fill only
		// the first two, quad segments the first four.
		float coords[] = new float [6];
		while (!p.isDone())
		{
			int segmentType = p.currentSegment (coords);
			
			
			switch (segmentType) {
				case PathIterator.SEG_MOVETO :
					{
						path.append (" M ").append (coords[0]).
							append (" ").append (coords[1]);
						break;
					}
				case PathIterator.SEG_LINETO:
					{
						path.append (" L ").append (coords[0]).
							append (" ").append (coords[1]);
						break;
					}
				case PathIterator.SEG_QUADTO:
					{
						path.append (" Q ").append (coords[0]).
									append (" ").append (coords[1]).
									append (" ").append (coords[2]).
									append (" ").append (coords[3]);
						
						
						break;
					}
				case PathIterator.SEG_CUBICTO :
					{
						path.append (" C ").append (coords[0]).
									append (" ").append (coords[1]).
									append (" ").append (coords[2]).
									append (" ").append (coords[3]).
									append (" ").append (coords[4]).
									append (" ").append (coords[5]);
						break;
					}
				case PathIterator.SEG_CLOSE:
					{
						path.append ( " Z");
						
						break;
					}
			}
			// Advances only after the current segment has been read, because currentSegment
			// reports the iterator's present position.
			p.next();
		}
		return path.toString();
		
	}
	
	public void fillPolygon (String script, String id,  int [] x,  int [] y, int numPoints, String color, String opacity) {
		if (id != null)
			this.id = id;
		if (script != null)
			this.userScript = script;
		this.shape = SHAPE_POLYGON_FILL;
		this.xCoords = x;
		this.yCoords = y;
		this.numPoints = numPoints;
		this.color = color;
		this.opacity = opacity;
	}
	
	public void drawPolygon ( int [] x,  int [] y, int numPoints, String color, String opacity) {
		shape = this.SHAPE_POLYGON;
		this.xCoords = x;
		this.yCoords = y;
		this.numPoints = numPoints;
		this.color = color;
		this.opacity = opacity;
	}

	/**
	 * Builds presentation attributes, using color and opacity as the stroke colour and stroke
	 * opacity and including width and dash only when set.
	 */
	private String getStrokeI ()
	{
		StringBuffer sbuf = new StringBuffer ();

		if (color != null)
			sbuf.append (" stroke=\"").append (color).append ("\"");

		if (strokeWidth != -1)
			sbuf.append (" stroke-width=\"").append (strokeWidth).append ("\"");
		if (dashArray != null)
		{
			sbuf.append (" stroke-dasharray=\"").append (dashArray).append ("\"");
		}
		if (dashPhase != null)
		{
			sbuf.append (" stroke-dashoffset=\"").append(dashPhase).append ("\"");
		}

		if (opacity != null)
			sbuf.append (" stroke-opacity=\"").append (opacity).append ("\"");

		return sbuf.toString();
	}

	private String getStyleI ()
	{
		StringBuffer sbuf = new StringBuffer ();

		if (color != null || strokeWidth != -1 || dashArray != null 
				|| dashPhase != null || this.opacity != null)
			sbuf.append (" style=\"");

		if (color != null)
			sbuf.append (" stroke: ").append (color).append (";");

		if (strokeWidth != -1)
			sbuf.append (" stroke-width: ").append (strokeWidth).append (";");
		if (dashArray != null)
		{
			sbuf.append (" stroke-dasharray: ").append (dashArray).append (";");
		}
		if (dashPhase != null)
		{
			sbuf.append (" stroke-dashoffset: ").append(dashPhase).append (";");
		}

		if (this.opacity != null)
			sbuf.append (" stroke-opacity: ").append (this.opacity).append (";");
		sbuf.append ("\"/>");
		return sbuf.toString();
	}

	/**
	 * Writes "x,y " pairs from the int arrays and adds a newline after index 8, 16, 24 and so on,
	 * so the first line holds nine pairs and later lines eight.
	 */
	private String getPoints ()
	{
		StringBuffer sbuf = new StringBuffer (" points=\"");

		for (int i = 0; i < numPoints; ++i) {
			sbuf.append (xCoords [i]).append (",");
			sbuf.append (yCoords [i]).append (" ");
			if (i!=0 && i % 8 == 0)
				sbuf.append ("\n");
		}
		sbuf.append ("\"");
		return sbuf.toString();
	}

	DecimalFormat df = new DecimalFormat ();

	/**
	 * Uses the double arrays when both are present, otherwise falls back to the int arrays with
	 * the same line-breaking as getPoints.
	 */
	private String getPointsDouble ()
	{
		StringBuffer sbuf = new StringBuffer (" points=\"");
		if (xCoordsDbl != null && yCoordsDbl != null) {
			// Clamps the count to both array lengths, so numPoints 10 with five-element double
			// arrays emits only five pairs.
			int numPoints2 = Math.min (numPoints, xCoordsDbl.length);
			numPoints2 = Math.min (numPoints2, yCoordsDbl.length);
			for (int i = 0; i < numPoints2; ++i) {
				if (this.xCoordsDbl != null) {
					String x = df.format (xCoordsDbl [i]);
					sbuf.append (x).append (",");
				}
				if (this.yCoordsDbl  != null) {
					String x = df.format (yCoordsDbl [i]);
					sbuf.append (x).append (" ");
				}
				if (i!=0 && i % 8 == 0)
					sbuf.append ("\n");
			}
		} else {
			// Int fallback, reached for polylines drawn without double coordinates; here the int
			// arrays need numPoints entries.
			for (int i = 0; i < numPoints; ++i) {
				sbuf.append (xCoords [i]).append (",");
				sbuf.append (yCoords [i]).append (" ");
				if (i!=0 && i % 8 == 0)
					sbuf.append ("\n");
			}
		}  
		sbuf.append ("\"");
		return sbuf.toString();
	}

	/**
	 * Emits one element for the current shape code; an instance can be redrawn and getSVG called
	 * again, since each call starts a fresh buffer.
	 */
	public String getSVG () {
		StringBuffer sbuf = new StringBuffer ();

		switch (shape) {

		case SHAPE_RECT:
		{
			sbuf.append ("<rect");
			sbuf.append (" x=\"").append (x).append ("\"");
			sbuf.append (" y=\"").append (y).append ("\"");

			sbuf.append (" width=\"").append (width).append ("\"");
			sbuf.append (" height=\"").append (height).append ("\"");

			// A fill opacity of zero keeps the interior transparent so only the outline shows.
			sbuf.append (" style=\"fill-opacity:0.0;");

			if (color != null)
				sbuf.append (" stroke: ").append (color).append (";");

			if (opacity != null)
				sbuf.append (" stroke-opacity:").append (opacity);

			sbuf.append ("\"");

			sbuf.append ("/>");


			break;

		}
		case SHAPE_RECT_FILL:
		{
			sbuf.append ("<rect");
			if (this.id != null)
				sbuf.append (" id=\"").append (this.id).append ("\"");
			// The script text is inserted verbatim right after the tag name or id, so it must
			// bring its own leading space and attribute quoting.
			if (this.userScript != null)
				sbuf.append (userScript);

			sbuf.append (" x=\"").append (x).append ("\"");
			sbuf.append (" y=\"").append (y).append ("\"");

			sbuf.append (" width=\"").append (width).append ("\"");
			sbuf.append (" height=\"").append (height).append ("\"");

			sbuf.append (" style=\"stroke:none;");

			if (color != null)
				sbuf.append (" fill: ").append (color).append (";");
			if (opacity != null)
				sbuf.append (" fill-opacity:").append (opacity);

			sbuf.append ("\"");

			sbuf.append ("/>");
			break;
		}
		
		case SHAPE_RECT_FILL_INVISIBLE:
		{
			sbuf.append ("<rect");
			if (this.id != null)
				sbuf.append (" id=\"").append (this.id).append ("\"");
			if (this.userScript != null)
				sbuf.append (userScript);

			sbuf.append (" x=\"").append (x).append ("\"");
			sbuf.append (" y=\"").append (y).append ("\"");

			sbuf.append (" width=\"").append (width).append ("\"");
			sbuf.append (" height=\"").append (height).append ("\"");

			sbuf.append (" style=\"stroke:none;");

			if (color != null)
				sbuf.append (" fill: ").append (color).append (";");
			if (opacity != null)
				sbuf.append (" fill-opacity:").append (opacity).append (";");
			// Drawn as hidden but still present in the document, so it can carry an id and script.
			sbuf.append (" visibility:hidden");
			sbuf.append ("\"");

			sbuf.append ("/>");
			break;
		}
		case SHAPE_RECT_OUTLINED:
		{
			sbuf.append ("<rect");
			sbuf.append (" x=\"").append (x).append ("\"");
			sbuf.append (" y=\"").append (y).append ("\"");

			sbuf.append (" width=\"").append (width).append ("\"");
			sbuf.append (" height=\"").append (height).append ("\"");

			// The outline colour is written without a null check, so callers of drawOutlinedRect
			// supply it.
			sbuf.append (" style=\"stroke: ").append (this.outlineColor).append (";");
			if (this.outlineOpacity != null)
				sbuf.append (" stroke-opacity:").append (outlineOpacity).append (";");

			if (color != null)
				sbuf.append (" fill: ").append (color).append (";");

			if (this.opacity != null)
				sbuf.append (" fill-opacity:").append (this.opacity);
			sbuf.append ("\"");

			sbuf.append ("/>");
			break;
		}
		case SHAPE_LINE:
		{
			sbuf.append ("<line");
			sbuf.append (" x1=\"").append (x).append ("\"");
			sbuf.append (" y1=\"").append (y).append ("\"");

			sbuf.append (" x2=\"").append (x2).append ("\"");
			sbuf.append (" y2=\"").append (y2).append ("\"");

			sbuf.append (getStrokeI ());

			sbuf.append (" />");

			break;
		}
		case SHAPE_POLYLINE:
		{
			sbuf.append ("<polyline");

			if (this.id != null)
				sbuf.append (" id=\"").append (this.id).append ("\"");
			if (this.userScript != null)
				sbuf.append (userScript);

			sbuf.append (getStrokeI ());
			// fill="none" keeps the open polyline from being painted as a filled area.
			sbuf.append (" fill=").append ("\"none\"");

			sbuf.append (this.getPointsDouble ());

			sbuf.append (" />");
			break;
		}
		case SHAPE_POLYGON:
		{
			sbuf.append ("<polygon");

			if (this.color != null)
				sbuf.append (" stroke=").append ("\"").append (this.color).append ("\"");
			if (this.opacity != null)
				sbuf.append (" stroke-opacity=").append ("\"").append (this.opacity).append ("\"");
			sbuf.append (" fill=").append ("\"none\"");

			// Polygons read only the int arrays; double coordinates are used for polylines alone.
			sbuf.append (this.getPoints ());

			sbuf.append (" />");
			break;
		}
		case SHAPE_POLYGON_FILL:
		{
			sbuf.append ("<polygon");

			if (this.id != null)
				sbuf.append (" id=\"").append (this.id).append ("\"");
			if (this.userScript != null)
				sbuf.append (userScript);

			if (this.color != null)
				sbuf.append (" fill=").append ("\"").append (this.color).append ("\"");
			if (opacity != null)
				sbuf.append (" fill-opacity=").append ("\"").append (this.opacity).append ("\"");
			sbuf.append (" stroke=").append ("\"none\"");

			sbuf.append (this.getPoints ());

			sbuf.append (" />");
			break;
		}
		case SHAPE_PATH:
		{
			sbuf.append ("<path ");
			if (this.userScript != null)
				sbuf.append (userScript);
			// The d attribute follows the optional script directly, so any script text needs a
			// trailing space to stay separate from d.
			sbuf.append ("d=\"");
			sbuf.append (path);
			sbuf.append ("\"");

			if (this.color != null)
				sbuf.append (" stroke=").append ("\"").append (this.color).append ("\"");
			if (this.opacity != null)
				sbuf.append (" stroke-opacity=").append ("\"").append (this.opacity).append ("\"");
			sbuf.append (" fill=").append ("\"none\"");
			
			
			sbuf.append ("/>");
			break;
		}
		case SHAPE_PATH_FILL:
		{
			sbuf.append ("<path ");
			if (this.id != null)
				sbuf.append (" id=\"").append (this.id).append ("\"");
			if (this.userScript != null)
				sbuf.append (userScript);
			sbuf.append ("d=\"");
			sbuf.append (path);
			sbuf.append ("\"");

			if (this.color != null)
				sbuf.append (" fill=").append ("\"").append (this.color).append ("\"");
			if (opacity != null)
				sbuf.append (" fill-opacity=").append ("\"").append (this.opacity).append ("\"");
			
			// Applied only when setTransformMatrix was called; the array needs at least six
			// entries.
			if (transformMatrix != null) {
				sbuf.append (" transform=\"matrix( ");
				sbuf.append (transformMatrix[0]).append (" ");
				sbuf.append (transformMatrix[1]).append (" ");
				sbuf.append (transformMatrix[2]).append (" ");
				sbuf.append (transformMatrix[3]).append (" ");
				sbuf.append (transformMatrix[4]).append (" ");
				sbuf.append (transformMatrix[5]).append (" )\"");
			}
			
			
			sbuf.append (" stroke=").append ("\"none\"");
			
			sbuf.append ("/>");
			break;
		}

		case SHAPE_ROUND_RECT:
		{
			sbuf.append ("<rect");
			sbuf.append (" x=\"").append (x).append ("\"");
			sbuf.append (" y=\"").append (y).append ("\"");

			// The arc values go out as corner radii exactly as passed in.
			sbuf.append (" rx=\"").append (arcWidth).append ("\"");
			sbuf.append (" ry=\"").append (arcHeight).append ("\"");

			sbuf.append (" width=\"").append (width).append ("\"");
			sbuf.append (" height=\"").append (height).append ("\"");

			sbuf.append (" style=\"fill-opacity:0.0;");

			if (color != null)
				sbuf.append (" stroke: ").append (color).append (";");

			if (opacity != null)
				sbuf.append (" stroke-opacity:").append (opacity);

			sbuf.append ("\"");

			sbuf.append ("/>");
			break;
		}

		case SHAPE_ROUND_RECT_FILL:
		{
			sbuf.append ("<rect");
			sbuf.append (" x=\"").append (x).append ("\"");
			sbuf.append (" y=\"").append (y).append ("\"");

			sbuf.append (" rx=\"").append (arcWidth).append ("\"");
			sbuf.append (" ry=\"").append (arcHeight).append ("\"");

			sbuf.append (" width=\"").append (width).append ("\"");
			sbuf.append (" height=\"").append (height).append ("\"");

			sbuf.append (" style=\"stroke:none;");

			if (color != null)
				sbuf.append (" fill: ").append (color).append (";");

			if (opacity != null)
				sbuf.append (" fill-opacity:").append (opacity);

			sbuf.append ("\"");

			sbuf.append ("/>");
			break;
		}

		case SHAPE_OVAL:
		{
			sbuf.append ("<ellipse");
			sbuf.append (" cx=\"").append (x).append ("\"");
			sbuf.append (" cy=\"").append (y).append ("\"");

			sbuf.append (" rx=\"").append (width).append ("\"");
			sbuf.append (" ry=\"").append (height).append ("\"");

			// Stroke settings come from getStrokeI as attributes, and the style then sets a zero
			// fill opacity for an outline-only ellipse.
			sbuf.append (getStrokeI ());

			sbuf.append (" style=\"fill-opacity:0.0;");

			sbuf.append ("\"");

			sbuf.append ("/>");
			break;
		}
		case SHAPE_OVAL_FILL:
		{
			sbuf.append ("<ellipse");
			sbuf.append (" cx=\"").append (x).append ("\"");
			sbuf.append (" cy=\"").append (y).append ("\"");

			sbuf.append (" rx=\"").append (width).append ("\"");
			sbuf.append (" ry=\"").append (height).append ("\"");

			sbuf.append (" style=\"stroke:none;");

			if (color != null)
				sbuf.append (" fill: ").append (color).append (";");

			if (opacity != null)
				sbuf.append (" fill-opacity:").append (opacity);

			sbuf.append ("\"");

			sbuf.append ("/>");
			break;
		}
		case SHAPE_RECT_INVISIBLE:
		{
			
			sbuf.append ("<rect");
			// The id is written without a null check, since drawRectInvisible always assigns it.
			sbuf.append (" id=\"").append (this.id).append ("\"");
			sbuf.append (" x=\"").append (x).append ("\"");
			sbuf.append (" y=\"").append (y).append ("\"");

			sbuf.append (" width=\"").append (width).append ("\"");
			sbuf.append (" height=\"").append (height).append ("\"");

			sbuf.append (" style=\"visibility:hidden");
			sbuf.append ("\"");

			sbuf.append ("/>");
			
			break;
		}
		default:

			// An unknown code prints a message to standard output, and the method returns only the
			// trailing newline.
			System.out.println ("NO CASE!!");
		break;

		};

		// Each element ends with a newline, so outputs from successive calls can be concatenated
		// line by line.
		sbuf.append ("\n");

		return sbuf.toString();
	}
}
