/*
 * Arranges the children of a focus node in a grid of rows and columns and routes a serpentine bus
 * through the gaps, where each pair of rows shares one horizontal bus line and consecutive buses
 * join at alternating left and right ends. layoutNodes wraps the input in two nested
 * LayoutNodeContainers and gives each child a row and a column. It sizes columns and rows by their
 * widest and tallest members and positions the nodes. It then adds hidden dummy nodes on each bus,
 * moves each focus-to-child link to start at the dummy in its column, and chains the buses
 * together with further links. In the hierarchical style, expanded group nodes get their own
 * sub-layouts built by the shared HierarchicalLayout, whose descriptor setSubLayoutDesc can swap.
 */
package oracle.viz.iview.layout;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * A Layout Manager that places the children of the focus node in rows
 * and connects them through a bus line that runs between the rows.
 **/

public class BusLayout extends LayoutManager {
  /**
   * Same object as the inherited layoutD, typed as BusLayoutDesc so the bus-specific fields cols,
   * layoutStyle and user_defined_cols can be read directly.
   */
  private BusLayoutDesc layoutD;
  private static final boolean debug = false;

  private void log(String s) {
    System.out.println("BusLayout: " + s);
  }

  /**
   * The HLayout field initializer has already run when this body executes, since instance
   * initializers run right after super(topD), so the sub-layout descriptor exists here and
   * receives a between-level spacing of 30 and layout style 2.
   */
  public BusLayout(TopologyDesc topD) {
    super(topD);
    layoutD = new BusLayoutDesc();
    super.layoutD = layoutD;
    HLayout.layoutD.setBetweenLevelSpacing(30);
    HLayout.layoutD.setLayoutStyle(2);
  }

  /**
   * Layout node that remembers the grid cell assigned by layoutNodes; the dummy nodes created for
   * bus routing keep row and col at 0.
   */
  private static class BusLayoutNode extends LayoutNode {
    int row;
    int col;
    private final BusLayout owner;

    public BusLayoutNode(BusLayout owner, LayoutNodeContainer lnodeC, Node dataNode,
        Object vizId) {
      super(lnodeC, dataNode, vizId);
      this.owner = owner;

      row = 0;
      col = 0;
    }

    /**
     * Wraps an existing layout node for lnodeC; the grid cell stays 0,0 until the placement pass
     * sets it.
     */
    public BusLayoutNode(BusLayout owner, LayoutNodeContainer lnodeC, LayoutNode layoutNode) {
      super(lnodeC, layoutNode);
      this.owner = owner;

      row = 0;
      col = 0;
    }
  }

  /**
   * Vertical gap between rows, recomputed from WHITE_SPACE_Y and the zoom on each layoutNodes call
   * and never smaller than WHITE_SPACE_YMIN.
   */
  double whiteSpaceY = 32;
  final static int WHITE_SPACE_Y = 32;

  final static int WHITE_SPACE_YMIN = 14;

  final static int WHITE_SPACE_X = 20;
  /**
   * Horizontal gap between columns; static, so it is shared by all BusLayout instances and
   * overwritten by each layoutNodes call.
   */
  static double whiteSpaceX = WHITE_SPACE_X;

  final static double DUMMY_NODE_HALF_HEIGHT = 2.0;

  /**
   * Top margin added to every row's y position and to every bus line's y.
   */
  static final double YPOS_INITIAL = 10.0;

  double zoomFactor;
  /**
   * Y coordinate of each bus line, one entry per pair of rows, so a node in row r uses entry r /
   * 2.
   */
  Vector RowBusY;

  /**
   * Returns a new container holding the focus, its children and the dummy bus nodes, or null for a
   * null input; a container whose focus is null is returned as soon as it is built, without
   * layout. The order of steps matters: rows are filled before widths are summed, nodes get
   * coordinates before dummies are placed under them, and dummies exist before links are moved and
   * buses chained.
   */
  public LayoutNodeContainer layoutNodes(final NodeContainer nodeC) {
    if (nodeC == null) {
      return null;
    }

    nodeC.getFocus();

    final LayoutNodeContainer retNodeC0 = new LayoutNodeContainer(topD, nodeC);

    if (retNodeC0.getFocus() == null) {
      return retNodeC0;
    }

    retNodeC0.setZoomFactor(topD.getZoomFactor());

    // This algorithm actually operates on a second-level Layout Node
    // Container
    final LayoutNodeContainer retNodeC = new LayoutNodeContainer(topD, retNodeC0);

    if (retNodeC.getFocus() == null) {
      return retNodeC;
    }

    retNodeC.setZoomFactor(topD.getZoomFactor());

    // Rows stay horizontal except in the hierarchical style when the sub-layout's axis is 1; the
    // flag is only passed on to the group-node helpers.
    boolean horizontal = true;

    if (layoutD.layoutStyle == BusLayoutDesc.LAYOUT_BUS_HIERARCHICAL) {
      if (HLayout.layoutD.getAxis() == 1) {
        horizontal = false;
      }
    }

    // Group nodes are hidden with uniform sizes only in the basic style.
    boolean uniformSize = true;

    if (layoutD.layoutStyle == BusLayoutDesc.LAYOUT_BUS_HIERARCHICAL) {
      uniformSize = false;
    }

    GroupLayoutUtil.hideGroupNode(topD, nodeC, retNodeC0, horizontal, uniformSize,
        topD.getZoomFactor());

    Object focusVizId = retNodeC0.getFocus();
    LayoutNode n = retNodeC0.getLayoutNode(focusVizId);

    // The focus is added to retNodeC before any child; its coordinates are set only at the end,
    // from the bounding rectangle.
    BusLayoutNode ln = new BusLayoutNode(this, retNodeC, n);
    retNodeC.addLayoutNode(ln);

    zoomFactor = topD.getZoomFactor();

    Enumeration linksOutEnum = null;

    LinkDesc linkD;

    // Child count used to estimate columns and later to count bus rows; it comes from the data
    // node's out links, while placement walks the viz links of retNodeC0.
    int nodeCount = n.getDataNode().getLinksOutCount();
    n.getDataNode().getLinksOutIterator();

    // if the user did not specify # of columns
    // the layout algorithm estimates it from the square root of the node count
    if (!(layoutD.user_defined_cols && layoutD.cols > 0)) {
      // Example: 10 children give rowEstimate round(3.16) = 3 and cols = 10 / 3 = 3, so rows of 3,
      // 3, 3 and 1; 0 children still give 1 column.
      int rowEstimate = Math.max(1, (int) Math.round(Math.sqrt(nodeCount)));
      layoutD.cols = Math.max(1, nodeCount / rowEstimate);
    }

    // Rows of BusLayoutNodes in placement order; each inner Vector holds at most cols nodes.
    Vector rowBucket = new Vector();
    Vector thisRow = null;
    // colWidths holds the widest node of each column, colWidthsCume the running sum across
    // columns.
    double[] colWidths = new double[layoutD.cols];
    double[] colWidthsCume = new double[layoutD.cols];

    for (int i = 0; i < layoutD.cols; i++) {
      colWidths[i] = 0.0;
    }

    Object linkNodeId;

    int current_row = 0;
    int current_col = 0;
    int maxHeight = 0;

    LayoutNode rootLayoutNode;

    Object[] linkInfo;

    // first pass: set the bus orientation of each child by its row parity
    boolean firstGroup = true;
    // This walk advances row and column exactly as the placement pass below does, so each
    // orientation matches the row the child later gets: 0 on even rows, which sit above a bus, and
    // 1 on odd rows, which sit below it.
    linksOutEnum = retNodeC0.getVizLinksOut(focusVizId);
    while (linksOutEnum.hasMoreElements()) {
      linkInfo = (Object[]) linksOutEnum.nextElement();
      linkNodeId = linkInfo[0];
      n = retNodeC0.getLayoutNode(linkNodeId);

      // CoOff and CoOn bracket the attribute change, as they do around every descriptor update in
      // this method.
      InternalDescUtil.CoOff(n.getNodeDesc());

      if (current_row % 2 == 0) {
        n.getNodeDesc().setAttribute(InternalDescUtil.NODE_BUS_ORIENTATION, new Integer(0));
      } else {
        n.getNodeDesc().setAttribute(InternalDescUtil.NODE_BUS_ORIENTATION, new Integer(1));
      }

      InternalDescUtil.CoOn(n.getNodeDesc());

      if (current_col >= layoutD.cols - 1) {
        // reset to the start of a new row
        current_col = 0;
        current_row++;
      } else {
        // put it on the same row as the previous one
        current_col++;
      }

    }

    // Reset so the placement pass numbers the children from cell 0,0 again.
    current_row = 0;
    current_col = 0;

    linksOutEnum = retNodeC0.getVizLinksOut(focusVizId);
    while (linksOutEnum.hasMoreElements()) {
      linkInfo = (Object[]) linksOutEnum.nextElement();
      linkNodeId = linkInfo[0];

      n = retNodeC0.getLayoutNode(linkNodeId);

      // Each child is wrapped again as a BusLayoutNode in retNodeC so it can carry its row and
      // column.
      ln = new BusLayoutNode(this, retNodeC, n);
      retNodeC.addLayoutNode(ln);


      // GROUPING : Handle the children of each GN
      if ((Boolean) n.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.TRUE) {
        // A group node gets nest level 0, the same top-level mark the focus receives below.
        InternalDescUtil.CoOff(ln.getNodeDesc());
        ln.getNodeDesc().setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(0));
        InternalDescUtil.CoOn(ln.getNodeDesc());

        // Only an expanded group has its children visited; in the basic style they are just added
        // to retNodeC, while the hierarchical style also collects them in tempNodeC for a
        // sub-layout.
        if ((Boolean) n.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE) {
          Enumeration ch_linksOutEnum;

          ch_linksOutEnum = retNodeC0.getVizLinksOut(linkNodeId);
          LayoutNodeContainer tempNodeC = new LayoutNodeContainer(topD, nodeC);
          boolean setFocusNode = false;
          BusLayoutNode ch_ln;
          Object[] ch_linkInfo;
          Object ch_linkNodeId;
          LayoutNode ch_n;
          Vector focusSecondaryNodes = new Vector();
          while (ch_linksOutEnum.hasMoreElements()) {
            ch_linkInfo = (Object[]) ch_linksOutEnum.nextElement();
            ch_linkNodeId = ch_linkInfo[0];

            ch_n = retNodeC0.getLayoutNode(ch_linkNodeId);

            ch_ln = new BusLayoutNode(this, retNodeC0, ch_n);
            retNodeC.addLayoutNode(ch_ln);
            
            if (layoutD.layoutStyle == BusLayoutDesc.LAYOUT_BUS_HIERARCHICAL) {
              tempNodeC.addLayoutNode(ch_ln);
              
              // The first child with exactly one incoming link becomes the sub-layout's focus and
              // later such children become secondary focuses; keyboard binding codes 7 and 6 join
              // the group and that first child in each direction.
              if (ch_n.getDataNode().getLinksInCount() == 1){
                if (!setFocusNode){
                  tempNodeC.setFocus(ch_linkNodeId);
                  setFocusNode = true;
                  ch_ln.setKeyboardBinding(ln.getDataNode().getDataId(), 7);
                  ln.setKeyboardBinding(ch_ln.getDataNode().getDataId(), 6);
                }else{
                  focusSecondaryNodes.add(ch_linkNodeId);
                }
              }
              
            }
          }

          if (focusSecondaryNodes != null)
            tempNodeC.setFocusSecondary(focusSecondaryNodes);

          if (layoutD.layoutStyle == BusLayoutDesc.LAYOUT_BUS_HIERARCHICAL) {
            // The sub-container is stored under the group's viz id so the pass after placement can
            // find it and lay it out again once the group has coordinates.
            retNodeC.subCon.put(ln.getVizId(), tempNodeC);

            InternalLayoutUtil.generateSubLayout(ln, (LayoutNodeContainer) retNodeC.subCon
                .get(ln.getVizId()), retNodeC, HLayout, zoomFactor);


          }
        }
      }

      // A new row vector starts whenever the column counter wraps to 0.
      if (current_col == 0) {
        thisRow = new Vector();
      }
      ln.row = current_row;
      ln.col = current_col;

      // A column is as wide as the widest node seen in it across all rows.
      if (colWidths[current_col] < InternalLayoutUtil.getNodeWidth(ln, zoomFactor)) {
        colWidths[current_col] = InternalLayoutUtil.getNodeWidth(ln, zoomFactor);
      }

      if (maxHeight < InternalLayoutUtil.getNodeHeight(ln, zoomFactor)) {
        maxHeight = (int) Math.round(InternalLayoutUtil.getNodeHeight(ln, zoomFactor));
      }

      thisRow.add(ln);

      // A full row of cols nodes is filed here; a partial last row is filed after the loop.
      if (current_col >= layoutD.cols - 1) {
        // this is the last one
        rowBucket.addElement(thisRow);

        // reset to the start of a new row
        current_col = 0;
        current_row++;
      } else {
        // put it on the same row as the previous one

        current_col++;

      }

    }

    // With 10 children in 3 columns the loop ends with current_col 1 in row 3, so that single-node
    // row is added here; when the count divides evenly current_col is 0 and the last row was
    // already filed.
    if (current_col != 0) {
      rowBucket.addElement(thisRow);
    }

    // /////////////////////////////////////////////////////////////////////////////
    // mark the root node as top level and exempt it from paging
    rootLayoutNode = retNodeC.getLayoutNode(focusVizId);
    InternalDescUtil.CoOff(rootLayoutNode.getNodeDesc());
    rootLayoutNode.getNodeDesc().setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(0));
    rootLayoutNode.getNodeDesc().setAttribute(InternalDescUtil.NODE_DO_NOT_PAGE, Boolean.TRUE);
    InternalDescUtil.CoOn(rootLayoutNode.getNodeDesc());

    // GROUPING : place all nodes of the group
    if (layoutD.layoutStyle != BusLayoutDesc.LAYOUT_BUS_HIERARCHICAL) {
      GroupLayoutUtil.initNodeProcessedHash();
      GroupLayoutUtil.placeGNodes(topD, retNodeC.getLayoutNode(focusVizId), retNodeC, 0, horizontal,
          topD.getZoomFactor());
    }

    BusLayoutNode rootLN = (BusLayoutNode) retNodeC.getLayoutNode(focusVizId);

    // The focus is hidden; the bus lines drawn from the dummies stand in for its links.
    rootLN.setDummy(true);

    // Example: column widths 40 and 60 give cumulative widths 40 and 100.
    colWidthsCume[0] = colWidths[0];
    for (int i = 1; i < layoutD.cols; i++) {
      colWidthsCume[i] = colWidthsCume[i - 1] + colWidths[i];
    }

    double zoomFactor2 = zoomFactor * zoomFactor;

    // Example: at zoom 0.25 the gaps become 8 and 5, and the vertical one is raised to the 14
    // minimum.
    whiteSpaceY = WHITE_SPACE_Y * zoomFactor;
    whiteSpaceX = WHITE_SPACE_X * zoomFactor;
    if (whiteSpaceY < WHITE_SPACE_YMIN) {
      whiteSpaceY = WHITE_SPACE_YMIN;
    }

    // The shared default link thickness becomes 1 below zoom 0.3 and 2 below 0.6; at higher zoom
    // it is left as it was.
    if (zoomFactor < 0.3) {
      topD.getDefaultLinkDesc().setAttribute(LinkAttribute.THICKNESS, new Float(1));
    } else if (zoomFactor < 0.6) {
      topD.getDefaultLinkDesc().setAttribute(LinkAttribute.THICKNESS, new Float(2));
    }

    double X_BUSINTERCONNECT_DELTA_LEFT = whiteSpaceX / 2.0;
    double X_BUSINTERCONNECT_DELTA_RIGHT = whiteSpaceX / 2.0;

    // With a 20 gap and column 0 of width 40 this is 10 + 20 + 3 = 33.
    double xpos_initial = X_BUSINTERCONNECT_DELTA_LEFT + colWidths[0] / 2.0 + 3.0;

    double xpos = 0.0;
    double ypos = 0.0;

    double node_height;

    Enumeration eenum = null;

    // The left interconnect always reduces to x = 3, and the right one lies half a gap past the
    // right end of the last column; the vertical joints between buses run at these two x values.
    double X_LEFT_BUSINTERCONNECT = xpos_initial - X_BUSINTERCONNECT_DELTA_LEFT - colWidths[0] / 2.0;
    double X_RIGHT_BUSINTERCONNECT = xpos_initial + (layoutD.cols - 1) * whiteSpaceX
        + colWidthsCume[layoutD.cols - 1] + X_BUSINTERCONNECT_DELTA_RIGHT;

    RowBusY = new Vector();

    // Each row is as tall as its tallest node; rowHeightsCume[i] is the total height of rows 0
    // through i.
    double[] rowHeights = new double[rowBucket.size()];
    double[] rowHeightsCume = new double[rowBucket.size()];
    for (int i = 0; i < rowBucket.size(); i++) {
      rowHeights[i] = 0;
    }

    for (int i = 0; i < rowBucket.size(); i++)

    {
      thisRow = (Vector) rowBucket.elementAt(i);
      // determine the row height
      eenum = thisRow.elements();
      while (eenum.hasMoreElements()) {
        BusLayoutNode curNode = (BusLayoutNode) eenum.nextElement();
        node_height = InternalLayoutUtil.getNodeHeight(curNode, zoomFactor);
        if (rowHeights[i] < node_height) {
          rowHeights[i] = node_height;
        }
      }
    }

    // Skipped when there are no rows, which leaves both arrays empty.
    if (rowBucket.size() > 0)
      rowHeightsCume[0] = rowHeights[0];
    for (int i = 1; i < rowBucket.size(); i++) {
      rowHeightsCume[i] = rowHeightsCume[i - 1] + rowHeights[i];
    }

    double node_width;
    BusLayoutNode curNode_prev = null;

    // Always true here, so every row and bus moves down by its index times the vertical gap.
    boolean addWhite = true;

    for (int i = 0; i < rowBucket.size(); i++)

    {
      thisRow = (Vector) rowBucket.elementAt(i);
      eenum = thisRow.elements();

      while (eenum.hasMoreElements()) {
        BusLayoutNode curNode = (BusLayoutNode) eenum.nextElement();

        node_width = InternalLayoutUtil.getNodeWidth(curNode, zoomFactor);
        node_height = InternalLayoutUtil.getNodeHeight(curNode, zoomFactor);

        // This reduces to xpos_initial + colWidthsCume[col] - (colWidth + node_width) / 2 + col *
        // whiteSpaceX; with widths 40 and 60, gap 20 and xpos_initial 33, a node 30 wide in column
        // 1 gets 33 + 100 - 30 - 15 + 20 = 108.
        double halfDiff = (colWidths[curNode.col] - node_width) / 2.0;
        xpos = xpos_initial + colWidthsCume[curNode.col] - node_width - halfDiff + curNode.col
            * whiteSpaceX;
        // Rows stack downward from the top margin by the heights of the rows above.
        if (i == 0)
          ypos = YPOS_INITIAL;
        else
          ypos = YPOS_INITIAL + rowHeightsCume[i - 1];

        // Even rows are bottom aligned so their nodes end just above the bus beneath them; odd
        // rows are top aligned below that same bus.
        if (i % 2 == 0) {
          ypos += rowHeights[i] - node_height;
        }

        if (addWhite)
          ypos += i * whiteSpaceY;

        // A group node moves down by the outer north height that InternalLayoutUtil reports for it
        // at this zoom.
        if ((Boolean) curNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.TRUE) {
          ypos += InternalLayoutUtil.getOuterNorthHeight(curNode, zoomFactor);
        }
        curNode.setCoords(xpos, ypos);

        // Codes 2 and 3 bind each node to the one placed before it and back, in row-major order,
        // so the chain wraps from the end of a row to the start of the next.
        if (curNode_prev != null) {
          curNode.setKeyboardBinding(curNode_prev.getDataNode().getDataId(), 2);
          curNode_prev.setKeyboardBinding(curNode.getDataNode().getDataId(), 3);
        }

        curNode_prev = curNode;

      }

      // A bus is recorded after each even row, half a gap below it; with row heights 50 and 50 and
      // gap 32, bus 0 lies at 10 + 50 + 0 + 16 = 76, between row 0 ending at 60 and row 1 starting
      // at 10 + 50 + 32 = 92.
      if (i % 2 == 0) {

        double iWhite = i * whiteSpaceY;
        double iWhite2 = whiteSpaceY / 2.0;
        if (!addWhite) {
          iWhite = 0;
          iWhite2 = 0;
        }

        RowBusY.add(new Double(YPOS_INITIAL + rowHeightsCume[i] + iWhite + iWhite2));
      }

    }

    // GROUPING: position outside components of group nodes
    if (layoutD.layoutStyle != BusLayoutDesc.LAYOUT_BUS_HIERARCHICAL)
      GroupLayoutUtil.placeGNodes(topD, retNodeC.getLayoutNode(focusVizId), retNodeC, 0, horizontal,
          topD.getZoomFactor());

    // The hierarchical style rebuilds every group's sub-layout now that the group nodes have their
    // final coordinates.
    if (layoutD.layoutStyle == BusLayoutDesc.LAYOUT_BUS_HIERARCHICAL) {
      Enumeration subkeys = retNodeC.subCon.keys();
      while (subkeys.hasMoreElements()) {
        linkNodeId = subkeys.nextElement();
        LayoutNode ln2 = retNodeC.getLayoutNode(linkNodeId);

        InternalLayoutUtil.generateSubLayout(ln2, (LayoutNodeContainer) retNodeC.subCon
            .get(linkNodeId), retNodeC, HLayout, zoomFactor);


      }
    }


    // need to create dummy nodes (which are not visible) to route the
    // bus lines

    // build bus_interconnect lines/nodes

    Link link = null;
    BusLayoutNode lnA, lnB;

    lnA = rootLN;
    Node rootDataNode = rootLN.getDataNode();

    // The first link out of the focus is kept in link and reused for every link that joins the bus
    // segments.
    Enumeration linkInfoEnum = retNodeC.getVizLinksOut(rootLN.getVizId());
    if (linkInfoEnum.hasMoreElements()) {
      linkInfo = (Object[]) linkInfoEnum.nextElement();
      linkNodeId = linkInfo[0];
      link = (Link) linkInfo[1];
    }

    // numRows is ceil(nodeCount / cols) and numBusLinkRows is ceil(numRows / 2), one bus per pair
    // of rows; 10 children in 3 columns give 4 rows and 2 buses.
    int numRows = nodeCount / layoutD.cols;
    if (nodeCount % layoutD.cols > 0)
      numRows++;

    int numBusLinkRows = (numRows / 2);

    if (numRows % 2 > 0)
      numBusLinkRows++;

    // Holds the dummy for each column of each bus; only even rows create entries, and the odd row
    // below reuses the entry of its column, which exists because an odd row only follows a full
    // even row.
    BusLayoutNode[][] busLinkNodeArray = new BusLayoutNode[numBusLinkRows][layoutD.cols];

    BusLayoutNode[][] busInterconnectNodeArray = new BusLayoutNode[current_row / 2 + 1][2];

    double dummy_node_width = -1.0;
    double dummy_node_half_width = 0.0;

    linkInfoEnum = retNodeC.getVizLinksOut(rootLN.getVizId());
    while (linkInfoEnum.hasMoreElements()) {
      linkInfo = (Object[]) linkInfoEnum.nextElement();
      linkNodeId = linkInfo[0];
      lnB = (BusLayoutNode) retNodeC.getLayoutNode(linkNodeId);

      // Each even-row child gets a hidden dummy on the bus below it, at the child's x plus half
      // its inner width minus half the dummy's width.
      if (lnB.row % 2 == 0) {
        BusLayoutNode dummyLayoutNode = new BusLayoutNode(this, retNodeC, rootDataNode, genVizId());

        // -1 marks the dummy width as not yet measured; every dummy uses the focus's data node, so
        // the first measurement serves for all.
        if (dummy_node_width == -1.0) {
          dummy_node_width = InternalLayoutUtil.getNodeWidth(dummyLayoutNode, zoomFactor);
          dummy_node_half_width = dummy_node_width / 2.0;
        }

        double yBusLine = ((Double) RowBusY.elementAt(lnB.row / 2)).doubleValue();

        InternalLayoutUtil.getNodeWidth(lnB, zoomFactor);
        double node_width_inner = InternalLayoutUtil.getNodeWidthInner(lnB, zoomFactor);

        double xLoc = lnB.getCoordX() + node_width_inner / 2.0 - dummy_node_half_width;

        dummyLayoutNode.setCoords(xLoc, yBusLine);
        dummyLayoutNode.setDummy(true);
        retNodeC.addLayoutNode(dummyLayoutNode);

        busLinkNodeArray[lnB.row / 2][lnB.col] = dummyLayoutNode;
      }
    }

    // replace the vizLinks originating from rootLN with links from the
    // dummy nodes on the bus lines

    linkInfoEnum = retNodeC.getVizLinksOut(rootLN.getVizId());
    // Each focus link gets the BUS_LINK attribute and is moved to start at its column's dummy
    // instead of the focus.
    while (linkInfoEnum.hasMoreElements()) {
      linkInfo = (Object[]) linkInfoEnum.nextElement();
      linkNodeId = linkInfo[0];
      link = (Link) linkInfo[1];

      linkD = InternalTopUtil.getLinkDesc(InternalDescUtil.getDataSource(topD), topD
          .getDefaultLinkDesc(), link);
      linkD.setAttribute(InternalDescUtil.BUS_LINK, Boolean.TRUE);

      lnB = (BusLayoutNode) retNodeC.getLayoutNode(linkNodeId);

      BusLayoutNode tempDummy = busLinkNodeArray[lnB.row / 2][lnB.col];

      replaceWithDummy(retNodeC, rootLN, tempDummy, lnB, link);
    }

    BusLayoutNode lastNode = null;
    BusLayoutNode firstNode;

    // Chains the buses into one path: bus 0 starts at its column 0 dummy, odd buses run from the
    // right interconnect to the left, later even buses run left to right, and each bus's start is
    // linked to the previous bus's end to form the vertical joints.
    for (int i = 0; i < busLinkNodeArray.length; i++) {

      if (i == 0) {
        firstNode = (BusLayoutNode) retNodeC.getLayoutNode(busLinkNodeArray[i][0].getVizId());
      } else {
        firstNode = new BusLayoutNode(this, retNodeC, rootDataNode, genVizId());
        double y_coord;
        double x_coord;
        // A bus index with no recorded y is skipped after a message is printed.
        if (i >= RowBusY.size()) {
          System.out.println(" bad index");
          continue;
        }

        y_coord = ((Double) RowBusY.elementAt(i)).doubleValue();

        firstNode.setDummy(true);

        if (i % 2 == 0) {
          x_coord = X_LEFT_BUSINTERCONNECT;
        } else {
          x_coord = X_RIGHT_BUSINTERCONNECT;
        }
        firstNode.setCoords(x_coord, y_coord);

        retNodeC.addLayoutNode(firstNode);

      }

      if (i != 0) {
        retNodeC.addVizLink(lastNode.getVizId(), firstNode.getVizId(), link);
      }

      // build intermediate nodes...
      if (i == busLinkNodeArray.length - 1) {

        // The last bus ends at a column dummy: an odd bus ends at column 0, and an even bus ends
        // at the last column either of its rows reaches. With 3 columns, 5 children give 5 % 6 = 5
        // > 3, so column 2; 2 children give (2 - 1) % 3 = 1.
        int terminal_index;

        if (i % 2 == 0) {

          int twoRowNodeCount = nodeCount % (layoutD.cols * 2);
          if (twoRowNodeCount > layoutD.cols) {
            terminal_index = layoutD.cols - 1;
          } else {
            terminal_index = (nodeCount - 1) % layoutD.cols;
          }

        } else {
          terminal_index = 0;
        }

        // A missing terminal dummy prints a warning and ends the whole program through
        // System.exit.
        if (busLinkNodeArray[i][terminal_index] == null) {
          System.out.println("iView WARNING: less links out that expected!!! ");
          System.exit(0);
        }

        lastNode = (BusLayoutNode) retNodeC.getLayoutNode(busLinkNodeArray[i][terminal_index]
            .getVizId());

      } else {

        // A bus that is not the last ends at the interconnect on the side opposite its start.
        lastNode = new BusLayoutNode(this, retNodeC, rootDataNode, genVizId());

        double yBusLine = ((Double) RowBusY.elementAt(i)).doubleValue();

        lastNode.setDummy(true);
        double x_coord;

        if (i % 2 == 0) {
          x_coord = X_RIGHT_BUSINTERCONNECT;
        } else {
          x_coord = X_LEFT_BUSINTERCONNECT;
        }

        lastNode.setCoords(x_coord, yBusLine);
        retNodeC.addLayoutNode(lastNode);

      }
      // One link spans the whole bus from start to end; the column dummies lie on that line but
      // are not chained to each other.
      retNodeC.addVizLink(firstNode.getVizId(), lastNode.getVizId(), link);
    }

    // Link end locations from this layout's descriptor are written into the shared default link
    // description.
    LinkDesc defLinkD = topD.getDefaultLinkDesc();
    defLinkD.setAttribute(LayoutManager.SRCLOC, layoutD.getLinkSourceLocation());
    defLinkD.setAttribute(LayoutManager.DESTLOC, layoutD.getLinkDestLocation());

    // A translation may be needed for the new bounding rect
    retNodeC.computeBoundingRect();

    // The hidden focus moves to the midpoint this formula gives; x 3, y 10, width 200 and height
    // 150 give (98.5, 70).
    Rectangle2D.Double br = retNodeC.getBoundingRect();
    
    rootLN.setCoords((br.width - br.x) / 2.0, (br.height - br.y) / 2.0);

    retNodeC.setZoomFactor(topD.getZoomFactor());

    // and we're done!
    return retNodeC;
  }

  /**
   * Splices dummy into the link from src to dest: src to dummy and dummy to dest are added with
   * the same Link, then the direct link is removed.
   */
  private void addDummyInBetween(LayoutNodeContainer lNodeC, BusLayoutNode src,
      BusLayoutNode dummy, BusLayoutNode dest, Link link) {

    lNodeC.addVizLink(src.getVizId(), dummy.getVizId(), link);

    lNodeC.addVizLink(dummy.getVizId(), dest.getVizId(), link);
    lNodeC.deleteVizLink(src.getVizId(), dest.getVizId(), link);

  }

  /**
   * Moves the start of the src to dest link onto dummy; unlike addDummyInBetween it adds no src to
   * dummy link, so the bus chain built by the caller connects the dummies instead.
   */
  private void replaceWithDummy(LayoutNodeContainer lNodeC, BusLayoutNode src,
      BusLayoutNode dummy, BusLayoutNode dest, Link link) {

    lNodeC.addVizLink(dummy.getVizId(), dest.getVizId(), link);
    lNodeC.deleteVizLink(src.getVizId(), dest.getVizId(), link);

  }

  /**
   * Counter behind genVizId; it is static, so ids keep increasing across all BusLayout instances
   * and layout runs.
   */
  protected static int dummyVizId = 0;

  /**
   * Returns ids of the form dummy$1, dummy$2 and so on for the hidden routing nodes.
   */
  protected synchronized Object genVizId() {
    dummyVizId++;
    return new String("dummy$" + dummyVizId);
  }

  /**
   * Layout used for group sub-layouts in the hierarchical style, built from topD while the
   * instance is initialized, before the constructor body runs.
   */
  HierarchicalLayout HLayout = new HierarchicalLayout(super.topD);

  /**
   * Only a HierarchicalLayoutDesc replaces the sub-layout descriptor and any other argument is
   * ignored; the new descriptor does not get the spacing and style the constructor set.
   */
  public void setSubLayoutDesc(Object subLayout) {
    if (subLayout instanceof HierarchicalLayout.HierarchicalLayoutDesc) {
      HLayout.layoutD = ((HierarchicalLayout.HierarchicalLayoutDesc) subLayout);
    }
  }

  /**
   * Class to describe the Layout Style.
   */
  public static class BusLayoutDesc extends LayoutDesc {
    Integer linkSourceLoc;
    Integer linkDestLoc;

    /**
     * 0 for basic, 1 for hierarchical; setLayoutStyle accepts only these two.
     */
    int layoutStyle = 0;

    /**
     * When no count was set through setNumCols, or the count is 0, layoutNodes estimates one and
     * stores it here, so getNumCols afterwards returns the estimate.
     */
    protected int cols = 0;
    protected boolean user_defined_cols = false;

    public final static int LAYOUT_BUS_BASIC = 0;
    public final static int LAYOUT_BUS_HIERARCHICAL = 1;

    protected BusLayoutDesc() {
      // default dest location is center node.
      setLinkDestLocation(LayoutManager.LOC_CENTER_INNER);
      // default source location is center node.
      setLinkSourceLocation(LayoutManager.LOC_CENTER_INNER);
    }

    public int getAlignment() {
      return alignment;
    }

    public void setAlignment(int align) {
      alignment = align;
    }

    /**
     * Marks the count as user defined; layoutNodes still estimates when the value is 0 or less.
     */
    public void setNumCols(int cols) {
      this.cols = cols;
      user_defined_cols = true;
    }

    public int getNumCols() {
      return this.cols;
    }

    public boolean isUserDefinedNumCols() {
      return user_defined_cols;
    }

    /**
     * Setting an explicit point also sets alignment to 0.
     */
    public void setAlignmentPoint(int x, int y) {
      alignPoint.setLocation(x, y);
      alignment = 0;
    }

    public Point getAlignmentPoint() {
      return alignPoint;
    }

    public void setLinkSourceLocation(Integer sourceLoc) {
      linkSourceLoc = sourceLoc;
    }

    public void setLinkDestLocation(Integer destLoc) {
      linkDestLoc = destLoc;
    }

    public Integer getLinkSourceLocation() {
      return linkSourceLoc;
    }

    public Integer getLinkDestLocation() {
      return linkDestLoc;
    }

    /**
     * Values other than LAYOUT_BUS_BASIC and LAYOUT_BUS_HIERARCHICAL leave the style unchanged.
     */
    public void setLayoutStyle(int layoutStyle) {
      switch (layoutStyle) {
      case LAYOUT_BUS_BASIC:
      case LAYOUT_BUS_HIERARCHICAL:
        this.layoutStyle = layoutStyle;
      }
    }

    /**
     * Returns the constant's name for the current style, or null for any other value.
     */
    public String getLayoutStyleStr() {

      switch (layoutStyle) {
      case LAYOUT_BUS_BASIC:
        return "LAYOUT_BUS_BASIC";
      case LAYOUT_BUS_HIERARCHICAL:
        return "LAYOUT_BUS_HIERARCHICAL";
      default:
        return null;
      }

    }

    /**
     * Sub-layout defaults of axis 1 and style 2, returned as they are by their getters.
     */
    int subAxis = 1;
    int subLayoutStyle = 2;

    protected int getSubAxis() {
      return subAxis;
    }

    public int getLayoutStyle() {
      return layoutStyle;
    }

    public int getSubLayoutStyle() {
      return subLayoutStyle;
    }

  }

}
