package oracle.viz.iview;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.GlyphAttribute;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Node;
import oracle.viz.util.svg.SVGGraphics;

/**
* Topology capable of generating SVG output.
*/
public class SVGTopology extends Topology
{

SVGRenderTopology svgRenderer = null;

SVGGraphics svgGraphics = null;
/**
 * Shared by every SVGTopology, and each constructor replaces it with a fresh context. It backs
 * paint() with no target and the full-node copies in drawNode, so nothing drawn on it is ever
 * shown.
 */
static Graphics2D scrapBuffer = null;

protected static final String SVG_onMouseClick = "SVGOnMouseClick";
protected static final String SVG_onMouseDown = "SVGOnMouseDown";
protected static final String SVG_onMouseMove = "SVGOnMouseMove";
protected static final String SVG_onMouseOut = "SVGOnMouseOut";
protected static final String SVG_onMouseOver = "SVGOnMouseOver";
protected static final String SVG_onMouseUp = "SVGOnMouseUp";


/**
* Constructs a new SVGTopology with no data source.
*/
public SVGTopology()
{
	this(null);
}



/**
* Constructs a new SVGTopology with the specified DataSource.
* @param ds DataSource used as the data source of this SVGTopology.
*/
public SVGTopology(DataSource ds)
{
	super(ds);
	svgGraphics = new SVGGraphics();
	svgRenderer = new SVGRenderTopology();
	// This must follow super(ds), which provides topD, and precede setRenderer so the renderer is
	// ready when it is installed.
	svgRenderer.setTopologyDesc(topD);

	setRenderer(svgRenderer);

	// Set up offscreen buffer image
	BufferedImage scrapImage =
		new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED);
	// A 1x1 image is enough because only the SVGGraphics output is kept. This context just gives
	// Graphics2D calls a real target.
	scrapBuffer = scrapImage.createGraphics();

	// Each element is a direct child of an element with id "IViewData"
	svgGraphics.setElementsStartGroup("IViewData", null, null, null, null,
		null, null, null, null);
}


/**
* Returns the complete SVG document. This method will return the null 
* pointer if called before <CODE>paint</CODE>.
* @return char[] The complete SVG document.
*/
public char[] getXMLDocument()
{
	return (svgGraphics.getXMLDocument());
}

/**
* Returns the document fragment representing this SVGTopology. This method will
* return the null pointer if called before paint.
* @return char[] The SVG document fragment for the topology.
*/
public char[] getDocumentFragment()
{
	return (svgGraphics.getDocumentFragment());
}

/**
* Returns the content of the SVG topology. This method will
* return the null pointer if called before paint.
* @return char[] The SVG document fragment for the topology.
*/
public char[] getTopologyGroup()
{
	return (svgGraphics.getSVGElements());
}

/**
* Clears the SVG document fragment for the topology.
*/
public void clearSVG()
{
	svgGraphics.clearSVG();
}

/**
* Set flag to determine whether full nodes in SVG are plotted
* @param append Determines whether or not to append fullnodes to end of file
*/
public void setAppendFullNodes(boolean append)
{
	svgRenderer.setAppendFullNodes(append);
}

/**
* Sets whether the topology is rendered with text as polygon or text as string
* @param textAsPoly Determines whether or not to render text as polygon
*/
public void setRenderTextAsPolygon(boolean textAsPoly)
{
	svgRenderer.setRenderTextAsPolygon(textAsPoly);
}


/**
* Redraws the topology in off-screen buffers.
*/
public void drawBuffer()
{
	redraw();
	paint(scrapBuffer);
}

/**
* Paint the topology with current data source onto a scrap Graphics2D that's 
* not displayed anywhere.
*/
public void paint()
{
	paint(scrapBuffer);
}



/**
* Paints the current data source onto the graphics context for the topology in SVG.
* If g is null, then paints the current data source to the topology's scrap
* buffer.
* @param g Target graphics context.
*/
public void paint(Graphics g)
{
	// The output is cleared first so each paint produces a fresh document rather than appending to
	// the previous one.
	clearSVG();

	// A null target falls back to the shared scrap context.
	if( g == null )
		g = scrapBuffer;

	svgGraphics.setGraphicsBuffer((Graphics2D)g);

	// The document size comes from the topology's first two measurements.
	svgGraphics.setDocumentSize(topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH),
		topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT));

	super.paint(svgGraphics);
}



/**
* Recompute topology from current data source.
*/
public void redraw()
{
	// Each redraw variant clears the SVG output before recomputing, so stale elements are not
	// kept.
	clearSVG();
	super.redraw();
}


public void redrawNoNewData()
{	
	clearSVG();
	super.redrawNoNewData();
}


public void redrawNoLayout()
{
	clearSVG();
	super.redrawNoLayout();
}


/**
* Sets SVG header metadata for the document.
* @param svgHeader SVG header to include in the document.
*/
public void setSVGHeader(String svgHeader)
{
	svgGraphics.setSVGHeader(svgHeader);
}



/**
* Sets SVG definitions metadata for the document.
* @param svgDefs SVG definitions to include in the document.
*/
public void setSVGDefinitions(String svgDefs)
{
	svgGraphics.setSVGDefinitions(svgDefs);
}



/**
* Sets the SVG interaction properties associated with the whole node.
* A null imProps removes all SVG mouse handlers from the node; otherwise
* each non-null onClick, onMouseOut and onMouseOver value overwrites the
* previously set handler.
*/
public void setInteractionProperties(NodeDesc nodeD,
	InteractionProperties imProps)
{
	// A null imProps removes all six handlers. Otherwise only click, mouse-out and mouse-over are
	// written, and any existing down, move or up handlers stay as they are.
	if( imProps == null )
	{
		// Remove interaction properties
		nodeD.removeUserAttribute(SVG_onMouseClick);
		nodeD.removeUserAttribute(SVG_onMouseDown);
		nodeD.removeUserAttribute(SVG_onMouseMove);
		nodeD.removeUserAttribute(SVG_onMouseOut);
		nodeD.removeUserAttribute(SVG_onMouseOver);
		nodeD.removeUserAttribute(SVG_onMouseUp);
	}
	else
	{
		// Set interaction properties
		if( imProps.onClick != null )
			nodeD.setUserAttribute(SVG_onMouseClick, imProps.onClick);

		// A null field leaves the previously stored handler in place; it does not remove it.
		if( imProps.onMouseOut != null )
			nodeD.setUserAttribute(SVG_onMouseOut, imProps.onMouseOut);

		if( imProps.onMouseOver != null )
			nodeD.setUserAttribute(SVG_onMouseOver, imProps.onMouseOver);
	}
}


/**
* Sets the SVG interaction properties for a single node location.
* Outer locations are keyed with an offset of 8.
*/
public void setInteractionProperties(NodeDesc nodeD, int location,
	boolean inside,	InteractionProperties imProps)
{
	// Outer locations follow the inner ones in the key space
	location = (inside)?location:location + 8;

	// For example, location 3 with inside false gives ".11". drawNode builds the same keys to look
	// the handlers up, so both sides must change together.
	String locationKey = "." + location;

	setNodeLocationImageMap(nodeD, imProps, locationKey);
}


/**
* Stores or removes the SVG mouse handlers for the node location
* identified by locationKey.
*/
private void setNodeLocationImageMap(NodeDesc nodeD,
	InteractionProperties imProps, String locationKey)
{
	// This follows the same rules as the whole-node version, but keys are suffixed with the
	// location key, such as ".3".
	if( imProps == null )
	{
		// Remove interaction properties to the location data in the NodeDesc
		nodeD.removeUserAttribute(SVG_onMouseClick + locationKey);
		nodeD.removeUserAttribute(SVG_onMouseDown + locationKey);
		nodeD.removeUserAttribute(SVG_onMouseMove + locationKey);
		nodeD.removeUserAttribute(SVG_onMouseOut + locationKey);
		nodeD.removeUserAttribute(SVG_onMouseOver + locationKey);
		nodeD.removeUserAttribute(SVG_onMouseUp + locationKey);
	}
	else
	{
		// Set interaction properties to the location data in the NodeDesc
		if( imProps.onClick != null )
			nodeD.setUserAttribute(SVG_onMouseClick + locationKey, imProps.onClick);

		if( imProps.onMouseOut != null )
			nodeD.setUserAttribute(SVG_onMouseOut + locationKey, imProps.onMouseOut);

		if( imProps.onMouseOver != null )
			nodeD.setUserAttribute(SVG_onMouseOver + locationKey, imProps.onMouseOver);
	}
}


protected static class SVGRenderTopology extends RenderTopology
{
	boolean appendFullNodes = false;
	boolean renderTextAsPolygon = true;
	/**
	 * Only the initial capacity; the Vector grows as handlers are added.
	 */
	Vector lnAttribStr = new Vector(9*12);


	public SVGRenderTopology()
	{
		checkClipping = false;
	}


	protected void setAppendFullNodes(boolean append)
	{
		appendFullNodes = append;
	}

	protected void setRenderTextAsPolygon(boolean textAsPoly)
	{
		renderTextAsPolygon = textAsPoly;
	}


	protected String convertNodeString(String inputString, LayoutNode ln, NodeDesc nodeD,
		int location, boolean inside)
	{
		String retString = inputString;

		// A null string means no handler is set for this event. It is passed through unchanged and
		// no tokens are replaced.
		if( retString == null )
			return retString;

		// $DATAID$ and $VIZID$ are replaced in every string, for the whole node and for each
		// location alike.
		Node dataNode = ln.getDataNode();

		// $DATAID$
		retString = UtilFunctions.patternReplace(retString, "$DATAID$",
			dataNode.getDataId().toString());
		// $VIZID$
		retString = UtilFunctions.patternReplace(retString, "$VIZID$",
			ln.getVizId().toString());

		// -1 stands for the whole node. The size and position tokens are only substituted there;
		// in location strings they stay literal.
		if( location == -1 )
		{
			if( retString.indexOf("$FULLWIDTH$") != -1 || retString.indexOf("$FULLHEIGHT$") != -1 )
			{
				// $FULLWIDTH$
				// $FULLHEIGHT$
				Rectangle nodeBounds = getNodeBounds(ln.getVizId(),
					ln.getLayoutNodeContainer(), topD, true, false);

				retString = UtilFunctions.patternReplace(retString, "$FULLWIDTH$",
					String.valueOf(nodeBounds.width));
				retString = UtilFunctions.patternReplace(retString, "$FULLHEIGHT$",
					String.valueOf(nodeBounds.height));
			}


			if( retString.indexOf("$WIDTH$") != -1 || retString.indexOf("$HEIGHT$") != -1 ||
					retString.indexOf("$X$") != -1 || retString.indexOf("$Y$") != -1 )
			{
				// $WIDTH$
				// $HEIGHT$
				// $X$ - top left x of the node shifted by the western measurement
				// $Y$ - top left y of the node shifted by the northern measurement
				double zoomFactor = ln.getLayoutNodeContainer().getZoomFactor();
				Rectangle nodeBounds = getNodeBounds(ln.getVizId(),
					ln.getLayoutNodeContainer(), topD, false, false);
				int nodeLeft = nodeBounds.x;
				int nodeTop = nodeBounds.y;

				// Measurements are scaled by the container's zoom factor and rounded before use,
				// so $X$ and $Y$ are whole pixels.
				int outerNorthernHeight = (int)Math.round(nodeD.getMeasurement(
					NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
				int outerWesternWidth = (int)Math.round(nodeD.getMeasurement(
					NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));

				// Translate area being reserved for node by the north and west
				// measurements
				nodeLeft = Math.round(nodeLeft - outerWesternWidth);
				nodeTop = Math.round(nodeTop - outerNorthernHeight);

				retString = UtilFunctions.patternReplace(retString, "$X$",
					String.valueOf(nodeLeft));
				retString = UtilFunctions.patternReplace(retString, "$Y$",
					String.valueOf(nodeTop));

				retString = UtilFunctions.patternReplace(retString, "$WIDTH$",
					String.valueOf(nodeBounds.width));
				retString = UtilFunctions.patternReplace(retString, "$HEIGHT$",
					String.valueOf(nodeBounds.height));
			}
		}

		if( retString.indexOf("$LABEL$") != -1 || retString.indexOf("$GLYPH$") != -1 ||
			retString.indexOf("$CONTENTTYPE$") != -1 )
		{
			String label = null;
			String glyph = null;
			String contentType = null;

			// For a location, label, glyph and content type are read from that location's own
			// attributes rather than from the node.
			if( location == -1 )
			{
				// $LABEL$
				label = (String)nodeD.getAttribute(ContentType.getContentKey(
					ContentType.LABEL));

				// $GLYPH$
				glyph = GlyphAttribute.getGlyphString((Integer)nodeD.getAttribute(
					ContentType.getContentKey(ContentType.GLYPH)));

				// $CONTENTTYPE$
				contentType = nodeD.getActiveNodeContent().toString();
			}
			else
			{
				// $LABEL$
				label = (String)nodeD.getAttribute(location, inside,
					ContentType.getContentKey(ContentType.LABEL));

				// $GLYPH$
				glyph = GlyphAttribute.getGlyphString((Integer)nodeD.getAttribute(
					location, inside, ContentType.getContentKey(ContentType.GLYPH)));

				// $CONTENTTYPE$
				contentType = nodeD.getActiveNodeContent(location, inside).toString();
			}

			retString = UtilFunctions.patternReplace(retString, "$LABEL$", label);
			retString = UtilFunctions.patternReplace(retString, "$GLYPH$", glyph);
			retString = UtilFunctions.patternReplace(retString, "$CONTENTTYPE$",
				contentType);
		}

		if( dataNode != null && retString != null )
		{
			// $ATTR_<attribute name>$
			int startIdx = 0;
			int occurrenceIdx = retString.indexOf("$ATTR_", startIdx);

			while( occurrenceIdx != -1 )
			{
				// 6 is the length of "$ATTR_". The name runs up to the next '$'. For example,
				// "$ATTR_host$" looks up the data-node attribute "host".
				int endIdx = retString.indexOf('$', occurrenceIdx + 6);
				if( endIdx != -1 )
				{
					// Get attribute name
					String attrib = retString.substring(occurrenceIdx + 6, endIdx);

					// Include the closing $ in the token
					endIdx++;

					// Make replacement
					retString = UtilFunctions.patternReplace(retString,
						retString.substring(occurrenceIdx, endIdx),
						(String)dataNode.getAttribute(attrib));

					// Start search after start of previous attribute token
					startIdx = occurrenceIdx + 1;
					// The search restarts one character after the previous token's start, so text
					// produced by a replacement is searched again for further tokens.
					occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
				}
				else
				{
					// Done since couldn't find an end delimiter for another token
					// starting from start of previous token
					occurrenceIdx = -1;
				}
			}
		}

		return retString;
	}

	boolean isBusLocation = false;
	boolean isHorizontal = true;

	/**
	* Draws the node as an SVG group carrying the node's mouse handlers, with
	* one nested group per active inner and outer location. When
	* appendFullNodes is set, a highlighted copy of the node is emitted as well.
	*/
	protected void drawNode(Graphics2D buffer, TopologyDesc topD, NodeDesc nodeD,
		int nodeX, int nodeY, double zoomFactor, LayoutNode n)
	{
		// The list is reused for every node and holds only the current node's converted handlers,
		// in group order, for the full-node copy below.
		lnAttribStr.clear();
		SVGGraphics svgGraphics = (SVGGraphics)buffer;
		LayoutNode ln = n;

		// The group id is "_" plus the viz id. Location groups append their location key, and the
		// full copy appends "_FULL".
		String vizIdString = "_" + ln.getVizId().toString();
		String onMouseClick = convertNodeString((String)nodeD.getUserAttribute(
			SVG_onMouseClick), ln, nodeD, -1, false);
		String onMouseDown = convertNodeString((String)nodeD.getUserAttribute(
			SVG_onMouseDown), ln, nodeD, -1, false);
		String onMouseMove = convertNodeString((String)nodeD.getUserAttribute(
			SVG_onMouseMove), ln,  nodeD, -1, false);
		String onMouseOut = convertNodeString((String)nodeD.getUserAttribute(
			SVG_onMouseOut), ln,  nodeD, -1, false);
		String onMouseOver = convertNodeString((String)nodeD.getUserAttribute(
			SVG_onMouseOver), ln,  nodeD, -1, false);
		String onMouseUp = convertNodeString((String)nodeD.getUserAttribute(
			SVG_onMouseUp), ln, nodeD, -1, false);

		lnAttribStr.addElement(onMouseClick);
		lnAttribStr.addElement(onMouseDown);
		lnAttribStr.addElement(onMouseMove);
		lnAttribStr.addElement(onMouseOut);
		lnAttribStr.addElement(onMouseOver);
		lnAttribStr.addElement(onMouseUp);

		((SVGGraphics)buffer).startGroup(vizIdString, onMouseClick, onMouseDown,
						onMouseMove, onMouseOut, onMouseOver, onMouseUp);

		int fullwidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor,
			Boolean.FALSE));


		// Draw the background of the node (rings and corners)
		InternalDescUtil.drawNodeBackground(nodeD, buffer, nodeX, nodeY, zoomFactor,
			Boolean.FALSE);

		// Draw each location of the node
		int[] activeLocations = InternalDescUtil.getActiveLocations(nodeD, true);

		for( int i = 0; i < activeLocations.length; i++ )
		{
			int curloc = activeLocations[i];

			// The char plus String concatenation yields a string such as ".3".
			String locationKey = '.' + String.valueOf(curloc);

			onMouseClick = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseClick + locationKey), ln, nodeD, curloc, true);
			onMouseDown = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseDown + locationKey), ln, nodeD, curloc, true);
			onMouseMove = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseMove + locationKey), ln,  nodeD, curloc, true);
			onMouseOut = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseOut + locationKey), ln,  nodeD, curloc, true);
			onMouseOver = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseOver + locationKey), ln,  nodeD, curloc, true);
			onMouseUp = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseUp + locationKey), ln, nodeD, curloc, true);

			lnAttribStr.addElement(onMouseClick);
			lnAttribStr.addElement(onMouseDown);
			lnAttribStr.addElement(onMouseMove);
			lnAttribStr.addElement(onMouseOut);
			lnAttribStr.addElement(onMouseOver);
			lnAttribStr.addElement(onMouseUp);

			((SVGGraphics)buffer).startGroup(vizIdString + locationKey,
				onMouseClick, onMouseDown, onMouseMove, onMouseOut,
				onMouseOver, onMouseUp);

			InternalDescUtil.drawNodeLocation(nodeD, curloc, true, buffer, nodeX, nodeY,
				zoomFactor, Boolean.FALSE, isHorizontal, isBusLocation);

			((SVGGraphics)buffer).endGroup();
		}

		activeLocations = InternalDescUtil.getActiveLocations(nodeD, false);

		for( int i = 0; i < activeLocations.length; i++ )
		{
			int curloc = activeLocations[i];

			// The outer location key must use the same offset of 8 as setInteractionProperties.
			// For example, outer location 3 reads handlers stored under ".11", and inner location
			// 3 reads ".3".
			String locationKey = '.' + String.valueOf(curloc + 8);

			onMouseClick = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseClick + locationKey), ln, nodeD, curloc,
				false);
			onMouseDown = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseDown + locationKey), ln, nodeD, curloc, false);
			onMouseMove = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseMove + locationKey), ln,  nodeD, curloc,
				false);
			onMouseOut = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseOut + locationKey), ln,  nodeD, curloc, false);
			onMouseOver = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseOver + locationKey), ln,  nodeD, curloc,
				false);
			onMouseUp = convertNodeString((String)nodeD.getUserAttribute(
				SVG_onMouseUp + locationKey), ln, nodeD, curloc, false);

			lnAttribStr.addElement(onMouseClick);
			lnAttribStr.addElement(onMouseDown);
			lnAttribStr.addElement(onMouseMove);
			lnAttribStr.addElement(onMouseOut);
			lnAttribStr.addElement(onMouseOver);
			lnAttribStr.addElement(onMouseUp);

			((SVGGraphics)buffer).startGroup(vizIdString + locationKey,
				onMouseClick, onMouseDown, onMouseMove, onMouseOut,
				onMouseOver, onMouseUp);

			InternalDescUtil.drawNodeLocation(nodeD, curloc, false, buffer, nodeX, nodeY,
				zoomFactor, Boolean.FALSE, isHorizontal, isBusLocation);

			((SVGGraphics)buffer).endGroup();
		}

		((SVGGraphics)buffer).endGroup();

		// Emit a highlighted full copy of the node, reusing the handlers collected above
		if( appendFullNodes )
		{
			Graphics2D tempBuf = svgGraphics.getGraphicsBuffer();
			// The full copy is emitted with the scrap context as its graphics buffer. The caller's
			// buffer is saved first and put back at the end of this block, so later nodes draw to
			// the right target.
			svgGraphics.setGraphicsBuffer(scrapBuffer);

			int vectIdx = 0;

			String svg_transform = "";

			vizIdString += "_FULL";
			// This replays the handlers in the exact order they were added above: six for the
			// whole node, then six per inner location, then six per outer location. The location
			// loops below must visit the same locations in the same order, or the handlers shift
			// onto the wrong groups.
			onMouseClick = (String)lnAttribStr.get(vectIdx++);
			onMouseDown = (String)lnAttribStr.get(vectIdx++);
			onMouseMove = (String)lnAttribStr.get(vectIdx++);
			onMouseOut = (String)lnAttribStr.get(vectIdx++);
			onMouseOver = (String)lnAttribStr.get(vectIdx++);
			onMouseUp = (String)lnAttribStr.get(vectIdx++);

			((SVGGraphics)buffer).startGroup(vizIdString, onMouseClick, onMouseDown,
						onMouseMove, onMouseOut, onMouseOver, onMouseUp, "none", svg_transform);

			// Highlighting is switched on only while the full copy is drawn and cleared
			// afterwards, so the normal rendering of this node and later nodes is not affected.
			nodeD.setAttribute(NodeAttribute.HIGHLIGHTED, Boolean.TRUE);

			fullwidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor,
				Boolean.TRUE));


			// Draw the background of the node (rings and corners)
			InternalDescUtil.drawNodeBackground(nodeD, buffer, nodeX, nodeY, zoomFactor,
				Boolean.TRUE);

			// Draw each location of the node
			activeLocations = InternalDescUtil.getActiveLocations(nodeD, true);

			for( int i = 0; i < activeLocations.length; i++ )
			{
				int curloc = activeLocations[i];

				String locationKey = '.' + String.valueOf(curloc);

				onMouseClick = (String)lnAttribStr.get(vectIdx++);
				onMouseDown = (String)lnAttribStr.get(vectIdx++);
				onMouseMove = (String)lnAttribStr.get(vectIdx++);
				onMouseOut = (String)lnAttribStr.get(vectIdx++);
				onMouseOver = (String)lnAttribStr.get(vectIdx++);
				onMouseUp = (String)lnAttribStr.get(vectIdx++);

				((SVGGraphics)buffer).startGroup(vizIdString + locationKey,
					onMouseClick, onMouseDown, onMouseMove, onMouseOut,
					onMouseOver, onMouseUp);

				InternalDescUtil.drawNodeLocation(nodeD, curloc, true, buffer, nodeX, nodeY,
					zoomFactor, Boolean.TRUE, isHorizontal, isBusLocation);

				((SVGGraphics)buffer).endGroup();
			}

			activeLocations = InternalDescUtil.getActiveLocations(nodeD, false);

			for( int i = 0; i < activeLocations.length; i++ )
			{
				int curloc = activeLocations[i];

				String locationKey = '.' + String.valueOf(curloc + 8);

				onMouseClick = (String)lnAttribStr.get(vectIdx++);
				onMouseDown = (String)lnAttribStr.get(vectIdx++);
				onMouseMove = (String)lnAttribStr.get(vectIdx++);
				onMouseOut = (String)lnAttribStr.get(vectIdx++);
				onMouseOver = (String)lnAttribStr.get(vectIdx++);
				onMouseUp = (String)lnAttribStr.get(vectIdx++);

				((SVGGraphics)buffer).startGroup(vizIdString + locationKey,
					onMouseClick, onMouseDown, onMouseMove, onMouseOut,
					onMouseOver, onMouseUp);

				InternalDescUtil.drawNodeLocation(nodeD, curloc, false, buffer, nodeX, nodeY,
					zoomFactor, Boolean.TRUE, isHorizontal, isBusLocation);

				((SVGGraphics)buffer).endGroup();
			}

			((SVGGraphics)buffer).endGroup();

			// Clearing the attribute and restoring the buffer must both happen before returning.
			// If they are skipped, the next node is drawn highlighted or into the scrap context.
			nodeD.setAttribute(NodeAttribute.HIGHLIGHTED, null);
			svgGraphics.setGraphicsBuffer(tempBuf);
		}

	}



	// Render the specified text, font, X and Y coordinates into
	// this GraphicsBuffer.
	public void renderText(Graphics2D buffer, TextLayout layout, Font f,
		String str, float x, float y)
	{
		// Polygon mode renders text the way the base renderer does. Otherwise the text is written
		// as a string in the current font.
		if( renderTextAsPolygon )
		{
			super.renderText(buffer, layout, f, str, x, y);
		}
		else
		{
			buffer.setFont(f);
			buffer.drawString(str, x, y);
		}
	}


	public void drawOutlineRect(Graphics2D buffer, int x, int y, int width,
		int height, Color outlineColor)
	{
		((SVGGraphics)buffer).drawOutlinedRect(x, y, width, height, outlineColor);
	}
}


}
