/*
 * Lays the out-links of a focus node onto a grid, recursing into expanded group nodes so that
 * their children form a nested grid inside the group's rectangle. layoutNodes copies the input
 * container twice, marks the focus as a dummy root and passes both containers to
 * layoutNodesHelper. The helper reads and measures children from the first copy and writes
 * GridLayoutNode entries with coordinates into the second. Each helper call picks a column count,
 * buckets children row by row while tracking column widths and row heights, sizes the group itself
 * and then places every child. Expanded groups are laid out twice: once in the measuring loop,
 * before this level places anything, and again after placement, so that their children follow the
 * group's final coordinates.
 */
package oracle.viz.iview.layout;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Node;

public class GridLayout extends LayoutManager
{
	private GridLayoutDesc layoutD = new GridLayoutDesc();

	private static final boolean debug = false;

	private void log (String s)
	{
		System.out.println ( "GridLayout: " + s);
	}

    protected static Point defaultPoint = new Point (0, 0);

    /**
     ** Constructor
     */
    public GridLayout (TopologyDesc topD)
    {
		super (topD);

		// Field initializers run after super() returns, so layoutD already exists here, and from
		// this point super.layoutD and this class's shadowing layoutD refer to one GridLayoutDesc.
		super.layoutD = layoutD;
    }

    /**
     * row and col hold the grid cell given to the child in the measuring loop, and they are read
     * back when the child is placed.
     */
    private static class GridLayoutNode extends LayoutNode
    {
		int row;
		int col;
		private final GridLayout gridLayout;

		public GridLayoutNode (
			GridLayout gridLayout,
			LayoutNodeContainer lnodeC,
			Node n,
			Object id)
		{
			super (lnodeC, n, id);
			this.gridLayout = gridLayout;
			row = col = 0;
		}
	
		public GridLayoutNode (
			GridLayout gridLayout,
			LayoutNodeContainer lnodeC,
			LayoutNode ln)
		{
			super (lnodeC, ln);
			this.gridLayout = gridLayout;
			row = col = 0;
		}
	}

    /**
     * cols applies only at nest level 0 and cols_nested only below it. Each takes effect only when
     * it was set through its setter and is greater than zero; otherwise a square-root estimate
     * decides the column count.
     */
    public static class GridLayoutDesc extends LayoutDesc
    {
		Integer	linkSourceLoc;
		Integer	linkDestLoc;
		protected int cols = 0;
		protected boolean user_defined_cols = false;
		protected int cols_nested = 0;
		protected boolean user_defined_cols_nested = false;

		protected GridLayoutDesc()
		{
		}

		public int getAlignment()
		{
			return alignment;
		}

		public void setAlignment (int align)
		{
			alignment = align;
		}

		public void setNumCols (int cols)
		{
			this.cols = cols;
			this.user_defined_cols = true;
		}

		// Sets the number of columns used for nested group levels.
		public void setNumColsNested (int cols)
		{
			this.cols_nested = cols;
			this.user_defined_cols_nested = true;
		}

		public int getNumCols ()
		{
			return cols;
		}

	    /**
	     * Setting an explicit point also resets alignment to 0.
	     */
	    public void setAlignmentPoint (int x, int y)
	    {
			alignPoint.setLocation (x, y);
			alignment = 0;
	    }

	    public Point getAlignmentPoint ()
	    {
			return alignPoint;
	    }
	}

	/**
	 * Copied from topD in layoutNodes before the helper runs; the helper itself uses its own
	 * zoomFactor parameter.
	 */
	double zoomFactor;
	static final double YPOS_INITIAL = 3;
	static final double XPOS_INITIAL = 2;
	static final int WHITE_SPACE_Y = 8;
	/**
	 * Horizontal gap between columns, used only at nest level 0; it is static, so every GridLayout
	 * shares it.
	 */
	static double whiteSpaceX = 8; 

	/**
	 ** Layout the nodes
	 */
	public LayoutNodeContainer layoutNodes (NodeContainer nodeC)
	{
		Object focusVizId;
		GridLayoutNode ln;

		// retNodeC0 is the source that children are read from and measured in, while retNodeC
		// collects the new GridLayoutNode entries that are returned. Either container is returned
		// as it stands when it has no focus.
		LayoutNodeContainer retNodeC0 = new LayoutNodeContainer (topD, nodeC);
		if (retNodeC0.getFocus() == null)
		{
			return retNodeC0;
		}
		retNodeC0.setZoomFactor (topD.getZoomFactor());

		LayoutNodeContainer retNodeC = new LayoutNodeContainer (topD, retNodeC0);
		if (retNodeC.getFocus() == null)
		{
			return retNodeC;
		}
		retNodeC.setZoomFactor (topD.getZoomFactor());

		boolean horizontal = true;

		GroupLayoutUtil.convertGroupNode (nodeC, retNodeC0);

		focusVizId = retNodeC0.getFocus();

		LayoutNode rootLayoutNode = retNodeC0.getLayoutNode (focusVizId);
		// The focus becomes a dummy root, and its copy in retNodeC gives the grid a parent whose
		// out-links the helper walks.
		rootLayoutNode.setDummy (true);
		ln = new GridLayoutNode (this, retNodeC, rootLayoutNode);
		retNodeC.addLayoutNode (ln);

		zoomFactor = topD.getZoomFactor();
		layoutNodesHelper (retNodeC0, retNodeC, zoomFactor, focusVizId, rootLayoutNode, 0);

		retNodeC.computeBoundingRect();

		Rectangle2D.Double br = retNodeC.getBoundingRect();
		rootLayoutNode = retNodeC.getLayoutNode (focusVizId);
		// After the helper, the root is moved to half of the bounding rectangle's width minus x
		// and height minus y; for example, x 10 with width 210 puts it at x 100.
		rootLayoutNode.setCoords ((br.width - br.x)/2, (br.height-br.y)/2);

		retNodeC.setZoomFactor (topD.getZoomFactor());

		return retNodeC;
	}

	/**
	 * Stamps startNode's nest level, then lays its out-link children on a grid that starts at
	 * XPOS_INITIAL and YPOS_INITIAL. When startNode is an expanded group, the grid is also offset
	 * by the group's position and rectangle. nestLevel 0 is the root call; deeper levels drop both
	 * gaps and mark children to draw on top.
	 */
	protected void layoutNodesHelper (
		LayoutNodeContainer	retNodeC0,
		LayoutNodeContainer	retNodeC,
		double				zoomFactor,
		Object				startNodeId,
		LayoutNode			startNode,
		int					nestLevel)
	{
		int nodeCount = startNode.getDataNode().getLinksOutCount();
		// Each attribute write on a node descriptor is bracketed by CoOff and CoOn.
		InternalDescUtil.CoOff (startNode.getNodeDesc());
		startNode.getNodeDesc().setAttribute (
			InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer (nestLevel));
		InternalDescUtil.CoOn (startNode.getNodeDesc());
		// if the node is a group-node, we have to take care of
		// expand/shrink function
		Rectangle2D.Double groupNodePartRect = null;
		// groupNodePartRect stays null unless startNode is a group node.
		if ((Boolean) startNode.getNodeDesc().getAttribute(
			InternalDescUtil.NODE_GROUP) == Boolean.TRUE)
		{
			// Since the column widths must be uniform for the
			// nested-levels of the group_node.
			GroupLayoutUtil.setGroupUniformColWidths (retNodeC0, startNode, zoomFactor);
			groupNodePartRect =
				InternalDescUtil.getLocationRect (
					startNode.getNodeDesc(), 
					18,
					true,
					zoomFactor,
					true);
		}

		// decide on the number of cols
		int numCols = layoutD.cols;		// this gives no. of cols	
		// With nodeCount 10, rowEstimate is 3 and numCols is 10/3 = 3, giving four rows with one
		// node in the last. A zero nodeCount gives a single column.
		if (nestLevel == 0)
		{
			if ( !layoutD.user_defined_cols || layoutD.cols <= 0)
			{
				int rowEstimate = Math.max (1, (int) Math.sqrt (nodeCount));
				numCols = Math.max (1, nodeCount / rowEstimate);
			}
		}
		else
		{
			// By default a nested level with fewer than 4 children gets one column. Otherwise
			// numCols is nodeCount divided by its floored square root, so 5 children give 2
			// columns over 3 rows. Every branch leaves numCols at 1 or more, which the arrays and
			// colWidthsCume[numCols-1] below depend on.
			if ( layoutD.user_defined_cols_nested && layoutD.cols_nested > 0)
				numCols = layoutD.cols_nested;
			else
			{
				if (nodeCount < 4)
				{
					numCols = 1; 
					int rowEstimate = nodeCount;
				}
				else
				{
					int rowEstimate = (int) Math.sqrt (nodeCount);
					numCols = nodeCount / rowEstimate;
				}
			}
		}
		// since I dont know how many rows there will be, I fill in 2D
		// array like this
		Vector rowBucket = new Vector();
		Vector thisRow = null;
		double colWidths [] = new double [numCols];
		double colWidthsCume [] = new double [numCols];
		for (int i = 0; i < numCols; i++)	{ colWidths[i] = 0.0;}
		int current_row = 0, current_col = 0;
		// first pass to the find the grid dimensions
		// points to the col zero westmost side
		double colZeroWestWidth = 0;	
		// points to the row zero northmost side
		double rowZeroNorthHeight = 0;
		Enumeration linksOutEnum = retNodeC0.getVizLinksOut(startNodeId);

		// Reads each child from retNodeC0, adds a GridLayoutNode copy of it to retNodeC and stamps
		// it one nest level deeper than startNode.
		while (linksOutEnum.hasMoreElements())
		{
			Object linkInfo[] = (Object []) linksOutEnum.nextElement();
			Object linkNodeId = linkInfo[0];
			LayoutNode n = retNodeC0.getLayoutNode (linkNodeId);
			GridLayoutNode ln = new GridLayoutNode (this, retNodeC, n);

			retNodeC.addLayoutNode (ln);

			InternalDescUtil.CoOff (n.getNodeDesc());
			if (nestLevel > 0)
			{ 
				n.getNodeDesc().setAttribute (
					NodeAttribute.DRAWONTOP, Boolean.TRUE);
			}
			n.getNodeDesc().setAttribute (
				InternalDescUtil.NODE_GROUP_NEST_LEVEL2,
				new Integer (nestLevel + 1));

			InternalDescUtil.CoOn (n.getNodeDesc());
			// For an expanded child group, the recursive call ends by resizing that group to fit
			// its own grid, and this happens before this level measures the child's cell. A
			// collapsed group is shrunk instead.
			if ((Boolean) n.getNodeDesc().getAttribute (
				InternalDescUtil.NODE_GROUP) == Boolean.TRUE)
			{
				if ((Boolean) n.getNodeDesc().getAttribute(
					InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE)
				{
					retNodeC0.getVizLinksOut(
						linkNodeId);
					layoutNodesHelper (
						retNodeC0, retNodeC, zoomFactor,
						linkNodeId, n, nestLevel + 1);
				}
				else
				{
					// just shrink the size
					GroupLayoutUtil.shrinkGroupChildrenSize (n, zoomFactor);
				}
			}

			// Cells fill row by row: the column advances up to numCols-1, then the row is closed
			// into rowBucket. With 3 columns, the fourth child lands at row 1, col 0.
			if (current_col == 0)
				thisRow = new Vector();

			ln.row = current_row;
			ln.col = current_col;

			if (colWidths [current_col] < InternalLayoutUtil.getNodeWidth (ln, zoomFactor))
				colWidths [current_col] = InternalLayoutUtil.getNodeWidth (ln, zoomFactor);
	
			// colZeroWestWidth and rowZeroNorthHeight keep the largest outer west and north
			// extents over every column-0 child, and they later shift the whole grid right and
			// down by those amounts.
			if ( current_col == 0
				&& colZeroWestWidth < InternalLayoutUtil.getOuterWestWidth (ln, zoomFactor))
					colZeroWestWidth = InternalLayoutUtil.getOuterWestWidth (ln, zoomFactor);
	
			if ( current_col == 0 
				&& rowZeroNorthHeight < InternalLayoutUtil.getOuterNorthHeight(ln, zoomFactor))
					rowZeroNorthHeight = InternalLayoutUtil.getOuterNorthHeight(ln, zoomFactor);
	
			thisRow.add (ln);
			if (current_col < numCols-1)
			{
				current_col++;
			}
			else
			{
				rowBucket.addElement (thisRow);
				current_col = 0;
				current_row++;
			}
		}

		// A full row was already added inside the loop, so current_col 0 means nothing is pending;
		// otherwise the partial last row is added here.
		if (current_col != 0)
		{
			rowBucket.addElement (thisRow);
		}

		// colWidthsCume[i] is the right edge of column i without gaps, so widths 40 and 30 give 40
		// and 70.
		colWidthsCume [0] = colWidths[0];
		for (int i = 1; i < numCols; i++)
		{
			colWidthsCume [i] = colWidthsCume [i-1] + colWidths [i];
		}

		int whiteSpaceY = WHITE_SPACE_Y;
		// Below zoom 1 the vertical gap becomes 8*(z+z*z/2), truncated to an int; zoom 0.5 gives
		// 8*0.625 = 5.
		if (zoomFactor < 1)
			whiteSpaceY = (int) (whiteSpaceY * (zoomFactor + 0.5*zoomFactor*zoomFactor));
		// the 2nd placing pass
		double xpos = 0, ypos = 0;

		// With no children rowBucket is empty and the row arrays stay empty.
		double rowHeights[] = new double[rowBucket.size()];
		double rowHeightsCume[] = new double[rowBucket.size()];
		for (int i=0;i<rowBucket.size();i++) rowHeights[i] = 0.0;
		Enumeration eenum = null;
		for (int i = 0; i < rowBucket.size(); i++)
		{
			thisRow = (Vector) rowBucket.elementAt (i);
			eenum = thisRow.elements();
			while (eenum.hasMoreElements())
			{
				GridLayoutNode curNode = (GridLayoutNode) eenum.nextElement();
				double node_height = InternalLayoutUtil.getNodeHeight (
					curNode, zoomFactor);
				if (rowHeights[i] < node_height) rowHeights[i] = node_height;
			}
		}

		if (rowBucket.size() > 0) rowHeightsCume[0] = rowHeights[0];
		for (int i = 1; i < rowBucket.size(); i++)
		{
			rowHeightsCume[i] = rowHeightsCume[i-1] + rowHeights[i];
		}

		// An expanded group is resized to the summed column widths and row heights plus 4 each
		// way; these sums exclude the column and row gaps.
		if ((Boolean) startNode.getNodeDesc().getAttribute(
			InternalDescUtil.NODE_GROUP) == Boolean.TRUE)
		{
			if ((Boolean) startNode.getNodeDesc().getAttribute(
				InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE)
			{
				double container_width = colWidthsCume[numCols-1];
				double container_height = rowBucket.size() > 0 ? rowHeightsCume[rowBucket.size()-1] : 0;
				GroupLayoutUtil.expandGroupChildrenSize (
					startNode,
					zoomFactor,
					container_width + 4,
					container_height + 4);
			}
			else
			{
				GroupLayoutUtil.shrinkGroupChildrenSize (startNode, zoomFactor);
			}
		}

		// Nested levels drop both gaps; the horizontal gap is kept per call.
		boolean addWhite = true;
		double gapX = whiteSpaceX;
		if (nestLevel > 0) 
		{  
			addWhite = false;
			gapX = 0;
		}
		for (int i = 0; i < rowBucket.size(); i++)
		{
			thisRow = (Vector) rowBucket.elementAt (i);
			eenum = thisRow.elements();
			while (eenum.hasMoreElements())
			{
				GridLayoutNode curNode = (GridLayoutNode) eenum.nextElement();
				double node_width = InternalLayoutUtil.getNodeWidth (
					curNode, zoomFactor);
				// Centres each node in its column: colWidthsCume[col] - node_width - halfDiff
				// equals the column's left edge plus half the slack. With widths 40 and 30, a
				// 20-wide node in column 1 gets 70-20-5 = 45, and then XPOS_INITIAL,
				// colZeroWestWidth and col*gapX are added.
				double halfDiff = 0.5 * (colWidths [curNode.col] - node_width);

				xpos = XPOS_INITIAL + colZeroWestWidth + (colWidthsCume[curNode.col]) - node_width - halfDiff + curNode.col * gapX;
				ypos = YPOS_INITIAL + rowZeroNorthHeight;
				// Row i starts after the heights of rows 0 to i-1, plus i vertical gaps at level
				// 0.
				if (i>0) ypos += rowHeightsCume[i-1];
				if (addWhite) ypos += (i * whiteSpaceY); // add a little white space
					// Children of an expanded group are offset by the group's current coordinates
					// and by groupNodePartRect, which is set above only when startNode is a group
					// node.
					if ((Boolean) startNode.getNodeDesc().getAttribute(
						InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE)
				{
					xpos += startNode.getCoordX() + groupNodePartRect.x;
					ypos += startNode.getCoordY() + groupNodePartRect.y;
				}

				curNode.setCoords (xpos, ypos);
			}
		}

		// this is the 2nd pass, recursive call for expanded groups
		linksOutEnum = retNodeC.getVizLinksOut(startNodeId);
		// This walk reads from retNodeC, where each expanded child group now has the coordinates
		// set at this level. Its children are therefore laid out again relative to that position;
		// the first recursion ran before this level set any coordinates.
		while (linksOutEnum.hasMoreElements())
		{
			Object linkInfo[] = (Object []) linksOutEnum.nextElement();
			Object linkNodeId = linkInfo[0];
			LayoutNode n = retNodeC.getLayoutNode (linkNodeId);
			if ((Boolean) n.getNodeDesc().getAttribute(
				InternalDescUtil.NODE_GROUP) == Boolean.TRUE)
			{
				if ((Boolean) n.getNodeDesc().getAttribute(
					InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE)
				{
					retNodeC.getVizLinksOut(linkNodeId);
					layoutNodesHelper (
						retNodeC0, retNodeC, zoomFactor, linkNodeId, n, nestLevel+1);
				}
			}
		}
	}
}
