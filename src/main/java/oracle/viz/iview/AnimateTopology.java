/*
 * Animates a topology view from the picture it currently shows to the picture produced by a new
 * layout. Each redraw lays out a new container (newPicLNC). preanimate then matches its nodes to
 * those of the shown container (curPicLNC) by walking out-links from the focus and comparing data
 * ids. Nodes that only the new picture has are inserted into the shown container at a small zoom,
 * and every shown node gets a target position in animateDestHash. A daemon AnimateThread calls
 * animate every 100 ms while animating is set, moving nodes, scaling appearing or disappearing
 * ones and panning the offset. On the last step the new container replaces the shown one. The
 * redraw thread and the animator share curPicLNC, newPicLNC, animating, stepleft and both
 * hashtables, and node coordinates are changed under InternalTopUtil's write lock.
 */
package oracle.viz.iview;

import java.awt.Point;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * Uses the inherited gr renderer, topD description, buffers and offscreen flags, and registers
 * itself as its own out-of-memory handler.
 */
public class AnimateTopology extends TopologyComponent {
  private final static boolean debug = false;

  /**
   * Writes to standard output; animate uses it on the final step to report a node that had no
   * destination.
   */
  private void log(String s) {
    System.out.println("AnimateGraph: " + s);
  }

  // We will animate from curPicLNC to newPicLNC
  LayoutNodeContainer curPicLNC = null;
  /**
   * Holds the container from the latest layout; it becomes curPicLNC either directly in preanimate
   * or in animate's final step.
   */
  LayoutNodeContainer newPicLNC = null;

  /**
   * AnimateThread keeps looping only while this field refers to that thread, so changing or
   * clearing it ends the loop on its next pass.
   */
  Thread animator = null;
  /**
   * Set by setVarsToStartAnimation and cleared in animate's final step; read by AnimateThread and
   * by the event listener.
   */
  boolean animating = false;
  /**
   * With maxsteps 10, stepleft counts 9, 8, ... 1 across animate calls, so a transition takes nine
   * calls, roughly nine 100 ms sleeps.
   */
  int maxsteps = 10;
  int stepleft = 0;
  int totalsteps = 0;
  /**
   * Alignment adjustment taken from gr just before each relayout; preanimate compares it with the
   * current picture's alignment to shift the offset so the view does not jump.
   */
  Point savedAlign;

  /**
   * The start offsets are restored when the transition ends; the dest offsets are what animate
   * pans toward during it.
   */
  int startHorzOffset = 0;
  int startVertOffset = 0;
  int destHorzOffset = 0;
  int destVertOffset = 0;

  /**
   * Zoom given to inserted, appearing nodes; animate grows them from near this value toward 1.
   */
  private final static double SMALLEST_ZOOM = .25d;

  // animate destinations
  Hashtable animateDestHash = new Hashtable();
  /**
   * Maps a current viz id to TRUE for an appearing node or FALSE for a disappearing one; unmarked
   * nodes keep their zoom. animateDestHash alongside maps a current viz id to a double[2] target
   * {x, y}.
   */
  Hashtable appearDisappearNodes = new Hashtable();


  /**
   * Delegates with a null data source.
   */
  public AnimateTopology() {
    this (null);
  }

  public AnimateTopology(DataSource ds) {
    super(ds);
    setOutOfMemoryHandler(this);

    animator = new AnimateThread(this);
    // Daemon, so the idle polling loop does not keep the JVM alive.
    animator.setDaemon(true);
    animator.start();

    // replace default top event handler with our own
    removeTopologyEventListener(getDefaultEventListener());
    // The inner listener reads this component's animating flag to suppress drags.
    defEventListener = new AnimateTopEventListener();
    addTopologyEventListener(defEventListener);
  }

  
  // determine in which directions to move the nodes
  private void preanimate() {
    // Works on local copies of both containers and returns without animating when there is nothing
    // to animate from.
    LayoutNodeContainer curLNodeC = curPicLNC;
    LayoutNodeContainer newLNodeC = newPicLNC;

    // On the first draw, or when the shown focus has no layout node, the new picture is adopted
    // outright and no animation starts.
    if (curLNodeC == null)
        curPicLNC = newPicLNC;
    else if (curLNodeC.getLayoutNode(curLNodeC.getFocus()) == null)
        curPicLNC = newPicLNC;
	else {
      // Marks are kept while a transition is still running, so a relayout in mid-animation keeps
      // nodes that are still growing or shrinking in that role unless they get matched again.
      if (!animating)
	    appearDisappearNodes.clear();

      // Two-way pairing of viz ids between the containers, filled by figureOutWhereNodesGo.
      Hashtable curVizToNewViz = new Hashtable();
      Hashtable newVizToCurViz = new Hashtable();

      Object curRootVizId = curLNodeC.getFocus();
      Object newRootVizId = newLNodeC.getFocus();

      LayoutNode curRootNode = curLNodeC.getLayoutNode(curRootVizId);
      LayoutNode newRootNode = newLNodeC.getLayoutNode(newRootVizId);

      // If the new focus has no layout node, curPicLNC is left as it is and no animation starts.
      if (curRootNode == null || newRootNode == null) {
        return;
      }

      // curLNodeC and newLNodeC have same focus entity
	  if ( curRootNode.getDataNode().getDataId() == 
	           newRootNode.getDataNode().getDataId() ) {
        // Same focus entity: the data ids are compared by reference, and the two focus nodes are
        // paired directly as the roots of the match.
        boolean mustAnimate =
          figureOutWhereNodesGo(curLNodeC, newLNodeC, curRootVizId, 
                                    newRootVizId, curVizToNewViz, 
                                    newVizToCurViz);

        // Calling this while already animating resets stepleft to maxsteps, so a mid-transition
        // relayout starts a fresh full-length animation from the nodes' present positions.
        if (mustAnimate || animating)
          setVarsToStartAnimation();

        Point curAlign = Topology.getAlignAdjust(curLNodeC, topD);
        Point newAlign = Topology.getAlignAdjust(newLNodeC, topD);

        startHorzOffset = topD.getHorizontalOffset();
        startVertOffset = topD.getVerticalOffset();

        // The offset is first moved back by the alignment change since savedAlign. Example: start
        // offset 100, savedAlign.x 40, curAlign.x 50 gives offset 90; with newAlign.x 70,
        // destHorzOffset is 20 + 100 = 120.
        topD.setOffset(
          startHorzOffset - (int)Math.round(curAlign.getX() - savedAlign.getX()),
          startVertOffset - (int)Math.round(curAlign.getY() - savedAlign.getY()));

        destHorzOffset =
          (int)Math.round(newAlign.getX() - curAlign.getX()) + startHorzOffset;
        destVertOffset =
          (int)Math.round(newAlign.getY() - curAlign.getY()) + startVertOffset;

        
      } else { // curLNodeC and newLNodeC have different focus entities

        // have to get root node of curLNodeC that has same root node
        // in the new graph.
        LayoutNode[] ln = Topology.getLayoutNodesByDataId(newRootNode.getDataNode().getDataId(),curLNodeC);
		// Different focus: the first shown node whose data id matches the new focus becomes the
		// current root. If none exists, newRootVizId is nulled, nothing is paired, every new node
		// appears and every shown node disappears.
		if (ln.length > 0) {
		  curRootNode = ln[0];
          curRootVizId = curRootNode.getVizId();
        } else
          newRootVizId = null;
        
        boolean mustAnimate =
          figureOutWhereNodesGo(curLNodeC, newLNodeC, curRootVizId, 
                                    newRootVizId, curVizToNewViz, 
                                    newVizToCurViz);

        if (mustAnimate || animating)
          setVarsToStartAnimation();

        Point curAlign = Topology.getAlignAdjust(curLNodeC,
                                                       topD);
        Point newAlign = Topology.getAlignAdjust(newLNodeC,
                                                       topD);

        startHorzOffset = topD.getHorizontalOffset();
        startVertOffset = topD.getVerticalOffset();

        topD.setOffset(startHorzOffset - (int)Math.round(curAlign.getX() - savedAlign.getX()),
          startVertOffset - (int)Math.round(curAlign.getY() - savedAlign.getY()));

        destHorzOffset =
          (int)Math.round(newAlign.getX() - curAlign.getX()) + startHorzOffset;
        destVertOffset =
          (int)Math.round(newAlign.getY() - curAlign.getY()) + startVertOffset;
      }
    }
  }

  /**
   * Returns true if any node appears, disappears or sits at different coordinates in the two
   * layouts. As side effects it inserts appearing nodes and links into curLNodeC, fills both
   * pairing maps, rebuilds animateDestHash and updates appearDisappearNodes.
   */
  private boolean figureOutWhereNodesGo(LayoutNodeContainer curLNodeC, 
                LayoutNodeContainer newLNodeC, Object curRootVizId, 
                      Object newRootVizId, 
                Hashtable curVizToNewViz, Hashtable newVizToCurViz) {
    // Viz ids still unmatched; matched ids are removed, so leftovers in curVizIdSet are
    // disappearing nodes and leftovers in newVizIdSet appearing ones.
    Set curVizIdSet = UtilFunctions.getSetFromEnum(curLNodeC.getVizIdEnumeration());
    Set newVizIdSet = UtilFunctions.getSetFromEnum(newLNodeC.getVizIdEnumeration());
    // True only when newRootVizId is null; then no root is paired, the queue below starts empty
    // and nothing gets matched.
    boolean newRootWasNotInOldPic = false;

    if (newRootVizId == null)
        newRootWasNotInOldPic = true;

    if (!newRootWasNotInOldPic) {
      // associate roots
      curVizToNewViz.put(curRootVizId, newRootVizId);
      newVizToCurViz.put(newRootVizId, curRootVizId);
      curVizIdSet.remove(curRootVizId);
      newVizIdSet.remove(newRootVizId);
    }

    // children (curLinksOut) matched up to children (newLinksOut)
    // in the order they map to each other. If one of the children (curLinksOut)
    // doesn't have an associated match (children of newLinksOut), then we
    // found a new entity which wasn't in the original graph. we linearly
    // search through the newLinksOut as we go through curLinksOut. Once
    // we've matched it, then we don't search it again.
    Vector matchedCurVizIds = new Vector();
    if (!newRootWasNotInOldPic)
      matchedCurVizIds.add(curRootVizId);

    int matchedIdx = 0;
    Object curVizId;
    Object newVizId;
    // Breadth-first walk: matchedCurVizIds is a queue that grows as children are matched, and
    // matchedIdx is its read position. A node is matched only while it is unmatched on both sides,
    // so each node is queued at most once and the walk ends.
    while (matchedIdx < matchedCurVizIds.size()) {
      curVizId = matchedCurVizIds.elementAt(matchedIdx);
      newVizId = curVizToNewViz.get(curVizId);
      matchedIdx++;
      // A matched node neither appears nor disappears, so any mark left from an earlier transition
      // is dropped.
      appearDisappearNodes.remove(curVizId);
      
      Set curLinksOut = 
            UtilFunctions.getSetFromEnum(curLNodeC.getVizLinksOut(curVizId));
      Set newLinksOut = 
            UtilFunctions.getSetFromEnum(newLNodeC.getVizLinksOut(newVizId));

      Iterator curLinksIter = curLinksOut.iterator();
      while (curLinksIter.hasNext()) {
        // Element 0 of a link info array is the viz id at the other end of the link; element 1 is
        // the Link itself.
        Object[] curLinkInfo = (Object[])curLinksIter.next();
        curVizId = curLinkInfo[0];
        Object curDataId = 
                curLNodeC.getLayoutNode(curVizId).getDataNode().getDataId();
        newVizId = null;

        Iterator newLinksIter = newLinksOut.iterator();

        // Scans the new children for the first unmatched one with the same data object, resetting
        // newVizId to null on a miss so the scan continues. Example: shown children A(d1), B(d2)
        // and new children X(d2), Y(d1) pair A with Y and B with X, whatever their order.
        while (newVizId == null && newLinksIter.hasNext()) {
          Object[] newLinkInfo = (Object[])newLinksIter.next();
          newVizId = newLinkInfo[0];
          Object newDataId = 
                newLNodeC.getLayoutNode(newVizId).getDataNode().getDataId();

          if ( (newDataId == curDataId) &&
                curVizIdSet.contains(curVizId) && 
                   newVizIdSet.contains(newVizId)) {
            curVizToNewViz.put(curVizId, newVizId);
            newVizToCurViz.put(newVizId, curVizId);
            curVizIdSet.remove(curVizId);
            newVizIdSet.remove(newVizId);
            matchedCurVizIds.add(curVizId);
          } else
            newVizId = null;
        }
      }

    }

    // We couldn't match up 1-1 all of the nodes, so we got some new nodes
    // to add into the new graph or we've got some nodes which need to
    // disappear.
    boolean mustAnimate = false;
    // Rebuilt from scratch on every call, so targets from an interrupted transition are replaced.
    animateDestHash.clear();
    
    if (newVizIdSet.size() > 0) {
      mustAnimate = true;

      // appearing nodes need to get segregated from the nodes which are
      // disappearing. So insert the nodes off-screen at the smallest zoom.
      Set addedCurVizIdSet = new HashSet(newVizIdSet.size());
      Iterator setIter = newVizIdSet.iterator();
      while (setIter.hasNext()) {
        newVizId = setIter.next();
        Node newNode = newLNodeC.getLayoutNode(newVizId).getDataNode();
        // Inserted off-screen at (-100, -100), then moved below to the position of a linked node,
        // so it appears to grow out of that node.
        curVizId = curLNodeC.insertVizNode(newNode, -100, -100);
        LayoutNode curLn = curLNodeC.getLayoutNode(curVizId);
        curLn.setZoomFactor(SMALLEST_ZOOM);
        appearDisappearNodes.put(curVizId, Boolean.TRUE);
        curVizToNewViz.put(curVizId, newVizId);
        newVizToCurViz.put(newVizId, curVizId);
        addedCurVizIdSet.add(curVizId);
      }

      // make links to newly added nodes
      setIter = newVizIdSet.iterator();
      // Copies each in-link of every appearing node into the shown container. Every new viz id is
      // by now either matched or inserted, so each link end translates to a shown id.
      while (setIter.hasNext()) {
        newVizId = setIter.next();
        curVizId = newVizToCurViz.get(newVizId);

	    Enumeration linksEnum = newLNodeC.getVizLinksIn(newVizId);
        while (linksEnum.hasMoreElements()) {
          Object[] linkInfo = (Object [])linksEnum.nextElement();
          Object newOtherVizId = linkInfo[0];
          Link link = (Link)linkInfo[1];
          Object curOtherVizId = newVizToCurViz.get(newOtherVizId);
          curLNodeC.addVizLink(curOtherVizId, curVizId, link);
        }
      }

      // Maps each appearing node to the viz id of the node it starts from, with the shown focus as
      // the default.
      Hashtable sourceLocs = new Hashtable(newVizIdSet.size());
      findAnimSourceLocs(addedCurVizIdSet, sourceLocs, curLNodeC,
                                   curLNodeC.getFocus());

      Enumeration srcEnum = sourceLocs.keys();
      boolean obtainedWriteLock = false;
      // The lock is taken only when hasWriteLock reports it is not held, and released in finally
      // only if taken here, so an outer holder keeps its lock.
      if (!InternalTopUtil.hasWriteLock()) {
        InternalTopUtil.obtainWriteLock();
        obtainedWriteLock = true;
      }
      try {
        while (srcEnum.hasMoreElements()) {
          curVizId = srcEnum.nextElement();
          Object curOtherVizId = sourceLocs.get(curVizId);
          LayoutNode ln = curLNodeC.getLayoutNode(curVizId);
          LayoutNode srcLn = curLNodeC.getLayoutNode(curOtherVizId);
  
          // A missing source node places the appearing node at the origin.
          if (srcLn == null) {
            ln.setCoords(0, 0);
            continue;
          }
          ln.setCoords(srcLn.getCoordX(), srcLn.getCoordY());
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (obtainedWriteLock)
            InternalTopUtil.releaseWriteLock();
      }
    }

    // Each disappearing node moves to the new position of a linked node that stays, found by
    // findAnimDestLocs, with the new focus id as the default.
    if (curVizIdSet.size() > 0) {
      mustAnimate = true;
      // hashtable of destination viz ids
      Hashtable destLocs = new Hashtable(curVizIdSet.size());

      // find all animation destinations locations
      findAnimDestLocs(curVizIdSet, destLocs, curLNodeC, 
                                  newLNodeC.getFocus());

      Iterator setIter;
      setIter = curVizIdSet.iterator();
      while (setIter.hasNext()) {
        curVizId = setIter.next();
        appearDisappearNodes.put(curVizId, Boolean.FALSE);

        // get the new destination viz id and location from animation
        // destinations
        Object newVizId2 = destLocs.get(curVizId);
        // An id found in the shown container is translated to its new-container counterpart. The
        // default is already a new-container id with no entry here, so it is used as it is.
        Object newVizId3 = curVizToNewViz.get(newVizId2);

        if (newVizId3 != null)
          newVizId2 = newVizId3;

        LayoutNode newLn = newLNodeC.getLayoutNode(newVizId2);
        double[] loc = new double[2];
        loc[0] = newLn.getCoordX();
        loc[1] = newLn.getCoordY();
        animateDestHash.put(curVizId, loc);
      }
    }

    // Every paired node, matched or inserted, targets its coordinates in the new layout. When
    // nothing appeared or disappeared, any node whose coordinates differ is enough to require
    // animation.
    Enumeration idEnum = curVizToNewViz.keys();
    while (idEnum.hasMoreElements()) {
      curVizId = idEnum.nextElement();
      newVizId = curVizToNewViz.get(curVizId);
      // are the coordinates different between new graph node and
      // old graph node?
      LayoutNode newLn = newPicLNC.getLayoutNode(newVizId);
      double[] loc = new double[2];
      loc[0] = newLn.getCoordX();
      loc[1] = newLn.getCoordY();
      animateDestHash.put(curVizId, loc);
      if (!mustAnimate) {
        LayoutNode curLn = curPicLNC.getLayoutNode(curVizId);
        double x0 = newLn.getCoordX();
        double x1 = curLn.getCoordX();
        double y0 = newLn.getCoordY();
        double y1 = curLn.getCoordY();
        if (!(x0 == x1) || !(y0 == y1))
          mustAnimate = true;
      }
    }

    return mustAnimate;
  }

  /**
   * Redraw of offscreen and redrawable objects stays off until animate's final step turns it back
   * on.
   */
  private void setVarsToStartAnimation() {
    stepleft = maxsteps;
    totalsteps = maxsteps;
    animating = true;
    offscreenRedrawAllowed = false;
    setRefreshRedrawableObjects(false);
  }

  /**
   * Ids visited while searching for one node's destination gather in sameDest, and all of them get
   * the same destination. Ids already resolved are skipped.
   */
  private void findAnimDestLocs(Collection curVizIds, Hashtable animDests,
                                  LayoutNodeContainer curLNodeC, 
                                  Object defDestId) {
    Set sameDest = new HashSet();
    Iterator idIter = curVizIds.iterator();

    while (idIter.hasNext()) {
      Object curVizId = idIter.next();
      if (animDests.containsKey(curVizId)) {
        continue;
      } 
      
      sameDest.add(curVizId);
      Object dstVizId =_findAnimDestLocs(curVizId, curVizIds, animDests,
                                  curLNodeC, sameDest);
      if (dstVizId == null)
        dstVizId = defDestId;

      Iterator setDestIter = sameDest.iterator();
      while (setDestIter.hasNext()) {
        curVizId = setDestIter.next();
        animDests.put(curVizId, dstVizId);
      }
      sameDest.clear();
    }
  }

  /**
   * The animSrcs parameter holds destinations here. In-links are tried first, and the first
   * neighbour outside curVizIds is returned; an already-resolved neighbour in the set gives its
   * destination; unresolved ones are queued and searched recursively, then out-links are tried the
   * same way. Example: for disappearing A fed by B, which is fed by C, which is fed by kept node
   * K, A, B and C all resolve to K.
   */
  private Object _findAnimDestLocs(Object vizId, Collection curVizIds, 
                Hashtable animSrcs,
                LayoutNodeContainer lNodeC, Set sameDest) {
    Object dstVizId = animSrcs.get(vizId);

    if (dstVizId != null)
      return dstVizId;

    Vector linkedList = null;
    Object[] linkedArr = null;

	Enumeration linksInEnum = lNodeC.getVizLinksIn(vizId);

    // fix the in links first
	while (dstVizId == null && linksInEnum.hasMoreElements()) {
      Object[] linkInfo = (Object[])linksInEnum.nextElement();
      Object linkDstVizId = linkInfo[0];

      if (curVizIds.contains(linkDstVizId)) {
        dstVizId = animSrcs.get(linkDstVizId);
        if (dstVizId == null &&
               !sameDest.contains(linkDstVizId)) {
          if (linkedList == null)
            linkedList = new Vector();
          linkedList.addElement(linkDstVizId);
        }
        continue;
      }
		
      dstVizId = linkDstVizId;
    }

    if (dstVizId != null)
      return dstVizId;

    if (linkedList != null) {
      linkedArr = linkedList.toArray();
      linkedList.clear();
      for (int i = 0; dstVizId == null && 
           i < linkedArr.length; i++) {
        Object linkDstVizId = linkedArr[i];
        // add returns false for an id already visited, which stops recursion from looping around
        // cycles.
        if (sameDest.add(linkDstVizId))
          dstVizId =
            _findAnimDestLocs(linkDstVizId, curVizIds, animSrcs,
                          lNodeC, sameDest);
      }
      if (dstVizId != null)
        return dstVizId;
      else
        linkedArr = null;
    }

    Enumeration linksOutEnum = lNodeC.getVizLinksOut(vizId);
    while (dstVizId == null && linksOutEnum.hasMoreElements()) {
      Object[] linkInfo = (Object[])linksOutEnum.nextElement();
      Object linkDstVizId = linkInfo[0];

      if (curVizIds.contains(linkDstVizId)) {
        dstVizId = animSrcs.get(linkDstVizId);
        if (dstVizId == null &&
               !sameDest.contains(linkDstVizId)) {
          if (linkedList == null)
            linkedList = new Vector();
          linkedList.addElement(linkDstVizId);
        }
        continue;
      }
		
      dstVizId = linkDstVizId;
    }

    if (dstVizId != null)
      return dstVizId;

    if (linkedList != null) {
      linkedArr = linkedList.toArray();
      linkedList.clear();
      for (int i = 0; dstVizId == null && 
           i < linkedArr.length; i++) {
        Object linkDstVizId = linkedArr[i];
        if (sameDest.add(linkDstVizId))
          dstVizId =
            _findAnimDestLocs(linkDstVizId, curVizIds, animSrcs,
                          lNodeC, sameDest);
      }
      if (dstVizId != null)
        return dstVizId;
      else
        linkedArr = null;
    }

    return dstVizId;
  }

  /**
   * The mirror of findAnimDestLocs for appearing nodes: each one takes its start position from a
   * linked node that is not itself being added, with defSrcId as the fallback.
   */
  private void findAnimSourceLocs(Collection addedCurVizIds, 
                                  Hashtable animSrcs,
                                  LayoutNodeContainer curLNodeC, 
                                  Object defSrcId) {
    Set sameSrc = new HashSet();
    Iterator idIter = addedCurVizIds.iterator();
    
    while (idIter.hasNext()) {
      Object curVizId = idIter.next();
      if (animSrcs.containsKey(curVizId))
        continue;

      sameSrc.add(curVizId);
      Object srcVizId = _findAnimSourceLocs(curVizId, addedCurVizIds,
                                                  animSrcs, curLNodeC, sameSrc);
      if (srcVizId == null) {
        srcVizId = defSrcId;
      }

      Iterator setSrcIter = sameSrc.iterator();
      while (setSrcIter.hasNext()) {
        curVizId = setSrcIter.next();
        animSrcs.put(curVizId, srcVizId);
      }
      sameSrc.clear();
    }
  }

  /**
   * Same search order as _findAnimDestLocs: in-links, queued in-set neighbours, out-links, then
   * queued neighbours again.
   */
  private Object _findAnimSourceLocs(Object vizId, 
                  Collection addedCurVizIds, Hashtable animSrcs,
                                  LayoutNodeContainer lNodeC, Set sameSrc ) {
    Object srcVizId = animSrcs.get(vizId);

    if (srcVizId != null)
      return srcVizId;
    
    Vector linkedList = null;
    Object[] linkedArr = null;

    Enumeration linksInEnum = lNodeC.getVizLinksIn(vizId);

    // fix the in links first
    while (srcVizId == null && linksInEnum.hasMoreElements()) {
      Object[] linkInfo = (Object[])linksInEnum.nextElement();
      Object linkSrcVizId = linkInfo[0];

      if (addedCurVizIds.contains(linkSrcVizId)) {
        srcVizId = animSrcs.get(linkSrcVizId);
        if (srcVizId == null &&
               !sameSrc.contains(linkSrcVizId)) {
          if (linkedList == null)
            linkedList = new Vector();
          linkedList.addElement(linkSrcVizId);
        }
        continue;
      }

      srcVizId = linkSrcVizId;
    }

    if (srcVizId != null)
      return srcVizId;

    if (linkedList != null) {
      linkedArr = linkedList.toArray();
      linkedList.clear();
      for (int i = 0; srcVizId == null && 
           i < linkedArr.length; i++) {
        Object linkSrcVizId = linkedArr[i];
        if (sameSrc.add(linkSrcVizId))
          srcVizId =
            _findAnimSourceLocs(linkSrcVizId, addedCurVizIds, animSrcs,
                          lNodeC, sameSrc);
      }
      if (srcVizId != null)
        return srcVizId;
      else
        linkedArr = null;
    }

    Enumeration linksOutEnum = lNodeC.getVizLinksOut(vizId);
    while (srcVizId == null && linksOutEnum.hasMoreElements()) {
      Object[] linkInfo = (Object[])linksOutEnum.nextElement();
      Object linkSrcVizId = linkInfo[0];

      if (addedCurVizIds.contains(linkSrcVizId)) {
        srcVizId = animSrcs.get(linkSrcVizId);
        if (srcVizId == null &&
               !sameSrc.contains(linkSrcVizId)) {
          if (linkedList == null)
            linkedList = new Vector();
          linkedList.addElement(linkSrcVizId);
        }
        continue;
      }

      srcVizId = linkSrcVizId;
    }

    if (srcVizId != null)
      return srcVizId;

    if (linkedList != null) {
      linkedArr = linkedList.toArray();
      linkedList.clear();
      for (int i = 0; srcVizId == null && 
           i < linkedArr.length; i++) {
        Object linkSrcVizId = linkedArr[i];
        if (sameSrc.add(linkSrcVizId))
          srcVizId =
            _findAnimSourceLocs(linkSrcVizId, addedCurVizIds, animSrcs,
                          lNodeC, sameSrc);
      }
      if (srcVizId != null)
        return srcVizId;
      else
        linkedArr = null;
    }

    return srcVizId;
  }

  private void animate() {
    stepleft--;
    double newAppearZoom;
    // With maxsteps 10, appearing zoom is 1 - 0.75 * stepleft / 10, giving 0.325 at stepleft 9 and
    // 0.925 at 1. Disappearing zoom is stepleft / 10, giving 0.9 down to 0.1.
    newAppearZoom = (1.0d - SMALLEST_ZOOM) * stepleft;
    newAppearZoom = newAppearZoom / maxsteps;
    newAppearZoom = 1.0d - newAppearZoom; // this makes it grow...
    double newDisappearZoom = stepleft;
    newDisappearZoom = (newDisappearZoom)/maxsteps;

    boolean obtainedWriteLock = false;
    if (!InternalTopUtil.hasWriteLock()) {
      InternalTopUtil.obtainWriteLock();
      obtainedWriteLock = true;
    }

    // After handleOutOfMemoryError there is no picture; the lock taken above is released before
    // returning.
    if (curPicLNC == null) {
      if (obtainedWriteLock)
        InternalTopUtil.releaseWriteLock();
      return;
    }

    Enumeration nodeIdEnum = curPicLNC.getVizIdEnumeration();

    try {
      while (nodeIdEnum.hasMoreElements()) {
        LayoutNode ln = 
            curPicLNC.getLayoutNode(nodeIdEnum.nextElement());

        double[] destLoc =
          (double[])animateDestHash.get(ln.getVizId());

        // A node with no target drifts toward the origin by 1/stepleft of its coordinates each
        // step.
        if (destLoc == null) {
          if (stepleft == 1)
            log(" no destination for node '" + 
                              ln.getVizId() + "'");

          ln.setCoords(
                ln.getCoordX() - ln.getCoordX()/stepleft,
                ln.getCoordY() - ln.getCoordY()/stepleft);
          continue;
        }

        Boolean appear =
               (Boolean)appearDisappearNodes.get(ln.getVizId());
        if (appear == Boolean.TRUE)
          ln.setZoomFactor(newAppearZoom);
        else if (appear == Boolean.FALSE)
          ln.setZoomFactor(newDisappearZoom);

        // Moving 1/stepleft of the remaining distance with stepleft 9, 8, ... 1 gives equal steps:
        // a 90-unit move goes 10 per call and lands exactly on the target when stepleft is 1.
        ln.setCoords(
                ln.getCoordX() +
                (destLoc[0] - ln.getCoordX())/stepleft,
                ln.getCoordY() +
                (destLoc[1] - ln.getCoordY())/stepleft);
      }
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
      if (obtainedWriteLock)
        InternalTopUtil.releaseWriteLock();
    }
    
	int horzOffset = topD.getHorizontalOffset();
	int vertOffset = topD.getVerticalOffset();

    // Integer division, so pans are truncated: offset 90, target 120 and stepleft 9 give 93.
    topD.setOffset(
               horzOffset + (destHorzOffset - horzOffset) / (stepleft),
               vertOffset + (destVertOffset - vertOffset) / (stepleft));

    // Final step: the start offset is restored, the new container is shown, redraw is re-enabled
    // and animating is cleared, so AnimateThread stops calling animate and the divisor never
    // reaches zero.
    if (stepleft == 1) {
      topD.setOffset(startHorzOffset,startVertOffset);
      curPicLNC = newPicLNC;
      fixEventMouseVariables(curPicLNC);
      gr.setLayoutNodeContainer(curPicLNC);
      setRefreshRedrawableObjects(true);
      animating = false;
      offscreenRedrawAllowed = true;
      offscreenStatusObj.setRedrawNeeded();
    }

    redrawNoLayout();
    return;
  }

  /**
   * Releases every read lock counted by getNumReadLocks before taking the write lock. It then
   * drops all data and both containers, resets the description and sets a fresh root node,
   * redrawing while the lock is held and again after releasing it.
   */
  public void handleOutOfMemoryError() {

    if (InternalTopUtil.hasReadLock()) {
      for (int i = InternalTopUtil.getNumReadLocks(); i > 0; i--)
          InternalTopUtil.releaseReadLock();
    }

    boolean obtainedWriteLock = false;
    if (!InternalTopUtil.hasWriteLock()) {
        InternalTopUtil.obtainWriteLock();
        obtainedWriteLock = true;
    }

    try {
      getDataSource().clearAllData();
      // make tree model, etc garbage too.
      gr.lastNodeContainer = null;
      gr.lastLayoutNodeContainer = null;
      offscreenRedrawAllowed = false;

      newPicLNC = null;
      curPicLNC = null;

      InternalDescUtil.reset(topD);

      System.gc();

      Node n = getDataSource().createNode();
      getDataSource().setRoot(n);
      redraw();
    } catch (Exception e) {
      e.printStackTrace();
    } finally { 
      if (obtainedWriteLock)
        InternalTopUtil.releaseWriteLock();
    }
    redraw();
  }

  public void redraw() {
    try {
      // Alignment must be captured before gr.redraw relays the picture, for preanimate's offset
      // correction.
      savedAlign = gr.getAlignAdjust();
      gr.redraw();
      newPicLNC = gr.getLastLayoutNodeContainer();
      preanimate();
      fixEventMouseVariables(curPicLNC);
      // gr is pointed back at the shown container, so painting continues from the old picture,
      // with inserted nodes, until the animation ends.
      gr.setLayoutNodeContainer(curPicLNC);

      if (getTopologyBackgroundRenderer() != null)
        getTopologyBackgroundRenderer().drawBackground( buffer3);
      gr.paint( buffer);

      repaint();
      offscreenStatusObj.setRedrawNeeded();

    } catch (OutOfMemoryError oomErr) {
      // An OutOfMemoryError anywhere in the redraw goes to the handler registered on gr.
      gr.getOutOfMemoryHandler().handleOutOfMemoryError();
    }
  }

  public void redrawNoNewData() {
    // Before the first redraw there is no data to lay out again; load it, as the base class does.
    if (firstTime) {
      firstTime = false;
      redraw();
      return;
    }
    try {
      // The alignment is refreshed only when a previous layout exists; otherwise the last saved
      // value is kept.
      if (gr.getLastLayoutNodeContainer() != null) {
        savedAlign = gr.getAlignAdjust();
      }
      gr.redrawNoNewData();
      newPicLNC = gr.getLastLayoutNodeContainer();
      preanimate();
      fixEventMouseVariables(curPicLNC);
      gr.setLayoutNodeContainer(curPicLNC);

      if (getTopologyBackgroundRenderer() != null)
        getTopologyBackgroundRenderer().drawBackground( buffer3);
      gr.paint( buffer);

      repaint();
      offscreenStatusObj.setRedrawNeeded();

    } catch (OutOfMemoryError oomErr) {
      gr.getOutOfMemoryHandler().handleOutOfMemoryError();
    }
  }

  /**
   * Repaints current coordinates without a new layout; animate calls it on every step.
   */
  public void redrawNoLayout() {
    super.redrawNoLayout();
  }

  /**
   * Drags are ignored while animating, and also for a press that began during an animation until
   * its release, so the gesture does not take effect once the animation ends.
   */
  public class AnimateTopEventListener 
              extends TopologyComponent.DefaultTopEventListener {
    private final static boolean debug = false;

    private void log(String s) {
      System.err.print("AnimTopEvtList: ");
      System.err.println(s);
    }

    /**
     * Any release clears this, so the next press after the animation drags normally.
     */
    boolean pressedWhileAnimating = false;

    public void nodePressed(TopologyEvent event) {
      if (animating) {
        pressedWhileAnimating = true;
      }
      super.nodePressed(event);
    }

    public void nodeReleased(TopologyEvent event) {
      pressedWhileAnimating = false;
      super.nodeReleased(event);
    }

    public void canvasPressed(TopologyEvent event) {
      if (animating)
        pressedWhileAnimating = true;

      super.canvasPressed(event);
    }

    public void canvasReleased(TopologyEvent event) {
      pressedWhileAnimating = false;
      super.canvasReleased(event);
    }

    public void nodeDragged(TopologyEvent event) {
      if (!animating && !pressedWhileAnimating)
          super.nodeDragged(event);
    }

    public void canvasDragged(TopologyEvent event) {
      if (!animating && !pressedWhileAnimating)
          super.canvasDragged(event);
    }
  }


  /**
   * Static, so it reaches the component only through owner.
   */
  protected static class AnimateThread extends Thread {

    private final AnimateTopology owner;

    protected AnimateThread(AnimateTopology owner) {
        this.owner = owner;
    }

    public void run() {

      Thread me = Thread.currentThread();

      // Polls the animating flag every 100 ms for as long as it is the owner's animator; an
      // interrupt ends the loop.
      while (me == owner.animator) {
        if (owner.animating)
          owner.animate();

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            break;
        }
      }
    }
  }

}
