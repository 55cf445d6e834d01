/*
 * Builds layout nodes for a node graph and lays out group nodes inside their parents.
 * hideGroupNode walks the NodeContainer from its focus and secondary foci and adds a LayoutNode
 * for each reachable node. It sizes each expanded group from its children: as one stack, or as a
 * grid through lNodeC.GUtil once the group has more than GRID_LIMIT children. placeGNodes then
 * sets child coordinates inside each group's part rectangle, using the measurements and grid state
 * left by sizing. parseGroupsL fills the static GroupLevelBucket, which createGroupContainerHash
 * needs. The static visited tables are reset by the public entry points and shared by every
 * caller.
 */
package oracle.viz.iview.layout;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LabelAttribute;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * Static helpers only; all state lives in static fields, so one layout pass at a time shares the
 * same buckets and visited tables.
 */
public class GroupLayoutUtil {

	/**
	 * Padding added around the children of a group, in the same units as the node measurements
	 * used to size the group.
	 */
	public static final int GroupWhiteSpaceBorder = 0; 
	public static final int GroupWhiteSpaceBorder2 = 0; 
	/**
	 * Gap added between vertically stacked children, once per adjacent pair.
	 */
	public static final int GroupWhiteSpaceRow = 1; 
	/**
	 * Gap added between side-by-side children, once per adjacent pair and once more before the
	 * first child.
	 */
	public static final int GroupWhiteSpaceColumn = 1; 
	/**
	 * Space above the first child, added to the container height and to each child's y.
	 */
	public static final int GroupHeaderVerticalSpace = 1;
	public static final int GroupBottomVerticalSpace = 0;
	/**
	 * Space on each side of a row of children; addVerticalSpace adds it twice.
	 */
	public static final int GroupEdgeSpace=2;
	

	
	
	
	/**
	 * Each measurement helper asks the node's NodeDesc for one measurement at the given zoom, with
	 * both flags FALSE. The outer north height and west width are the offsets used to shift a
	 * child's position; the full width and height are used to advance the stacking position.
	 */
	private static double  getNodeHeightNorthOuter(LayoutNode n, double zoomFactor) {
		return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor , Boolean.FALSE, Boolean.FALSE);
	}
	private static double getNodeWidthWestOuter(LayoutNode n, double zoomFactor) {
		return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor , Boolean.FALSE, Boolean.FALSE);
	}
	private static double getNodeWidth(LayoutNode n, double zoomFactor) {
		return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor , Boolean.FALSE, Boolean.FALSE);
	}
	private static double  getNodeWidthInner(LayoutNode n, double zoomFactor) {
		return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor , Boolean.FALSE, Boolean.FALSE);
	}
	private static double  getNodeHeight(LayoutNode n, double zoomFactor) {
		return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor , Boolean.FALSE, Boolean.FALSE);
	}
	private static double  getNodeHeightInner(LayoutNode n, double zoomFactor) {
		return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor , Boolean.FALSE, Boolean.FALSE);
	}
	
	/**
	 * Same as the six-argument form with uniformSize true, so children of expanded groups always
	 * get shared column widths or row heights.
	 */
	public static void hideGroupNode(TopologyDesc topD, NodeContainer nodeC, LayoutNodeContainer retNodeC, boolean horizontal, double zoomFactor) {
		hideGroupNode(topD, nodeC, retNodeC, horizontal, true, zoomFactor);
	}
	
	public static void hideGroupNode(TopologyDesc topD, NodeContainer nodeC, LayoutNodeContainer retNodeC, boolean horizontal, boolean uniformSize, double zoomFactor) {
		// The primary focus is walked first with no incoming link. Every node it reaches gets its
		// LayoutNode before any secondary root is visited, because hideNode does nothing for a
		// vizId that already has one.
		Object rootVizId = nodeC.getFocus();
		hideNode(topD, rootVizId, nodeC, retNodeC, null, horizontal, uniformSize, zoomFactor);
		// Secondary roots reach only nodes the primary walk did not add.
		Vector root2VizId = nodeC.getFocusSecondary();
		if (root2VizId != null) {
			for (int i=0;i<root2VizId.size();i++) {
				Object vizId = root2VizId.elementAt(i);
				hideNode(topD, vizId, nodeC, retNodeC, null, horizontal, uniformSize, zoomFactor);
			}
		}
	}
	
	
	/**
	 * Debug output: prints msg followed by each of two label attributes that is present; absent
	 * labels print nothing.
	 */
	protected static void dumpNode(String msg, LayoutNode n) {
		Object ob;
		// The positions passed here are read straight from the descriptor; nothing else in this
		// class uses them.
		ob = n.getNodeDesc().getAttribute(2, true, LabelAttribute.LABEL);
				if (ob != null) {
					System.out.println(""+ msg+ ob);
				}	
		ob = n.getNodeDesc().getAttribute(8, true, LabelAttribute.LABEL);
				if (ob != null) {
					System.out.println(""+ msg+ ob);
				}	
	}
	
	/**
	 * Debug output listing the secondary focus vizIds of rNodeC, or a single line when there are
	 * none.
	 */
	public static void printSecondary(LayoutNodeContainer rNodeC) {
		System.out.println("");		
		Vector root2VizId = rNodeC.getFocusSecondary();
		if (root2VizId != null) {
			System.out.println("    *********** printSecondary (RootNodes): size "+ root2VizId.size());	
			for (int i=0;i<root2VizId.size();i++) {
				Object vizId = root2VizId.elementAt(i);
				System.out.print(" visId: "+ vizId);	
			}
			System.out.println("");	
			System.out.println("");	
		} else {
			System.out.println("printSecondaryRootNodes: no secondary nodes");				
		}
	}
	
	
	/**
	 * Index is the group nesting level (NODE_GROUP_NEST_LEVEL2); each element is a Vector of the
	 * vizIds of expanded groups at that level, in visiting order. parseGroupsL replaces it.
	 */
	protected static Vector GroupLevelBucket = new Vector();
	/**
	 * Maps the vizId of each expanded group to a LayoutNodeContainer holding that group's
	 * children; rebuilt from scratch by createGroupContainerHash.
	 */
	protected static Hashtable GroupContainerHash;
	/**
	 * A group with more than 15 group-type children is sized and placed as a grid; 15 or fewer are
	 * stacked in a single column or row.
	 */
	static final int GRID_LIMIT = 14+1;

	
	/**
	 * Data ids of nodes already placed by placeGNodes or placeGNodes2; keyed by data id, not
	 * vizId. Reset by the top-level placeGNodes or initNodeProcessedHash.
	 */
	static Hashtable NodeProcessedHash;
	/**
	 * Resets both parse state fields, then walks the graph from the focus and each secondary
	 * focus. The visited table is not cleared between roots, so a node reachable from several
	 * roots is bucketed once.
	 */
	public static void parseGroupsL(TopologyDesc topD, LayoutNodeContainer lNodeC) {
		NodeParseProcessedHash = new Hashtable();
		GroupLevelBucket = new Vector();
		Object rootVizId = lNodeC.getFocus();
		// Walks from the primary root first, so groups found from it are appended to their level
		// lists before those found from the secondary roots.
		parseNodeL(topD, lNodeC, rootVizId);	
		Vector root2VizId = lNodeC.getFocusSecondary();
		if (root2VizId != null) {
			for (int i=0;i<root2VizId.size();i++) {
				Object vizId = root2VizId.elementAt(i);
				parseNodeL(topD, lNodeC, vizId);
			}
		}
	}

	/**
	 * VizIds already visited by parseNodeL; it must be set by parseGroupsL before parseNodeL is
	 * called directly.
	 */
	static Hashtable NodeParseProcessedHash;
	/**
	 * Depth-first walk over outgoing viz links that adds each expanded group to the
	 * GroupLevelBucket list of its nesting level. It marks the node before recursing, so cycles
	 * and shared children end the walk. Here getVizLinksOut must not return null.
	 */
	public static void parseNodeL(TopologyDesc topD, LayoutNodeContainer lNodeC, Object vizId) {
		NodeParseProcessedHash.put(vizId, new Integer(0));
		Node linkDataNode = lNodeC.getDataNodeByVizId(vizId);
		NodeDesc nodeD = InternalTopUtil.getNodeDesc(InternalDescUtil.getDataSource(topD), topD.getDefaultNodeDesc(), linkDataNode);
		// Identity tests against Boolean.TRUE: a missing or FALSE attribute counts as not a group
		// or not expanded, and such nodes are only walked through.
		if (nodeD.getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.TRUE) {
			if (nodeD.getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE) {
				// Expanded groups must carry this level; it is unboxed below.
				Integer nest_level = (Integer) nodeD.getAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2); 
				Vector v = null;
				// Example: with two levels already held and a group at level 4, three empty lists
				// are appended so the size becomes 5 before index 4 is used.
				while (GroupLevelBucket.size() <= nest_level.intValue()) {
					GroupLevelBucket.add(new Vector());
				}
				// Each nesting level holds one Vector of group ids: remove the level's list,
				// append, and put it back at the same index. Levels up to this one are first
				// filled with empty lists, so the index always exists.
				v = (Vector) GroupLevelBucket.remove(nest_level.intValue());
				v.add(vizId);
				GroupLevelBucket.add(nest_level.intValue(), v);
			}
		}
		// Every outgoing link is followed, group or not, so groups nested below ordinary nodes are
		// also found.
		Enumeration linksOutEnum = lNodeC.getVizLinksOut(vizId);
		while (linksOutEnum.hasMoreElements()) {
			Object[] linkInfo = (Object []) linksOutEnum.nextElement();
			Object linkVizId  = linkInfo[0];	// linkVizId
			if (NodeParseProcessedHash.get(linkVizId) == null) {
				parseNodeL(topD, lNodeC, linkVizId);
			}
		}
	}
	
	/**
	 * Creates, for each bucketed group from level 0 upward, a child LayoutNodeContainer of lNodeC
	 * that holds the group's direct group-type children. It also chooses which children act as
	 * roots for a later layout of that container.
	 */
	protected static void  createGroupContainerHash(LayoutNodeContainer lNodeC) {
		GroupContainerHash = new Hashtable();
		
		for (int i=0;i<GroupLevelBucket.size();i++) {
			Vector groups = (Vector) GroupLevelBucket.elementAt(i);
			Iterator iter = groups.iterator();
			while (iter.hasNext()) {
				Object vizId = iter.next();
				// A bucketed vizId with no LayoutNode in lNodeC is reported and gets no container.
				LayoutNode ln = lNodeC.getLayoutNode(vizId);
				if (ln == null) {
					System.out.println("    PROBLEM LN IS NULL ");
					continue;
				}
				// The new container starts with no focus and empty secondary storage, so the first
				// qualifying child found below becomes its focus.
				LayoutNodeContainer lNodeCNew = new LayoutNodeContainer(lNodeC.topD, lNodeC);
				lNodeCNew.setFocus(null);
				lNodeCNew.setInitFocusSecondary();	// remove secondary focus storage
				// The container is stored before the links are checked, so a group whose links
				// come back null still has an empty entry.
				GroupContainerHash.put(vizId, lNodeCNew);
				lNodeCNew.setGroupLayoutNode(ln);
				
				Enumeration linksOutEnum = lNodeC.getVizLinksOut(vizId);
				if (linksOutEnum == null) {
					System.out.println(" PROBLEM: VizLinksOut is null = "+ ln.getDataNode().getDataId());
					continue;
				}
				while (linksOutEnum.hasMoreElements()) {
					Object[] linkInfo = (Object [])linksOutEnum.nextElement();
					Link    link      = (Link)linkInfo[1];
					// Only group-type links make membership; ordinary links out of the group are
					// not copied.
					if (link.getType().isGroupType()) {
						Object childVizId = linkInfo[0];
						LayoutNode childNode = lNodeC.getLayoutNode(childVizId);
						if (childNode != null) {
							lNodeCNew.addLayoutNode(childNode);
							// grab only the outward GroupLinks (i.e., spokes and not trels)
							if ((Boolean) ln.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS) == Boolean.FALSE || 
									childNode.getDataNode().getLinksInCount() == 1) {
								if (lNodeCNew.getFocus() == null) {
									lNodeCNew.setFocus(childVizId);  	   
								} else {
									lNodeCNew.getFocusSecondary().add(childVizId);
								}						
							}
						}
					}					
				}				
			}
		}
	}	
	
	/**
	 * Debug output: each level index followed by its group vizIds and, where a LayoutNode exists,
	 * its data id.
	 */
	protected  static void printGroupLevelBucket(LayoutNodeContainer lNodeC) {
		System.out.println("");
		System.out.println("Print Group Level Bucket");
		for (int i=0;i<GroupLevelBucket.size();i++) {
			System.out.println("Level "+ i);
			Vector groups = (Vector) GroupLevelBucket.elementAt(i);
			Iterator iter = groups.iterator();
			while (iter.hasNext()) {
				Object vizId = iter.next();
				LayoutNode ln = lNodeC.getLayoutNode(vizId);
				System.out.print(" vizId: "+ vizId);
				if (ln != null) {
					System.out.println(" -> id = "+ ln.getDataNode().getDataId());
				} else {
					System.out.println();
				}
			}
		}
	}
	
	
	
	/**
	 * Copies the graph reachable from the primary focus into retNodeC as plain LayoutNodes, with
	 * no group sizing. Secondary foci are not walked here.
	 */
	public static void convertGroupNode(NodeContainer nodeC, LayoutNodeContainer retNodeC) {
		Object rootVizId = nodeC.getFocus();
		convertNode(rootVizId, nodeC, retNodeC);
	}
	
	/**
	 * Creates the LayoutNode only when retNodeC has none for this vizId, and recurses only then.
	 * An existing node therefore stops the walk, which ends cycles.
	 */
	public static void convertNode(Object linkVizId, NodeContainer nodeC, LayoutNodeContainer retNodeC) {
		LayoutNode linkNode = retNodeC.getLayoutNode(linkVizId);
		if (linkNode == null) {
			Node linkDataNode = nodeC.getDataNodeByVizId(linkVizId);
			// The node is added before recursing, so a link back to it finds it and stops.
			linkNode = new LayoutNode(retNodeC, linkDataNode, linkVizId);
			retNodeC.addLayoutNode(linkNode);
			convertNodesHelper(linkVizId, nodeC, retNodeC);
		}
	}
	
	/**
	 * Follows every outgoing link of vizId regardless of link type, converting each target through
	 * convertNode.
	 */
	public static void convertNodesHelper(Object vizId, NodeContainer nodeC, LayoutNodeContainer retNodeC) {
		Enumeration linksOutEnum = nodeC.getVizLinksOut(vizId);
		while (linksOutEnum.hasMoreElements()) {
			Object[] linkInfo = (Object [])linksOutEnum.nextElement();
			Object linkVizId  = linkInfo[0];	// linkVizId
			Node   linkDataNode = nodeC.getDataNodeByVizId(linkVizId);
			Link    link      = (Link)linkInfo[1];
			LayoutNode linkNode = retNodeC.getLayoutNode(linkVizId);
			convertNode(linkVizId, nodeC, retNodeC);
		}
	}
	
	
	
	/**
	 * Creates LayoutNodes for all targets of vizId's outgoing links in two passes. Group-type
	 * links go first, then all other links, so group members are created, and nested expanded
	 * groups sized, before the walk follows ordinary links out of this node.
	 */
	public static void hideGroupNodesHelper(TopologyDesc topD, Object vizId, NodeContainer nodeC, LayoutNodeContainer retNodeC, boolean horizontal, boolean uniformSize, double zoomFactor) {
		Node   linkDataNode;
		int e=0;
		// Each pass asks nodeC for a fresh enumeration, because the first one is used up by the
		// first pass.
		Enumeration linksOutEnum = nodeC.getVizLinksOut(vizId);
		// hide group children first
		while (linksOutEnum.hasMoreElements()) 
		{
			Object[] linkInfo = (Object []) linksOutEnum.nextElement();
			Object linkVizId  = linkInfo[0];
			linkDataNode = nodeC.getDataNodeByVizId(linkVizId);
			Link    link      = (Link)linkInfo[1];
			LayoutNode linkNode = retNodeC.getLayoutNode(linkVizId);
			// hideNode returns at once for targets that already have a LayoutNode, so a member
			// reached earlier is not processed again.
			if (link.getType().isGroupType()) {
 				hideNode(topD, linkVizId, nodeC, retNodeC, link, horizontal, uniformSize, zoomFactor);
			}
		}
		
		// hide rest second
		
  		linksOutEnum = nodeC.getVizLinksOut(vizId);
  		// Second pass: only non-group links are handled here; group links were taken in the first
  		// pass.
  		while (linksOutEnum.hasMoreElements()) 
  		{
  			Object[] linkInfo = (Object []) linksOutEnum.nextElement();
  			Object linkVizId  = linkInfo[0];
  			linkDataNode = nodeC.getDataNodeByVizId(linkVizId);
  			Link    link      = (Link)linkInfo[1];
  			LayoutNode linkNode = retNodeC.getLayoutNode(linkVizId);
  			if (link.getType().isGroupType()) {
      			;
 			} else {
 				NodeDesc realNodeD = InternalTopUtil.getNodeDesc(InternalDescUtil.getDataSource(retNodeC.topD), retNodeC.topD.getDefaultNodeDesc(), linkDataNode);
 				if (realNodeD.getAttribute(InternalDescUtil.NODE_CHILD_INTERIOR_LINKED) != null && 
 						(Boolean) realNodeD.getAttribute(InternalDescUtil.NODE_CHILD_INTERIOR_LINKED) == Boolean.TRUE) {
 					hideNode(topD, linkVizId, nodeC, retNodeC, link, horizontal, uniformSize, zoomFactor);
 
 				} else {
 					hideNode(topD, linkVizId, nodeC, retNodeC, link, horizontal, uniformSize, zoomFactor);
 				}
 			}
  		}	
	}
	
	/**
	 * Adds the LayoutNode for linkVizId to retNodeC and recurses from it, doing nothing when the
	 * data node is missing or the layout node already exists. Expanded groups recurse into their
	 * members and may then be sized. Collapsed groups lose their member links and get a 0x0
	 * container. Ordinary nodes recurse into all links.
	 */
	public static void hideNode(TopologyDesc topD, Object linkVizId, NodeContainer nodeC, LayoutNodeContainer retNodeC, Link linkIn, boolean horizontal, boolean uniformSize, double zoomFactor) {
		LayoutNode linkNode  = retNodeC.getLayoutNode(linkVizId);
		Node   linkDataNode = nodeC.getDataNodeByVizId(linkVizId);
		// A vizId with no data node in nodeC gets no layout node and ends this branch.
		if (linkDataNode == null) return;
		if (linkNode == null) {
			linkNode = new LayoutNode(retNodeC, linkDataNode, linkVizId);
			// Added before recursing, so later visits of the same vizId return without work.
			retNodeC.addLayoutNode(linkNode);
			// The NodeDesc is read from the new LayoutNode, so its group attributes decide which
			// of the three cases applies.
			if (linkNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.TRUE) {
				if (linkNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE) {
					// hide the nodes in the group
					hideGroupNodesHelper(topD, linkVizId, nodeC, retNodeC, horizontal, uniformSize, zoomFactor);
					// Sizing runs only after hideGroupNodesHelper has returned, so every member,
					// including nested groups already sized, has its LayoutNode and measurements.
					// Groups with interior links, or with the attribute missing, are not sized
					// here.
					if (linkNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS) == Boolean.FALSE) {
						if (uniformSize) {
							calculateGroupChildrenSize(retNodeC, linkNode, horizontal, zoomFactor);
						}
					}
					boolean extraRecursion = false;
				} else {
					
					// Collapsed group: its group links are deleted from retNodeC. The enumeration
					// comes from nodeC, so the source graph keeps them.
					hideChildrenOfNodeGroup(retNodeC, linkVizId, nodeC.getVizLinksOut(linkVizId));
					// The container of a collapsed group is set to 0x0.
					shrinkGroupChildrenSize(linkNode, zoomFactor);
					// A fresh enumeration is needed because hideChildrenOfNodeGroup used up the
					// first.
					Enumeration ch_linksOutEnum = nodeC.getVizLinksOut(linkVizId);
					while (ch_linksOutEnum.hasMoreElements()) {
						Object[] ch_linkInfo = (Object [])ch_linksOutEnum.nextElement();
						Object ch_linkVizId  = ch_linkInfo[0];	// linkVizId
						Link    ch_link = (Link)ch_linkInfo[1];
						LayoutNode ch_linkNode = retNodeC.getLayoutNode(ch_linkVizId);
						// Only ordinary links are followed from a collapsed group, and only to
						// targets without a LayoutNode. Members of the collapsed group are not
						// created through this path.
						if (!ch_link.getType().isGroupType() && ch_linkNode == null) {
							hideNode(topD, ch_linkVizId, nodeC, retNodeC, null, horizontal, uniformSize, zoomFactor);		
						}
					}
				}
			} else {
				// Ordinary node: all outgoing links are followed, group links first.
				hideGroupNodesHelper(topD, linkVizId, nodeC, retNodeC, horizontal, uniformSize, zoomFactor);
			}
		}
	}
	
	/**
	 * Counts n's group-type links in lNodeC and, only when there are more than GRID_LIMIT,
	 * configures lNodeC.GUtil for that many nodes. Example: 20 children set the grid up; 15 leave
	 * GUtil untouched.
	 */
	public static void countGroupChildren(LayoutNodeContainer lNodeC, LayoutNode n) {
		
		Object vizId = n.getVizId();
		int num_children = 0;
		Link link;
		Enumeration linksOutEnum = lNodeC.getVizLinksOut(vizId);
		while (linksOutEnum.hasMoreElements()) 
		{
			Object[] linkInfo = (Object [])linksOutEnum.nextElement();
			link      = (Link)linkInfo[1];
			if (link.getType().isGroupType()) {
				Object linkVizId = linkInfo[0];
				LayoutNode  linkNode = lNodeC.getLayoutNode(linkVizId);
				num_children++;
			}
		}

		if (num_children > GRID_LIMIT) {	

			lNodeC.GUtil.setNodeCount(num_children);
			lNodeC.GUtil.fixCols();
		}		
	}

	
	/**
	 * Sets n's container size from its group-type children. Horizontal stacks them vertically,
	 * giving the widest child's width by the summed heights. Vertical gives the summed widths by
	 * the tallest height. Above GRID_LIMIT children, the grid's width and height from lNodeC.GUtil
	 * are used. Every group child must already have a LayoutNode in lNodeC.
	 */
	public static void calculateGroupChildrenSize(LayoutNodeContainer lNodeC, LayoutNode n, boolean horizontal, double zoomFactor) {
		
		Object vizId = n.getVizId();
		int num_children = 0;
		double w, h, w_max=0, h_total=0, h_max=0, w_total=0;
		Link link;
		w = h = 0;
		// Uniform widths or heights are applied first. They recalculate the children's
		// descriptors, so the measurements read below already include the shared sizes.
		if (horizontal) {
			setGroupUniformColWidths(lNodeC, n, zoomFactor);
		} else {
			setGroupUniformRowHeights(lNodeC, n, zoomFactor);
		}
		// Full width and height are accumulated, so each child's outer parts count toward the
		// container.
		Enumeration linksOutEnum = lNodeC.getVizLinksOut(vizId);
	
		while (linksOutEnum.hasMoreElements()) 
		{
			Object[] linkInfo = (Object [])linksOutEnum.nextElement();
			link      = (Link)linkInfo[1];
			// Only group-type links are members; other links out of the group do not affect its
			// size.
			if (link.getType().isGroupType()) {
				Object linkVizId = linkInfo[0];
				LayoutNode  linkNode = lNodeC.getLayoutNode(linkVizId);
				w = getNodeWidth(linkNode, zoomFactor);
				h = getNodeHeight(linkNode, zoomFactor);
				if (horizontal) {				
					w_max = (w_max < w)?w:w_max;
					h_total += h;
				} else {
					h_max = (h_max < h)?h:h_max;
					w_total += w;
				}
				num_children++;
			}
		}
		
		// More than GRID_LIMIT children: the sums from the first loop are discarded and the grid's
		// totals are used instead.
		if (num_children > GRID_LIMIT) {
			
			
		

				// The grid is set up for this child count before the per-child sizes are recorded,
				// so setMaxWidthAndHeight receives indexes 0 to num_children-1 in link order, the
				// same order placeGNodes uses for getCol and getRow.
				lNodeC.GUtil.setNodeCount(num_children);
				lNodeC.GUtil.fixCols();
				int childCount = 0;
				
				// A fresh enumeration, since the first loop used up the previous one.
				linksOutEnum = lNodeC.getVizLinksOut(vizId);
				
				while (linksOutEnum.hasMoreElements()) 
				{
					Object[] linkInfo = (Object [])linksOutEnum.nextElement();
					link      = (Link)linkInfo[1];
					if (link.getType().isGroupType()) {
						Object linkVizId = linkInfo[0];
						LayoutNode  linkNode = lNodeC.getLayoutNode(linkVizId);
						w = getNodeWidth(linkNode, zoomFactor);
						h = getNodeHeight(linkNode, zoomFactor);
						lNodeC.GUtil.setMaxWidthAndHeight(childCount,w,h);
						childCount++;
					}
				}
				// The grid's width and height are read after every child has been recorded.
				h_total =  lNodeC.GUtil.getGridHeight();
				w_total =  lNodeC.GUtil.getGridWidth();
				// Padding counts come from GUtil's numRows and numCols rather than from the child
				// count.
				w_total = addVerticalSpace(w_total, lNodeC.GUtil.numRows);
				h_total = addHorizontalSpace(h_total, lNodeC.GUtil.numCols);

				expandGroupChildrenSize(n, zoomFactor , w_total, h_total);
				
		} else {
		
		
			// Example, horizontal with child heights 30, 40, 50 and widths 80, 100, 90: w_max is
			// 100, and h_total 120 becomes 120+0+2*1+1+0 = 123, so the container is 100 by 123.
			// Vertical with the same children: w_total 270 becomes 276 and h_max is 50.
			if (horizontal) {
				w_max +=  GroupWhiteSpaceBorder;
				h_total = addHorizontalSpace(h_total, num_children);
			} else {
				h_max +=  GroupWhiteSpaceBorder;
				w_total = addVerticalSpace(w_total, num_children);
			}
			if (horizontal) {
				expandGroupChildrenSize(n, zoomFactor , w_max, h_total);
			} else { 
				expandGroupChildrenSize(n, zoomFactor , w_total, h_max);
			}
		}
	}

	/**
	 * Pads a summed width: the border, one column gap between each adjacent pair, and
	 * GroupEdgeSpace on both sides. Example: 100 with 3 children gives 100+0+2+4 = 106; with 0
	 * children the gap term is -1, so 0 gives 3.
	 */
	private static double addVerticalSpace(double w_total, int num_children) {
		w_total += GroupWhiteSpaceBorder;
		w_total += (num_children-1)*GroupWhiteSpaceColumn;
		w_total += 2*GroupEdgeSpace;		
		return w_total;
	}

	/**
	 * Pads a summed height: the border, one row gap between each adjacent pair, the header space
	 * and the bottom space. Example: 90 with 3 children gives 90+0+2+1+0 = 93.
	 */
	private static double addHorizontalSpace(double h_total, int num_children) {
		h_total += GroupWhiteSpaceBorder;
		h_total += (num_children-1)*GroupWhiteSpaceRow;
		h_total += GroupHeaderVerticalSpace;
		h_total += GroupBottomVerticalSpace;  // Not needed here since this is the last of the children.
		return h_total;
	}

	
	
	/**
	 * Gives all non-group children of n the same five band heights. Each band is the largest
	 * content height, over those children, of its content positions. The array is stored as
	 * GROUP_MAX_ROW_HEIGHT on each non-group child, and every group-type child is then
	 * recalculated at the zoom.
	 */
	protected static void setGroupUniformRowHeights(LayoutNodeContainer lNodeC, LayoutNode n, double zoomFactor) {

		Object vizId = n.getVizId();
		Link link;

		// One slot per band, starting at 0, so a group whose members are all groups leaves every
		// band at 0.
		double heightMax[] = {0,0,0,0,0};
		double heightTemp=0.0;
		double heightTemp2 = 0.0;
		double heightTemp3 = 0.0;
	
		
		Enumeration linksOutEnum = lNodeC.getVizLinksOut(vizId);
		while (linksOutEnum.hasMoreElements()) 
		{
			Object[] linkInfo = (Object [])linksOutEnum.nextElement();
			link      = (Link)linkInfo[1];
			if (link.getType().isGroupType()) {
				Object linkVizId = linkInfo[0];
				LayoutNode  linkNode = lNodeC.getLayoutNode(linkVizId);
				// Only children whose NODE_GROUP is identical to FALSE take part; nested groups
				// and children missing the attribute are skipped.
				if (linkNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.FALSE) {
					NodeDesc nodeD = linkNode.getNodeDesc();
					boolean  drawFull=false;
					boolean  inside=true;
					
					if (nodeD == null) System.out.println("************* null NodeD "); 
					// The first three bands each take the maximum of three content positions; the
					// last two read one position each.
					heightTemp =   nodeD.getContentHeight(2, zoomFactor, drawFull); 
					heightTemp2 = nodeD.getContentHeight(3, zoomFactor, drawFull);
					heightTemp3 = nodeD.getContentHeight(9, zoomFactor, drawFull);
					heightTemp = Math.max(heightTemp, heightTemp2); heightTemp = Math.max(heightTemp, heightTemp3);
					// Example: if one child's first band measures 10 and another's 14,
					// heightMax[0] ends as 14.
					heightMax[0] = Math.max(heightTemp, heightMax[0]);
					
					
					heightTemp =    nodeD.getContentHeight(1, zoomFactor, drawFull);
					heightTemp2 =   nodeD.getContentHeight(4, zoomFactor, drawFull);
					heightTemp3 = 	nodeD.getContentHeight(8, zoomFactor, drawFull);
					heightTemp = Math.max(heightTemp, heightTemp2); heightTemp = Math.max(heightTemp, heightTemp3);
					
					heightMax[1] = Math.max(heightTemp, heightMax[1]);

					
					
					heightTemp = nodeD.getContentHeight(6, zoomFactor, drawFull);
					heightTemp2 = nodeD.getContentHeight(5, zoomFactor, drawFull);
					heightTemp3 = nodeD.getContentHeight(7, zoomFactor, drawFull);
					heightTemp = Math.max(heightTemp, heightTemp2);heightTemp = Math.max(heightTemp, heightTemp3);
									
					heightMax[2] = Math.max(heightTemp, heightMax[2]);
					
					heightTemp = nodeD.getContentHeight(20, zoomFactor, drawFull);
					heightMax[3] = Math.max(heightTemp, heightMax[3]);
				
					heightTemp = nodeD.getContentHeight(21, zoomFactor, drawFull);
					heightMax[4] = Math.max(heightTemp, heightMax[4]);
				}
			}
		}
		
		
		// Second pass over a fresh enumeration: the maxima are complete only after every child has
		// been measured.
		linksOutEnum = lNodeC.getVizLinksOut(vizId);
		while (linksOutEnum.hasMoreElements()) 
		{
			Object[] linkInfo = (Object [])linksOutEnum.nextElement();
			link      = (Link)linkInfo[1];
			if (link.getType().isGroupType()) {
				Object linkVizId = linkInfo[0];
				LayoutNode  linkNode = lNodeC.getLayoutNode(linkVizId);
				NodeDesc nodeD = linkNode.getNodeDesc();
				// Only the children that took part in the measuring receive the array.
				if (linkNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.FALSE) {
					// The attribute write is bracketed by CoOff and CoOn, the same pairing used
					// for every descriptor write in this class.
					InternalDescUtil.CoOff(nodeD);
					nodeD.setAttribute(InternalDescUtil.GROUP_MAX_ROW_HEIGHT, heightMax);
					InternalDescUtil.CoOn(nodeD);
				}
				// Every group-type child is recalculated, including nested groups that got no
				// array, so their measurements reflect the current zoom before the caller reads
				// them.
				nodeD.recalculateInternal(zoomFactor, false);
			}
		}
		
	}
	
	
	/**
	 * Column counterpart of setGroupUniformRowHeights: three width bands, each the largest content
	 * width of three positions over all non-group children, stored as GROUP_MAX_COL_WIDTH. Every
	 * group-type child is then recalculated.
	 */
	protected static void setGroupUniformColWidths(LayoutNodeContainer lNodeC, LayoutNode n, double zoomFactor) {
		Object vizId = n.getVizId();
		Link link;
		
		// One slot per band, starting at 0; members that are groups or lack NODE_GROUP leave the
		// bands unchanged.
		double widthMax[] = {0,0,0};
		double widthTemp=0.0;
		double widthTemp2 = 0.0;
		double widthTemp3 = 0.0;
	
		
		Enumeration linksOutEnum = lNodeC.getVizLinksOut(vizId);
		while (linksOutEnum.hasMoreElements()) 
		{
			Object[] linkInfo = (Object [])linksOutEnum.nextElement();
			link      = (Link)linkInfo[1];
			if (link.getType().isGroupType()) {
				Object linkVizId = linkInfo[0];
				LayoutNode  linkNode = lNodeC.getLayoutNode(linkVizId);
				if (linkNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.FALSE) {
					NodeDesc nodeD = linkNode.getNodeDesc();
					boolean  drawFull=false;
					boolean  inside=true;
					widthTemp =    nodeD.getContentWidth(8, zoomFactor, drawFull); 
					widthTemp2 =   nodeD.getContentWidth(9, zoomFactor, drawFull);
					widthTemp3 = 	nodeD.getContentWidth(7, zoomFactor, drawFull);
					widthTemp = Math.max(widthTemp, widthTemp2); widthTemp = Math.max(widthTemp, widthTemp3);
					
					widthMax[0] = Math.max(widthTemp, widthMax[0]);
								
					widthTemp = nodeD.getContentWidth(1, zoomFactor, drawFull);
					widthTemp2 = nodeD.getContentWidth(2, zoomFactor, drawFull);
					widthTemp3 = nodeD.getContentWidth(6, zoomFactor, drawFull);
					widthTemp = Math.max(widthTemp, widthTemp2); widthTemp = Math.max(widthTemp, widthTemp3);
					widthMax[1] = Math.max(widthTemp, widthMax[1]);
									
					widthTemp = nodeD.getContentWidth(4, zoomFactor, drawFull);
					widthTemp2 = nodeD.getContentWidth(3, zoomFactor, drawFull);
					widthTemp3 = nodeD.getContentWidth(5, zoomFactor, drawFull);
					widthTemp = Math.max(widthTemp, widthTemp2); widthTemp = Math.max(widthTemp, widthTemp3);
					widthMax[2] = Math.max(widthTemp, widthMax[2]);				
				}
			}
		}
		
		// Now update all Children
		linksOutEnum = lNodeC.getVizLinksOut(vizId);
		// Stores the finished maxima and recalculates each group-type child, so the later width
		// reads in calculateGroupChildrenSize use them.
		while (linksOutEnum.hasMoreElements()) 
		{
			Object[] linkInfo = (Object [])linksOutEnum.nextElement();
			link      = (Link)linkInfo[1];
			if (link.getType().isGroupType()) {
				Object linkVizId = linkInfo[0];
				LayoutNode  linkNode = lNodeC.getLayoutNode(linkVizId);
				NodeDesc nodeD = linkNode.getNodeDesc();
				if (linkNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.FALSE) {
					InternalDescUtil.CoOff(nodeD);
					nodeD.setAttribute(InternalDescUtil.GROUP_MAX_COL_WIDTH, widthMax);
					InternalDescUtil.CoOn(nodeD);
				}
				nodeD.recalculateInternal(zoomFactor, false);
			}
		}
	}
	
	

	
	
	
	 /**
	  * For a collapsed group, removes from lNodeC each group-type link from nodeGroupParentId to a
	  * member. The enumeration is consumed.
	  */
	 private static void hideChildrenOfNodeGroup(LayoutNodeContainer lNodeC, 
			 Object nodeGroupParentId, Enumeration linksOutEnum) {
		
		while (linksOutEnum.hasMoreElements()) {
			Object[] linkInfo    = (Object [])linksOutEnum.nextElement();
			Object   linkVizId   = linkInfo[0];
			Link     link        = (Link)linkInfo[1];
			
			 Enumeration linksOutChildrenEnum = lNodeC.getVizLinksOut(linkVizId);
			 boolean nestedGroup = false;
			if (link.getType().isGroupType()) {
				
				// Only the group link is deleted; the member's own LayoutNode and its outgoing
				// links stay in lNodeC.
				lNodeC.deleteVizLink(nodeGroupParentId, linkVizId, link);
					
				boolean reroute=false;
				if (reroute) {
				while (linksOutChildrenEnum.hasMoreElements()) {
					Object[] chch_linkInfo    = (Object [])linksOutChildrenEnum.nextElement();
					Object chch_linkVizId   = chch_linkInfo[0];
					Link   chch_link        = (Link)chch_linkInfo[1];
					
					
					if (!chch_link.getType().isGroupType()) {
						Node chch_linkDataNode = lNodeC.getDataNodeByVizId(chch_linkVizId);
						LayoutNode chch_linkNode = lNodeC.getLayoutNode(chch_linkVizId);
						if (chch_linkNode == null) {
							chch_linkNode = new LayoutNode(lNodeC, chch_linkDataNode, chch_linkVizId);
							lNodeC.addLayoutNode(chch_linkNode);
						}
						lNodeC.addVizLink(nodeGroupParentId, chch_linkVizId, chch_link);
						LayoutNode node = lNodeC.getLayoutNode(nodeGroupParentId);
						LayoutNode childnode = lNodeC.getLayoutNode( chch_linkVizId );
					} else {
						nestedGroup = true;
					}
				}
				}
				
						
			}	
		}
	}
	 
	 /**
	  * Sets the group's container to 0x0 and flags its descriptor for recalculation, redraw and a
	  * redrawn cache image at the zoom.
	  */
	 protected static void shrinkGroupChildrenSize(LayoutNode n, double zoomFactor) {
		 InternalDescUtil.CoOff(n.getNodeDesc());
		 n.getNodeDesc().setAttribute(InternalDescUtil.GLYPH_CONTAINER_DIMENSION, new Dimension(0,0));
		 InternalDescUtil.CoOn(n.getNodeDesc());	
		 InternalDescUtil.setMustRecalc(n.getNodeDesc() );		 	
		 InternalDescUtil.setMustRedraw(n.getNodeDesc() );
		 InternalDescUtil.mustRedrawCacheImage( n.getNodeDesc(), zoomFactor, Boolean.TRUE );
	 }
	
	 /**
	  * Sets the group's container dimension and flags the descriptor for recalculation, redraw and
	  * a redrawn cache image at the zoom.
	  */
	 protected static void expandGroupChildrenSize(LayoutNode n, double zoomFactor, double w, double h) {
		 int w_int = (int) Math.round(w / zoomFactor);
		 int h_int = (int) Math.round(h / zoomFactor);
		 // Stored values are w and h rounded to the nearest int, e.g. 123.5 becomes 124.
		 w_int = (int)Math.round(w);
		 h_int = (int)Math.round(h);
		 InternalDescUtil.CoOff(n.getNodeDesc());
		 n.getNodeDesc().setAttribute(InternalDescUtil.GLYPH_CONTAINER_DIMENSION, new Dimension(w_int,h_int));
		 InternalDescUtil.CoOn(n.getNodeDesc());	
		 InternalDescUtil.setMustRecalc(n.getNodeDesc() );		 	
		 InternalDescUtil.setMustRedraw(n.getNodeDesc() );
		 InternalDescUtil.mustRedrawCacheImage( n.getNodeDesc(), zoomFactor, Boolean.TRUE );
	 }
	 
	 /**
	  * Places every group tree from level 0, starting at the focus and then each secondary focus.
	  * NodeProcessedHash is cleared first, so a node reachable from several roots is placed once,
	  * by the first root that reaches it. getFocusSecondary must not return null here.
	  */
	 public static void placeGNodes(TopologyDesc topD, LayoutNodeContainer lNodeC, boolean horizontal, double zoomFactor) {
			NodeProcessedHash = new Hashtable();
		    placeGNodes(topD, lNodeC.getLayoutNode(lNodeC.getFocus()), lNodeC, 0, horizontal, zoomFactor);
		    for (int i=0;i<lNodeC.getFocusSecondary().size();i++) {
		    	Object r2_id = lNodeC.getFocusSecondary().elementAt(i);
		        placeGNodes(topD, lNodeC.getLayoutNode(r2_id), lNodeC, 0, horizontal, zoomFactor);	    	
		    }
	}
		/**
		 * Must be called before the per-node placeGNodes or placeGNodes2 is used directly, since
		 * both read NodeProcessedHash.
		 */
		public static void initNodeProcessedHash() {
			NodeProcessedHash = new Hashtable();
		}
	 /**
	  * Places groupNode's group-type children inside its part rectangle and recurses into each
	  * child at nestingLevel+1. Targets of ordinary links restart at level 0. It runs once per
	  * data id. The parent's coordinates are set before this runs, so children are placed relative
	  * to the final parent position.
	  */
	 public static void placeGNodes(TopologyDesc topD, LayoutNode groupNode, LayoutNodeContainer lNodeC, 
			 int nestingLevel, boolean horizontal, double zoomFactor)
	 {
		 double x,y;
		 if (groupNode == null) {
			 System.out.println("placeGNodes: ERROR groupNode is null ");
			 return;  
		 }
		 // Marks by data id before the children are visited, so cycles end and a node is placed
		 // only once per pass.
		 if (NodeProcessedHash.get(groupNode.getDataNode().getDataId()) != null) {
			 return;
		 }
		 NodeProcessedHash.put(groupNode.getDataNode().getDataId(),new Integer(0));

		 LayoutNodeContainer groupNodeLNodeC = lNodeC;
		 Rectangle2D.Double groupNodePartRect = null;
		 // groupNodePartRect stays null for nodes that are not groups. The placement branches
		 // below read it, so they rely on NODE_GROUP_EXPAND being TRUE only on group nodes.
		 if (groupNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.TRUE) {
			 groupNodePartRect = InternalDescUtil.getLocationRect(groupNode.getNodeDesc(), 18, true, zoomFactor, false);
		 }
		
		 double h_cumulative = 0.0;
		 double w_cumulative = 0.0;
		 double h_delta = 0.0;
		 double w_delta = 0.0;
		 double glyph_w = 0.0;
		 double glyph_h = 0.0;		 
		 int numGroupLinks = 0;
		 Link link;
		 Enumeration linkInfoEnum = groupNodeLNodeC.getVizLinksOut(
	                                                          groupNode.getVizId());
		 if (linkInfoEnum == null) {
			 System.out.println("** linkInfoEnum is Null");
		 }
		 
		 // First pass: counts the group-type children that have LayoutNodes, which decides doGrid.
		 // For expanded groups it also finds the largest north outer height and west outer width,
		 // so stacked children line up on them.
		 if (linkInfoEnum != null) {
			 while (linkInfoEnum.hasMoreElements()) 
			 {
				 Object[] linkInfo   = (Object []) linkInfoEnum.nextElement();
				 Object linkNodeId = linkInfo[0];
				 link      = (Link)linkInfo[1];
				 LayoutNode childNode = groupNodeLNodeC.getLayoutNode(linkNodeId);

				 if (childNode == null) continue;

				 // The first pass counts only children that pass the null check, so the count can
				 // be lower than the one calculateGroupChildrenSize used.
				 if(link.getType().isGroupType()) {
					 double w,h;
					 numGroupLinks++;
					 if (groupNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE) {

						 w = getNodeWidth(childNode, zoomFactor);
						 h = getNodeHeight(childNode, zoomFactor);
						
						 h_delta = getNodeHeightNorthOuter(childNode, zoomFactor);
						 w_delta = getNodeWidthWestOuter(childNode, zoomFactor);

						 if (h_delta > glyph_h) {
							 glyph_h = h_delta;
						 }
						 if (w_delta > glyph_w) {
							 glyph_w = w_delta;
						 }
						 
					 }
				 }
			 }
		 }
		 
		 // childCount indexes the grid in the same order calculateGroupChildrenSize recorded child
		 // sizes, so both loops must see the links in the same order.
		 LayoutNode childNode_prev = null;
		 int childCount = 0;
		 boolean doGrid=false;
		 if (numGroupLinks > GRID_LIMIT) {
			 doGrid = true;
		 }
				 
				 
			// Second pass over a fresh enumeration; the first was used up.
			linkInfoEnum = groupNodeLNodeC.getVizLinksOut(
		                                                          groupNode.getVizId());   
			if (linkInfoEnum != null) {
		 while (linkInfoEnum.hasMoreElements()) 
		 {
			 Object[] linkInfo   = (Object [])linkInfoEnum.nextElement();
			 Object linkNodeId = linkInfo[0];
			 link      = (Link)linkInfo[1];
			 LayoutNode childNode = groupNodeLNodeC.getLayoutNode(linkNodeId);
			 
			 if (childNode == null) continue;

			 if(link.getType().isGroupType()) {
				 double w,h;
				 
				 if (groupNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE) {
					 // Interior-linked groups keep their children's earlier positions, moved by
					 // the group's position and part-rectangle offset, less the topology margins.
					 if (groupNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS) == Boolean.TRUE) {
					
						 System.out.println("***");
						 System.out.println("*** placeGNodes - GROUP_WITH_INTERIOR_LINKS");
						 int margin_left = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
						 int margin_top = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
						 System.out.println("margin_left "+ margin_left +" margin_top "+ margin_top);
						 childNode.setCoords(childNode.getCoordX() + groupNode.getCoordX() + groupNodePartRect.x - margin_left, childNode.getCoordY() + groupNode.getCoordY() + groupNodePartRect.y - margin_top);	 
					 } else {
						 
						 w = getNodeWidth(childNode, zoomFactor);
						 h = getNodeHeight(childNode, zoomFactor);
						
						 h_delta = getNodeHeightNorthOuter(childNode, zoomFactor);
						 w_delta = getNodeWidthWestOuter(childNode, zoomFactor);
				     
						 // The grid case needs lNodeC.GUtil set up for this group's child count,
						 // which calculateGroupChildrenSize and countGroupChildren do.
						 if (doGrid) {
							 int col = lNodeC.GUtil.getCol(childCount);  // get current col
							 int row = lNodeC.GUtil.getRow(childCount);  // get current row
							 w_cumulative = lNodeC.GUtil.getColWidthsCume(col); // get current cumulative col
							 h_cumulative = lNodeC.GUtil.getRowHeightsCume(row); // get current cumulative row
							 // Example: group x 200, part rect x 10, w_delta 4, cumulative width
							 // 80, col 2 gives x = 200+10+4+80+0+2+1+2 = 299.
							 x = groupNode.getCoordX() + groupNodePartRect.x + w_delta + w_cumulative + GroupWhiteSpaceBorder + GroupEdgeSpace + GroupWhiteSpaceColumn;
							 x += GroupWhiteSpaceColumn*col;
							 
							 y =  groupNode.getCoordY() + groupNodePartRect.y + h_delta  +h_cumulative +  GroupHeaderVerticalSpace  + GroupWhiteSpaceBorder2;
							 y += GroupWhiteSpaceRow * row;
							 childNode.setCoords(x,y);
	
						 } else if (horizontal) {
							 // Horizontal: every child's x uses glyph_w, the widest west outer
							 // width, so the children line up; y moves down by each child's full
							 // height plus one row gap. Example: group y 100, part rect y 10,
							 // h_delta 5, heights 30 then 40: the first y is 116, the second 147.
							 childNode.setCoords(groupNode.getCoordX() + groupNodePartRect.x + 0 + glyph_w + GroupEdgeSpace, 
									 groupNode.getCoordY() + groupNodePartRect.y + h_delta + h_cumulative + GroupHeaderVerticalSpace  + GroupWhiteSpaceBorder2);
							 h_cumulative += h;
							 h_cumulative += GroupWhiteSpaceRow;
							 
							 // Keyboard bindings link each child with the one before it in both
							 // directions (codes 0 and 1), bind the group to its first child (6),
							 // and bind each child back to the group (7).
							 if (childNode_prev != null) {
								 childNode.setKeyboardBinding(childNode_prev.getDataNode().getDataId(), 0);
    							 childNode_prev.setKeyboardBinding(childNode.getDataNode().getDataId(), 1);
							 } else {
								 groupNode.setKeyboardBinding(childNode.getDataNode().getDataId(), 6);
							 }
							 childNode.setKeyboardBinding(groupNode.getDataNode().getDataId(), 7);							 
						 } else {
							 // Vertical: y uses glyph_h, the tallest north outer height; x moves
							 // right by each child's full width plus one column gap.
							 childNode.setCoords(groupNode.getCoordX() +groupNodePartRect.x + w_delta + w_cumulative + GroupWhiteSpaceBorder + GroupEdgeSpace + GroupWhiteSpaceColumn
									 , groupNode.getCoordY() + groupNodePartRect.y + 0 + GroupHeaderVerticalSpace + glyph_h);
							 w_cumulative += w;
							 w_cumulative += GroupWhiteSpaceColumn;
							 
							 // Neighbours are bound with codes 2 and 3; only the first child gets
							 // code 7 back to the group here, and the group gets 6 to it.
							 if (childNode_prev != null) {
								 childNode.setKeyboardBinding(childNode_prev.getDataNode().getDataId(), 2);
    							 childNode_prev.setKeyboardBinding(childNode.getDataNode().getDataId(), 3);
							 } else {
								 childNode.setKeyboardBinding(groupNode.getDataNode().getDataId(), 7);
								 groupNode.setKeyboardBinding(childNode.getDataNode().getDataId(), 6);
								 
							 }	

						 }
					 }
					 // Whatever the expand state, each group-type child is drawn on top and gets
					 // its parent's level plus one.
					 childNode_prev = childNode;
					 NodeDesc nodeD2 = childNode.getNodeDesc();
					 InternalDescUtil.CoOff(nodeD2);
					 nodeD2.setAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);
					 nodeD2.setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(nestingLevel+1));
					 InternalDescUtil.CoOn(nodeD2);
				 }
				 
				 
				 // Recursion comes after this child's coordinates are set, so its own children are
				 // placed relative to them.
				 if (childNode != null) {
						placeGNodes(topD, childNode, lNodeC, nestingLevel+1, horizontal, zoomFactor);
						 
				 }
				 // Counts only group-type children that got past the null check, matching the grid
				 // indexes used above.
				 childCount++;
			 } else {
				 // A target of an ordinary link is not a member: its level is reset to 0 and it is
				 // placed as a top-level node.
				 if (childNode != null) {
					 InternalDescUtil.CoOff(childNode.getNodeDesc());
					 childNode.getNodeDesc().setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(0));
					 InternalDescUtil.CoOn(childNode.getNodeDesc());
					 placeGNodes(topD, childNode, lNodeC, 0, horizontal, zoomFactor);
				 }
			 }
		 }
			}
}
	 

	 /**
	  * Same child placement as placeGNodes, but coordinates are relative to the group's own
	  * origin: neither the group position nor the part-rectangle offset is added. Children of
	  * interior-linked groups are left where they are. It handles only groupNode's direct
	  * group-type children and does not recurse or follow ordinary links. NodeProcessedHash must
	  * be initialised before the call.
	  */
	 public static void placeGNodes2(TopologyDesc topD, LayoutNode groupNode, LayoutNodeContainer lNodeC, 
			 int nestingLevel, boolean horizontal, double zoomFactor)
	 {
		 double x,y;
		 if (groupNode == null) {
			 System.out.println("placeGNodes: ERROR groupNode is null ");
			 return;  
		 }
		 if (NodeProcessedHash.get(groupNode.getDataNode().getDataId()) != null) {
			 return;
		 }
		 NodeProcessedHash.put(groupNode.getDataNode().getDataId(),new Integer(0));

		 LayoutNodeContainer groupNodeLNodeC = lNodeC;
		 Rectangle2D.Double groupNodePartRect = null;
		 // The part rectangle is read here but not used in the coordinates below, which are
		 // relative to the group.
		 if (groupNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP) == Boolean.TRUE) {
			 groupNodePartRect = InternalDescUtil.getLocationRect(groupNode.getNodeDesc(), 18, true, zoomFactor, false);
		 }
		
		 double h_cumulative = 0.0;
		 double w_cumulative = 0.0;
		 double h_delta = 0.0;
		 double w_delta = 0.0;
		 double glyph_w = 0.0;
		 double glyph_h = 0.0;		 
		 int numGroupLinks = 0;
		 Link link;
		 Enumeration linkInfoEnum = groupNodeLNodeC.getVizLinksOut(
	                                                          groupNode.getVizId());
		 if (linkInfoEnum == null) {
			 System.out.println("** linkInfoEnum is Null");
		 }
		 
		 if (linkInfoEnum != null) {
			 while (linkInfoEnum.hasMoreElements()) 
			 {
				 Object[] linkInfo   = (Object []) linkInfoEnum.nextElement();
				 Object linkNodeId = linkInfo[0];
				 link      = (Link)linkInfo[1];
				 LayoutNode childNode = groupNodeLNodeC.getLayoutNode(linkNodeId);

				 if (childNode == null) continue;

				 if(link.getType().isGroupType()) {
					 double w,h;
					 numGroupLinks++;
					 if (groupNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE) {

						 w = getNodeWidth(childNode, zoomFactor);
						 h = getNodeHeight(childNode, zoomFactor);
						
						 h_delta = getNodeHeightNorthOuter(childNode, zoomFactor);
						 w_delta = getNodeWidthWestOuter(childNode, zoomFactor);

						 if (h_delta > glyph_h) {
							 glyph_h = h_delta;
						 }
						 if (w_delta > glyph_w) {
							 glyph_w = w_delta;
						 }
						 
					 }
				 }
			 }
		 }
		 
		 LayoutNode childNode_prev = null;
		 int childCount = 0;
		 boolean doGrid=false;
		 if (numGroupLinks > GRID_LIMIT) {
			 doGrid = true;
		 }
				 
				 
			linkInfoEnum = groupNodeLNodeC.getVizLinksOut(
		                                                          groupNode.getVizId());   
			if (linkInfoEnum != null) {
		 while (linkInfoEnum.hasMoreElements()) 
		 {
			 Object[] linkInfo   = (Object [])linkInfoEnum.nextElement();
			 Object linkNodeId = linkInfo[0];
			 link      = (Link)linkInfo[1];
			 LayoutNode childNode = groupNodeLNodeC.getLayoutNode(linkNodeId);
			 
			 if (childNode == null) continue;

			 if(link.getType().isGroupType()) {
				 double w,h;
				 
				 if (groupNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_EXPAND) == Boolean.TRUE) {
					 if (groupNode.getNodeDesc().getAttribute(InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS) == Boolean.TRUE) {
						 ; // interior-linked groups keep their children's positions
					 } else {
						 
						 w = getNodeWidth(childNode, zoomFactor);
						 h = getNodeHeight(childNode, zoomFactor);
						
						 h_delta = getNodeHeightNorthOuter(childNode, zoomFactor);
						 w_delta = getNodeWidthWestOuter(childNode, zoomFactor);
				     
						 if (doGrid) {
							 int col = lNodeC.GUtil.getCol(childCount);  // get current col
							 int row = lNodeC.GUtil.getRow(childCount);  // get current row
							 w_cumulative = lNodeC.GUtil.getColWidthsCume(col); // get current cumulative col
							 h_cumulative = lNodeC.GUtil.getRowHeightsCume(row); // get current cumulative row
							 // Example: w_delta 4, cumulative width 80, col 2 gives x =
							 // 4+80+0+2+1+2 = 89.
							 x = w_delta + w_cumulative + GroupWhiteSpaceBorder + GroupEdgeSpace + GroupWhiteSpaceColumn;
							 x += GroupWhiteSpaceColumn*col;
							 
							 y =   h_delta  +h_cumulative +  GroupHeaderVerticalSpace  + GroupWhiteSpaceBorder2;
							 y += GroupWhiteSpaceRow * row;
							 childNode.setCoords(x,y);
	
						 } else if (horizontal) {
							 // Horizontal stacking from x = glyph_w + GroupEdgeSpace; y moves down
							 // by each full height plus a row gap, with the same keyboard bindings
							 // as placeGNodes.
							 childNode.setCoords(0 + glyph_w + GroupEdgeSpace, 
									 h_delta + h_cumulative + GroupHeaderVerticalSpace  + GroupWhiteSpaceBorder2);
							 h_cumulative += h;
							 h_cumulative += GroupWhiteSpaceRow;
							 
							 if (childNode_prev != null) {
								 childNode.setKeyboardBinding(childNode_prev.getDataNode().getDataId(), 0);
    							 childNode_prev.setKeyboardBinding(childNode.getDataNode().getDataId(), 1);
							 } else {
								 groupNode.setKeyboardBinding(childNode.getDataNode().getDataId(), 6);
							 }
							 childNode.setKeyboardBinding(groupNode.getDataNode().getDataId(), 7);
						 } else {
							 // Vertical stacking at y = header space + glyph_h; x moves right by
							 // each full width plus a column gap.
							 childNode.setCoords(w_delta + w_cumulative + GroupWhiteSpaceBorder + GroupEdgeSpace + GroupWhiteSpaceColumn
									 ,  GroupHeaderVerticalSpace + glyph_h);
							 w_cumulative += w;
							 w_cumulative += GroupWhiteSpaceColumn;
							 
							 if (childNode_prev != null) {
								 childNode.setKeyboardBinding(childNode_prev.getDataNode().getDataId(), 2);
    							 childNode_prev.setKeyboardBinding(childNode.getDataNode().getDataId(), 3);
							 } else {
								 childNode.setKeyboardBinding(groupNode.getDataNode().getDataId(), 7);
								 groupNode.setKeyboardBinding(childNode.getDataNode().getDataId(), 6);
								 
							 }	
						 }
					 }
				 
					 // Each group-type child is drawn on top and tagged with nestingLevel+1, as in
					 // placeGNodes.
					 childNode_prev = childNode;
					 NodeDesc nodeD2 = childNode.getNodeDesc();
					 InternalDescUtil.CoOff(nodeD2);
					 nodeD2.setAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);
					 nodeD2.setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(nestingLevel+1));
					 InternalDescUtil.CoOn(nodeD2);
				}
				// Counts every group-type child with a LayoutNode, keeping grid indexes in step
				// with the order sizes were recorded.
				childCount++;
			 }
		 }
			}
}
	 
}
