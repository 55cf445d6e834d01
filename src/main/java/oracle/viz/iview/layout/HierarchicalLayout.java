/*
 * Places the nodes of a focused graph in levels: the focus is level 0 and each node reached
 * through an outgoing link goes one level further, adjusted by tier. Links that skip levels can
 * optionally get dummy nodes, and leaves can optionally be packed into rows. layoutNodes first
 * lays out every group's members on their own through layoutNodesInternal, then runs a final pass
 * over the whole graph and offsets members into their group nodes. layoutNodesInternal levelizes,
 * sizes the gaps between levels, computes level start coordinates, builds and merges per-subtree
 * extents, then turns extents into coordinates. Per-run state lives in instance fields, and
 * placement also writes keyboard navigation bindings.
 */
package oracle.viz.iview.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.ds.InternalDSUtil;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LabelAttribute;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.InternalNetUtil;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;

/**
 * This class implements the hierarchical layout as a set of levels.  Each
 * level is a horizontal or vertical slice across the graph (depending
 * upon the layout direction); the nodes linked from one level are placed in
 * the next one.  The distance between levels is configurable.
 */
public class HierarchicalLayout extends LayoutManager {

  
  /**
   * Static, so it is shared by every instance; when true, the guarded log calls print traces to
   * standard output. createExtents sets it back to false before each return, so tracing stops
   * after the first extent is built.
   */
  private static boolean debug = false;

  /**
   * Writes unconditionally to standard output with a class-name prefix; the debug checks sit at
   * the call sites.
   */
  private void log(String s) 
  {
	  System.out.println("HierarchicalLayout: " + s);
  }
  
  /**
   * Each instance keeps its own configuration, which its comparator reads as well.
   */
  protected HierarchicalLayoutDesc layoutD;

  /**
   * Creates the layout for topD with a fresh default configuration; every step reads layoutD when
   * it runs, so settings changed before layoutNodes take effect on that run.
   */
  public HierarchicalLayout(TopologyDesc topD) {
    super(topD);
    layoutD = new HierarchicalLayoutDesc();
    // The subclass field hides LayoutManager's field of the same name, so both are pointed at the
    // same object and code in the base class sees the hierarchical settings too.
    super.layoutD = layoutD;
  }
  /**
   * Counter for dummy node viz ids; it counts down from -1 and is never reset, so ids such as
   * Dummy-1 and Dummy-2 stay unique across all runs of this instance.
   */
  int dummyId = -1;
  
  /**
   * When true, assignLevels may move a node down to the deepest level recorded for its tier;
   * nothing in this class changes it.
   */
  boolean ApplyTiering = true;
  
  /**
   * Returns null for a null container and a plain wrapper of the input when there is no focus.
   * Otherwise it lays out each group's members first, growing each group node to fit them, then
   * lays out the whole graph with finalPass true and finally offsets every group member by its
   * group node's final position. Before any of this, the default node descriptor's callout flag is
   * synced with the constant-width setting.
   */
  public LayoutNodeContainer layoutNodes(NodeContainer nodeC) {

	if(debug) log("layoutNodesNC -- BEGIN LAYOUTNODES() == HierarchicalWithOrder");
	
    if(debug)  log("layoutNodesNC -- nc:"+nodeC);

    LayoutNodeContainer retNodeC;
    // Built before the null check; it is the result only when the input has no focus.
    retNodeC = new LayoutNodeContainer(topD, nodeC);

    
    if (nodeC == null) return null;
    
    // without a focus the container is returned unchanged
    Object focusVizId = nodeC.getFocus();
    
    
    if (focusVizId == null) {
      return retNodeC;
    }
    //////////////////////////////////////////////////////////////////////////
    // set the calloutLinks / non callout link constraint for default
    // node   
    NodeDesc defNodeD = topD.getDefaultNodeDesc();
    // The cast requires the default node descriptor to hold a non-null Boolean under this key.
    Boolean oldCalloutVal = (Boolean)defNodeD.getAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS);
    boolean newCalloutVal=layoutD.getConstantNodeWidthInLevel();
    // Writes the attribute only when it differs from the constant-width setting, so a matching
    // value is left as the same object.
    if ( oldCalloutVal.booleanValue() != newCalloutVal)
    {
      if ( newCalloutVal )
        oldCalloutVal = Boolean.TRUE;
      else  
        oldCalloutVal = Boolean.FALSE;
      defNodeD.setAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS,oldCalloutVal);
    }      
    //////////////////////////////////////////////////////////////////////////
    
    LayoutNodeContainer focusedNodeC = new LayoutNodeContainer(topD, nodeC);
        
    Object nodeFocus = focusedNodeC.getFocus();
    if (nodeFocus == null) {
    	return focusedNodeC;
    }

    // Horizontal means the levels advance along x and the nodes of a level are stacked along y;
    // the two vertical styles are the other case.
    boolean horizontal = false;
    if (layoutD.getLayoutStyle() == HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT || 
    		layoutD.getLayoutStyle() == HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT) {
        horizontal = true;
      }        
    // These three calls fill GroupLayoutUtil.GroupLevelBucket and GroupContainerHash, the static
    // tables both loops below read, so they must run first.
    GroupLayoutUtil.hideGroupNode(topD,nodeC, focusedNodeC, horizontal, topD.getZoomFactor());
    GroupLayoutUtil.parseGroupsL(topD, focusedNodeC);
    GroupLayoutUtil.createGroupContainerHash(focusedNodeC);

    
    // walk the nested group nodes, deepest level first
    for(int i =(GroupLayoutUtil.GroupLevelBucket.size()-1);i >=0;i--)
    {      
      // Each bucket entry is a Vector of group viz ids; GroupContainerHash maps each id to the
      // container holding that group's members.
      Vector groups = (Vector)GroupLayoutUtil.GroupLevelBucket.elementAt(i);
      
      Iterator iter = groups.iterator();
      while(iter.hasNext())
      {
        Object vizId = iter.next();        
        LayoutNodeContainer lnc = 
                    (LayoutNodeContainer)GroupLayoutUtil.GroupContainerHash.get(vizId);
        
        // A group without a container, or whose container has no focus, is skipped after a console
        // message.
        if ( lnc == null )
        {
          System.out.println("null lnc " + i );
          continue;
        }
        
        if (lnc.getFocus() == null) {
          System.out.println("PROBLEM - null focus for lnc  " + vizId);
          continue;
        }   
        
        if (lnc.getGroupLayoutNode() == null)
          System.out.println("PROBLEM group Layout Node is null " );
       
        // With finalPass false, isLayedOut is false for every member, so each member of the group
        // gets coordinates from this group-only layout, which starts its first level at 0.
        LayoutNodeContainer groupNodeC = layoutNodesInternal(lnc,false);  
        
        groupNodeC.setGroupLayoutNode(lnc.getGroupLayoutNode());

        
        InternalLayoutUtil.copyCoords(groupNodeC,focusedNodeC);
       
        // The bounding rectangle of the laid-out members supplies the width and height the group
        // node is expanded to, so a group is sized only after its own members are placed.
        groupNodeC.computeBoundingRect();
        
        Rectangle2D.Double groupNodeBounds = groupNodeC.getBoundingRect();
        
        if (groupNodeC.getGroupLayoutNode() == null)
          System.out.println("PROBLEM group Layout Node is null " );
       
       if ( groupNodeC.getGroupLayoutNode() != null )
       {  
         // Because this loop runs from the deepest bucket outward, an inner group node already has
         // its expanded size when its outer group is laid out and measured.
         GroupLayoutUtil.expandGroupChildrenSize(groupNodeC.getGroupLayoutNode(),
                                                 topD.getZoomFactor(),
                                                 groupNodeBounds.width,
                                                 groupNodeBounds.height);
       }  
         
       InternalDescUtil.getLocationRect(groupNodeC.getGroupLayoutNode().getNodeDesc(),
                                        18,true,
                                        topD.getZoomFactor(),false);
        // need to calculate the group node children boundaries
      }
    }

    // The final pass levels the whole graph; with finalPass true, assignLevels gives nested
    // members no level and setCoordsCond does not overwrite the nodes isLayedOut reports.
    LayoutNodeContainer allNodeC = layoutNodesInternal(focusedNodeC,true);  
        
    InternalLayoutUtil.copyCoords(focusedNodeC, allNodeC);    

    boolean leave = true;
    
    //should not go through
    leave = false;
    
    if ( leave)
    {
      return allNodeC;
    }

    // Runs from the first bucket to the last, the reverse of the sizing loop, so the node of a
    // group that is itself a member of a group handled earlier has already been moved before its
    // own members are offset from it.
    for(int i = 0 ;i <GroupLayoutUtil.GroupLevelBucket.size();i++)
    {      
      Vector groups = (Vector)GroupLayoutUtil.GroupLevelBucket.elementAt(i);
      
      Iterator iter = groups.iterator();
      while(iter.hasNext())
      {
        Object vizId = iter.next();        
        LayoutNodeContainer lnc = 
                    (LayoutNodeContainer)GroupLayoutUtil.GroupContainerHash.get(vizId);
        
        if ( lnc == null )
        {
          System.out.println("null lnc " + i );
          continue;
        }
        
        if (lnc.getFocus() == null) {
          System.out.println("PROBLEM - null focus ");
          continue;
        }   
        
        if (lnc.getGroupLayoutNode() == null)
          System.out.println("PROBLEM group Layout Node is null " );
        
        if (lnc.getGroupLayoutNode() == null)
          System.out.println("PROBLEM group Layout Node is null " );

        // it is real group node
        LayoutNode realGroupNode = allNodeC.getLayoutNode(lnc.getGroupLayoutNode().getVizId());
                
       
          // Computed with the same arguments as in the sizing loop; its x and y are added to every
          // member's position below.
          Rectangle2D.Double groupNodePartRect =
                                            InternalDescUtil.getLocationRect(realGroupNode.getNodeDesc(),
               18,true,
                                               topD.getZoomFactor(),false);

        // Iterates the member list of the group's own container but moves the matching node in
        // allNodeC, which is the container returned.
        Enumeration nodeEnum = lnc.layoutNodes.elements();
        while (nodeEnum.hasMoreElements()) {
          LayoutNode curNode = (LayoutNode) nodeEnum.nextElement();        
          LayoutNode hNode = allNodeC.getLayoutNode(curNode.getVizId());
          
          // Members missing from the final container are skipped after a console message.
          if (hNode == null)
          {
            System.out.println("null " + curNode.getVizId());
            continue;
          }
        
        // Member coordinates from the group pass start from the group layout's own origin, so each
        // is moved by the group node's position plus the rectangle's corner: a member at (10, 5)
        // in a group node at (200, 100) with a corner of (4, 18) ends at (214, 123).
        double x = hNode.getCoordX() + realGroupNode.getCoordX() + groupNodePartRect.x;
        double y = hNode.getCoordY() + realGroupNode.getCoordY() + groupNodePartRect.y;
          
       
          boolean repos = true;

        
          if (repos) {            
            
            hNode.setCoords(x,y);             
            hNode.setCoords(hNode.getCoordX(),hNode.getCoordY());
          } 
          
        }    
        // need to move each of the object by offset of the 
        // real group node + the Rectangle2D.Double
      }
    }
        
    // allNodeC is the container built by the final pass, now holding absolute positions for group
    // members as well.
    return allNodeC;
  }
  
  /**
   * Set at the start of every layoutNodesInternal call and read by assignLevels and setCoordsCond
   * during that call.
   */
  boolean FinalPass = false;
  
  /**
   * Tier name to the deepest level at which assignDeepestTier first reached a node of that tier;
   * filled before levels are assigned.
   */
  Hashtable TierToDeepestLevelHash;
  /**
   * Data id to the level at which assignDeepestTier first reached that data node; it also serves
   * as the visited set that stops that walk on cycles.
   */
  Hashtable NodeProcessedHash;
  /**
   * Visited set for pathToSameTier; it is replaced by a new table before each search.
   */
  Hashtable NodeProcessedHash2;
  /**
   * Level to the number of data nodes assignDeepestTier first reached at that level; tiering in
   * assignLevels applies only at levels counted above one.
   */
  Hashtable LevelCount;

  /**
   * Level to the set of secondary roots placed below level 0 by tier; addPseudoLinks removes
   * entries as it chains them.
   */
  Hashtable OrphanedLevelHash;
  /**
   * The same secondary roots; createBigExtent skips them, since the pseudo links put them inside
   * the main focus's extent.
   */
  Set OrphanedSet;
  
  /**
   * Runs one full placement of retNodeC's nodes and returns a new container with coordinates, or
   * retNodeC itself when there is no focus or when its group node has interior links turned off.
   * The steps share the local level tables: levelizing fills levelBucket, the spacing step must
   * precede computeRootRelativePos, which reads DynamicLevelSpacing, createBigExtent needs the
   * width maxima that step fills, and leaf centring changes offsets that computeCoordsFromExtent
   * then turns into coordinates.
   */
  public LayoutNodeContainer layoutNodesInternal(LayoutNodeContainer retNodeC, boolean finalPass) {
	  
	FinalPass = finalPass;
	
    // All of these tables are keyed by Integer level: start coordinates along the level axis and,
    // per level, the largest full, inner and outer node measures.
    Hashtable levelToInitialXValue = new Hashtable();
    Hashtable levelToInitialYValue = new Hashtable();
    Hashtable levelToMaxNodeWidths = new Hashtable();
    Hashtable levelToMaxInnerNodeWidths = new Hashtable();
    
    Hashtable levelToMaxNodeHeights = new Hashtable();
    Hashtable levelToMaxInnerNodeHeights = new Hashtable();
    Hashtable levelToMaxNodeOuter = new Hashtable();
    boolean horizontal = false;
    
    if (layoutD.getLayoutStyle() == HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT || 
        layoutD.getLayoutStyle() == HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT) {
      horizontal = true;
    }
 
    // without a focus the container is returned unchanged
    Object focusVizId = retNodeC.getFocus();
    if (focusVizId == null) {
      return retNodeC;
    }
    Object focusVizIdCheck = retNodeC.getFocus();
    if (focusVizIdCheck == null) {
      return retNodeC;
    }

    // levelize the nodes
    LayoutNodeContainer resultNodeC = new LayoutNodeContainer(topD, retNodeC);
    // Vector of per-level Vectors; index i holds the wrappers whose level is i.
    Vector levelBucket = new Vector();
    // Fills resultNodeC with a new wrapper per reached node and levelBucket with those wrappers by
    // level.
    levelizeNodes(retNodeC, resultNodeC, levelBucket, horizontal);

    // add dummy nodes/links as needed (see addDummies() for details)
    if (layoutD.getGenerateDummies()) {
      // Dummies change levels and links in resultNodeC, so they must come before the spacing and
      // extent steps that read them.
      addDummies(resultNodeC, levelBucket);
    }

    // compute the spacing between levels from the incoming link counts
    computeDynamicLevelSpacing(levelBucket);

    // create the necessary extents and place the objects within the space
    // according to the layout direction and style
    computeRootRelativePos(levelBucket, 
                           levelToInitialXValue, 
                           levelToInitialYValue, 
                           levelToMaxNodeWidths,                                                                                   
                           levelToMaxNodeHeights,
                           levelToMaxNodeOuter,
                           levelToMaxInnerNodeWidths,
                           levelToMaxInnerNodeHeights);
    // createBigExtent reads the width maxima filled inside computeRootRelativePos, which in turn
    // read the gaps computed just above, so these steps keep this order.
    Extent bigExtent = createBigExtent(retNodeC, resultNodeC, levelToMaxNodeWidths);     
    
    // spread the root's leaf children between its children that have children
    centerLeafNodesBetweenExtents((HierarchicalLayoutNode)resultNodeC.getLayoutNode(focusVizId), 
                                  resultNodeC, 
                                  levelToMaxNodeWidths, 
                                  levelToMaxNodeHeights);
     
    // compute final nodeC placement based off of the extents
    computeCoordsFromExtent(resultNodeC, 
                            bigExtent, 
                            levelToInitialXValue, 
                            levelToInitialYValue, 
                            levelToMaxNodeWidths,
                            levelToMaxNodeHeights,
                            levelToMaxNodeOuter,
                            levelToMaxInnerNodeWidths,
                            levelToMaxInnerNodeHeights);

    retNodeC.getLayoutNode(focusVizIdCheck);
    
    // GROUP NODE
    if ( retNodeC.getGroupLayoutNode() != null)
    {
      // The check compares references with Boolean.FALSE, so only that exact object selects this
      // branch; a null attribute or any other Boolean skips it.
      if ( retNodeC.getGroupLayoutNode().getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS) == Boolean.FALSE )
      {
          GroupLayoutUtil.initNodeProcessedHash();
          
          // compute the children group size
          GroupLayoutUtil.calculateGroupChildrenSize(retNodeC,
                                                 retNodeC.getGroupLayoutNode(),
                                                     horizontal,
                                                     topD.getZoomFactor());
  
          // The members sit one nest level below their group, which may itself be nested.
          GroupLayoutUtil.placeGNodes2(topD,
                                            retNodeC.getGroupLayoutNode(),
                                            retNodeC,
                                            ((Integer) retNodeC.getGroupLayoutNode().getNodeDesc().getAttribute(
                                              InternalDescUtil.NODE_GROUP_NEST_LEVEL2)).intValue(),
                                            horizontal, topD.getZoomFactor());   
          // From here the input container is the result, so the coordinates computed above in the
          // new container are not returned in this case.
          resultNodeC = retNodeC;
      }
    }

    
    if (debug) printExtent(bigExtent);
    // change the links and compute the bounding rectangle
    setInOutLinkCoords();
    resultNodeC.setZoomFactor(1.0);
    resultNodeC.setZoomFactor(topD.getZoomFactor());
    // The bounding rectangle is computed after the zoom is set; the key bindings come last because
    // they sort each level by the coordinates placed above.
    resultNodeC.computeBoundingRect();
    resultNodeC.getBoundingRect();
    
    // compute per level key bindings
    keyboardBindLevelBucket(levelBucket, horizontal);
    
    // The returned container is either the new one built here or, in the group case above, the one
    // passed in.
    return resultNodeC;
  }

  /**
   * Configuration of the hierarchical layout.
   */
  public static class HierarchicalLayoutDesc extends LayoutDesc {

    /**
     * Stores the value as given; the style setters call this with their own alignment, so a later
     * setLayoutStyle call replaces it.
     */
    public void setAlignment(int align) {
        this.alignment = align;
    }

    public int getAlignment() {
        return alignment;
    }
    //////////////////////////////////////////////////////////////////////////
    /** Left to right layout. */
    public static final int LAYOUT_HORIZONTAL_FROM_LEFT   = 0;

    /** Right to left layout. */
    public static final int LAYOUT_HORIZONTAL_FROM_RIGHT  = 1;

    /** Top to bottom layout. */
    public static final int LAYOUT_VERTICAL_FROM_TOP    = 2;

    /** Bottom to top layout. */
    public static final int LAYOUT_VERTICAL_FROM_BOTTOM = 3;
    
    /**
     * With AXIS_HORIZONTAL, levels advance along x and extents measure node heights; with
     * AXIS_VERTICAL, levels advance along y and extents measure widths.
     */
    protected static final int AXIS_HORIZONTAL = 0;
    protected static final int AXIS_VERTICAL = 1;
      
    /**
     * When true, each node takes the widest node of its level as its dimension source, and
     * layoutNodes sets the default node's callout flag to match.
     */
    boolean constantNodeWidthInLevel;

    /**
     * Spacing values are in points at zoom 1; the layout multiplies them by the topology's zoom
     * factor and rounds.
     */
    int betweenLevelSpacing;
    int betweenNodeSpacing;
    int betweenClusterSpacing;
    
    /**
     * Read by layoutNodesInternal to decide whether addDummies runs.
     */
    boolean generateDummies;
    /**
     * When true, mergeExtents packs extents that end in a lone leaf level into rows of
     * numClusterCols nodes.
     */
    boolean clusterLeafNodes = false;
    int clusterLeafNodesMaxWidth;
    /**
     * Compact merging lets two extents interlock level by level; otherwise the second extent is
     * pushed past the widest level of the first.
     */
    boolean isCompact;
    
    /**
     * Set only by the style setters, together with layoutStyle; an unknown style leaves both
     * unchanged.
     */
    int axis;
    int layoutStyle;
    
    /**
     * Indexed by the LAYOUT_* constants, which run 0 to 3 and match the array length of 4.
     */
    protected Integer[] linkSourceLocs;
    protected Integer[] linkDestLocs;

    
    /**
     * Chooses which outer side fillInMaxNodeWidthHeight measures and how computeRootRelativePos
     * and computeCoordsFromExtent anchor each node to its level coordinate.
     */
    boolean alignNodesTowardsPreviousLevel;
      
    /**
     * Defaults: 5 between nodes, 10 between clusters, 40 between levels, a cluster width of 200,
     * left-to-right style, and no dummies, constant widths or compact merging.
     */
    public HierarchicalLayoutDesc() {
      setNodeSpacing(5);
      setClusterSpacing(10);
      // Replaced a few lines later, since setLayoutStyle sets the justified alignment for the
      // chosen style.
      setAlignment(LayoutDesc.ALIGN_LEFT);
      setGenerateDummies(false);
      setBetweenLevelSpacing(40);
      setClusterLeafNodesMaxWidth(200);
      setCompact(false);
      setLayoutStyle(LAYOUT_HORIZONTAL_FROM_LEFT);
      setConstantNodeWidthInLevel(false);
      setAlignNodesTowardsPreviousLevel(true);
      // One entry per style; the setters below replace single entries and the getters return them
      // by style.
      linkSourceLocs = new Integer[4];
      linkSourceLocs[LAYOUT_HORIZONTAL_FROM_LEFT] = 
        LayoutManager.LOC_RIGHT_CENTER_INNERHEIGHT;
      linkSourceLocs[LAYOUT_HORIZONTAL_FROM_RIGHT] = 
         LayoutManager.LOC_LEFT_CENTER_INNERHEIGHT;
      linkSourceLocs[LAYOUT_VERTICAL_FROM_TOP] = 
         LayoutManager.LOC_BOTTOM_CENTER_INNERWIDTH;
      linkSourceLocs[LAYOUT_VERTICAL_FROM_BOTTOM] = 
         LayoutManager.LOC_TOP_CENTER_INNERWIDTH;
      
      linkDestLocs = new Integer[4];
      linkDestLocs[LAYOUT_HORIZONTAL_FROM_LEFT] = 
         LayoutManager.LOC_LEFT_CENTER_INNERHEIGHT;
      linkDestLocs[LAYOUT_HORIZONTAL_FROM_RIGHT] = 
         LayoutManager.LOC_RIGHT_CENTER_INNERHEIGHT;
      linkDestLocs[LAYOUT_VERTICAL_FROM_TOP] = 
         LayoutManager.LOC_TOP_CENTER_INNERWIDTH;
      linkDestLocs[LAYOUT_VERTICAL_FROM_BOTTOM] = 
         LayoutManager.LOC_BOTTOM_CENTER_INNERWIDTH;
    }
    
    /**
     * Allows the caller to override the the connection point of links leaving
     * nodes.  See LayoutManager.LOC_* for some suggestions and more info on the
     * relative locations.
     *
     * @param orientation LAYOUT_HORIZONTAL_FROM_LEFT or
     *  LAYOUT_HORIZONTAL_FROM_RIGHT or LAYOUT_VERTICAL_FROM_TOP or
     *  LAYOUT_VERTICAL_FROM_BOTTOM 
     * @param sourceLoc  the new source location
     *
     */
    public void setLinkSourceLocation(int orientation, Integer sourceLoc) {
      // Values outside 0 to 3 are ignored without error, leaving the table unchanged.
      if ((orientation >= HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT) && (orientation <= HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM)) {
        linkSourceLocs[orientation] = sourceLoc;
      }
    }


    /**
     * Allows the caller to override the the connection point of links entering
     * nodes.  See LayoutManager.LOC_* for some suggestions and more info on the
     * relative locations.
     *
     * @param orientation LAYOUT_HORIZONTAL_FROM_LEFT or
     *  LAYOUT_HORIZONTAL_FROM_RIGHT or LAYOUT_VERTICAL_FROM_TOP or
     *  LAYOUT_VERTICAL_FROM_BOTTOM 
     * @param destLoc  the new destination location
     *
     */
    public void setLinkDestLocation(int orientation, Integer destLoc) {
      System.out.println("setLinkDestLocation " + orientation + " " + destLoc);
      if ((orientation >= HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT) && (orientation <= HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM)) {
        linkDestLocs[orientation] = destLoc;
      }
    }


    /**
     * Set the spacing, in points, between nodes.
     */
    public void setNodeSpacing(int betweenNodeSpacing) {
      // Negative values are ignored and the previous spacing kept; zero is accepted.
      if (betweenNodeSpacing >= 0) {
        this.betweenNodeSpacing = betweenNodeSpacing;
      }
    }


    /**
     * Set the spacing, in points, between clusters.
     */
    public void setClusterSpacing(int betweenClusterSpacing) {
      if (betweenClusterSpacing >= 0) {
        this.betweenClusterSpacing = betweenClusterSpacing;
      }
    }
    
    
    /**
     * Indicate whether the nodes of a level take on the dimensions of the
     * widest node in that level.
     */
    public void setConstantNodeWidthInLevel(boolean constNodeWidth) {
      constantNodeWidthInLevel = constNodeWidth;
    }


    /**
     * Indicate whether the layout manager should move nodes below their
     * deepest parent and insert "dummy" nodes into links that span more than
     * one level.
     */
    public void setGenerateDummies(boolean generateDummies) {
      this.generateDummies = generateDummies;
    }


    /**
     * Set the spacing, in points, between levels.
     */
    public void setBetweenLevelSpacing(int betweenLevelSpacing) {
      if (betweenLevelSpacing >= 0) {
        this.betweenLevelSpacing = betweenLevelSpacing;
      }
    }


    /**
     * Delegates to the justified variant, so the alignment becomes a corner alignment rather than
     * a side one.
     */
    public void setLayoutStyle(int layoutStyle) {
    	setLayoutStyleJustified(layoutStyle);
    }


    public void setLayoutStyleCentered(int layoutStyle) {
      // Maps each style to the matching side alignment (left, right, top, bottom); a value outside
      // the four constants changes nothing.
      switch (layoutStyle) {
        case LAYOUT_HORIZONTAL_FROM_LEFT:
          setAlignment(LayoutDesc.ALIGN_LEFT);
          this.layoutStyle = layoutStyle;
          axis = AXIS_HORIZONTAL;
        break;
        case LAYOUT_HORIZONTAL_FROM_RIGHT:
          setAlignment(LayoutDesc.ALIGN_RIGHT);
          this.layoutStyle = layoutStyle;
          axis = AXIS_HORIZONTAL;
        break;
        case LAYOUT_VERTICAL_FROM_TOP:
          setAlignment(LayoutDesc.ALIGN_TOP);
          this.layoutStyle = layoutStyle;
          axis = AXIS_VERTICAL;
        break;
        case LAYOUT_VERTICAL_FROM_BOTTOM:
          setAlignment(LayoutDesc.ALIGN_BOTTOM);
          this.layoutStyle = layoutStyle;
          axis = AXIS_VERTICAL;
        break;
      }
    }

    /**
     * Left-to-right and top-to-bottom both get north-west alignment, right-to-left north-east and
     * bottom-to-top south-east; unknown values change nothing.
     */
    public void setLayoutStyleJustified(int layoutStyle) {
      switch (layoutStyle) {
        case LAYOUT_HORIZONTAL_FROM_LEFT:
          setAlignment(LayoutDesc.ALIGN_NORTHWEST);
          this.layoutStyle = layoutStyle;
          axis = AXIS_HORIZONTAL;
        break;
        case LAYOUT_HORIZONTAL_FROM_RIGHT:
          setAlignment(LayoutDesc.ALIGN_NORTHEAST);
          this.layoutStyle = layoutStyle;
          axis = AXIS_HORIZONTAL;
        break;
        case LAYOUT_VERTICAL_FROM_TOP:
          setAlignment(LayoutDesc.ALIGN_NORTHWEST);
          this.layoutStyle = layoutStyle;
          axis = AXIS_VERTICAL;
        break;
        case LAYOUT_VERTICAL_FROM_BOTTOM:
          setAlignment(LayoutDesc.ALIGN_SOUTHEAST);
          this.layoutStyle = layoutStyle;
          axis = AXIS_VERTICAL;
        break;
      }
    }
    
    public void setClusterLeafNodes(boolean enabled)
    {
    	clusterLeafNodes = enabled;
    }
    
    public void setClusterLeafNodesMaxWidth(int width)
    {
    	clusterLeafNodesMaxWidth = width;
    }
    
    public void setCompact(boolean isCompact)
    {
    	this.isCompact = isCompact;
    }
    
    public void setAlignNodesTowardsPreviousLevel(boolean alignNodesTowardsPreviousLevel)
    {
    	this.alignNodesTowardsPreviousLevel = alignNodesTowardsPreviousLevel;
    }
    
    /**
     * Return the location representing the link source connection point
     * for the corresponding layout style.
     *
     * @param orientation LAYOUT_HORIZONTAL_FROM_LEFT, LAYOUT_HORIZONTAL_FROM_RIGHT,
     *  LAYOUT_VERTICAL_FROM_TOP, or LAYOUT_VERTICAL_FROM_BOTTOM
     * @return the location in the node to connect to, or null if the
     *  orientation is out of range
     */ 
    public Integer getLinkSourceLocation(int orientation) {
      // Out-of-range styles give null rather than an exception.
      if ((orientation >= HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT) && (orientation <= HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM)) {
        return linkSourceLocs[orientation];
      }
      return null;     
    }


    /**
     * Return the location representing the link destination connection point
     * for the corresponding layout style.
     *
     * @param orientation LAYOUT_HORIZONTAL_FROM_LEFT, LAYOUT_HORIZONTAL_FROM_RIGHT,
     *  LAYOUT_VERTICAL_FROM_TOP, or LAYOUT_VERTICAL_FROM_BOTTOM
     * @return the location in the node to connect to, or null if the
     *  orientation is out of range
     */ 
    public Integer getLinkDestLocation(int orientation) {
       if ((orientation >= HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT) && (orientation <= HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM)) {
        return linkDestLocs[orientation];
      }
      return null;      
    }
    
    
    public boolean getClusterLeafNodes()
    {
    	return clusterLeafNodes;
    }
    
    /**
     * Number of leaves per row when leaf clustering is on; defaults to 8, and the setter accepts
     * only positive values.
     */
    int numClusterCols = 8;
    
    public int getClusterNumCols()
    {
    	return numClusterCols;
    }
    
    public void setClusterNumCols(int numCols)
    {
    	if (numCols > 0) {
    		numClusterCols = numCols;
    	}
    }
    
    /**
     * Return the spacing, in points, between nodes.
     *
     * @return the spacing, in points, between nodes.
     */
    public int getNodeSpacing() {
      return betweenNodeSpacing;
    }

    /**
     * Return the spacing, in points, between clusters.
     *
     * @return the spacing, in points, between clusters.
     */
    public int getClusterSpacing() {
      return betweenClusterSpacing;
    }

    /**
     * Return whether the nodes of a level take on the dimensions of the
     * widest node in that level.
     *
     * @return whether the nodes of a level take on the dimensions of the
     *  widest node in that level
     */
    public boolean getConstantNodeWidthInLevel() {
      return constantNodeWidthInLevel;
    }


    /**
     * Return whether to generate dummy nodes to fill in gaps (*cite* 'true'
     * indicates yes)
     *
     * @return whether to generate dummy nodes to fill in gaps (*cite* 'true'
     *  indicates yes)
     */
    public boolean getGenerateDummies() {
      return generateDummies;
    }


    /**
     * Return the spacing, in points, between levels.
     *
     * @return the spacing, in points, between levels.
     */
    public int getBetweenLevelSpacing() {
      return betweenLevelSpacing;
    }


    /**
     * Return the current layout style (LAYOUT_HORIZONTAL_FROM_LEFT,
     * LAYOUT_HORIZONTAL_FROM_RIGHT, LAYOUT_VERTICAL_FROM_TOP, or
     * LAYOUT_VERTICAL_FROM_BOTTOM).
     *
     * @return the current layout style.
     */
    public int getLayoutStyle() {
      return layoutStyle;
    }
    
    
    /** Returns the maximum width set for clustered leaf nodes. */
    public int getClusterLeafNodesMaxWidth()
    {
    	return clusterLeafNodesMaxWidth;
    }
    
    /** Returns whether extents are merged compactly. */
    public boolean isCompact()
    {
    	return isCompact;
    }
    
    /**
     * Follows the last style accepted by a style setter.
     */
    protected int getAxis()
    {
    	return axis;
    }
    
    public boolean getAlignNodesTowardsPreviousLevel()
    {
    	return alignNodesTowardsPreviousLevel;
    }
    
  }


  
  /** The extent of a specified portion of a visualization relative to (0,0). */
  private class Extent {
    
    /** The minimum extent of each level within the extent of the visualization piece.  */
    int[] leftEdge;
    
    /** The maximum extent of each level within the extent of the visualization piece.  */
    int[] rightEdge;
    
    /** The list of nodes in the extent, grouped by level. */
    Vector[] nodes;
    
    int maxNodesInExtentRow;
    /**
     * Right end, measured from the extent's left edge, of the last node placed in the current
     * cluster row; reset to 0 when a new row starts.
     */
    int intermediateRightEdge;
    /**
     * Widest cluster row seen so far; the merged extent's last right edge is its left edge plus
     * this value.
     */
    int maxRightEdge;
    /**
     * Index of the cluster row the next leaf joins; 0 is the first row.
     */
    int lastRowNum;
    /**
     * Set once a second cluster row exists, which makes createExtents centre the parent using
     * maxRightEdge.
     */
    boolean hasMoreRows;
    
    /**
     * Height and width of the tallest and widest leaf in the current row; the _prev fields hold
     * the summed sizes of all earlier rows, used as a row's shift along the level axis.
     */
    double clusterRowHeight = 0f;
    double clusterRowHeight_prev = 0f;
    double clusterRowWidth = 0f;
    double clusterRowWidth_prev = 0f;

    /**
     * One entry per level from 0 to maxDepthOfExtent - 1; a node at level L starts an extent of
     * depth L + 1 whose shallower levels stay empty.
     */
    public Extent(int maxDepthOfExtent) {
      leftEdge = new int[maxDepthOfExtent];
      rightEdge = new int[maxDepthOfExtent];
      nodes = new Vector[maxDepthOfExtent];
      maxNodesInExtentRow = 3;
      lastRowNum = 0;
      hasMoreRows = false;
      for (int i = 0; i < maxDepthOfExtent; i++) {
        nodes[i] = new Vector();
      }
    }

    public String toString() {
      return "Extent(lvl=" + leftEdge.length + "," + hashCode() + ")";
    }
  }
  

  /**
   * Per-node placement state for one run: level assignment, extent membership, offset across the
   * level and leaf cluster row.
   */
  private static class HierarchicalLayoutNode extends LayoutNode {
	  
	  /**
	   * Starts true and is cleared only by createExtents for a node with no outgoing links at all;
	   * centerLeafNodesBetweenExtents uses it to tell leaves from subtrees.
	   */
	  boolean hasChildren;
	  /**
	   * -1 until assigned; nested group members in the final pass keep -1 and are left out when
	   * extents are built.
	   */
	  int level;
	  /**
	   * Deepest level of a parent that is not a descendant; addDummies moves a node to one past
	   * this value when the node is not already below it.
	   */
	  int highestParentLevel;
	  /**
	   * Viz ids on the path from the root, used to tell tree links from links back up the
	   * hierarchy.
	   */
	  Set ancestors;
	  
	  /**
	   * Position across the level relative to the owning extent's left edge for that level; merges
	   * adjust it so the absolute position stays left edge plus offset.
	   */
	  int offset;
	  /**
	   * Set once the node is added to an extent, so createExtents places each node only once.
	   */
	  boolean inExtent;
		
    /**
     * Row number within a leaf cluster; 0 for the first row and for nodes not clustered.
     */
    int clusterRowNum;
	  double clusterRowHeight;
	  double clusterRowWidth;
	  
	  private final HierarchicalLayout layout;
	  
    /**
     * Both constructors set the same defaults: level and parent level -1, offset 0, not in an
     * extent, first cluster row, hasChildren true and an empty synchronized ancestor set.
     */
    public HierarchicalLayoutNode(HierarchicalLayout layout, LayoutNodeContainer lnodeC, Node dataNode, Object vizId) {
      super(lnodeC, dataNode, vizId);
      this.layout = layout;
      clusterRowHeight = 0f;
      clusterRowWidth = 0f;
      offset = 0;
      inExtent = false;
      clusterRowNum = 0;
      level = -1;
      highestParentLevel = -1;
      hasChildren = true;
		  ancestors =  Collections.synchronizedSet(new HashSet());
    }
    
    public HierarchicalLayoutNode(HierarchicalLayout layout, LayoutNodeContainer lnodeC, LayoutNode layoutNode) {
      super(lnodeC, layoutNode);
      this.layout = layout;
	    clusterRowHeight = 0f;
      clusterRowWidth = 0f;
	    offset = 0;
	    inExtent = false;
	    clusterRowNum = 0;
	    level = -1;
	    highestParentLevel = -1;
	    hasChildren = true;
			ancestors =  Collections.synchronizedSet(new HashSet());
    }
  }

  /**
   * Reads the current style from layoutD each time, so a style change before the next layout also
   * changes the link connection points.
   */
  private void setInOutLinkCoords() 
  {
	  if (debug) log("setInOutLinkCoords()");
    topD.getDefaultLinkDesc().setAttribute(
      LayoutManager.SRCLOC,layoutD.getLinkSourceLocation(layoutD.getLayoutStyle()));
    topD.getDefaultLinkDesc().setAttribute(
      LayoutManager.DESTLOC,layoutD.getLinkDestLocation(layoutD.getLayoutStyle()));
  }
  /**
   * All measurement helpers query the node descriptor at the topology's current zoom factor, so
   * results are in the same zoomed units as the scaled spacing values.
   */
  private double getWestOuterWidth(HierarchicalLayoutNode n) {
	  if (debug) log("getWestOuterWidth");
    double zoomFactor = topD.getZoomFactor();
    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                                       zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
  
  private double getNorthOuterHeight(HierarchicalLayoutNode n) {
	  if (debug) log("getWestOuterWidth");
    double zoomFactor = topD.getZoomFactor();
    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                                       zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
  private double getNodeWidth(HierarchicalLayoutNode n) {
	  if (debug) log("getNodeWidth");
	    double zoomFactor = topD.getZoomFactor();
	    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, 
	                                       zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
  private double getNodeWidthInner(HierarchicalLayoutNode n) {
    double zoomFactor = topD.getZoomFactor();
    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, 
                                       zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
  
  /**
   * With constant width per level, returns the level's largest full width from the table, which
   * must already hold an entry for n.level; otherwise the node's own full width.
   */
  private double getNodeWidth(HierarchicalLayoutNode n, Hashtable levelToMaxNodeWidths) {
	  if (debug) log("getNodeWidth");
	    double zoomFactor = topD.getZoomFactor();
	    
	    if (layoutD.getConstantNodeWidthInLevel()) {
	    	return ((Double)levelToMaxNodeWidths.get(new Integer(n.level))).doubleValue();
	    } else {
	    	return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, 
	              zoomFactor,Boolean.FALSE,Boolean.FALSE);
	    }
  }
  private double getNodeHeight(HierarchicalLayoutNode n) {
	  if (debug) log("getNodeHeight");
	    double zoomFactor = topD.getZoomFactor();
	    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, 
	                                       zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
    private double getNodeHeightInner(LayoutNode n){
    double zoomFactor = topD.getZoomFactor();
    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, 
                                       zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
  
  /**
   * Fills five per-level tables from levelBucket: the largest full width and height, the largest
   * inner width and height, and the largest outer measure on one chosen side. The side faces the
   * previous level when nodes align towards it and the next level otherwise, for example the west
   * side for left-to-right. With constant widths it also points every node's dimension source at
   * the widest node of its level.
   */
  private void fillInMaxNodeWidthHeight(Vector levelBucket, 
		  Hashtable levelToMaxNodeWidths, 
		  Hashtable levelToMaxNodeHeights,
		  Hashtable levelToMaxNodeOuter,
		  Hashtable levelToMaxInnerNodeWidths,
		  Hashtable levelToMaxInnerNodeHeights)
  {
	    double zoomFactor = topD.getZoomFactor(); 

	    double measurement = 0;
		double maxMeasurement = 0.0f;
		int outerKey = 0;
		
		// outer measurement on the side facing the previous (or the next) level
		if (layoutD.getAlignNodesTowardsPreviousLevel()) {
		    switch (layoutD.getLayoutStyle()) {
			    case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT: 
			    	outerKey = NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH;
			    	break;
			    case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT: 
			    	outerKey = NodeDesc.MEASUREMENT_OUTER_EAST_WIDTH;
			    	break;
			    case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP: 
			    	outerKey = NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT;
			    	break;
			    case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM: 
			    	outerKey = NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT;
			    	break;
		    }	  
		} else {
		    switch (layoutD.getLayoutStyle()) {
		    case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT: 
		    	outerKey = NodeDesc.MEASUREMENT_OUTER_EAST_WIDTH;
		    	break;
		    case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT: 
		    	outerKey = NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH;
		    	break;
		    case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP: 
		    	outerKey = NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT;
		    	break;
		    case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM: 
		    	outerKey = NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT;
		    	break;
	    }
		}

	    for (int i = 0; i < levelBucket.size(); i++) {
	    	double maxWidth = 0.0f;
	    	double maxHeight = 0.0f;
	    	double maxInnerWidth = 0.0f;
	    	double maxInnerHeight = 0.0f;
	  	  
	    	maxMeasurement = 0.0f;
	        NodeDesc maxWidthNodeD = null;
	  	  
	    	Vector sortedLevel = (Vector)levelBucket.elementAt(i);
	    	// A null level vector gets no table entries at all; an empty one gets all zeros and a
	    	// null widest-node descriptor.
	    	if (sortedLevel != null) {
	    		Iterator iter = sortedLevel.iterator();
	    		
	    		while (iter.hasNext()) {
	    			HierarchicalLayoutNode ln = (HierarchicalLayoutNode)iter.next();
	    			

	    			double width = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,
	    		            zoomFactor,Boolean.FALSE,Boolean.FALSE);
	    			double height = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,
	    		            zoomFactor,Boolean.FALSE,Boolean.FALSE);
	    			
	    			double innerwidth = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
	    		            zoomFactor,Boolean.FALSE,Boolean.FALSE);
	    			double innerheight = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,
	    		            zoomFactor,Boolean.FALSE,Boolean.FALSE);
	    			
	    			// Strict comparisons keep the first node met among equals as the widest.
	    			if (width > maxWidth) {
	    				maxWidth = width;
	    				maxWidthNodeD = ln.myNodeDesc;
	    			}
	    			if (height > maxHeight) {
	    				maxHeight = height;
	    			}
	    			if (innerwidth > maxInnerWidth) {
	    				maxInnerWidth = innerwidth;
	    			}
	    			if (innerheight > maxInnerHeight) {
	    				maxInnerHeight = innerheight;
	    			}

	    			measurement = ln.myNodeDesc.getMeasurement(outerKey,
	    		            zoomFactor,Boolean.FALSE,Boolean.FALSE);
	    			if (measurement > maxMeasurement) {
	    				maxMeasurement = measurement;
	    			}
	    		}
	    		Integer newInt = new Integer(i);
	    		levelToMaxNodeWidths.put(newInt, new Double(maxWidth));
	    		levelToMaxNodeHeights.put(newInt, new Double(maxHeight));
	    		levelToMaxInnerNodeWidths.put(newInt, new Double(maxInnerWidth));
	    		levelToMaxInnerNodeHeights.put(newInt, new Double(maxInnerHeight));
	    		levelToMaxNodeOuter.put(newInt, new Double(maxMeasurement));

	    		//Filling the maxtwidth nodeD for all the nodes at
	    		//this level.
	    		if ( layoutD.getConstantNodeWidthInLevel())
	    		{  
	    			// Done after the scan because the widest node is known only once the whole
	    			// level has been read.
	    			iter = sortedLevel.iterator();
	    			while(iter.hasNext())
	    			{  
	    				HierarchicalLayoutNode ln = (HierarchicalLayoutNode)iter.next();	                  
	    				ln.myNodeDesc.setAttribute(LayoutManager.USE_THIS_NODED_FOR_DIMS,maxWidthNodeD);
            }   
	    		}   
	    	}
	    }
  }

  
  /**
   * Depth-first walk over outgoing links from n that records, per tier, the deepest level at which
   * a node of that tier is first reached. Each data node is visited once, at the level of the
   * first path that reaches it, which need not be the shortest. Group links keep the current
   * level, so group members share their group's level, and only nodes reached through non-group
   * links update the tier table. LevelCount counts first visits per level.
   */
  private void assignDeepestTier(int curLevel,LayoutNode n, LayoutNodeContainer nodeC) {
	    Object vizId = n.getVizId();

	    String tierParent = (String)n.getNodeDesc().getAttribute(NodeAttribute.TIER);
	    
	    Enumeration linksOutEnum = nodeC.getVizLinksOut(vizId);
	    while (linksOutEnum.hasMoreElements()) {
	      Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
	      Object linkVizId = linkInfo[0];
	      LayoutNode linkNode = nodeC.getLayoutNode(linkVizId);
	      if (linkNode == null) {
	        continue;
	      }
	      Link link = (Link)linkInfo[1];

	      // Keyed by data id, so two layout nodes sharing one data node are counted once.
	      if (NodeProcessedHash.get(linkNode.getDataNode().getDataId()) == null)
	      {
	    	  NodeProcessedHash.put(linkNode.getDataNode().getDataId(), new Integer(curLevel));
	    	  Integer lCount = (Integer)LevelCount.get(new Integer(curLevel));
	    	  if (lCount == null)
	    		  LevelCount.put(new Integer(curLevel), new Integer(1));
	    	  else
	    		  LevelCount.put(new Integer(curLevel), new Integer( lCount.intValue() + 1));
	    	  	
		     
		      if (!link.getType().isGroupType()){

		    	  String tier = (String)linkNode.getNodeDesc().getAttribute(NodeAttribute.TIER);
		    	  Integer storedLevel = (Integer)TierToDeepestLevelHash.get(tier);
		    	  // Keeps the larger level: a tier first reached at levels 2 and 4 ends with 4.
		    	  if (storedLevel == null || storedLevel.intValue() < curLevel) {
		    		  TierToDeepestLevelHash.put(tier, new Integer(curLevel));
		    	  }
		    	  assignDeepestTier(curLevel+1, linkNode, nodeC);
		      } else {
			      assignDeepestTier(curLevel, linkNode, nodeC);
		      }
	      }
	    }
	  }
  /**
   * Depth-first search returning true when a node of tierToSearch can be reached from n; nodes
   * behind group links are searched through but their own tier is not compared. The caller must
   * reset NodeProcessedHash2 first, since nodes already in it are neither checked nor expanded.
   */
  private boolean pathToSameTier(LayoutNode n, LayoutNodeContainer nodeC, String tierToSearch) {
	    Object vizId = n.getVizId();
	    
	    Enumeration linksOutEnum = nodeC.getVizLinksOut(vizId);
	    while (linksOutEnum.hasMoreElements()) {
	      Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
	      Object linkVizId = linkInfo[0];
	      LayoutNode linkNode = nodeC.getLayoutNode(linkVizId);
	      if (linkNode == null) {
	        continue;
	      }
	      Link link = (Link)linkInfo[1];

	      if (NodeProcessedHash2.get(linkNode.getDataNode().getDataId()) == null)
	      {
	    	  NodeProcessedHash2.put(linkNode.getDataNode().getDataId(), new Integer(1));
		     
		      if (!link.getType().isGroupType()){

		    	  String tier = (String)linkNode.getNodeDesc().getAttribute(NodeAttribute.TIER);
		    	  if (tierToSearch.equals(tier)) {
		    		  return true;
		    	  }
		    	  // Returns on the first match, so the rest of the graph stays unvisited.
		    	  boolean v = pathToSameTier(linkNode, nodeC, tierToSearch);
		    	  if (v) {
		    		 return true; 
		    	  }
		      } else {
		    	  boolean v = pathToSameTier(linkNode, nodeC, tierToSearch);
		    	  
		    	  if (v) return true;
		      }
	      }
	    }
	    return false;
	  }
  /**
   * Deepest level of any orphaned secondary root found by levelizeNodes; reset at the start of
   * each call.
   */
  int MaxOrphanLevel = 0;
  
  /**
   * Assigns levels and fills levelBucket. The focus becomes level 0, the tier tables are built
   * from it, and its descendants are levelled into nodesToAdd; then each secondary focus is placed
   * at the first level holding a node of its tier, or 0. After that batch moves into levelBucket
   * and the secondary roots below level 0 are chained with pseudo links, the secondary roots' own
   * descendants are levelled and added as a second batch.
   */
  private void levelizeNodes(LayoutNodeContainer nodeC,
      						 LayoutNodeContainer retNodeC,
      						 Vector levelBucket,boolean horizontal)
  {
	    MaxOrphanLevel = 0;
	    OrphanedLevelHash = new Hashtable();
	    OrphanedSet = new HashSet();
	    int curLevel = 0;
	    Object rootVizId = nodeC.getFocus();
	    Vector root2VizId = nodeC.getFocusSecondary();
	    LayoutNode rootLayoutNode = nodeC.getLayoutNode(rootVizId);
	    if(rootLayoutNode==null)
	      System.out.println("WARINGING levelizeNodes - null Focus ");
	    // A new wrapper for the focus in the result container; every node of this run is wrapped
	    // the same way and added to retNodeC.
	    HierarchicalLayoutNode root = new HierarchicalLayoutNode(this, retNodeC, rootLayoutNode);
			root.level = curLevel;

	    retNodeC.addLayoutNode(root);
	    Hashtable nodesToAdd = new Hashtable();

			
			addNodeIntoLevelHash(nodesToAdd, 0, root);

			TierToDeepestLevelHash = new Hashtable();
			NodeProcessedHash = new Hashtable();
			// The root is marked visited in both walks so neither returns to it through a cycle.
			NodeProcessedHash.put(root.getDataNode().getDataId(), new Integer(0));

			NodeProcessedHash2 = new Hashtable();
			NodeProcessedHash2.put(root.getDataNode().getDataId(), new Integer(0));
			

		    LevelCount = new Hashtable();
		    LevelCount.put(new Integer(0), new Integer(1));
		    
			String tier = (String)root.getNodeDesc().getAttribute(NodeAttribute.TIER);
			// The root's tier is recorded at level 0, so it pushes no node down by tiering unless
			// that tier is also reached deeper.
			TierToDeepestLevelHash.put(tier, new Integer(0));

			// The tier table must be complete before assignLevels reads it, so the whole walk runs
			// first.
			assignDeepestTier(curLevel+1, root, nodeC);
			assignLevels(curLevel+1, root, nodeC, retNodeC, nodesToAdd, horizontal);

	    if(root2VizId!=null){
	      for(int i=0; i<root2VizId.size();i++){

	        // A secondary focus missing from the container is reported and skipped.
	        LayoutNode ln2 = nodeC.getLayoutNode(root2VizId.elementAt(i));
	        
	        if (ln2 == null)
	        	System.out.println("levelize Nodes: null prob *********");
	        else
	        {
	        HierarchicalLayoutNode root2 = new HierarchicalLayoutNode(this, retNodeC, ln2);
	        retNodeC.addLayoutNode(root2);
	        ln2.getDataNode().getLinksOutCount();

	        int level = 0;
	        
	        // nodesToAdd holds only the levels assigned so far, so a secondary root takes the
	        // first level where its tier already appears among them.
	        level = getTierLevel(nodesToAdd, root2);
	        
	        // Level 0 means no tier match; those roots get their own extent beside the main one in
	        // createBigExtent.
	        if (level >= 1) {
	        	OrphanedSet.add(root2);

	        	addNodeIntoLevelHash(OrphanedLevelHash, level, root2);
	        	if (MaxOrphanLevel < level) MaxOrphanLevel = level;
	        }
	       
	        // Roots without a tier match stay at level 0 beside the focus.
	        root2.level = level;
	        
				 	addNodeIntoLevelHash(nodesToAdd, level, root2);
	        }
	      }
	    }
			
			// Empties nodesToAdd into levelBucket, so the second batch below starts from an empty
			// table.
			addNodesToLevelBucket(levelBucket, nodesToAdd);		

			addPseudoLinks(nodeC, retNodeC, root, levelBucket);
			
		    if(root2VizId!=null) {
		      for(int i=0; i<root2VizId.size();i++){
		  			HierarchicalLayoutNode root2 = (HierarchicalLayoutNode)retNodeC.getLayoutNode(root2VizId.elementAt(i));
		  			if (root2 != null) {
		  				// Reuses NodeProcessedHash, so nodes already reached from the main focus
		  				// are not walked again from a secondary root.
		  				assignDeepestTier(root2.level+1, root2, nodeC);					
			  			assignLevels(root2.level+1, root2, nodeC, retNodeC, nodesToAdd, horizontal);		  				
		  			}
		      }
		    }
				addNodesToLevelBucket(levelBucket, nodesToAdd);
	  }
  /**
   * One invisible link object, created the first time a pseudo link is needed and then reused for
   * every later pseudo link by all instances.
   */
  static Link InvisibleLink = null;

  /**
   * Connects orphaned secondary roots to the tree with invisible links: starting from the focus,
   * each level's orphans that have no incoming data links get a link from the current source, and
   * the last orphan visited at that level becomes the source for the next level. The work is
   * bracketed by InternalDSUtil.CoOff and CoOn on the data source.
   */
  private void addPseudoLinks(NodeContainer nodeC, 
  							LayoutNodeContainer retNodeC, 
  							HierarchicalLayoutNode rootNode,
  							Vector levelBucket)
  {
    InternalDSUtil.CoOff(InternalDescUtil.getDataSource(topD));
    LinkType lType = InternalDescUtil.getDataSource(topD).createLinkType(LinkType.INVISIBLE_LINK_TYPE);
    Set levelOfNodes = null;

    HierarchicalLayoutNode srcNode = null;

    srcNode = rootNode;

    // chain the orphaned secondary roots level by level with invisible links
    for (int level = 1; level < Integer.MAX_VALUE && OrphanedLevelHash.size() > 0 ; level++)
    {
    	// Entries are removed as they are used, so the loop ends once every orphan level has been
    	// handled; levels without orphans are passed over.
    	levelOfNodes = (Set)OrphanedLevelHash.remove(new Integer(level));
    	HierarchicalLayoutNode dstNode = null;
    	if (levelOfNodes != null && srcNode != null)
    	{
    		Iterator nodesIter = levelOfNodes.iterator();
    		while(nodesIter.hasNext())
    		{
    			dstNode = (HierarchicalLayoutNode)nodesIter.next();
    			if (InvisibleLink == null)
    				InvisibleLink = InternalNetUtil.createLink(srcNode.getDataNode(), dstNode.getDataNode(), lType, InternalDescUtil.getDataSource(topD));

    			// An orphan that already has incoming data links gets no pseudo link but can still
    			// become the source for the next level.
    			if (dstNode.getDataNode().getLinksInCount() == 0)
    				retNodeC.addVizLink(srcNode.getVizId(), dstNode.getVizId(), InvisibleLink);
    		}
    		// When a level has several orphans, HashSet order decides which one becomes the next
    		// source.
    		srcNode = dstNode;
    	}
    }
    InternalDSUtil.CoOn(InternalDescUtil.getDataSource(topD));
  }
  /**
   * Returns the first level from 1 upward whose set in lvlToSortedSet holds a node with the same
   * tier as ln, or 0 when ln has an empty tier, no match is found or the levels run out. The scan
   * stops at the first missing level and at level 999 at most.
   */
  private int getTierLevel(Hashtable lvlToSortedSet, HierarchicalLayoutNode ln) {
	    Set nodeSet = null;
			String tier;

		
	    String tierToSearch = (String)ln.getNodeDesc().getAttribute(NodeAttribute.TIER);
	    // The cast and equals require a non-null tier string on ln and on every node compared.
	    if (tierToSearch.equals(""))
	    	return 0;
      
	    for (int i = 1; i < 1000; i++) {
	    	nodeSet = (Set)lvlToSortedSet.get(new Integer(i));
	    	if (nodeSet == null)
	    		break;
	    	Iterator nodesIter2 = nodeSet.iterator();
			while(nodesIter2.hasNext())
			{
			    HierarchicalLayoutNode n = (HierarchicalLayoutNode)nodesIter2.next();
			    
			    tier = (String)n.getNodeDesc().getAttribute(NodeAttribute.TIER);
			    if (tier.equals(tierToSearch)){
			    	return i;
			    }
			}
	    }
	    return 0;
	  }

  /**
   * Debug helper that prints node labels for levels 0 to 4 of a level table.
   */
  void printNodesToAdd(Hashtable nodesToAdd)
  {
  
	  System.out.println("** nodesToAdd ** ");
	  for (int curLevel= 0; curLevel<5; curLevel++) {
	    	if (nodesToAdd.get(new Integer(curLevel)) == null)
	    		continue;
	    	System.out.println("level " + curLevel);
	    	Iterator iter = (((Vector)nodesToAdd.get(new Integer(curLevel))).iterator());
	        while (iter.hasNext()) {
	        	HierarchicalLayoutNode nn = (HierarchicalLayoutNode)iter.next();
	        	System.out.println(" node " + nn.getNodeDesc().getAttribute(
	       	        6, true, LabelAttribute.LABEL));
	        }
	  }
  }
  
  /**
   * Depth-first level assignment below n. Each target seen for the first time is wrapped, placed
   * at curLevel (or deeper through tiering) and walked from the next level; a target seen again
   * only raises its highestParentLevel. For non-group links it also writes key bindings: parent
   * and child ids on each link descriptor, sibling link ids chained in link order, and the first
   * child and first link on n.
   */
  private void assignLevels(int curLevel,HierarchicalLayoutNode n,
                            LayoutNodeContainer nodeC,
                            LayoutNodeContainer retNodeC,
    						Hashtable nodesToAdd,
                            boolean horizontal)
  {
	    Object vizId = n.getVizId();
	    Enumeration linksOutEnum = nodeC.getVizLinksOut(vizId);
	    boolean firstLink = true;
	    LinkDesc linkD = null;
	    LinkDesc prev_linkD = null;
	    
	    while (linksOutEnum.hasMoreElements()) {
	      Object[] linkInfo = (Object[]) linksOutEnum.nextElement();
	      Object linkVizId = linkInfo[0];
	      LayoutNode linkNode = nodeC.getLayoutNode(linkVizId);
	      
	      if (linkNode == null) {
	        continue;
	      }
        
	      // Read for every target, so each target's descriptor must hold an Integer nesting level.
	      int nest_level2 = ((Integer)linkNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2)).intValue();
        Link link = (Link)linkInfo[1];
	      if (!link.getType().isGroupType()){
	    	  
	    	  linkD = InternalTopUtil.getLinkDesc(InternalDescUtil.getDataSource(topD), topD.getDefaultLinkDesc(), link);
	    	  
	    	  // Vertical styles bind the parent and child under the UP and DOWN keys, horizontal
	    	  // styles under LEFT and RIGHT.
	    	  if (!horizontal) {
	    	    linkD.setAttribute(InternalDescUtil.LINK_KEYBINDING_UP, n.getDataNode().getDataId());
	    	    linkD.setAttribute(InternalDescUtil.LINK_KEYBINDING_DOWN, linkNode.getDataNode().getDataId());
	    	  }
	    	  else {
	    	    linkD.setAttribute(InternalDescUtil.LINK_KEYBINDING_LEFT, n.getDataNode().getDataId());
	    	    linkD.setAttribute(InternalDescUtil.LINK_KEYBINDING_RIGHT, linkNode.getDataNode().getDataId());
	    	  }

	    	  
	    // Links the previous non-group link's descriptor to this one; the LINK_ID checks only
	    // print errors, and the bindings are written either way.
	    if (prev_linkD != null) {
	    	
	    	if(prev_linkD.getAttribute(LinkAttribute.LINK_ID) == null) {
	    		System.err.println("ERROR HierarchicalLayout.java prev LinkAttribute.LINK_ID is null");
	    	}
	    	if(linkD.getAttribute(LinkAttribute.LINK_ID) == null) {
	    		System.err.println("ERROR HierarchicalLayout.java LinkAttribute.LINK_ID is null");
	    	}
	    	  
	    	  // Siblings are chained across the level: LEFT and RIGHT between consecutive links in
	    	  // vertical styles, UP and DOWN in horizontal ones.
	    	  if (!horizontal) {
	    		linkD.setAttribute(InternalDescUtil.LINK_KEYBINDING_LEFT, prev_linkD.getAttribute(LinkAttribute.LINK_ID));
	    		prev_linkD.setAttribute(InternalDescUtil.LINK_KEYBINDING_RIGHT, linkD.getAttribute(LinkAttribute.LINK_ID));
	    	  }
				  else {
					  linkD.setAttribute(InternalDescUtil.LINK_KEYBINDING_UP, prev_linkD.getAttribute(LinkAttribute.LINK_ID));
					  prev_linkD.setAttribute(InternalDescUtil.LINK_KEYBINDING_DOWN, linkD.getAttribute(LinkAttribute.LINK_ID));
	    	  }
	    	}

	    prev_linkD = linkD;
	    
			//add forward link key bindings
			if (firstLink) {
			  if (!horizontal) {
				  n.setKeyboardBinding(linkNode.getDataNode().getDataId(), 1);
				}
				else {
				  n.setKeyboardBinding(linkNode.getDataNode().getDataId(), 3);
				}
				
				// Only the first non-group link sets n's forward bindings: the child in slot 1 or
				// 3 by orientation and the link id in slot 4.
				n.setKeyboardBinding(linkD.getAttribute(LinkAttribute.LINK_ID), 4);
				
				firstLink = false;
			}
		      }

	      // recurse
	      HierarchicalLayoutNode hLinkNode = (HierarchicalLayoutNode)retNodeC.getLayoutNode(linkVizId);
	      // Targets already in retNodeC were levelled through an earlier path and are not walked
	      // again, which also stops cycles.
	      if (hLinkNode == null) {
	        hLinkNode = new HierarchicalLayoutNode(this, retNodeC, linkNode);
	    	retNodeC.addLayoutNode(hLinkNode);
	    	
	    	//add backward link key bindings
	  		if (!horizontal) {
					// The back binding to the parent uses slot 0 in vertical styles and 2 in
					// horizontal ones; keyboardBindLevelBucket uses these same slots in the other
					// orientation for neighbours within a level.
					hLinkNode.setKeyboardBinding(n.getDataNode().getDataId(), 0);
				}
				else {
					hLinkNode.setKeyboardBinding(n.getDataNode().getDataId(), 2);
				}
  				// Outside the final pass every target is levelled; in the final pass only targets
  				// with nesting level 0, since nested members were placed in their group pass.
  				if ( !FinalPass ||(FinalPass && nest_level2 == 0)) {

  				// The ancestor set is copied from the first parent only, so parents reached later
  				// through other paths are not added.
  				hLinkNode.ancestors.addAll(n.ancestors);
  				hLinkNode.ancestors.add(vizId);

  				
				addNodeIntoLevelHash(nodesToAdd, curLevel, hLinkNode);
				  
				  	// linkD is replaced by the descriptor stored on the link under the data
				  	// source's viz$linkdesc key; when present, its id is bound on the child in
				  	// slot 5.
				  	linkD = (LinkDesc)link.getAttribute(InternalDescUtil.getDataSource(topD).getSpecificKey("viz$linkdesc"));
				  	if (linkD != null)
				  		hLinkNode.setKeyboardBinding(linkD.getAttribute(LinkAttribute.LINK_ID), 5);
				  
		        // highestParentLevel starts as the level of the parent that created the node.
		        hLinkNode.highestParentLevel = n.level;
				  int realLevel = curLevel;
				  // Tiering moves a node down to the deepest level seen for its tier. This happens
				  // only when the current level holds several nodes, and only if the node has no
				  // path leading back into its own tier, which would create a cycle in the levels.
				  // The empty default tier means no tier, as in getTierLevel.
				  if (ApplyTiering) {
					  String tier = (String)hLinkNode.getNodeDesc().getAttribute(NodeAttribute.TIER);
					  Integer minLevel = (Integer)TierToDeepestLevelHash.get(tier);
					  Integer numNodesOnLevel = (Integer)LevelCount.get(new Integer(curLevel));
					  // Example: at a level counted with three nodes, a node of tier T whose
					  // deepest recorded level is 4 and that cannot reach T again is placed at
					  // level 4, and its children start at 5. A null tier attribute would fail the
					  // equals call.
					  if (numNodesOnLevel != null && numNodesOnLevel.intValue() > 1 && !tier.equals("")) {
						  // A fresh visited set for each search, since pathToSameTier only
						  // explores unvisited nodes.
						  NodeProcessedHash2 = new Hashtable();
						  if (!pathToSameTier(hLinkNode, nodeC, tier) && minLevel != null && minLevel.intValue() > curLevel)
							  realLevel = minLevel.intValue();
					  }
				  }
				    hLinkNode.level = realLevel;

						// Children continue from the level actually used, so a node moved by
						// tiering takes its subtree down with it.
						assignLevels(realLevel + 1, hLinkNode, nodeC, retNodeC, nodesToAdd, horizontal);
  				} else {
  					// nodes nested in a group get no level; their children continue at this level
  					assignLevels(curLevel, hLinkNode, nodeC, retNodeC, nodesToAdd, horizontal);
  				}
	      } else if (n.level > hLinkNode.highestParentLevel && !n.ancestors.contains(linkVizId)) {
	          // A deeper parent raises the target's highestParentLevel unless the target is one of
	          // n's ancestors, in which case the link points back up and is ignored.
	          hLinkNode.highestParentLevel = n.level;
	      }
      }
	  }
	  
  /**
   * True only in the final pass, for nodes flagged as interior-linked children or with a nesting
   * level above 0; when the flag is not TRUE the nesting attribute must be an Integer.
   */
  private boolean isLayedOut(LayoutNode curNode, boolean finalPass)
  {
    if (finalPass && 
       (curNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_CHILD_INTERIOR_LINKED) == Boolean.TRUE
       || ((Integer)curNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2)).intValue() > 0))
      return true;
    return false;
  }

  /**
   * Leaves nodes reported by isLayedOut at the coordinates they already hold.
   */
  private void setCoordsCond(HierarchicalLayoutNode curNode, double x, double y)
  {
    if (!isLayedOut(curNode, FinalPass))
      curNode.setCoords(x,y);
  }
  
  /**
   * Turns extents into coordinates. Across the level, a node sits at its extent's left edge for
   * its level plus its offset plus its north outer height (horizontal styles) or west outer width
   * (vertical styles). Along the level it starts from the level's start coordinate, shifted by the
   * node's size where the direction and alignment call for it and by the summed sizes of earlier
   * cluster rows.
   */
  private void computeCoordsFromExtent(LayoutNodeContainer lNodeC, 
  									   Extent ext, 
  									   Hashtable levelToInitialXValue,
  									   Hashtable levelToInitialYValue, 
								  	   Hashtable levelToMaxNodeWidths, 
								  	   Hashtable levelToMaxNodeHeights, 
								  	   Hashtable levelToMaxNodeOuter,
  									   Hashtable levelToMaxInnerNodeWidths,
  									   Hashtable levelToMaxInnerNodeHeights)  
  {
	    if (debug) log("computeCoordsFromExtent");
	    double zoomFactor = topD.getZoomFactor();
	    // ext.nodes is indexed by level, so the loop index and curNode.level agree for every node
	    // stored in the extent.
	    for (int i = 0; i < ext.nodes.length; i++) {
	      int leftEdge = ext.leftEdge[i];
	      Vector nodeVect = ext.nodes[i];
	      for (int j = 0; j < nodeVect.size(); j++) {
	        HierarchicalLayoutNode curNode = (HierarchicalLayoutNode)nodeVect.elementAt(j);
	        
	        double xmin = 0.0;
	        double xmax = 0.0;
	        double ymin = 0.0;
	        double ymax = 0.0;
	        
			        switch (layoutD.getLayoutStyle()) {
						case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT:
			
						{
							double x = ((Double)levelToInitialXValue.get(new Integer(curNode.level))).doubleValue();
							double width = getNodeWidth(curNode, levelToMaxNodeWidths);
							double nodeWidthInner = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor,Boolean.FALSE,Boolean.FALSE);
			        
							// Example: a left edge of 30, an offset of 12 and a north outer height
							// of 4 give y = 46.
							double y = (double)leftEdge + curNode.offset;	
							double southOuterHeight = getNorthOuterHeight(curNode);
				            y += southOuterHeight;
				            
				            // When aligning towards the next level, x moves back by the node's
				            // inner width so the node ends at the level coordinate; clustered
				            // leaves on the last level use the level's largest full width instead.
				            if (!layoutD.getAlignNodesTowardsPreviousLevel()) {
					            if (layoutD.getClusterLeafNodes() && curNode.level == levelToMaxNodeWidths.size() - 1) {
					            	x -= ((Double)levelToMaxNodeWidths.get(new Integer(curNode.level))).doubleValue();
					            }
					            else {
					                x -= nodeWidthInner;
					            }
				            }
				            
				            // Nodes in later cluster rows move along x by the summed widths of the
				            // earlier rows, so the rows sit one after another along the level
				            // axis.
				            if (curNode.clusterRowNum > 0) {
				            	x += curNode.clusterRowWidth;
				            }
			        
				            setCoordsCond(curNode, x, y);
						}
						break;
						case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT:
			        
						{
							double westOuterWidth = getWestOuterWidth(curNode);
							double outerNorth = getNorthOuterHeight(curNode);

				            // Get Node Width
				            double nodeWidth;
				            // With constant widths the level's largest inner width is used, so
				            // every node of the level shares one anchor.
				            if (layoutD.getConstantNodeWidthInLevel()) {
				            	nodeWidth =((Double)levelToMaxInnerNodeWidths.get(new Integer(curNode.level))).doubleValue();
				            } else {
				            	nodeWidth = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor,Boolean.FALSE,Boolean.FALSE);
				            }
				            
							double x = ((Double)levelToInitialXValue.get(new Integer(curNode.level))).doubleValue();
							double y = (double)leftEdge + curNode.offset;	

							
							y += outerNorth;
							
				            // Levels run towards negative x in this style, so aligning towards the
				            // previous level subtracts the width to keep the node's right end at
				            // the level coordinate.
				            if (layoutD.getAlignNodesTowardsPreviousLevel()) {
					            x -= nodeWidth;
				            }
				            
				            // Cluster rows step back by whole node widths: row 2 of nodes 40 wide
				            // moves 80 further left.
				            if (curNode.clusterRowNum > 0) {
				            	x -= curNode.clusterRowNum * nodeWidth;
				            }
			        
				            setCoordsCond(curNode, x, y);
						}
						break;
						case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP:
			        
						{
							double westOuterWidth = getWestOuterWidth(curNode);
							double outerNorth = getNorthOuterHeight(curNode);
							double nodeHeight = getNodeHeight(curNode);
							double nodeHeightInner = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor,Boolean.FALSE,Boolean.FALSE);
				            // Across the level in vertical styles: left edge plus offset plus west
				            // outer width.
				            double x = (double)leftEdge + curNode.offset;	
				            x += westOuterWidth;
				            
							double y;
							// A level without a start value falls back to the last level's value
							// after a console message.
							if(levelToInitialYValue.size() <= curNode.level){
								y = ((Double)levelToInitialYValue.get(new Integer(levelToInitialYValue.size()-1))).doubleValue();
								System.out.println("PROBLEM: level size " + levelToInitialYValue.size());
							}else
								y = ((Double)levelToInitialYValue.get(new Integer(curNode.level))).doubleValue();
				            // When aligning towards the next level, y moves up by the inner height
				            // so the inner box ends at the level coordinate.
				            if (!layoutD.getAlignNodesTowardsPreviousLevel()) {
				            	// clustered leaf nodes on the last level use the level's maximum height
							if (layoutD.getClusterLeafNodes() && curNode.level == levelToMaxNodeHeights.size() - 1) {
				            	y -= ((Double)levelToMaxNodeHeights.get(new Integer(curNode.level))).doubleValue();
				            }
				            else {
				                y -= nodeHeightInner;
				            }
				            }
				            // Later cluster rows move down by the summed heights of the earlier
				            // rows.
				            if (curNode.clusterRowNum > 0) {
				            	y += curNode.clusterRowHeight;
				            }
				            
				            
			        
				            setCoordsCond(curNode, x, y);
						}
						break;
						case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM:
			        
						{
							double westOuterWidth = getWestOuterWidth(curNode);
							double outerNorth = getNorthOuterHeight(curNode);
				            
							
				              double nodeHeight;
				            	  nodeHeight = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, 
				            			  zoomFactor,Boolean.FALSE,Boolean.FALSE);
				            double x = (double)leftEdge + curNode.offset;	
				            x += westOuterWidth;
				            
							// Levels run towards negative y; aligning towards the previous level
							// subtracts the inner height, and cluster row r moves r inner heights
							// further up.
							double y = ((Double)levelToInitialYValue.get(new Integer(curNode.level))).doubleValue();
							if (layoutD.getAlignNodesTowardsPreviousLevel()) {
				            	y -= nodeHeight;
							}
				            if (curNode.clusterRowNum > 0) {
				            	y -= curNode.clusterRowNum * nodeHeight;
				            }
				            
				            
			        
				            setCoordsCond(curNode, x, y);
						}
						break;
			        }
	      }
	    }
	  }


  /**
   * Scales the gaps by zoom, fills the per-level maxima and then sets each level's start
   * coordinate along the level axis, with 0 for level 0. Each next value is the previous one moved
   * by the previous level's largest full size, the gap and the difference of the two levels' outer
   * measures; right-to-left and bottom-to-top move towards negative values.
   */
  private void computeRootRelativePos(Vector levelBucket, 
                                      Hashtable levelToInitialXValue, 
                                      Hashtable levelToInitialYValue, 
								      Hashtable levelToMaxNodeWidths, 
								      Hashtable levelToMaxNodeHeights, 
								      Hashtable levelToMaxNodeOuter,
								      Hashtable levelToMaxInnerNodeWidths,
								      Hashtable levelToMaxInnerNodeHeights) {
	    int minSpaceBetweenLevels = (int)Math.round(layoutD.getBetweenLevelSpacing()*topD.getZoomFactor()); 
	    // Gap i, before level i + 1, scaled by zoom and rounded: a spacing of 40 at zoom 1.5
	    // becomes 60.
	    int[] DynBL = new int[DynamicLevelSpacing.length];
	    for(int i=0; i<DynamicLevelSpacing.length; i++){
	      DynBL[i] = (int)Math.round(DynamicLevelSpacing[i]*topD.getZoomFactor());
	    }
	    
			int YPad = (int)Math.round(layoutD.getNodeSpacing()*topD.getZoomFactor());
			int XPad = (int)Math.round(layoutD.getNodeSpacing()*topD.getZoomFactor());
			int clusterPad = (int)Math.round(layoutD.getClusterSpacing()*topD.getZoomFactor());

			fillInMaxNodeWidthHeight(levelBucket, 
						                   levelToMaxNodeWidths, 
						                   levelToMaxNodeHeights, 
						                   levelToMaxNodeOuter,
					               		   levelToMaxInnerNodeWidths,
					               		   levelToMaxInnerNodeHeights);
	    
	    // Only the level-axis table for the current style is filled; the other stays empty.
	    switch(layoutD.getLayoutStyle()) {
	      case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT:
	        levelToInitialXValue.put(new Integer(0), new Double(0));
	        
	        if (layoutD.getAlignNodesTowardsPreviousLevel()) {
	            // Example: previous start 0, previous largest width 100, previous west outer 10,
	            // gap 40 and this level's west outer 6 give 0 + 100 - 10 + 40 + 6 = 136.
	            for (int w = 1; w < levelToMaxNodeWidths.size(); w++) 
		            {
		            	levelToInitialXValue.put(new Integer(w), 
		            			new Double(
		            				DynBL[w-1]
		            			    + ((Double)levelToMaxNodeWidths.get(new Integer(w-1))).doubleValue() 
		            			    - ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue()
		            			    + ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()
		            			    + ((Double)levelToInitialXValue.get(new Integer(w - 1))).doubleValue()
	            		));
		            }
	        } else {
		        // Here the outer measure is the east side: start = previous start + previous east
		        // outer + gap + this level's largest width - this level's east outer.
		        for (int w = 1; w < levelToMaxNodeWidths.size(); w++) 
		        {
		        	levelToInitialXValue.put(new Integer(w), 
		        			new Double(
		        				((Double)levelToInitialXValue.get(new Integer(w-1))).doubleValue() 
		        				+ ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue()
		        			    + DynBL[w-1]
		        			    + ((Double)levelToMaxNodeWidths.get(new Integer(w))).doubleValue()
		        			    - ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()
	        		));
		        }
	        }
	        break;
	        
	      case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT:
	        levelToInitialXValue.put(new Integer(0), new Double(0));
	        if (layoutD.getAlignNodesTowardsPreviousLevel()) {
		        // Mirror of left-to-right: with the same numbers (east outer 10 and 6) the second
		        // level starts at 0 + 10 - 100 - 40 - 6 = -136.
		        for (int w = 1; w < levelToMaxNodeWidths.size(); w++) 
		        {
		        	levelToInitialXValue.put(new Integer(w), 
		        			new Double(
		        				((Double)levelToInitialXValue.get(new Integer(w-1))).doubleValue()
		        				+ ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue()
		        			    - ((Double)levelToMaxNodeWidths.get(new Integer(w - 1))).doubleValue()
		        			    - DynBL[w-1]	        			    
		        			    - ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()
	        		));
		        }
	        } else {
		        for (int w = 1; w < levelToMaxNodeWidths.size(); w++) 
		        {
		        	levelToInitialXValue.put(new Integer(w), 
		        			new Double(
		        				((Double)levelToInitialXValue.get(new Integer(w-1))).doubleValue() 
		        				- ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue()
		        			    - DynBL[w-1]
		        			    - ((Double)levelToMaxNodeWidths.get(new Integer(w))).doubleValue()
		        			    + ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()
	        		));
		        }
	        }
	        break;
	        
	      case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP:
	        levelToInitialYValue.put(new Integer(0), new Double(0));
	        
	        if (layoutD.getAlignNodesTowardsPreviousLevel()) {
		        // Same sums as left-to-right, with heights and north outer measures.
		        for (int w = 1; w < levelToMaxNodeHeights.size(); w++) 
		        {
		          levelToInitialYValue.put(new Integer(w), 
		        				new Double(
		        					DynBL[w-1]
		        				    + ((Double)levelToMaxNodeHeights.get(new Integer(w-1))).doubleValue() 
		        				    - ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue()
		        				    + ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()
		        				    + ((Double)levelToInitialYValue.get(new Integer(w - 1))).doubleValue()
		        		));
		        }
	        } else {
		        for (int w = 1; w < levelToMaxNodeHeights.size(); w++) 
		        {
		          levelToInitialYValue.put(new Integer(w), 
		        		  new Double(
		        		  ((Double)levelToInitialYValue.get(new Integer(w-1))).doubleValue()
		        		  + ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue()
		        		  + DynBL[w-1]
		        		  + ((Double)levelToMaxNodeHeights.get(new Integer(w))).doubleValue()
		        		  - ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()
		        ));
		        }
	        }
	        break;
	        
	      case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM:
	        levelToInitialYValue.put(new Integer(0), new Double(0));
	        if (layoutD.getAlignNodesTowardsPreviousLevel()) {
		        for (int w = 1; w < levelToMaxNodeHeights.size(); w++) 
		        {
		          levelToInitialYValue.put(new Integer(w), 
		        				new Double(
		        				    ((Double)levelToInitialYValue.get(new Integer(w - 1))).doubleValue()
		        				    + ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue()
		        				    - ((Double)levelToMaxNodeHeights.get(new Integer(w - 1))).doubleValue()	        				    
		        				    - DynBL[w-1]
		        				    - ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()
		        		));
		        }
	        } else {
		        // Mirror of top-to-bottom, using the north outer measures and subtracting towards
		        // negative y.
		        for (int w = 1; w < levelToMaxNodeHeights.size(); w++) 
		        {
		          levelToInitialYValue.put(new Integer(w), 
		        		  new Double(
		        		  ((Double)levelToInitialYValue.get(new Integer(w - 1))).doubleValue()
		        		  - ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue()
		        		  - DynBL[w-1]
		        		  - ((Double)levelToMaxNodeHeights.get(new Integer(w))).doubleValue()
		        		  + ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()
		        ));
		        }
	        }
	        break;
	    }
	   
	    if (debug) log("levelToInitialXValue:"+levelToInitialXValue);
	    if (debug) log("levelToInitialYValue:"+levelToInitialYValue);
	  }

  /**
   * Builds the extent of the main focus and one extent per secondary focus that is not an orphan,
   * then merges them left to right in focus order; orphans are left out because the pseudo links
   * already place them in the main extent. Every secondary focus found in the container has its
   * nesting level reset to 0.
   */
  private Extent createBigExtent(LayoutNodeContainer nodeC, 
  							   LayoutNodeContainer retNodeC, 
  							   Hashtable levelToMaxNodeWidths) {
    if (debug) log("------------------------------"); 
	if (debug) log("createBigExtent");
	
    int curLevel = 0;
    Object rootVizId = nodeC.getFocus();
    if (debug) log("rootVizId:"+rootVizId);
    HierarchicalLayoutNode root = (HierarchicalLayoutNode)retNodeC.getLayoutNode(rootVizId);
    // The level argument only feeds debug output and the recursion; placement uses each node's own
    // level.
    Extent mainExtent = createExtents(curLevel+1, root, nodeC, retNodeC, levelToMaxNodeWidths);
   
    int numSecondarysNeeded = 0;
    
    Extent[] tempExtent = null;
    
    if (nodeC.getFocusSecondary() != null) {
    	// Sized for every secondary focus; only the first numSecondarysNeeded entries are filled.
    	tempExtent = new Extent[nodeC.getFocusSecondary().size()];
	    
	    for(int i=0;i<nodeC.getFocusSecondary().size();i++)
	     {
	       Object nodeVizId = nodeC.getFocusSecondary().elementAt(i);
	       HierarchicalLayoutNode r2Node = (HierarchicalLayoutNode)retNodeC.getLayoutNode(nodeVizId);
	       if (r2Node == null) continue;
	       if (!OrphanedSet.contains(r2Node)) {	    	   
	    	   tempExtent[numSecondarysNeeded] = createExtents(curLevel, r2Node, nodeC, retNodeC, levelToMaxNodeWidths);
	    	   numSecondarysNeeded++;
	       }
	       r2Node.getNodeDesc().setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer (0));
	     }
    }
	// With one secondary extent the main extent goes to its left; with several, each is merged in
	// turn onto the growing result.
	if (numSecondarysNeeded == 0)
		return mainExtent;
	else 
	{
		if (numSecondarysNeeded == 1)
		{
			Extent bigExtent = mergeExtents(mainExtent, tempExtent[0]);
			return bigExtent;
		}
		else 
		{
			Extent allExtents = tempExtent[0];
			allExtents = mergeExtents(mainExtent, tempExtent[0]);
			for (int i = 1; i < numSecondarysNeeded; i++)
			{
				allExtents = mergeExtents(allExtents, tempExtent[i]);
			}
			return allExtents;
		}
	}
	    
  }


  
  /**
   * Builds, bottom-up, the extent of the subtree below n: child extents are merged side by side in
   * link order, then n is added at its own level, centred over the next level's span or aligned
   * with its single child there. Children already in an extent or at a level no deeper than n are
   * skipped, except that group links are still followed at the same level so group members are
   * merged in. Returns null for a level below 0 with no child extent.
   */
  private Extent createExtents(int curLevel, 
  							   HierarchicalLayoutNode n, 
  							   NodeContainer nodeC, 
  							   LayoutNodeContainer retNodeC, 
  							   Hashtable levelToMaxNodeWidths) {
	  
	  if (debug) {
	      System.out.println(" # createExtents: curLevel = " + curLevel + " n.level " 
	                         + n.level + ", dataId = " + n.getDataNode().getDataId());
	    }
    if (debug) log("createExtents: vizId = "+n.getVizId());
	if (debug) log("node vizId:"+n.getVizId());
	
	Vector links = new Vector();
    Extent myExtent = null;
    Object nodeVizId = null;
    Node dataNode = null;
    Set nodeSet = null;
    Iterator iter = null;
    
    Extent tempExtent;
    Extent myChildExtent = null;
    
	// Uses the result container's links, which include the pseudo links and any dummy chains added
	// during this run.
	Enumeration linkInfoEnum = retNodeC.getVizLinksOut(n.getVizId());
    
	if (linkInfoEnum.hasMoreElements()) {
		while (linkInfoEnum.hasMoreElements()) {
			Object[] linkInfo = (Object[]) linkInfoEnum.nextElement();
			nodeVizId = linkInfo[0];
			if (debug) log("iteration hit vizId: "+nodeVizId);
			dataNode = nodeC.getDataNodeByVizId(nodeVizId);
				
			HierarchicalLayoutNode linkNode = (HierarchicalLayoutNode)retNodeC.getLayoutNode(nodeVizId);
			Link link = (Link)linkInfo[1];
		
			if (linkNode == null) {
				continue;
			}
			
			// Skipping targets at n's level or above keeps links pointing back up from being laid
			// out twice.
			if (linkNode.inExtent || linkNode.level <= n.level) {
				if (link.getType().isGroupType())
				{
					// A group member is merged into this node's child extent even when it sits at
					// n's level or above or is already in an extent.
					tempExtent = createExtents(curLevel, linkNode, nodeC, retNodeC, levelToMaxNodeWidths);
					myChildExtent = mergeExtents(myChildExtent, tempExtent);
				}
				continue;
			}
		      

	      if (debug) log("about to call createExtents on child");
	      
    	  
	      // create extents for each of the links out of the node
	      tempExtent = createExtents(curLevel+1, linkNode, nodeC, retNodeC, levelToMaxNodeWidths);
	        
	      if(debug) log("about to merge the newly created child extent with the tempExtent..");
	      
	      if(debug)log(" ("+curLevel+")"+"MERGING "+myChildExtent+" with "+tempExtent);
	      // mergeExtents returns the other argument when one is null, so the first child extent
	      // starts the running merge.
	      myChildExtent = mergeExtents(myChildExtent,tempExtent);
	      
	      if(debug)log("    now is "+myChildExtent);
	      
	    }
	    // at this point, myChildExtent holds the starting point where the parent can be
	    // inserted
	    
	    // now add the parent as one level away from child
	    if (debug) log("adding parent in...");
	    
	    // check to make sure n valid
	    if (n.level < 0) return myChildExtent;
	    
	    // Every child was skipped, so n forms a one-node extent; unlike a true leaf it keeps
	    // hasChildren true.
	    if (myChildExtent == null) {
	    	if (debug) log(" creating additional extent at level "+(n.level+1));
	    	
	    	// no child extent was created for this node
	    	myChildExtent = new Extent(n.level+1);
	        myChildExtent.nodes[n.level].addElement(n);
	        
	        n.inExtent = true;

	    	// One-node extents start at left edge 0; merging moves them later.
	    	myChildExtent.leftEdge[n.level] = 0;
	        double westOuterWidth = 0.0f;
	        // Extent edges measure across the level: node height when levels run along x, node
	        // width (the level maximum with constant widths) when they run along y.
	        switch (layoutD.getAxis()) {
	          case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
	            myChildExtent.rightEdge[n.level] = (int)Math.round(getNodeHeight(n));
	          break;
	          case HierarchicalLayoutDesc.AXIS_VERTICAL:
	            myChildExtent.rightEdge[n.level] = (int)Math.round(getNodeWidth(n, levelToMaxNodeWidths));
	          break;
	        }
	        
	        myExtent = myChildExtent;
	    } else {

	    	// add the current node to the resulting extent
	    	myChildExtent.nodes[n.level].addElement(n);
	        n.inExtent = true;

			    // do over -- now we need to center the parent over its children    
			    if (myChildExtent.nodes.length >= (n.level+2)) {
			      // have child extent
			      
			      if (myChildExtent.nodes[n.level+1].size() > 1) {
			    	if (debug) log("myChildExtent.nodes["+(n.level+1)+"].size() > 1");
			    	if (debug) log( "  my.right = "+myChildExtent.rightEdge[n.level+1]+
			    	                ", my.left = "+myChildExtent.leftEdge[n.level+1]);  
			        // Centres n over the next level: with edges 0 and 120 there and a node height
			        // of 30, the midpoint is 60 and the left edge becomes 60 - 15 = 45.
			        myChildExtent.leftEdge[n.level] = 
			        (int)Math.round(((double)myChildExtent.rightEdge[n.level+1]+
			                                 (double)myChildExtent.leftEdge[n.level+1])/2f);
			        if (debug) log("  leftEdge = "+myChildExtent.leftEdge[n.level]);
			        
				    // When the next level is the last one and holds several cluster rows, the
				    // midpoint is taken between that level's left edge and maxRightEdge plus that
				    // left edge.
				    if (myChildExtent.hasMoreRows &&
				        myChildExtent.nodes.length == (n.level+2)) {
			    	myChildExtent.leftEdge[n.level] = 
				        (int)Math.round(((double)myChildExtent.leftEdge[n.level+1]+
						                 (double)myChildExtent.maxRightEdge+
						                 myChildExtent.leftEdge[n.level+1])/2f);
				    }
				    
				    if (debug) log("    inside getAxis()");
			    	switch (layoutD.getAxis()) {
			    		case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
			    			// add half of the node height to include the parent
			    	  		myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level] - (int)Math.round(getNodeHeight(n)/2f);
			    			break;
			    		case HierarchicalLayoutDesc.AXIS_VERTICAL:
			    			// add half of the node width to include the parent
			    	  		myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level] - (int)Math.round(getNodeWidth(n, levelToMaxNodeWidths)/2f);
			    			break;
			    	}
			        
			        // for now, if the leftEdge is at a negative issue, then add the difference
			        // to all indexes in this extent as well as the right edges
			        if (myChildExtent.leftEdge[n.level] < 0) {
			          // Shifting this level and all deeper ones by the same amount keeps every
			          // node's place relative to its neighbours, since positions are left edge
			          // plus offset.
			          int delta = -1*myChildExtent.leftEdge[n.level];
			          for (int i = n.level; i < myChildExtent.leftEdge.length; i++) {
			            myChildExtent.leftEdge[i] += delta;
			            myChildExtent.rightEdge[i] += delta;
			          }
			        }
			        
			        if (debug) log("  leftEdge = "+myChildExtent.leftEdge[n.level]);
			        
			      } else {
			    	if (debug) log("myChildExtent.nodes["+(n.level+1)+"].size() == 1");
			        
			        // special case -- we have only 1 node at the next level
			        // therefore the alignment is based upon the height/width
			        if (myChildExtent.nodes[n.level+1].size() > 0) {
			          // The single node on the next level of this subtree is the child that n is
			          // aligned with.
			          HierarchicalLayoutNode childNode = 
			            (HierarchicalLayoutNode)myChildExtent.nodes[n.level+1].elementAt(0);
			          
			          switch (layoutD.getAxis()) {
			            case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
			              // add half of the node height to include the parent
			              double outerPartNode = (getNodeHeight(n)-getNodeHeightInner(n))/2f;
			              double outerPartChildNode = (getNodeHeight(childNode)-getNodeHeightInner(childNode))/2f;
			              // Aligns centres, corrected by the outer parts of both nodes: a child at
			              // left edge 10 with full and inner height 20, and a parent of full
			              // height 40 and inner height 30, give 10 - 10 + 0 - 5 = -5, which the
			              // shift below turns into 0 for the parent and +5 for every deeper level.
			              myChildExtent.leftEdge[n.level] = 
			            	myChildExtent.leftEdge[n.level+1]
                            - (int)Math.round((getNodeHeight(n)-getNodeHeight(childNode))/2f)
                            + (int)Math.round(outerPartChildNode)
                            - (int)Math.round(outerPartNode);
			            break;
			            case HierarchicalLayoutDesc.AXIS_VERTICAL:
			              // add half of the node width to include the parent
			              double outerPartNodeWidth = (getNodeWidth(n)-getNodeWidthInner(n))/2f;
			              double outerPartChildNodeWidth = (getNodeWidth(childNode)-getNodeWidthInner(childNode))/2f;
			              
			        	  myChildExtent.leftEdge[n.level] = 
			            	myChildExtent.leftEdge[n.level+1] 
                            - (int)Math.round((getNodeWidth(n, levelToMaxNodeWidths) - getNodeWidth(childNode, levelToMaxNodeWidths))/2f)
                            + (int)Math.round(outerPartChildNodeWidth)
                            - (int)Math.round(outerPartNodeWidth);
			            break;
			          }
			        }

			        // for now, if the leftEdge is at a negative issue, then add the difference
			        // to all indexes in this extent as well as the right edges
			        if (myChildExtent.leftEdge[n.level] < 0) {
			          int delta = -1*myChildExtent.leftEdge[n.level];
			          for (int i = n.level; i < myChildExtent.leftEdge.length; i++) {
			            myChildExtent.leftEdge[i] += delta;
			            myChildExtent.rightEdge[i] += delta;
			          }
			        }
			        
			      }
		      }
			      
			    // The right edge is set last, from the possibly shifted left edge.
			    switch (layoutD.getAxis()) {
		    		case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
		  				myChildExtent.rightEdge[n.level] = myChildExtent.leftEdge[n.level] + (int)Math.round(getNodeHeight(n));
		    			break;
		    		case HierarchicalLayoutDesc.AXIS_VERTICAL:
		  				myChildExtent.rightEdge[n.level] = myChildExtent.leftEdge[n.level] + (int)Math.round(getNodeWidth(n, levelToMaxNodeWidths));
		    			break;
		    	}
			    if (debug) log("myChildExtent.leftEdge["+n.level+"] = "+myChildExtent.leftEdge[n.level]);
			    if (debug) log("myChildExtent.rightEdge["+n.level+"] = "+myChildExtent.rightEdge[n.level]);
				    myExtent = myChildExtent;
				  
		    }
	    
	} else {
		// this is a leaf node       
		
		// check to make sure n valid
		if (n.level < 0) return myExtent;
		
		if (debug) {
	    	  log("this is a leaf node.  about to create extent of depth:"+(n.level+1));
	      }
	      
	      if (debug) {
	          log( " this is a leaf node.  about to create extent of depth:"+(n.level+1));
	      }
	       
		    // add the current node to the resulting extent
		    myExtent = new Extent(n.level+1);
		    // A node with no outgoing links at all starts a one-node extent and is marked
		    // childless, which centerLeafNodesBetweenExtents relies on.
		    myExtent.nodes[n.level].addElement(n);
		    n.inExtent = true;
	        n.hasChildren = false;
				// modify the value of this entry to the current node's position
				// shift by the appropriate leading offset
				myExtent.leftEdge[n.level] = 0;
				double westOuterWidth = 0.0f;
			      if (debug) {
			    	  log( "leaf node, leftEdge = 0");
			      }   	           
				switch (layoutD.getAxis()) {
         case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
 			  		myExtent.rightEdge[n.level] = (int)Math.round(getNodeHeight(n));
      			break;
	      		case HierarchicalLayoutDesc.AXIS_VERTICAL:
	  			  myExtent.rightEdge[n.level] = (int)Math.round(getNodeWidth(n, levelToMaxNodeWidths));
       			break;
		    	}
			  if (debug) {
				  log( "leftEdge: "+myExtent.leftEdge[n.level]+
				       ", rightEdge:"+myExtent.rightEdge[n.level]);
			  }
			    
		
	    
	}
    
    if (debug) log("leaving createExtents: vizId = "+n.getVizId());
    if (debug) {
        log( " : level = " + curLevel + ", dataId = " + n.getDataNode().getDataId()
              + ", extent=" + myExtent);
      }    
	debug = false;
    return myExtent;
  }

  /**
   * Spreads the focus's leaf children that lie between two of its children with subtrees evenly
   * over the gap. Direct children are read in link order; group links and links back up are
   * ignored. Leaves before the first child with a subtree are never queued, and leaves after the
   * last one stay where they are, since queued leaves move only when the next child with a subtree
   * arrives.
   */
  private void centerLeafNodesBetweenExtents(HierarchicalLayoutNode lnSource,
  										   LayoutNodeContainer lNodeC,
								  	   	   Hashtable levelToMaxNodeWidths, 
								  	   	   Hashtable levelToMaxNodeHeights) {
	  
        if (debug) {
        	System.out.println("======== centerLeafNodesBetweenExtents("+lnSource+","+lNodeC+") =============");
        }
	        
		Enumeration linkInfoEnum = lNodeC.getVizLinksOut(lnSource.getVizId());
	    Set processQueue = Collections.synchronizedSet(new HashSet());
	    List fixUpQueue = Collections.synchronizedList(new ArrayList());
	    int areaStart = -1;
	    int areaEnd = -1;
	    int areaBetween = -1;
	    int areaBetweenEachNode = -1;
	    int XPad = (int)Math.round(layoutD.getNodeSpacing()*topD.getZoomFactor());
	    int spaceNodesToBeFixedTakeUp = 0;
	    
		while (linkInfoEnum.hasMoreElements()) {
			Object[] linkInfo = (Object[]) linkInfoEnum.nextElement();
			Object linkNodeId = linkInfo[0];
			Link link = (Link)linkInfo[1];	
			if (link.getType().isGroupType()) continue;
			HierarchicalLayoutNode lnDest = (HierarchicalLayoutNode)lNodeC.getLayoutNode(linkNodeId);
			if (lnDest == null) continue;
			// Only nodes whose ancestor set contains the focus are treated as its children.
			if (lnDest.ancestors.contains(lnSource.getVizId()))
			{
				if (lnDest.hasChildren)  
				{
					processQueue.add(lnDest);		   		
					if (fixUpQueue.size() > 0)
					{
						// make change for each of the previous
						areaStart = ((HierarchicalLayoutNode)fixUpQueue.get(0)).offset - XPad;
						// Example: one queued leaf 20 high at offset 50, with no earlier leaves
						// counted, a next subtree child at offset 95 and XPad 5 give a span of 95
						// - 45 = 50, a share of (50 - 20) / 2 = 15 and a move of 1 * (15 - 5) =
						// 10, so the leaf ends at offset 60.
						areaEnd = lnDest.offset;
						areaBetween = areaEnd - areaStart;
						areaBetweenEachNode = (areaBetween - spaceNodesToBeFixedTakeUp)/(fixUpQueue.size() + 1);				
					}	
					
					// The i-th queued leaf moves by i + 1 shares less the padding, so later leaves
					// move further.
					for (int i = 0 ; i < fixUpQueue.size(); i ++)
					{
						HierarchicalLayoutNode ln = (HierarchicalLayoutNode)fixUpQueue.get(i);
						// reoffset the node
						ln.offset  += (i+1) * (areaBetweenEachNode - XPad);
					}
					fixUpQueue.clear();
				}
				else if (processQueue.size() > 0)
				{
					// The queued leaf's size is added to the space total subtracted from the span
					// before sharing.
					fixUpQueue.add(lnDest);
					
					switch (layoutD.getAxis()) {
					case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
						spaceNodesToBeFixedTakeUp = spaceNodesToBeFixedTakeUp + (int)Math.round(getNodeHeight(lnDest));
						break;
					case HierarchicalLayoutDesc.AXIS_VERTICAL:
						spaceNodesToBeFixedTakeUp = spaceNodesToBeFixedTakeUp + (int)Math.round(getNodeWidth(lnDest, levelToMaxNodeWidths));
						break;
					}
				}
			}
		}
  }

  /**
   * Places ext2 beside ext1 and returns a new extent as deep as the deeper of the two; a null
   * argument returns the other unchanged. Offsets of ext2's nodes are changed in place, so
   * afterwards they are valid only relative to the result. Leaf extents are packed into cluster
   * rows when clustering is on; otherwise a shift for ext2 is found, per level when compact or
   * past ext1's widest level when not, and applied to ext2's edges and offsets.
   */
  private Extent mergeExtents(Extent ext1, Extent ext2) {
  	  
	    if (debug) {
	    	System.out.println("======== mergeExtents("+ext1+","+ext2+") =============");
	    	printExtent(ext1);
	    	printExtent(ext2);
	  	}
	    
  	    if (ext1 == null) return ext2;
  	    if (ext2 == null) return ext1;
		int XPad = (int)Math.round(layoutD.getNodeSpacing()*topD.getZoomFactor());
		int clusterPad = (int)Math.round(layoutD.getClusterSpacing()*topD.getZoomFactor());
  	    
  	    int maxDepth = ext1.nodes.length;
  	    // use the greater of the two
  	    if (ext2.nodes.length > maxDepth) 
  	    	maxDepth = ext2.nodes.length;
  	    
  	    // A fresh extent, so neither input's edge arrays are changed.
  	    Extent result = new Extent(maxDepth);
  	    
  	    
  	    int tempShift = 0;
  	    int rightShift = 0;
  	    // both extents end in a level of leaf nodes only: cluster them in rows
  	    if (layoutD.getClusterLeafNodes() && 
  	    	ext1.nodes[ext1.nodes.length -1].size() > 0 && 
  	    	(ext1.nodes.length == 1 || (ext1.nodes[ext1.nodes.length - 2].size() == 0)) &&
  	    	ext2.nodes[ext2.nodes.length -1].size() > 0 &&
  	    	(ext2.nodes.length == 1 || (ext2.nodes[ext2.nodes.length - 2].size() == 0))
  	    		) {    	
  	        // With no padding in this branch, a leaf whose left edge lies inside ext1's last right
  	        // edge is pushed just past it: edges 0 to 20 and 0 to 20 give a shift of 20.
  	        if (ext1.rightEdge[ext1.nodes.length -1] > ext2.leftEdge[ext2.nodes.length -1]) {
  	        	tempShift = ext1.rightEdge[ext1.nodes.length -1] - ext2.leftEdge[ext2.nodes.length -1];
  	        	if (tempShift > rightShift) rightShift = tempShift;
  	        }
	    	// The result keeps ext1's left edge and row counters; only the last level of each
	    	// input is copied into the result.
	    	result.leftEdge[maxDepth-1] = ext1.leftEdge[ext1.nodes.length -1];
	    	result.rightEdge[maxDepth-1] = ext2.rightEdge[ext2.nodes.length -1] + rightShift;
	    	result.intermediateRightEdge = ext1.intermediateRightEdge;
	    	result.maxRightEdge = ext1.maxRightEdge;
	    	result.lastRowNum = ext1.lastRowNum;
	    	
	    	// Number of leaves already in ext1; a new row starts whenever it is a nonzero multiple
	    	// of the column count, so with 8 columns the ninth leaf opens row 1.
	    	int numExtents = ext1.nodes[ext1.nodes.length -1].size();
	    	HierarchicalLayoutNode node2 = (HierarchicalLayoutNode)ext2.nodes[ext2.nodes.length -1].elementAt(0);
	        double node2_heightFull = getNodeHeight(node2);
	        double node2_widthFull = getNodeWidth(node2);
	        
	        // On a new row the heights and widths of all finished rows are summed into the _prev
	        // fields and stored on the first leaf of the new row as its shift along the level
	        // axis.
	        if (numExtents > 0 && (numExtents % layoutD.getClusterNumCols()) == 0) {
				result.lastRowNum++;
			    result.clusterRowHeight_prev = ext1.clusterRowHeight + ext1.clusterRowHeight_prev;
			    node2.clusterRowHeight = result.clusterRowHeight_prev;
			    result.clusterRowHeight = node2_heightFull;

			    result.clusterRowWidth_prev = ext1.clusterRowWidth + ext1.clusterRowWidth_prev;
			    node2.clusterRowWidth = result.clusterRowWidth_prev;
			    result.clusterRowWidth = node2_widthFull;
	        } else {
			        // Within the current row the leaf takes the earlier rows' sum as its shift,
			        // and the row keeps the larger of its size so far and this leaf's.
			        node2.clusterRowHeight = ext1.clusterRowHeight_prev;
			        result.clusterRowHeight_prev = ext1.clusterRowHeight_prev;
			    if (ext1.clusterRowHeight < node2_heightFull)
			        result.clusterRowHeight = node2_heightFull;
			    else
			    	result.clusterRowHeight = ext1.clusterRowHeight;
			    
			    node2.clusterRowWidth = ext1.clusterRowWidth_prev;
			    result.clusterRowWidth_prev = ext1.clusterRowWidth_prev;
			    if (ext1.clusterRowWidth < node2_widthFull)
			    	result.clusterRowWidth = node2_widthFull;
			    else
			    	result.clusterRowWidth = ext1.clusterRowWidth;
	        }
	        
	    	HierarchicalLayoutNode node1 = (HierarchicalLayoutNode)ext1.nodes[ext1.nodes.length -1].elementAt(0);
	        // A single-leaf ext1 has not yet been measured for the row, so its size is folded in
	        // here.
	        if (numExtents == 1) {
		        double node1_heightFull = getNodeHeight(node1);
		        double node1_widthFull = getNodeWidth(node1);
		        
			    if (result.clusterRowHeight < node1_heightFull)
			        result.clusterRowHeight = node1_heightFull;
			    if (result.clusterRowWidth < node1_widthFull)
			    	result.clusterRowWidth = node1_widthFull;
	        }
	        
	        for (int j = 0; j < ext1.nodes[ext1.nodes.length -1].size(); j++) {
	        	result.nodes[maxDepth-1].addElement(ext1.nodes[ext1.nodes.length -1].elementAt(j));
			}
			for (int j = 0; j < ext2.nodes[ext2.nodes.length -1].size(); j++) {
			    HierarchicalLayoutNode node = (HierarchicalLayoutNode)ext2.nodes[ext2.nodes.length -1].elementAt(j);
			    // Nodes on later rows restart at offset 0 at the first node of a row, since the
			    // running right edge was reset, and carry their row number for
			    // computeCoordsFromExtent.
			    if (result.lastRowNum > 0) {
			    	result.hasMoreRows = true;
					if (numExtents > 0 && (numExtents % layoutD.getClusterNumCols()) == 0)
						result.intermediateRightEdge = 0;
					rightShift = result.intermediateRightEdge;
					node.clusterRowNum = result.lastRowNum;
			    }
					if (rightShift == 0) {
						node.offset = node.offset;
					} else {
					// Rebases the offset onto ext1's left edge: the absolute position becomes
					// ext2's left edge plus the old offset plus the shift.
					node.offset = node.offset + rightShift + ext2.leftEdge[ext2.nodes.length -1] - ext1.leftEdge[ext1.nodes.length -1];
			        }
				
				// Example: after the shift of 20 above, a leaf 20 high ends the row at 20 + 20 =
				// 40, which becomes maxRightEdge when no earlier row was wider.
				result.intermediateRightEdge = node.offset + (ext2.rightEdge[ext2.nodes.length -1] - ext2.leftEdge[ext2.nodes.length -1]);
				
				if (result.intermediateRightEdge > result.maxRightEdge)
					result.maxRightEdge = result.intermediateRightEdge;
				
			        result.nodes[maxDepth-1].addElement(node);
			}

	    	result.rightEdge[maxDepth-1] = result.leftEdge[maxDepth-1] + result.maxRightEdge;
  	    }
  	    else 
  	    {
  	    	int maxRightEdgeOfExt1 = 0;
  	    	// Non-compact merging first finds the farthest right edge of ext1 over all its levels.
  	    	if (!layoutD.isCompact()) 
  	    	{
   	    	  for (int i = 0; i < ext1.nodes.length; i++) 
   	    	  {  	    	  
    	    		  
   	    	  	if (ext1.rightEdge[i] > maxRightEdgeOfExt1) {
   	    		     maxRightEdgeOfExt1 = ext1.rightEdge[i];
   	    	  	}
   	    	  }
  	    	}
  	    	
  	    	boolean afterFirstLevel = false;
  	        // merge where possible
  	    	for (int i = 0; i < maxDepth; i++) 
  	        {
  		    	if (layoutD.isCompact() &&
  		    		ext1.nodes.length > i && ext1.nodes[i].size() > 0 && 
  			        ext2.nodes.length > i && ext2.nodes[i].size() > 0) {
  		    		
  		    		int spacing = XPad;
  		    		if (afterFirstLevel) {
  		    			spacing += clusterPad;
  		    		}
  		    		// Shift needed at a shared level for the gap to equal the spacing: ext1 right
  		    		// 50, ext2 left 40 and XPad 5 need 15; after the first shared level the
  		    		// cluster padding is added.
  		    		tempShift = spacing - (ext2.leftEdge[i]-ext1.rightEdge[i]);
  		    		
  		    		if(tempShift >= 0) {
  			    		if (tempShift > rightShift) rightShift = tempShift;      
  			        } else {
  			            // While no positive shift is needed, ext2 may be pulled back: ext1 right
  			            // 50, ext2 left 100 and XPad 5 give -45, leaving a gap of 5; the negative
  			            // value closest to zero wins, and any later positive need overrides it.
  			            if (rightShift <= 0) {
  			              tempShift = (ext1.rightEdge[i] - ext2.leftEdge[i]) + spacing;
  			            	if (tempShift < 0 && (tempShift > rightShift || rightShift == 0)) {
  			            		rightShift = tempShift; 
  			            	}
  			            }
  			        }    
  			        if (!afterFirstLevel) afterFirstLevel = true;
  		    	} else if (!layoutD.isCompact() &&
  		    		ext2.nodes.length > i && ext2.nodes[i].size() > 0) {

  		    		// Any level of ext2 that starts inside ext1's widest level forces a shift of
  		    		// that width plus XPad, plus the cluster padding when ext1 also has nodes
  		    		// there after the first such level. Example: widest right edge 120 and XPad 5
  		    		// give 125.
  		    		if (maxRightEdgeOfExt1 > ext2.leftEdge[i]) {
	  		    		tempShift = maxRightEdgeOfExt1 + XPad;
  		    			if (afterFirstLevel && ext1.nodes.length > i && ext1.nodes[i].size() > 0) {
  		    				tempShift += clusterPad;
  		    			}
  		    	    	if (tempShift > rightShift) rightShift = tempShift;
  		    		}
  			    	if (!afterFirstLevel) afterFirstLevel = true;
  		    	}
  	    	}
  	    	    
  	    	for (int i = 0; i < maxDepth; i++) 
  	    	{
  	    	    // Levels present in both keep ext1's left edge and take ext2's shifted right edge;
  	    	    // ext2's nodes get rebased offsets.
  	    	    if (ext2.nodes.length > i && ext2.nodes[i].size() > 0 &&
  		        ext1.nodes.length > i && ext1.nodes[i].size() > 0) { 			  
  	    	      result.leftEdge[i] = ext1.leftEdge[i];
  	    	        result.rightEdge[i] = ext2.rightEdge[i] + rightShift;
  	    	        
  		        for (int j = 0; j < ext1.nodes[i].size(); j++) {
  		        result.nodes[i].addElement(ext1.nodes[i].elementAt(j));
  		    }
  			for (int j = 0; j < ext2.nodes[i].size(); j++) {
  			        HierarchicalLayoutNode node = (HierarchicalLayoutNode)ext2.nodes[i].elementAt(j);
  			        
  			        node.offset = node.offset + rightShift + ext2.leftEdge[i] - ext1.leftEdge[i];
  			        result.nodes[i].addElement(node);
  			}      				
  	    	  } else if (ext2.nodes.length > i && ext2.nodes[i].size() > 0) {
  	    		// Only ext2 has nodes here, so the edges move and the offsets stay, which keeps
  	    		// positions equal to left edge plus offset.
  	    		result.leftEdge[i] = ext2.leftEdge[i] + rightShift;
  	    		result.rightEdge[i] = ext2.rightEdge[i] + rightShift;

  					for (int j = 0; j < ext2.nodes[i].size(); j++) {
  						HierarchicalLayoutNode node = (HierarchicalLayoutNode)ext2.nodes[i].elementAt(j);
  						node.offset = node.offset;
  						result.nodes[i].addElement(node);
  					}      											
  	    	} else if (ext1.nodes.length > i && ext1.nodes[i].size() > 0) {
  	    		result.leftEdge[i] = ext1.leftEdge[i];
  	    		result.rightEdge[i] = ext1.rightEdge[i];
  				
  			    for (int j = 0; j < ext1.nodes[i].size(); j++) {
  			        result.nodes[i].addElement(ext1.nodes[i].elementAt(j));
  			    }
  	    	  }
  	    	}
  	    }      

	    if (debug) {
	    	System.out.println("-------- resulting extent");
	    	printExtent(result);
	    	System.out.println("======== done with mergeExtents() =============");
	    }
  	    return result;
  	  }
  	

  /**
   * Removes each level's set from the matching bucket vector; the table itself is left unchanged.
   */
  private void removeNodesFromLevelBucket(Vector levelBucket, Hashtable levelToSortedSet) {
    Enumeration levelEnum = levelToSortedSet.keys();
    Integer level = null;
    Set sortedNodes = null;
    while (levelEnum.hasMoreElements()) {
      level = (Integer)levelEnum.nextElement();
      sortedNodes = (Set)levelToSortedSet.get(level);
      removeNodesFromLevelBucket(levelBucket, sortedNodes, level.intValue());
    }
	  
  }
  
  private void removeNodesFromLevelBucket(Vector levelBucket, Set nodesToRemove, int level) {
    Vector v = null;
    try {
      // Vector.remove throws for an index past the end, so a level missing from the bucket list is
      // ignored.
      v = (Vector)levelBucket.remove(level);
    } catch (Exception e) {
      // level not present
      return;
    }
    
    
    if (debug) log("the levelbucket for that level is:"+v);
    
    Iterator nodesIter = nodesToRemove.iterator();
    while (nodesIter.hasNext()) {
      HierarchicalLayoutNode n = (HierarchicalLayoutNode)nodesIter.next();      
      v.remove(n);
    }
    // Reinserted at the same index, so the indexes of all other levels are kept.
    levelBucket.add(level, v);
  }

  /**
   * Moves every level set from the table into the bucket list in ascending level order from 0,
   * removing the entries; the table is empty afterwards and missing levels are passed over.
   */
  private void addNodesToLevelBucket(Vector levelBucket, Hashtable levelToSortedSet) {
	    Integer level = null;
	    Set sortedNodes = null;

	    for (int i = 0; i < Integer.MAX_VALUE && levelToSortedSet.size() > 0 ; i++) {
		     sortedNodes = (Set)levelToSortedSet.remove(new Integer(i));
		     if (sortedNodes != null)
		    	 addNodesToLevelBucket(levelBucket, sortedNodes, i);
	    }
  }
  
  /**
   * Merges the set with the nodes already at that level and stores the union, in HashSet order, as
   * the level's vector; the passed set is changed as well. A level equal to the list size becomes
   * a new vector at the end.
   */
  private void addNodesToLevelBucket(Vector levelBucket, Set nodesToAdd, int level) {
    Vector v = null;
    try {
      // Vector.remove throws for an index at or past the end, which here means the level is new.
      v = (Vector)levelBucket.remove(level);
    } catch (Exception e) {
      v = new Vector();
    }
    
    
    if (debug) log("the levelbucket for that level is:"+v);
    
    // Merging through the set drops duplicates between the set and the old vector.
    nodesToAdd.addAll(v);

    v.clear();
    v.addAll(nodesToAdd);
  
	    if (levelBucket.size() < level)
	    {
	    	System.out.println("iview ERROR: *** Problem with Tiering *** ");
	    	level = levelBucket.size()-1;
	    	levelBucket.add(level, v);
	    }
	    levelBucket.add(level, v);
    
  }
  
  /**
   * Creates the level's HashSet on first use; adding a node twice to one level has no effect.
   */
  private void addNodeIntoLevelHash(Hashtable lvlToSortedSet, int level, HierarchicalLayoutNode ln) {
    Set nodeSet = null;
    nodeSet = (Set)lvlToSortedSet.get(new Integer(level));
    if (nodeSet == null) {
      nodeSet = new HashSet();
      lvlToSortedSet.put(new Integer(level), nodeSet);
    }
    nodeSet.add(ln);
    
  }
  
  
  /**
   * Runs two passes over the levels. The first moves each node that sits no deeper than a parent
   * to one past its deepest parent and raises its children's parent level, so moves cascade
   * through later levels; the moves are applied to levelBucket after the pass. The second replaces
   * each link spanning more than one level with a chain through dummy nodes, one per skipped
   * level, and re-sorts the links of every node whose links changed.
   */
  private void addDummies(LayoutNodeContainer retNodeC, Vector levelBucket)
  {
 	  if (debug) log("in addDummies()");
    HierarchicalLayoutNode lnSource = null;
    HierarchicalLayoutNode lnSourceParent = null;
    HierarchicalLayoutNode lnDest = null;
    Enumeration typeEnum = null;
    Enumeration idEnum = null;
    Hashtable idHash = null;
    Object linkNodeId = null;
    Hashtable linksOut = null;
    Hashtable nodesToAdd = new Hashtable();
    Hashtable nodesToRemove = new Hashtable();
    
    // move every node below its deepest parent
    for (int i = 0; i < levelBucket.size(); i++) {
    	Vector sortedLevel = (Vector)levelBucket.elementAt(i);
    	Iterator iter = sortedLevel.iterator();
    	while (iter.hasNext()) {
    		lnSource = (HierarchicalLayoutNode)iter.next();
    		// Example: a node at level 2 with a parent at level 3 moves to level 4.
    		if (lnSource.level <= lnSource.highestParentLevel) {
    			
    			addNodeIntoLevelHash(nodesToRemove, lnSource.level, lnSource);
    			lnSource.level = lnSource.highestParentLevel + 1;
    			
				addNodeIntoLevelHash(nodesToAdd, lnSource.level, lnSource);
    			
        	    Enumeration linkInfoEnum = retNodeC.getVizLinksOut(lnSource.getVizId());
        	    while (linkInfoEnum.hasMoreElements()) {
        	      Object[] linkInfo = (Object[]) linkInfoEnum.nextElement();
        	      linkNodeId = linkInfo[0];
        	      lnDest = ((HierarchicalLayoutNode)retNodeC.getLayoutNode(linkNodeId));
        	      // Raising the children's parent level here lets them move in turn when their
        	      // later level is visited.
        	      if (lnDest.highestParentLevel <= lnSource.level) {
        	        lnDest.highestParentLevel = lnSource.level;
        	      }
        	    }
    		}
    	}
    }
 	
    // Removal runs before addition so a moved node leaves its old vector before it joins the new
    // one.
    removeNodesFromLevelBucket(levelBucket, nodesToRemove);
    addNodesToLevelBucket(levelBucket, nodesToAdd);
    nodesToAdd.clear();
    nodesToRemove.clear();
    
    lnSource = null;
    lnDest = null;
    HierarchicalLayoutNode curNode = null;
    HierarchicalLayoutNode dummyLayoutNode = null;
    LinkType linkType = null;
    typeEnum = null;
    idEnum = null;
    idHash = null;
    linkNodeId = null;
    linksOut = null;
    Link link = null;
    
    Set reSortNodes = new HashSet();
    
    // insert dummy nodes into links spanning more than one level
    for (int j = 0; j < levelBucket.size(); j++) {
        Vector sortedLevel = (Vector)levelBucket.elementAt(j);
    	Iterator iter = sortedLevel.iterator();
    	while (iter.hasNext()) {
        lnSource = (HierarchicalLayoutNode)iter.next();
        Enumeration linkInfoEnum = retNodeC.getVizLinksOut(lnSource.getVizId());
        
        while (linkInfoEnum.hasMoreElements()) {
        	Object[] linkInfo = (Object[]) linkInfoEnum.nextElement();
	        linkNodeId = linkInfo[0];
	        link = (Link)linkInfo[1];
        	lnDest = ((HierarchicalLayoutNode)retNodeC.getLayoutNode(linkNodeId));
          // Targets without a wrapper in this container are left alone.
          if (lnDest != null && lnDest.level - lnSource.level > 1) {
        	// Example: a link from level 1 to level 4 gets two dummies, at levels 2 and 3.
        	int numDummiesNeeded = lnDest.level - lnSource.level - 1;
            curNode = lnSource;

        	for (int i = 0; i < numDummiesNeeded; i++) {
        	    // Dummies reuse the destination's data node and get viz ids Dummy-1, Dummy-2 and
        	    // so on from the instance counter.
        	    dummyLayoutNode = new HierarchicalLayoutNode(this, retNodeC, lnDest.getDataNode(), "Dummy"+dummyId);
        	    dummyId--;
            	dummyLayoutNode.level = lnSource.level + i + 1;
            	dummyLayoutNode.setDummy(true);
            	addNodeIntoLevelHash(nodesToAdd, dummyLayoutNode.level, dummyLayoutNode);
          	    retNodeC.addLayoutNode(dummyLayoutNode);
          	    
          	    
            	// Each call replaces the link from the current chain end to the destination with
            	// two links through the new dummy, so the chain grows one step per dummy.
            	addDummyInBetween(retNodeC, curNode, dummyLayoutNode, lnDest, link);            	    
            	reSortNodes.add(curNode);
    			curNode = dummyLayoutNode;            	  	  
        	}
          }
        }
    	}
    }
    addNodesToLevelBucket(levelBucket, nodesToAdd);
    
    //resort places where links have changed.
	Iterator nodeIter = reSortNodes.iterator();
	// Link order of changed nodes is re-sorted after all dummies exist, once per node.
	while (nodeIter.hasNext()) {
		curNode = (HierarchicalLayoutNode)nodeIter.next();
		InternalLayoutUtil.sortLinksFromNode(retNodeC, curNode.getVizId());
	}
    
  }
  
  /**
   * Rewires src to dest as src to dummy to dest, reusing the original Link object on both new
   * links, and updates ancestors so the dummy inherits src's path and dest counts the dummy as an
   * ancestor.
   */
  private void addDummyInBetween(LayoutNodeContainer lNodeC, 
      HierarchicalLayoutNode src,
      HierarchicalLayoutNode dummy,
      HierarchicalLayoutNode dest,
							 Link link) {
	  
	    if (debug) {
	    	  log( "adding dummy node ("+dummy.getVizId()+") between: " + 
	    	       src.getVizId() + " and " + dest.getVizId());
	    }
	    
	    if (debug) log( "addDummyInBetween");
	
       if (debug) {
    	log( "making " + src.getVizId()+"->"+dummy.getVizId()+"->"+dest.getVizId());
	    }
	    
		lNodeC.addVizLink(src.getVizId(),dummy.getVizId(),link);
		lNodeC.addVizLink(dummy.getVizId(),dest.getVizId(),link);
		lNodeC.deleteVizLink(src.getVizId(),dest.getVizId(),link);
		
		dest.ancestors.add(dummy.getVizId());
		dummy.ancestors.addAll(src.ancestors);
		dummy.ancestors.add(src.getVizId());
	  }
  /**
   * Gap before each level after the first, in unzoomed points; its length is one less than the
   * number of levels.
   */
  int[] DynamicLevelSpacing;
  /**
   * Chooses each gap from the average number of incoming links per node of the following level: an
   * average of 4 or more, or of 2 or 3, picks a larger gap that grows with the node count, and
   * anything else keeps the configured spacing. The average is an integer division, so 12 links
   * over 5 nodes count as 2.
   */
  private void computeDynamicLevelSpacing(Vector levelBucket){
    DynamicLevelSpacing = new int[levelBucket.size()-1];
    Iterator iter = null;
    HierarchicalLayoutNode ln = null;
    Link link = null;
    // Starts at level 1, since the gap before a level is chosen from that level's nodes.
    for (int i = 1; i < levelBucket.size(); i++) {
    	Vector sortedLevel = (Vector)levelBucket.elementAt(i);
    	// A null level vector leaves its gap at 0.
    	if (sortedLevel != null) {
      	iter = sortedLevel.iterator();
      	int inCountTotal = 0;	
    	while (iter.hasNext()) {
          	ln = (HierarchicalLayoutNode)iter.next();
          	
          	// Counts come from the data model node, not from the layout container's links, less
          	// one when any incoming link is a group link.
          	int inCount = ln.getDataNode().getLinksInCount();
          	Iterator linkIter = ln.getDataNode().getLinksInIterator();
          	while(linkIter.hasNext())
          	{
          	  link = (Link)linkIter.next();
          	  // one incoming group link is not counted
          	  if (link.getType().isGroupType())
          	  {
          	    inCount--;
          	    break;
          	  }
          	}
          	inCountTotal = inCountTotal + inCount;
    		}
    	double averageInCount = inCountTotal/sortedLevel.size();
      // The configured spacing is the default; the tables below replace it for levels with many
      // incoming links per node.
      DynamicLevelSpacing[i-1] = layoutD.getBetweenLevelSpacing();

      
    	int nodeCount = sortedLevel.size();
    	
        // Example: five nodes averaging 2 incoming links take the 70 gap; three nodes averaging 4
        // take 80.
        if (averageInCount > 3.5){
          if(nodeCount <= 4)
          {
	      DynamicLevelSpacing[i-1] = 80;      	
          }else if(nodeCount <= 6)              
          {
	      DynamicLevelSpacing[i-1] = 100;      	
          }else if(nodeCount <= 8)              
          {
	      DynamicLevelSpacing[i-1] = 110;      	
          }else if(nodeCount <= 10)              
          {
	      DynamicLevelSpacing[i-1] = 130;      	
          }else if(nodeCount <= 12)              
          {
	      DynamicLevelSpacing[i-1] = 150;      	
          }else if(nodeCount <= 14)              
          {
	      DynamicLevelSpacing[i-1] = 170;      	
          }
          else 
          {
	      DynamicLevelSpacing[i-1] = 200;      	
          }
        }else if(averageInCount > 1.5){
          if(nodeCount <= 4)
          {
	      DynamicLevelSpacing[i-1] = 50;      	
          }else if(nodeCount <= 6)              
          {
          	DynamicLevelSpacing[i-1] = 70;
          }else if(nodeCount <= 8)              
          {
          	DynamicLevelSpacing[i-1] = 90;
          }
          else if(nodeCount <= 10)              
          {
          	DynamicLevelSpacing[i-1] = 110;
          }
         else if(nodeCount <= 12)              
          {
          	DynamicLevelSpacing[i-1] = 130;
          }
         else if(nodeCount <= 14)              
          {
          	DynamicLevelSpacing[i-1] = 150;
          }
          else 
          {
          	DynamicLevelSpacing[i-1] = 170;
          }
        }
        
    	}
        
    }
  }
  
  /**
   * Sorts the level vector in place by position across the level.
   */
  protected void sortLevelByCoord(Vector sortedLevel) {
	  Collections.sort(sortedLevel, nodeCoordComparator);
  }

  /**
   * Shared by sortLevelByCoord and keyboardBindLevelBucket.
   */
  protected Comparator nodeCoordComparator = new NodeCoordComparator();

  /**
   * Orders nodes by their coordinate across the level axis: y for horizontal layouts, x for
   * vertical ones. The double values are truncated to int before subtracting. It reads the
   * enclosing layout's layoutD.
   */
  protected class NodeCoordComparator implements Comparator {

    public int compare(Object o1, Object o2) 
    {
      LayoutNode n1 = (LayoutNode)o1;
      LayoutNode n2 = (LayoutNode)o2;
      
      // Truncation first means 10.9 and 10.1 compare equal, so such nodes keep their relative
      // order under the stable list sort.
      switch (layoutD.getAxis()) {
      case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
        return ((int)n1.getCoordY() - (int)n2.getCoordY());        
      case HierarchicalLayoutDesc.AXIS_VERTICAL:
        return ((int)n1.getCoordX() - (int)n2.getCoordX());
      // Any other axis value orders by y, as in the horizontal case.
      default:
      return ((int)n1.getCoordY() - (int)n2.getCoordY());
            }
      
    }
    
    public boolean equals(Object o1, Object o2) {
      return compare(o1,o2) == 0;
    }
    
  }
  
  
  /**
   * Sorts each level in place by position across the level and binds each adjacent pair to each
   * other: slots 2 and 3 in vertical styles, 0 and 1 in horizontal ones. It needs final
   * coordinates, so it runs last.
   */
  private void keyboardBindLevelBucket(Vector levelBucket, boolean horizontal) {
	for (int i = 0; i < levelBucket.size(); i++) {
		Vector sortedLevel = (Vector)levelBucket.elementAt(i);
		Collections.sort(sortedLevel, nodeCoordComparator);
		
		Iterator iter = sortedLevel.iterator();
		HierarchicalLayoutNode ln_prev = null;
		while (iter.hasNext()) {
			HierarchicalLayoutNode ln = (HierarchicalLayoutNode)iter.next();
			// The first node of a level gets no neighbour binding on its leading side.
			if (ln_prev != null) {
				if (!horizontal) {
					//ln_prev NEXT ln
					ln.setKeyboardBinding(ln_prev.getDataNode().getDataId(), 2);
					
					//ln PREV ln_prev
					ln_prev.setKeyboardBinding(ln.getDataNode().getDataId(), 3);
				} else {
					//ln_prev NEXT ln
					ln.setKeyboardBinding(ln_prev.getDataNode().getDataId(), 0);
					
					//ln PREV ln_prev
					ln_prev.setKeyboardBinding(ln.getDataNode().getDataId(), 1);
				}

			}
			ln_prev = ln;
		}
	}
  	
  }
  
  // for debugging
  private void printLevelBucket(Vector levelBucket) {
	  // Debug helper logging each level's nodes with ids, levels and coordinates.
	  log("");
	  log("Print Level Bucket");
	  for (int i = 0; i < levelBucket.size(); i++) {
		    log("Level "+i);
		    Vector sortedLevel = (Vector)levelBucket.elementAt(i);
	    	Iterator iter = sortedLevel.iterator();
	    	while (iter.hasNext()) {
	        HierarchicalLayoutNode ln = (HierarchicalLayoutNode)iter.next();
	        log(" -> vizId = " + ln.getVizId() + " id = " + ln.getDataNode().getDataId() + ", level = " + ln.level);
	        log("   x:" + ln.getCoordX() + ", y:" + ln.getCoordY());
	    	}	  	
	  }
  }
  /**
   * Debug helper printing each level's viz ids and levels.
   */
  private void printLevelBucket9(Vector levelBucket) {
	  log("");
	  System.out.println("Print Level Bucket");
	  for (int i = 0; i < levelBucket.size(); i++) {
		    System.out.println("Level "+i);
		    Vector sortedLevel = (Vector)levelBucket.elementAt(i);
    	Iterator iter = sortedLevel.iterator();
    	while (iter.hasNext()) {
        HierarchicalLayoutNode ln = (HierarchicalLayoutNode)iter.next();
        System.out.println("-> id = " + ln.getVizId() + ", level = " + ln.level);
    	}	  	
	  }
  }
  
  
  
  /**
   * Debug helper that also prints the data node and its ds$timestamp attribute for nodes that are
   * not dummies.
   */
  private void printLevelBucket2(Vector levelBucket) {
	  log("");
	  log("Print Level Bucket 2");
	  for (int i = 0; i < levelBucket.size(); i++) {
		    log("Level "+i);
		    log("-------");
		    Vector sortedLevel = (Vector)levelBucket.elementAt(i);
	    	Iterator iter = sortedLevel.iterator();
	    	while (iter.hasNext()) {
	        HierarchicalLayoutNode ln = (HierarchicalLayoutNode)iter.next();
	        
	        log("-> id = " + ln.getVizId() + ", level = " + ln.level);
	        log("isDummy:"+ln.isDummy());
	        if (!ln.isDummy()) {
	        	log("   with name:" + ln.getDataNode());	
	        	log("   and timestamp:" + 
		        	ln.getDataNode().getAttribute("ds$timestamp"));
	        }

	    	}
	  	
	  }
  }

  /**
   * Logs each level's edges and each node's offset and label; a null extent logs only the header
   * line.
   */
  private void printExtent(Extent ext) {
  	  
	  log("***** printExtents: "+ext);
  	  if (ext==null) return;
	    for (int i = 0; i < ext.nodes.length; i++) {
		      log("Level "+i);
		      log("-------");
	        log("  leftEdge:"+ext.leftEdge[i]);
	        log("  rightEdge:"+ext.rightEdge[i]);
	      log("  nodes");
	      Vector nodeVect = ext.nodes[i];
	      for (int j = 0; j < nodeVect.size(); j++) {
	        HierarchicalLayoutNode curNode = (HierarchicalLayoutNode)nodeVect.elementAt(j);
	        NodeDesc nodeD = curNode.getNodeDesc();
	          log( "    node idx:"+j+" has offset:"+curNode.offset);
	          log( "     name:"+ 
	               nodeD.getAttribute(ContentType.getContentKey(ContentType.LABEL)));
	          int finalCoord = ext.leftEdge[i] + curNode.offset;
	            }
		    }
	    log("end printExtents");
	  }
  
  
 }
