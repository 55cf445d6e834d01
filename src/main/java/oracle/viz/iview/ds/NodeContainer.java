package oracle.viz.iview.ds;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.util.EmptyEnumeration;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * Keeps the viz. internal representation of data.
 * Details of how the internal representations of nodes, links
 * and internal structure. Objects are single threaded, it is up to the
 * caller to handle synchronization across threads.
 * <p>
 * Note that the NodeContainer is used as the "landing" point
 * for both data from the dataSource, as well as the data
 * that the topology has/is currently using.
 * <p>
 * This behavior may be best not to change (for example, have the
 * dataSource and its data kept seperate, and have the topology
 * use its own data). This is because in the initial data stage
 * of the topology, the possibility exists for multiple
 * links to and from a single source node; in the
 * topology, it is preferable to use 1 link to an abstracted representation
 * of the link to attribute dialogs.
 * <p>
 * For now, we simply force that
 * the user use an intermediate clustering technique, and call
 * the "OneHopTopo" a different title (and by default
 * collapse it!).
 * <p> Ideally, the NodeContainer
 * would have 2 layers:
 * the inner data store would be a kept standard
 * with a common dataset (like listData). This represents the links
 * held by reference in the instNodeObj's.
 * The viz interfaces would simply reference
 * this data, and having a nodeVector of the members.
 */

public class NodeContainer
{
  /**
   * The dataId of the nodes which are seen(& sorted) as
   * the center of the camera vision. This will determine
   * what to draw second.
   */
  Object focusId = null;
  /**
   * Similar to the focusNodeId, this vector holds dataIds
   * which are considered equal in priority the focus for drawing sorting.
   * May be used for highlighting
   * Not necessarily a complete set.
   */
  Vector focusIdsSecondary = new Vector();
  /**
   * The dataId of a Node which is a "nodeGroup" enclosing it;
   * ie the situation where 2 nodeGroups are connected to one another;
   * until level "n" (def - 1) both are open.
   * "n", the cutoff
   * for group expansion is 1 and the situation that arises is where
   * the AREA of group A contains nodes which connect (directly) to
   * group B. If done symmetrically by the original layout, both
   * should resolve to somwhat seperate locations (equally seperate
   * in the same degree to their seperation from their area for
   * those directly connected nodes)
   */
  Object enclosingGroupNodeId = null;
  /**
   * Ensures that each time a viz id is needed, it is unique
   */
  protected static int vizId = 0;
  /**
   * The depth of the orig graph, used for the drawing routines,
   * any amount of precalc. is done for it seems, depending on
   * which method that may be quite intensive.
   */
  int depth = -1;
  /**
   * internal list of Hashtables. Maps from an Object (vizId)
   * to Object[], which represents a node in the tree
   */
  protected Hashtable vizData = new Hashtable();
  // This is the mapping in the the values
  // of vizData.
  // Key = vizId
  // ArrayList = location of Nodes, as a mapping
  // note that links can be stored as a SINGLE list, as there are keys for
  // the node a mapping points to, both in and out, and that is the
  // only place where we differentiate.

  protected static final int NODE_INDEX = 0;
  /**
   * Each vizData value is Object[3]: the node, then a Vector of out-link entries, then a Vector of
   * in-link entries; a null Vector means no links yet.
   */
  protected static final int LINKSOUT_INDEX = 1;
  protected static final int LINKSIN_INDEX = 2;
  // One are for viz positions of node items
  // The other for mapping (and querying) the associated link data;

  /**
   * Used in accessing the VizNode location
   */
  public static final int VIZID = 0;
  /**
   * Used in accessing the VizLink location
   */
  public static final int LINK = 1;
  // Mappings are implicit; the getVizPositions method assumes
  // a back mapping exists

  /**
   * Return a next available viz id. These ids are guaranteed to be unique.
   */
  protected static Object nextVizId()
  {
    // The counter is static and unsynchronized, so ids are unique across all containers only while
    // one thread creates them, and they wrap after Integer.MAX_VALUE.
    return new Integer(vizId++);
  }

  /**
   * Get the viz Nodes.
   * @return the hashtable of nodeTables which represent the inst node items
   */
  public Hashtable getVizData()
  {
    return vizData;
  }

  /**
   * Set the node that should be drawn seeming closest to the user.
   * @param nodeId the dataId of the Node on which to focus.
   */
  public void setFocus(Object nodeId)
  {
    focusId = nodeId;
  }

  /**
   * Resets the secondary focus nodes to an empty set.
   */
  public void setInitFocusSecondary()
  {
    focusIdsSecondary = new Vector();
  }

  /**
   * Set the nodes that should be drawn seeming closest to the user.
   * @param nodeIds the dataIds of the Nodes on which to focus.
   */
  public void setFocusSecondary(Vector nodeIds)
  {
    focusIdsSecondary = nodeIds;
  }

  /**
   * Removes a node from the secondary focus nodes.
   * @param nodeId the dataId of the Node to remove.
   */
  public void removeFocusSecondary(Object nodeId)
  {
    focusIdsSecondary.removeElement(nodeId);
  }

  /**
   * returns the dataId of the current focus Node.
   */
  public Object getFocus()
  {
    return focusId;
  }

  /**
   * returns the dataIds of the current secondary focus Nodes.
   */
  public Vector getFocusSecondary()
  {
    return focusIdsSecondary;
  }

  /**
   * set the node which encloses this nodeGroup graph.
   */
  public void setEnclosingGroup(Object nodeId)
  {
    enclosingGroupNodeId = nodeId;
  }

  /**
   * get the node which encloses this nodeGroup graph.
   */
  public Object getEnclosingGroup()
  {
    return enclosingGroupNodeId;
  }

  /**
   * set the depth of the container.
   */
  public void setDepth(int depthNum)
  {
    depth = depthNum;
  }

  /**
   * get the depth of the container.
   */
  public int getDepth()
  {
    return depth;
  }

  /**
   * adds the passed in node as a vizNode.
   * It is expected that greater data regarding how
   * the node is to be represented will be found in the instNode.
   */
  public Object addVizNode(Node node)
  {
    // The generated id is returned so callers can link to this node afterwards.
    Object vizId = nextVizId();
    addVizNode(vizId, node);
    return vizId;
  }

  /**
   * PRIVATE ENTRY: as for adding a viz node, the assumption is that
   * the instNode provides all information necs. for the representation
   * of the vizData.
   */
  private void addVizNode(Object vizId, Node instNode)
  {
    // Re-adding the same node under an existing id is a no-op; a different node under that id
    // replaces the entry and drops its links.
    Object[] nodeInfo = (Object[]) vizData.get(vizId);
    if ( nodeInfo != null )
    {
      // oops, already have this id.
      if ( nodeInfo[NODE_INDEX] == instNode )
      {
        // just ignore this call.
        return;
      }
    }
    // Links start null so an empty node costs no Vectors; readers treat null as no links.
    nodeInfo = new Object[3];
    nodeInfo[NODE_INDEX] = instNode;
    // convention is that we leave links a null,
    // to denote the need for a link list.
    nodeInfo[LINKSOUT_INDEX] = null;
    nodeInfo[LINKSIN_INDEX] = null;

    // Hashtable rejects a null key, so the id must not be null.
    vizData.put(vizId, nodeInfo);
  }

  /**
   * Same as getDataNodeByVizId.
   * @param vizId the vizDataId used to look up (hash) the viz data
   */
  public Node getVizNode(Object  vizId)
  {
    return getDataNodeByVizId(vizId);
  }

  /**
   * Gets the instNode from the vizData table.
   * @param vizId the vizDataId used to look up (hash) the viz data
   */
  public Node getDataNodeByVizId(Object vizId)
  {
    // Hashtable.get throws on a null key, hence the early return.
    if ( vizId == null )
    {
      return null;
    }
    Object[] nodeInfo = (Object[]) vizData.get(vizId);
    if ( nodeInfo != null )
    {
      return (Node)nodeInfo[NODE_INDEX];
    }
    return null;
  }

  /**
   * Get the enumeration of vizIds in the viz tree.
   * @return the enumeration of vizIds in the viz tree.
   */
  public Enumeration getVizIdEnumeration()
  {
    // Enumerates live keys; adding nodes while enumerating may give unpredictable results.
    return vizData.keys();
  }

  /**
   * get the vector of links out from the given node.
   * The keys to get at these link positions are internally defined
   * @param srcVizId the vizDataId used to look up (hash) the viz data
   * @return the Vector of points or link info, NULL if not found
   */
  public Enumeration getVizLinksOut(Object srcVizId)
  {
    // Null means an unknown id; an empty enumeration means a known node with no out-links.
    boolean found = false;
    if ( srcVizId == null )
    {
      // nothing to look for
      return null;
    }
    Object[] nodeInfo = (Object[]) vizData.get(srcVizId);
    if ( nodeInfo == null )
    {
      // nothing there, sorry.
      return null;
    }
    // now hope for VALID nodeInfo
    if ( nodeInfo[LINKSOUT_INDEX] == null )
    {
      // okay, no links are there
      return EmptyEnumeration.getEnumeration();
    }
    Vector linkVec = (Vector) nodeInfo[LINKSOUT_INDEX];

    // Enumerates the live Vector, so removing links while enumerating can skip entries.
    return linkVec.elements() ;
  }

  /**
   * get the vector of links in to the given node.
   * @param dstVizId the vizDataId used to look up (hash) the viz data
   * The keys to get at these link positions are internally defined
   * @return the Vector of points or link info, null
   */
  public Enumeration getVizLinksIn(Object dstVizId)
  {
    // Same contract as getVizLinksOut: null for an unknown id, empty for a node with no in-links.
    if ( dstVizId == null )
    {
      // nothing to look for
      return null;
    }
    Object[] nodeInfo = (Object[]) vizData.get(dstVizId);
    if ( nodeInfo == null )
    {
      // nothing there, sorry.
      return null;
    }
    // now hope for VALID nodeInfo
    if ( nodeInfo[LINKSIN_INDEX] == null )
    {
      // okay, no links are there
      return EmptyEnumeration.getEnumeration();
    }
    Vector linkVec= (Vector) nodeInfo[LINKSIN_INDEX];

    // Enumerates the live Vector.
    return linkVec.elements();
  }

  /**
   * add the viz connectors to the vector.
   * @param srcVizId the vizDataId used to look up (hash) the viz data
   * @param dstVizId the vizDataId used to look up (hash) the viz data
   * @param vl the link to set into the indexes
   */
  public void addVizLink(Object srcVizId, Object dstVizId, Link vl)
  {
    // Any null argument makes this a no-op.
    if ( srcVizId == null || dstVizId == null || vl == null )
    {
      // nothing good.
      return;
    }
    // Both ends must already be present; otherwise nothing is recorded, so add nodes before links.
    Object[] srcInfo = (Object[]) vizData.get(srcVizId);
    Object[] dstInfo = (Object[]) vizData.get(dstVizId);
    if ( srcInfo == null || dstInfo == null )
    {
      // couldn't find one of these. Boo hoo, I'm out
      return;
    }
    // HOORAY! both were found...
    Vector srcLinksOut = (Vector) srcInfo[LINKSOUT_INDEX];
    // Vectors are created lazily on the first link in each direction.
    if ( srcLinksOut == null )
    {
      srcLinksOut = new Vector();
      srcInfo[LINKSOUT_INDEX] = srcLinksOut;
    }
    Vector dstLinksIn = (Vector) dstInfo[LINKSIN_INDEX];
    if ( dstLinksIn == null )
    {
      dstLinksIn = new Vector();
      dstInfo[LINKSIN_INDEX] = dstLinksIn;
    }
    // create the references
    // and add them to the appropriate vectors
    // note that the key is defined for positions 0 and 1, so that
    // the vector can be used generically w/o referring to the key
    Object[] linksOutInfo = new Object[2];
    // Each entry is Object[2]: the id at the other end and the link itself.
    linksOutInfo[VIZID] = dstVizId;
    linksOutInfo[LINK] = vl;

    Object[] linksInInfo = new Object[2];
    linksInInfo[VIZID] = srcVizId;
    linksInInfo[LINK] = vl;

    // Duplicates are not checked, so adding the same link twice records it twice.
    srcLinksOut.add(linksOutInfo);
    dstLinksIn.add(linksInInfo);
  }

  /**
   * Removes the viz connectors from the vectors.
   * @param srcVizId the vizDataId used to look up (hash) the viz data
   * @param dstVizId the vizDataId used to look up (hash) the viz data
   * @param vl the link to look for in the indexes
   */
  public void deleteVizLink(Object srcVizId, Object dstVizId, Link vl)
  {
    // Same null and unknown-id rules as addVizLink.
    if ( srcVizId == null || dstVizId == null || vl == null )
    {
      // nothing good.
      return;
    }
    Object[] srcInfo = (Object[]) vizData.get(srcVizId);
    Object[] dstInfo = (Object[]) vizData.get(dstVizId);
    if ( srcInfo == null || dstInfo == null )
    {
      // couldn't find one of these. Boo hoo, I'm out
      return;
    }
    // HOORAY! both were found...
    Vector srcLinksOut = (Vector) srcInfo[LINKSOUT_INDEX];

    Vector dstLinksIn = (Vector) dstInfo[LINKSIN_INDEX];

    // look up the matching references in both vectors and remove them
    boolean found = false;
    // Links are matched by the other end's id via equals and by the link instance via ==.
    if ( srcLinksOut != null )
    {
      Object[] linkInfo;
      int i;
      // i is incremented once more after the match before the loop exits, so the match is at i -
      // 1.
      for(i = 0;!found && i < srcLinksOut.size(); i++)
      {
        linkInfo = (Object[])srcLinksOut.elementAt(i);
        if(linkInfo[VIZID].equals(dstVizId) && linkInfo[LINK] == vl)
          found = true;
      }

      if ( found )
      {
        // Only the first matching entry is removed; a duplicate stays.
        srcLinksOut.removeElementAt(i - 1);
        // remove the link.
      }
    }
    // Reset so the in-link search starts fresh.
    found = false;
    if ( dstLinksIn != null )
    {
      Object[] linkInfo;
      int i;
      for(i = 0; !found && i < dstLinksIn.size(); i++)
      {
        linkInfo = (Object[])dstLinksIn.elementAt(i);
        if(linkInfo[VIZID].equals(srcVizId) && linkInfo[LINK] == vl)
          found = true;
      }
      if ( found )
      {
        dstLinksIn.removeElementAt(i - 1);
        // remove the link.
      }
    }
  }

  /**
   * Shared empty map, created on first use, standing for no id remapping.
   */
  protected static Hashtable emptyMapping = null;
  /**
   * Merges with every source id kept as-is in this container.
   */
  public void merge(NodeContainer srcNodeC)
  {
    if ( emptyMapping == null )
    {
      emptyMapping = new Hashtable(1);
    }
    merge(srcNodeC, emptyMapping);
  }
  /**
   * This is provided to help optimize the process to merge the two
   * lists. Hence, the destination list may have an empty set of
   * duplicate data nodes, and the links may be added w/o constantly
   * doing the checking that addLink does.
   * @param srcNodeC the source data set
   * @param srcToThisVizIdm, maps the source id(s) to destination ids.
   */
  public void merge(NodeContainer srcNodeC, Hashtable srcToThisVizIdm)
  {
    // The same map is used for both link ends.
    merge(srcNodeC, srcToThisVizIdm, srcToThisVizIdm);
  }

 //====================================
  /**
   * This is provided to help optimize the process to merge the two
   * lists. Hence, the destination list may have an empty set of
   * duplicate data nodes, and the links may be added w/o constantly
   * doing the checking that addLink does.
   * <p>
   * Note, therefore, that after merging, calling to GenericTopo
   * com. methods may not give what you think is right, because
   * the GenericTopo models use freqnet nodegroups, with physical
   * links connecting nodes across the network node cluster connections.
   */
  public void merge(NodeContainer srcNodeC, Hashtable srcLinkm, Hashtable destLinkm)
  {
    // Gotta assure that the key for both is universal.
    Enumeration vizIdEnum = srcNodeC.getVizIdEnumeration();
    // Ids absent from a map are used unchanged, so unmapped source ids must not clash with ids
    // already used here for other nodes.
    Enumeration linksEnum;
    Object linkSrcVizId;
    Object linkDstVizId;
    Object nextVizId;
    Object[] linkInfo; // will eith. go to or from, don't care
    Object srcMappedVizId; // mapped id of linkSrcVizId in this container
    Link link;
    while ( vizIdEnum.hasMoreElements() )
    {
      linkSrcVizId = vizIdEnum.nextElement();
      // linkSrcVizId can be mapped here
      srcMappedVizId = srcLinkm.get(linkSrcVizId);
      // With no mapping the source id is reused and its node copied in.
      if ( srcMappedVizId == null )
      {
        // then all mappings to it will also be the same
        srcMappedVizId = linkSrcVizId;
        Node sn = srcNodeC.getDataNodeByVizId(linkSrcVizId);
        addVizNode(linkSrcVizId, sn);
      }

      // A mapped id with no node here also gets the source node added under it.
      Node n1 = getDataNodeByVizId(srcMappedVizId);
      if ( n1 == null )
      {
        // then we do the same here.
        Node sn = srcNodeC.getDataNodeByVizId(linkSrcVizId);
        addVizNode(srcMappedVizId, sn);
      }

      // lets get the old links
      linksEnum = srcNodeC.getVizLinksOut(linkSrcVizId);
      // Source out-links are replayed here, so in-links come along at the destination; links are
      // added without a duplicate check.
      while ( linksEnum.hasMoreElements() )
      {
        // now lets get the instNode info
        linkInfo = (Object[])linksEnum.nextElement();
        linkDstVizId = linkInfo[VIZID];
        nextVizId = destLinkm.get(linkDstVizId);
        if ( nextVizId == null )
        {
         nextVizId = linkDstVizId;
        }
        // A destination missing here is added before linking, since addVizLink ignores unknown
        // ids.
        Node n2 = getDataNodeByVizId(nextVizId);
        if ( n2 == null )
        {
          Node sn = srcNodeC.getDataNodeByVizId(linkDstVizId);
          addVizNode(nextVizId, sn);
        }

        // now lets set up the link...

        link = (Link)linkInfo[LINK];
        addVizLink(srcMappedVizId, nextVizId, link);
      }

    } // while
  }

  /**
   * sort the links from the given nodeId, according to order provided by
   * NodeComparator.
   *
   * @param vizKey the hash key to an object with the vizData associated with the given vizId
   */
  protected void sortLinksFromNode(Object vizKey)
  {
    // A null key, unknown key or node with no out-links leaves the order untouched.
    if ( vizKey == null )
    {
      return;
    }
    // get the id
    Object[] nodeInfo = (Object[]) vizData.get(vizKey);
    if ( nodeInfo == null )
    {
      return;
    }
    Vector linkVect = (Vector) nodeInfo[LINKSOUT_INDEX];
    if ( linkVect == null )
    {
      // no links out, nothing to sort
      return;
    }
    // Just sort by a timestamp of the node.
    Collections.sort(linkVect, linkInfoComparator);
  }

  // Orders link infos by the timestamp of each link's destination node.
  protected static Comparator linkInfoComparator = new LinkInfoComparator();
  /**
   * Every destination node must have an Integer TIMESTAMP_KEY attribute, or compare throws.
   */
  protected static class LinkInfoComparator implements Comparator
  {
    public int compare(Object linkInfoa, Object linkInfob)
    {
      Object[] linkInfo1 = (Object[])linkInfoa;
      Object[] linkInfo2 = (Object[])linkInfob;
      Link link1 = (Link)linkInfo1[LINK];
      Link link2 = (Link)linkInfo2[LINK];
      Node srcNode1 = link1.getDestNode();
      Node srcNode2 = link2.getDestNode();
      int t1 = ((Integer)srcNode1.getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
      int t2 = ((Integer)(srcNode2.getAttribute(DataSource.TIMESTAMP_KEY))).intValue();
      // Subtraction gives ascending order, but can overflow for timestamps far apart. Example: t1
      // 2, t2 5 gives -3, so the older destination sorts first.
      return t1-t2;
    }

    /**
     * An overload taking two arguments, not an override of Object.equals.
     */
    public boolean equals(Object linkInfoa, Object linkInfob)
    {
      return compare(linkInfoa, linkInfob) == 0;
    }
  }
}
