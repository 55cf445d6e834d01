/*
 * Holds the positioned layout nodes for a node container, keyed by viz id, on top of a
 * copy-on-write view of the source container's vizData link table. The constructor shares the
 * source's vizData by reference along with its focus, secondary focus, depth and enclosing group.
 * The first call to addVizLink, deleteVizLink, deleteVizNode, sortLinksFromNode or forceCopy
 * duplicates that table, so later edits to link lists stay in this container. computeBoundingRect
 * folds each node's zoomed extent into the Left/Right/Top/Bottom fields through getNodeBounds, and
 * getVizIdIteratorForImageMaps orders viz ids by group nesting level.
 */
package oracle.viz.iview.layout;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

public class LayoutNodeContainer extends NodeContainer {

  private static final boolean debug = false;
  protected Hashtable subCon = new Hashtable();
  protected LayoutNode savedGroupNode = null;
  protected LayoutNode groupLayoutNode = null;
  protected GridUtil GUtil = new GridUtil();

  public void setGroupLayoutNode(LayoutNode lNode) {
    groupLayoutNode = lNode;
  }

  public LayoutNode getGroupLayoutNode() {
    return groupLayoutNode;
  }

  /*
   * Set once vizData has been copied, so the copy is made only once
   * before the first add or delete.
   */
  private boolean vizDataCopied = false;

  /**
   * Keyed by viz id, and a later node with the same id replaces the earlier one. deleteVizNode
   * treats presence here as the test for whether a node is on the canvas.
   */
  public Hashtable layoutNodes = new Hashtable();
  double zoomfactor = 1;
  /**
   * Stays null until computeBoundingRect or setBoundingRect runs, and computeBoundingRect then
   * reuses the same instance for every later call.
   */
  java.awt.geom.Rectangle2D.Double boundingRect = null;
  protected TopologyDesc topD = null;

  // bounds accumulated by getNodeBounds
  double Left;
  double Right;
  double Top;
  double Bottom;

  private void log(String s) {
    System.out.println("LayoutNodeContainer: " + s);
    System.err.println("LayoutNodeContainer: " + s);
  }

  /**
   * vizData is taken by reference, not copied, which is why every editing method checks
   * vizDataCopied first. When nodeC is null, only topD and an empty dataIdSet are set here.
   */
  public LayoutNodeContainer(TopologyDesc topD, NodeContainer nodeC) {
    this.topD = topD;
    dataIdSet = new HashSet();

    if (nodeC != null) {
      vizData = nodeC.getVizData();
      setFocus(nodeC.getFocus());
      setFocusSecondary(nodeC.getFocusSecondary());
      setDepth(nodeC.getDepth());
      setEnclosingGroup(nodeC.getEnclosingGroup());
    }
  }

  public void addLayoutNode(LayoutNode lNode) {
    layoutNodes.put(lNode.getVizId(), lNode);
  }

  public LayoutNode getLayoutNode(Object vizId) {
    if (vizId == null)
      return null;
    else
      return (LayoutNode)layoutNodes.get(vizId);
  }

  /*
   * vizData may be shared with the source container, so it is copied
   * (including the link vectors) before the first add or delete.
   */
  private void copyVizData() {
    // Each vizData value is an Object[] whose slot 1 holds the outgoing link records and slot 2
    // the incoming ones, as addVizLink and deleteVizNode use them. Each record is an Object[]
    // whose slot 0 is the other node's viz id. The table, the arrays, the vectors and the records
    // are all new, but only the first two slots of each record are carried over.
    Hashtable newVizData = new Hashtable(vizData.size());
    Object vizId, vizDataInfo[], newVizDataInfo[];
    Enumeration vizDataEnum;
    Vector oldVect, newVect;
    int length, i;

    vizDataEnum = vizData.keys();
    while (vizDataEnum.hasMoreElements()) {
      vizId = vizDataEnum.nextElement();
      vizDataInfo = (Object[])vizData.get(vizId);
      length = vizDataInfo.length;
      newVizDataInfo = new Object[length];
      newVizData.put(vizId, newVizDataInfo);

      // Slot 0 is shared by reference with the source entry, so only the link lists are private to
      // this container.
      newVizDataInfo[0] = vizDataInfo[0];
      oldVect = (Vector)vizDataInfo[1];
      if (oldVect != null) {
        newVect = new Vector(oldVect.size());
        newVizDataInfo[1] = newVect;
        Object[] vArr = oldVect.toArray();
        for (i = 0; i < vArr.length; i++) {
          Object[] oldLink = (Object[])vArr[i];
          Object[] newLink = new Object[oldLink.length];
          newLink[0] = oldLink[0];
          newLink[1] = oldLink[1];
          newVect.add(i, newLink);
        }
      }
      oldVect = (Vector)vizDataInfo[2];
      if (oldVect != null) {
        newVect = new Vector(oldVect.size());
        newVizDataInfo[2] = newVect;
        Object[] vArr = oldVect.toArray();
        for (i = 0; i < vArr.length; i++) {
          Object[] oldLink = (Object[])vArr[i];
          Object[] newLink = new Object[oldLink.length];
          newLink[0] = oldLink[0];
          newLink[1] = oldLink[1];
          newVect.add(i, newLink);
        }
      }
    }

    // The new table replaces vizData only after every entry has been rebuilt.
    vizData = newVizData;
    vizDataCopied = true;
  }


  public void deleteVizLink(Object srcVizId, Object dstVizId, Link link) {

    // The copy is made before super.deleteVizLink runs, so the removal lands in this container's
    // table and not in the source's.
    if (!vizDataCopied) {
      copyVizData();
    }
    super.deleteVizLink(srcVizId, dstVizId, link);
  }

  public void forceCopy() {
    if (!vizDataCopied) {
      copyVizData();
    }
  }

  public void addVizLink(Object srcVizId, Object dstVizId, Link link) {
    if (!vizDataCopied) {
      copyVizData();
    }

    // The copy has already been made even when the call then returns early on a null argument.
    if (srcVizId == null || dstVizId == null || link == null)
      return;

    Object[] srcInfo = (Object[])vizData.get(srcVizId);
    Object[] dstInfo = (Object[])vizData.get(dstVizId);

    // A missing entry gets a three-slot array with only the vector this link needs: slot 1 for the
    // source and slot 2 for the destination. Recording the link itself is left to
    // super.addVizLink.
    if (srcInfo == null) {
      srcInfo = new Object[3];
      srcInfo[1] = new Vector(1);
      vizData.put(srcVizId, srcInfo);
    }
    if (dstInfo == null) {
      dstInfo = new Object[3];
      dstInfo[2] = new Vector(1);
      vizData.put(dstVizId, dstInfo);
    }
    super.addVizLink(srcVizId, dstVizId, link);
  }

  public void setZoomFactor(double zoomfactor) {
    this.zoomfactor = zoomfactor;
  }

  public void setBoundingRect(java.awt.geom.Rectangle2D.Double boundingRect) {
    this.boundingRect = boundingRect;
  }

  public double getZoomFactor() {
    return zoomfactor;
  }

  public java.awt.geom.Rectangle2D.Double getBoundingRect() {
    return boundingRect;
  }


  /**
   * Returns an iterator over the viz ids of the layout nodes, sorted by the
   * deepest sub-group level first
   * @return Iterator of viz ids
   */
  public Iterator getVizIdIteratorForImageMaps() {


    // The sort key is (10 - nest level) * 10000 + a running counter, and the TreeMap keeps keys in
    // ascending order. For example, a level-3 node seen first gets 70000 and a level-2 node seen
    // third gets 80002, so deeper levels come first and ties keep enumeration order. Levels stay
    // apart only while the counter stays below 10000.
    Enumeration nodeIdEnum = getVizIdEnumeration();
    // Sort image maps based on deepest sub group level first
    final TreeMap sorted = new TreeMap();
    int x = 0;
    int max_nodes_per_level = 10000;
    int max_nesting_levels = 10;
    int unique = 0;
    while (nodeIdEnum.hasMoreElements()) {
      Object id = nodeIdEnum.nextElement();
      if (id != null) {
        LayoutNode ln = null;
        // Ids with no layout node are skipped and do not advance the counter.
        ln = getLayoutNode(id);
        if (ln == null) {
          continue;
        }
        Integer nest_level = (Integer)ln.myNodeDesc.
            getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2);
        unique = (max_nesting_levels - nest_level.intValue()) *
            max_nodes_per_level + x++;

        //Create the actual compound key for this object
        sorted.put(new Integer(unique), id);
      }
    }
    return sorted.values().iterator();
  }

  public void computeBoundingRect() {
    double zoomFactor = getZoomFactor();

    LayoutNode ln = null;
    // The focus node is measured first. If it has no layout node, the result is an empty rectangle
    // at the origin.
    ln = getLayoutNode(getFocus());
    if (boundingRect == null) {
      boundingRect = new Rectangle2D.Double();
    }
    if (ln == null) {
      boundingRect.setRect(0, 0, 0, 0);
      return;
    }
    // Left, Right, Top and Bottom are reset here, so only the current nodes shape the result.
    Left = Double.POSITIVE_INFINITY;
    Top = Double.POSITIVE_INFINITY;
    Right = Double.NEGATIVE_INFINITY;
    Bottom = Double.NEGATIVE_INFINITY;
    getNodeBounds(ln, zoomFactor);
    Enumeration nodeIdEnum = getVizIdEnumeration();
    while (nodeIdEnum.hasMoreElements()) {
      ln = getLayoutNode(nodeIdEnum.nextElement());
      if (ln == null) {
        boundingRect.setRect(0, 0, 0, 0);
        continue;
      }

      getNodeBounds(ln, zoomFactor);
    }
    // Secondary focus nodes are folded in after all enumerated nodes.
    Vector root2VizId = getFocusSecondary();
    if (root2VizId != null) {
      for (int i = 0; i < root2VizId.size(); i++) {
        LayoutNode ln2 = getLayoutNode(root2VizId.elementAt(i));
        getNodeBounds(ln2, zoomFactor);
      }
    }
    // With one node at (10, 20), width 50, height 30 and outer west width 5, the bounds are Left
    // 5, Right 55, Top 20 and Bottom 50, which gives the rectangle (5, 20, 50, 30).
    boundingRect.setRect(Left, Top, Right - Left, Bottom - Top);
  }

  /**
   * Widens the running Left/Right/Top/Bottom fields by one node's extent, using the full width and
   * height at the given zoom. The caller must reset those fields first, as computeBoundingRect
   * does.
   */
  private void getNodeBounds(LayoutNode ln, double zoomFactor) {
    NodeDesc nodeD = ln.myNodeDesc;
    double width = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor,
                                        Boolean.FALSE);
    double height = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor,
                                         Boolean.FALSE);
    double local_right = ln.getCoordX() + width;
    double local_top = ln.getCoordY();
    double local_bottom = ln.getCoordY() + height;
    int outerNorthernHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
    int outerWesternWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
    double local_left = ln.getCoordX();
    // The left edge moves out by the rounded outer west width, and Right is measured from that
    // shifted edge. Top uses the raw y coordinate.
    local_left = local_left - outerWesternWidth;
    Left = Math.min(local_left, Left);
    Right = Math.max(local_left + width, Right);
    Top = Math.min(ln.getCoordY(), Top);
    //this is for the bottom of the group to be calculated
    Bottom = Math.max(local_bottom, Bottom);
  }


  /*
   * Delete a viz node and the links to and from it.
   */
  public boolean deleteVizNode(Object vizId) {
    // Returns false for a null id or a node not on the canvas, and in both cases no copy of
    // vizData is made.
    if (vizId == null)
      return false;

    Object ln = layoutNodes.remove(vizId);

    /*
     * If vizId is not in layoutNodes, then it is not on the canvas.
     */
    if (ln == null)
      return false;

    if (!vizDataCopied) {
      copyVizData();
    }

    // For each distinct target of this node's outgoing links, the target's incoming list is
    // scanned for records that point back here.
    Object[] vizDataEntry = (Object[])vizData.get(vizId);
    Set removedSet = new HashSet();
    Set linksToRemove = new HashSet();
    Vector linkVect = (Vector)vizDataEntry[1];
    if (linkVect != null) {
      Enumeration linkEnum = linkVect.elements();
      while (linkEnum.hasMoreElements()) {
        Object[] linkInfo = (Object[])linkEnum.nextElement();
        Object otherVizId = linkInfo[0];
        // removedSet makes sure each neighbour is handled once, even when several links lead to
        // it.
        if (removedSet.add(otherVizId)) {
          Object[] otherVizDataEntry = (Object[])vizData.get(otherVizId);
          Vector otherLinkVect = (Vector)otherVizDataEntry[2];
          Enumeration otherLinkEnum = otherLinkVect.elements();
          while (otherLinkEnum.hasMoreElements()) {
            Object[] otherLinkInfo = (Object[])otherLinkEnum.nextElement();
            if (otherLinkInfo[0].equals(vizId))
              linksToRemove.add(otherLinkInfo);
          }
          // Records are collected during the scan and removed afterwards, so the Vector being
          // enumerated is not changed mid-loop.
          otherLinkVect.removeAll(linksToRemove);
          linksToRemove.clear();
        }
      }
    }

    // The set is cleared so that a neighbour linked in both directions is also cleaned from its
    // outgoing list.
    removedSet.clear();
    linkVect = (Vector)vizDataEntry[2];
    if (linkVect != null) {
      Enumeration linkEnum = linkVect.elements();
      while (linkEnum.hasMoreElements()) {
        Object[] linkInfo = (Object[])linkEnum.nextElement();
        Object otherVizId = linkInfo[0];
        if (removedSet.add(otherVizId)) {
          Object[] otherVizDataEntry = (Object[])vizData.get(otherVizId);
          Vector otherLinkVect = (Vector)otherVizDataEntry[1];
          Enumeration otherLinkEnum = otherLinkVect.elements();
          while (otherLinkEnum.hasMoreElements()) {
            Object[] otherLinkInfo = (Object[])otherLinkEnum.nextElement();
            if (otherLinkInfo[0].equals(vizId))
              linksToRemove.add(otherLinkInfo);
          }
          otherLinkVect.removeAll(linksToRemove);
          linksToRemove.clear();
        }
      }
    }

    // The node's own entry is dropped only after its neighbours' lists are cleaned, since the
    // loops read its link vectors.
    vizData.remove(vizId);

    // The focus is compared by identity, and only a match clears it.
    if (getFocus() == vizId) {
      setFocus(null);
    }

    removeFocusSecondary(vizId);

    return true;
  }

  public Object insertVizNode(Node dataNode, int xCoord, int yCoord) {
    // addVizNode supplies the viz id, and the new layout node is placed at the given coordinates
    // and registered under that id.
    Object vizId = addVizNode(dataNode);
    LayoutNode ln = new LayoutNode(this, dataNode, vizId);
    ln.setCoords(xCoord, yCoord);
    addLayoutNode(ln);

    ln.getNodeDesc().setAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS,
                                  Boolean.FALSE);
    return vizId;
  }

  /*
   * support for membership op in dest NodeContainer
   */

  protected Set dataIdSet;

  protected void clearDataIdSet() {
    dataIdSet.clear();
  }

  /**
   * Returns true only the first time an id is added since the last clearDataIdSet.
   */
  protected boolean insertDataId(Object dataId) {
    return dataIdSet.add(dataId);
  }

  // copies vizData before sorting so the shared table is left unchanged
  protected void sortLinksFromNode(Object vizId) {
    if (!vizDataCopied) {
      copyVizData();
    }
    super.sortLinksFromNode(vizId);
  }
}
