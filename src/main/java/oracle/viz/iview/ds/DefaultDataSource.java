/*
 * Keeps an in-memory graph of nodes, links, node types and link types keyed by their ids, and
 * turns it into a NodeContainer for display by walking out from a root node and any secondary
 * roots. Creation and state-changing calls append replayable statement text to three
 * StringBuffers, which getState joins after the default descriptors; CoOff and CoOn suspend that
 * logging around internal work. Before a walk, getNodesPQ derives group attributes and may add
 * invisible links to orphaned group containers; the walk then uses a min-priority queue keyed by
 * level, while getNodesWithDuplicates walks level by level. An optional DataProvider is asked for
 * a node's neighbours before the node's links are read, and an optional link filter limits which
 * out-links every walk sees.
 */
package oracle.viz.iview.ds;

import java.awt.Image;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.GlyphAttribute;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.util.InternalUtilUtil;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.InternalNetUtil;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

public class DefaultDataSource extends DataSource
  {
  /* Debugging variable */
  private static final boolean debug = false;

    /*
        State Logging 
    */
    StringBuffer Sbuf = new StringBuffer();
    /**
     * Sbuf collects root, link and expand statements; Sbuf_createNode collects node creation and
     * default-expand statements; Sbuf_LinkType holds only the latest group link type declaration,
     * because createLinkType replaces it rather than appending.
     */
    StringBuffer Sbuf_createNode = new StringBuffer();
    StringBuffer Sbuf_LinkType =  new StringBuffer();

    /**
     * Checked before each append to the log buffers; node and link descriptors created while it is
     * true get their own logging turned on too.
     */
    boolean LogState = true;
    boolean LogStateSave = true;
    protected boolean getStateLoggingEnable() { return LogState; }
    protected void setStateLoggingEnable(boolean enable) { this.LogState = enable; }
    /**
     * CoOff and CoOn do not nest: a CoOff made while logging is already off saves false, so the
     * matching CoOn leaves logging off.
     */
    protected void CoOff() { LogStateSave = LogState; LogState = false; }
    protected void CoOn() { LogState = LogStateSave; }
    
    /**
     * Joins the buffers in an order that puts the group link type and node declarations before the
     * link and root statements that name them, so the text reads top to bottom as a replay.
     */
    protected String getState() 
      {
      StringBuffer s = new StringBuffer();
      
      s.append("// \n");
      s.append("// Default Node Desc. \n");
      s.append("// \n");
      s.append(InternalDescUtil.getState(getDefaultNodeDesc()));

      s.append("// \n");
      s.append("// Default Link Desc. \n");
      s.append("// \n");
      s.append(InternalDescUtil.getState(getDefaultLinkDesc()));
      
      s.append("// \n");
      s.append("// Data Source \n");
      s.append("// \n");
      s.append(Sbuf_LinkType);
      s.append("// \n");
      s.append(Sbuf_createNode);
      s.append("// \n");
      s.append(Sbuf);
      s.append("// \n");

      return s.toString();
      }
  
  /**
   * Nodes keyed by data id; links keyed by link id, which is either given or "L" plus the link
   * timestamp.
   */
  protected Hashtable nodes = null;
  protected Hashtable links = null;
  
  /**
   * Both type tables are keyed by type id; a repeated id replaces the earlier entry.
   */
  protected Hashtable linkTypes = null;
  protected Hashtable nodeTypes = null;

  protected DataProvider dataProvider = null;
  protected FormatPlugin formatPlugin = null;
  
  /**
   * Set of LinkType objects; null means every out-link passes, otherwise a link passes if its type
   * or any ancestor type is in the set.
   */
  protected Set linkFilterSet = null;
  
  /**
   * One counter feeds generated ids for nodes, node types and link types alike, so no two
   * generated ids of any kind share a number.
   */
  protected int internalNodeId = 0;
  protected int internalNodeTimeStampId = 0;
  protected int internalLinkTypeTimeStampId = 0;
  protected int internalLinkTimeStampId = 0;
  
  /**
   * Read only when a node is created, so changing these later does not touch existing nodes.
   */
  protected boolean defaultExpandNode = false;
  protected boolean defaultExpandNodeGroup = false;
  protected boolean duplicateNodes = false;
  /**
   * Created lazily by the first createLink call made without a type and then shared by all such
   * links.
   */
  protected LinkType defLinkType = null;
  
  /**
   * Data ids, not Node objects; the secondary list is kept free of equal entries by
   * addRootSecondary.
   */
  protected Object rootId = null;
  Vector rootIdsSecondary = new Vector();
  /**
   * -1 means no depth limit; 0 is the starting value.
   */
  protected int levels = 0;
  /**
   * Initial heap capacity for the priority queues built by the walks.
   */
  protected int DEFAULT_CAPACITY = 10;
  
  /**
   * Each instance takes the next number at construction, so the first instance is 0 and its
   * descriptor keys become "0viz$nodedesc" and "0viz$linkdesc".
   */
  private static int global_id_counter = 0;
  private int my_unique_id = global_id_counter++;
  private String my_unique_id_str = String.valueOf(my_unique_id);
  private String my_linkdesc_key = my_unique_id_str+"viz$linkdesc";
  private String my_nodedesc_key = my_unique_id_str+"viz$nodedesc";
  protected void log(String s)
    {
    System.out.println("defaultDS: "+s);
    }



  /**
   * Starts with empty tables and no provider, so getNodeById with autoLoad only reads the tables.
   */
  public DefaultDataSource()
    {
Sbuf = new StringBuffer();

      links = new Hashtable();
  
      nodes = new Hashtable();
      linkTypes = new Hashtable();
      nodeTypes = new Hashtable();
      dataSourceUtil = new DataSourceUtil();
    }
  
  /**
   * Shares the node, link and type tables and the provider with the given source.
   */
  public DefaultDataSource(DefaultDataSource sharedDS)
    {
    Sbuf = new StringBuffer();
    
    // The tables and provider are the same objects as the other source's, so nodes or links
    // created through either are seen by both; roots, depth, defaults, filters and logs stay
    // separate.
    nodes = sharedDS.nodes;
    links = sharedDS.links;
    linkTypes = sharedDS.linkTypes;
    nodeTypes = sharedDS.nodeTypes;
    dataProvider = sharedDS.dataProvider;
    dataSourceUtil = new DataSourceUtil();
    }

  /**
   * Same as the no-argument constructor but with a provider that walks and autoLoad lookups will
   * call.
   */
  public DefaultDataSource(DataProvider provider)
    { 
Sbuf = new StringBuffer();
      links = new Hashtable();

      nodes = new Hashtable();
      linkTypes = new Hashtable();
      nodeTypes = new Hashtable();

      dataProvider = provider;
      dataSourceUtil = new DataSourceUtil();
    }

  /**
   * Maps the two generic descriptor keys to this instance's keys; any other key yields just the
   * instance number, for example "3" for the fourth instance.
   */
  public String getSpecificKey(String genericKey) {
    if(genericKey.equals("viz$nodedesc"))
      return my_nodedesc_key;
    else if(genericKey.equals("viz$linkdesc"))
      return my_linkdesc_key;
    else
      return my_unique_id_str;
  }

  public void setFormatPlugin(FormatPlugin fmtPlugin)
    {
      formatPlugin = fmtPlugin;
    }
    
  public FormatPlugin getFormatPlugin()
    {
      return formatPlugin;
    }
        
  /**
   * Logs the root even when nodeId is null.
   */
  public void setRoot(Object nodeId)
    {
      rootId = nodeId;
      if (LogState)
	setRootLog(rootId);
    }
  
  /**
   * A null node clears the root without writing a log line; otherwise the node's data id becomes
   * the root.
   */
  public void setRoot(Node node)
    {
      if (node == null)
        {
          rootId = null;
        }
      else
      {
        rootId = node.getDataId();
        if (LogState)
	  setRootLog(rootId);
      }
    }

  private void setRootLog(Object nodeId)
    {
    Sbuf.append("ds.setRoot(");

    Sbuf.append(nodeId);
    Sbuf.append(");\n");
    }
    
  public Object getRoot()
    {
      return rootId;
    }

  /**
   * Vector.contains compares with equals, so an id equal to one already present is neither added
   * nor logged.
   */
  public void addRootSecondary(Object nodeId)
    {
      if (rootIdsSecondary.contains(nodeId)==false) {
        rootIdsSecondary.add(nodeId);
        if (LogState)
	  addRootSecondaryLog(nodeId);
      }
    }
  
  public void addRootSecondary(Node node)
    {
      if (rootIdsSecondary.contains(node.getDataId())==false) {
        rootIdsSecondary.add(node.getDataId());
        if (LogState)
	  addRootSecondaryLog(node.getDataId());
      }
    }

  private void addRootSecondaryLog(Object nodeId)
    {
    Sbuf.append("ds.addRootSecondary(");

    Sbuf.append(nodeId);
    Sbuf.append(");\n");
    }

  public void clearRootSecondary()
    {
      rootIdsSecondary.clear();
    }
    
  /**
   * Returns the live list, so changes by the caller affect later walks.
   */
  public Vector getRootSecondary()
    {
      return rootIdsSecondary;
    }
  
  /**
   * Removes only the first equal entry, which is the only one since adds skip duplicates.
   */
  public void removeRootSecondary(Object nodeId)
        {
          rootIdsSecondary.removeElement(nodeId);
        }
    
  /**
   * Any negative depth is stored as -1, the no-limit marker the walks test for; for example
   * setDepth(-5) leaves levels at -1.
   */
  public void setDepth(int depth)
    {
      if (depth < 0)
        {
          levels = -1;
        }
      else
        {
          levels = depth;
        }
    }
  
  public int getDepth()
    {
      return levels;
    }

  public Node getNodeById(Object nodeId)
    {
      return getNodeById(nodeId, false);
    }

  public Link getLinkById(Object linkId)
    {
      if (linkId == null)
	{
	  return null;
	}
      
      return (Link) links.get(linkId);
    }

  /**
   * With autoLoad the provider is asked for the node's neighbours before the lookup, so a node it
   * creates during that call is returned; a null id returns null without calling it.
   */
  public Node getNodeById(Object nodeId, boolean autoLoad) {
    if (nodeId == null)
      {
	return null;
      }
    if ((autoLoad == true) && (dataProvider != null)) {
      dataProvider.getNodeNeighborInfo(this, nodeId);
    }
    return (Node) nodes.get(nodeId);
  }
  
  public void setDuplicateNodes(boolean duplicateNodes)
    {
      this.duplicateNodes = duplicateNodes;
    }
  
  public boolean getDuplicateNodes()
    {
      return duplicateNodes;
    }

  /**
   * Goes through setExpandNode, so each node also gets a log line while logging is on.
   */
  public void setAllExpandNode(boolean expand)
    {
      Enumeration nodesEnum = nodes.elements();
      Node n;

      while (nodesEnum.hasMoreElements())
      	{
      	  n = (Node) nodesEnum.nextElement();
          setExpandNode(n, expand);
        }
    }
    
  /**
   * Applied by _createNode to every node it creates afterwards.
   */
  public void setDefaultExpandNode(boolean expand)
    {
      defaultExpandNode = expand;
      if (LogState)
	{
        Sbuf_createNode.append("ds.setDefaultExpandNode");
        if (expand)
	  Sbuf_createNode.append("(true)");
	else
	  Sbuf_createNode.append("(false)");

        Sbuf_createNode.append(";\n");
	}
    }
  
  public boolean getDefaultExpandNode()
    {
      return defaultExpandNode;
    }

  public void setDefaultExpandNodeGroup(boolean expand)
    {
      defaultExpandNodeGroup = expand;
      if (LogState)
	{
        Sbuf_createNode.append("ds.setDefaultExpandNodeGroup");
        if (expand)
	  Sbuf_createNode.append("(true)");
	else
	  Sbuf_createNode.append("(false)");

        Sbuf_createNode.append(";\n");
	}
    }
  
  public boolean getDefaultExpandNodeGroup()
    {
      return defaultExpandNodeGroup;
    }

  /**
   * Data ids already walked by the orphan pass; replaced at the start of each pass.
   */
  private Set NodeVisitedSet = new HashSet();

  /**
   * Walks from the root and then each secondary root, collecting pseudo-link pairs, and only then
   * creates the links, so the walk never sees links it adds itself.
   */
  public void setDeriveOrphanedGroups()
    {
    Node n,n2;
    Object rootId = getRoot();
    Object r2_id;

    if (rootId == null)
      {
      return;
      }
    
    // A root the provider cannot supply gives null, which the recursive walk accepts and ignores.
    n = getNodeById(rootId, true);

    NodeVisitedSet = new HashSet();
    PseudoLinkSet = new HashSet();
    setDeriveOrphanedGroups(n);

    for (int i = 0; i < getRootSecondary().size(); i++)
      {
      r2_id = getRootSecondary().elementAt(i);
      n2 = getNodeById(r2_id, true);
      setDeriveOrphanedGroups(n2);
      }

    createPseudoLinks();
    }

  /**
   * A pair whose target already has an in-link is skipped; since each created link gives the
   * target one, at most one pseudo-link reaches each orphaned group per pass.
   */
  private void createPseudoLinks()
    {
    Iterator pIter = PseudoLinkSet.iterator();

    // suppress writing pseudo-links to the state log
    CoOff();

    while (pIter.hasNext())
      {
      NodeNode nn = (NodeNode)pIter.next();

      // only link to nodes that have no in-links yet
      if (nn.To.getLinksInCount() == 0)
	createLink(nn.From, nn.To, createLinkType(LinkType.INVISIBLE_LINK_TYPE));
      }

    CoOn();
    }

  /**
   * Depth-first over non-group out-links, each data id once, asking at every node whether it is a
   * group child of a container that nothing links into.
   */
  private void setDeriveOrphanedGroups(Node n)
      {
      Node thisNode = n;

      if (thisNode == null)
	{
	return;
	}

      if (NodeVisitedSet.contains(thisNode.getDataId()) == true)
	{
	return;
	}

      NodeVisitedSet.add(thisNode.getDataId());

      // Called for its side effect of filling PseudoLinkSet; its return value is always false.
      hasOrphanedGroupPredecessor(n);

      // now check link-out sources
      Iterator linksOutIter = getNodeLinkIterator(thisNode);
      Link thisLink;
      while (linksOutIter.hasNext())
	{
	thisLink = (Link) linksOutIter.next();
	// Group links are not followed, so a group child is reached only through a plain link;
	// self-links are skipped to avoid an extra visit.
	if (thisLink.getType().isGroupType() == false)
	  {
	  if (thisLink.getSrcNode() == thisLink.getDestNode())
	    {
	    continue;
	    }

	  setDeriveOrphanedGroups(thisLink.getDestNode());
	  }
	}
      }

    /**
     * Consumes the iterator it is given, so callers must fetch a fresh one before walking the
     * links again.
     */
    private int getRealLinksOutCount(Iterator linksOutIter)
      {
      Link thisLink;
      int count = 0;

      while (linksOutIter.hasNext())
	{
	thisLink = (Link) linksOutIter.next();
	if (thisLink.getType().isGroupType() == false)
	  {
	  count++;
	  }
	}

      return count;
      }

    /**
     * Stops at the first non-group link, so it may leave the iterator part-way through.
     */
    private boolean hasRealLinksOut(Iterator linksOutIter)
      {
      Link thisLink;
      int count = 0;

      while (linksOutIter.hasNext())
	{
	thisLink = (Link) linksOutIter.next();
	if (thisLink.getType().isGroupType() == false)
	  {
	  return true;
	  }
	}

      return false;
      }

    /**
     * For example, if container G has group links to A and B and A has a plain link to B, the
     * check for child A finds B among G's group targets and returns true.
     */
    private boolean hasInnerGroupLink(Node groupContainerNode, Node childNode)
      {
      Iterator linksOutIter;
      Iterator linksOutIter2;
      Link thisLink;      
      Link thisLink2;
      int count = 0;

      // childNode is child of groupContainerNode
      // check if any links from child come back to group-container 
      linksOutIter = getNodeLinkIterator(childNode);
      while (linksOutIter.hasNext())
	{
	thisLink = (Link) linksOutIter.next();
	if (thisLink.getType().isGroupType() == false)
	  {
	    Node destNode;
	    destNode=thisLink.getDestNode();

	    // now see if this link matches a group link from the group-container node
	    linksOutIter2 = getNodeLinkIterator(groupContainerNode);
	    while (linksOutIter2.hasNext())
	      {
		thisLink2 = (Link) linksOutIter2.next();
		if (thisLink2.getType().isGroupType() == true)
		  {
		    if (thisLink2.getDestNode() == destNode)
		      {
			return true;
		      }
		  }
	      }
	  }
	}

      return false;
      }
  
    /**
     * Sets the interior-linked flag on every group child of the container, not only on the
     * children joined by a plain link.
     */
    private void flagInnerGroupChildren(Node groupContainerNode)
      {
      Iterator linksOutIter2;
      Link thisLink2;
      int count = 0;

      linksOutIter2 = getNodeLinkIterator(groupContainerNode);
      while (linksOutIter2.hasNext())
	{
	thisLink2 = (Link) linksOutIter2.next();
	if (thisLink2.getType().isGroupType() == true)
	  {
	    Node child;
	    NodeDesc nodeD;

	    child = thisLink2.getDestNode();
	    nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, child);

	    // flag up in the child that it has links within the group

	    nodeD.setAttribute(InternalDescUtil.NODE_CHILD_INTERIOR_LINKED, 
			       Boolean.TRUE);
	  }
	}
      }

  
  /**
   * Data ids already visited by the group-attribute pass; reset on each public call.
   */
  private Set NodeVisitedDerivedGroupSet = new HashSet();

  /**
   * Logging is suspended for the whole pass so the descriptor changes it makes do not enter the
   * state text.
   */
  public void setDeriveGroupAttributes()
    {
    int my_level =0;
    CoOff();

    Object rootId = getRoot();

    if (rootId == null) {
      return;
    }

    Object r2_id;

    NodeVisitedDerivedGroupSet = new HashSet();

    Node n = getNodeById(rootId, true);

    if (n == null) {
      return;
    }

    NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
    // Roots start at nest level 0; the recursive call sets the same value again before looking at
    // links.
    nodeD.setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(0));

    setDeriveGroupAttributes(n, my_level);

    for (int i = 0; i < getRootSecondary().size(); i++)
      {
      r2_id = getRootSecondary().elementAt(i);
      Node n2 = getNodeById(r2_id, true);
      if (n2 == null) {
        continue;
      }

      nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n2);
      nodeD.setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(0));

      setDeriveGroupAttributes(n2, my_level);
      }

    CoOn();
    }

    /**
     * Assigns each reached node its nest level, group flags and glyph; a node keeps the level from
     * whichever path reached it first.
     */
    private void setDeriveGroupAttributes(Node n, int nest_level)
      {
      Node thisNode = n;
      NodeDesc nodeD;

      if (thisNode == null)
	{
	return;
	}

      if (NodeVisitedDerivedGroupSet.contains(thisNode.getDataId()) == true)
	{
	return;
	}

      NodeVisitedDerivedGroupSet.add(thisNode.getDataId());

      // initialise for this node-desc
      nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
      // The interior-links flag is cleared first so a container that lost its inner links does not
      // keep a stale true.
      nodeD.setAttribute(InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS, Boolean.FALSE);
      nodeD.setAttribute(InternalDescUtil.NODE_GROUP_NEST_LEVEL2, new Integer(nest_level));

      // first pick off children to ensure proper group setting of child
      Iterator linksOutIter = getNodeLinkIterator(thisNode);
      Link thisLink;

      // Group children are flagged before any recursion so the second loop can tell them apart
      // from plain targets and will not restart them at level 0.
      while (linksOutIter.hasNext())
	{
	thisLink = (Link) linksOutIter.next();
	
	if (thisLink.getType().isGroupType() == true)
	  {
	    nodeD.setAttribute(InternalDescUtil.NODE_GROUP, Boolean.TRUE);
	    
	    Node linkDataNode = thisLink.getDestNode();
	    NodeDesc childNodeD;

	    childNodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc,linkDataNode);
	    childNodeD.setAttribute(InternalDescUtil.NODE_GROUP_CHILD, Boolean.TRUE);

	    // now check if the child node has links out and one of them
	    // goes to another child of this group
	    if((hasRealLinksOut(getNodeLinkIterator(thisLink.getDestNode())) == true) &&
	       (hasInnerGroupLink(n, thisLink.getDestNode()) == true))
	      {
	      // Set once any child has a plain link to a sibling in the same group.
	      nodeD.setAttribute(InternalDescUtil.NODE_GROUP_WITH_INTERIOR_LINKS, Boolean.TRUE);

	      // also mark all children of the group
	      flagInnerGroupChildren(n);
	      }
	  }
	}

      // now check link-out sources
      linksOutIter = getNodeLinkIterator(n);
      // Group children go one level deeper; a plain-link target restarts at level 0 only when its
      // group-child attribute is Boolean.FALSE, so a flagged child or one with no such value is
      // not entered this way.
      while (linksOutIter.hasNext())
	{
	thisLink = (Link) linksOutIter.next();
	if (thisLink.getType().isGroupType() == true)
	  {
	  if (thisLink.getSrcNode() == thisLink.getDestNode())
	    {
	    continue;
	    }

	  setDeriveGroupAttributes(thisLink.getDestNode(), nest_level+1);
	  }
	else 
	  {
	  NodeDesc destNodeD;
	  
	  destNodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc,
						  thisLink.getDestNode());

	  if (((Boolean)destNodeD.getAttribute(InternalDescUtil.NODE_GROUP_CHILD)) == Boolean.FALSE)
	    {
	      setDeriveGroupAttributes(thisLink.getDestNode(), 0);
	    }
	  } 
	}
      
      // set up glyph automatically
      Integer glyphType;

      // For a container or a nested node, a dynamic plus-minus glyph held under the 22/true
      // setting is moved to the 4/false setting and the 22/true setting is set to none.
      if ((( Boolean) (nodeD.getAttribute(InternalDescUtil.NODE_GROUP))) == Boolean.TRUE || (nest_level > 0))
        {
        glyphType = ((Integer) nodeD.getAttribute(22, true, GlyphAttribute.GLYPH));

        if (glyphType == GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS)
          {
          nodeD.setAttribute(4, false,
			     GlyphAttribute.GLYPH, GlyphAttribute.GLYPH_DYNAMIC_PLUSMINUS);

          nodeD.setAttribute(22, true,
			     GlyphAttribute.GLYPH, GlyphAttribute.GLYPH_NONE);
          }
        }
      }

  private Set NodeVisitedSynthdGroupSet = new HashSet();

  /**
   * A node needs more than this many non-group out-links, nine or more, before its targets are
   * gathered into a synthesised group.
   */
  int SYNTH_THRESHOLD = 8;

  /**
   * Walks from the root and secondary roots with logging suspended, so the nodes and links it
   * creates are not written to the state text.
   */
  private void setSynthGroups()
    {
    Node n;
    NodeDesc nodeD;
    Object rootId;

    CoOff();

    rootId = getRoot();
    if (rootId == null)
      {
      return;
      }

    Object r2_id;
    Node n2;

    NodeVisitedSynthdGroupSet = new HashSet();

    n = getNodeById(rootId, true);

    if (n == null)
      {
      return;
      }

    nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
    
    setSynthGroups(n);

    for (int i = 0; i < getRootSecondary().size(); i++)
      {
      r2_id = getRootSecondary().elementAt(i);
      n2 = getNodeById(r2_id, true);

      nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n2);

      setSynthGroups(n2);
      }

    CoOn();
    }

  /**
   * Static, so synthesised group names run on across all instances: "Syn 100", "Syn 101" and so
   * on.
   */
  static int SynCount = 100;

    /**
     * Container nodes are left as they are and not descended; a node above the threshold is
     * regrouped and its targets are not walked further.
     */
    private void setSynthGroups(Node n)
      {
      Node thisNode = n;
      NodeDesc nodeD;

      if (thisNode == null)
	{
	return;
	}

      if (NodeVisitedSynthdGroupSet.contains(thisNode.getDataId()) == true)
	{
	return;
	}

      NodeVisitedSynthdGroupSet.add(thisNode.getDataId());

      nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
      // don't add to synth group if node is a node-container
      if ((Boolean)(nodeD.getAttribute(InternalDescUtil.NODE_GROUP)) == Boolean.TRUE)
	{
	return;
	}

      Iterator linksOutIter = getNodeLinkIterator(thisNode);
      // The count used up the iterator, which is why a new one is fetched before the links are
      // moved.
      int linkOutCount = getRealLinksOutCount(linksOutIter);

      //
      // Check if the node has more than SYNTH_THRESHOLD outgoing links.
      // If the condition is satisfied a new synthesised group node is
      // created. All the destination nodes are then "moved" to the 
      // new group node
      //
      if (linkOutCount > SYNTH_THRESHOLD)
	{
	LinkType linkTypeGroup;

	linkTypeGroup = createLinkType(LinkType.CONTAINED_IN_GROUP_ID);

        // create the synthesised group node
	String groupName = "Syn "+Integer.toString(SynCount++);
        // The name serves as both id and label; if a node with that id already exists, that node
        // is reused.
        Node groupNode = createNode(groupName, groupName);

        NodeDesc groupNodeD;
        groupNodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, groupNode);
        groupNodeD.setAttribute(InternalDescUtil.NODE_GROUP, Boolean.TRUE);

        setExpandNode(groupNode, true);
        setExpandNodeGroup(groupNode, true);

	// create link to all destination nodes with single links
	// (exclude any destination nodes that already have multiple in-links)

	linksOutIter = getNodeLinkIterator(thisNode);
	Link thisLink;
	Vector deleteTheseLinks = new Vector();

	while (linksOutIter.hasNext())
	  {
	  thisLink = (Link) linksOutIter.next();
	  if (thisLink.getType().isGroupType() == false)
	    {
	    // Only targets with a single in-link are moved; a target also reached from elsewhere keeps
	    // its direct link.
	    if ((thisLink.getDestNode().getLinksInCount() == 1))
	      {
	      createLink(groupNode, thisLink.getDestNode(), linkTypeGroup);
	      deleteTheseLinks.add(thisLink);
	      }
	    }
	  }

	// link the node to the synth-group node
	createLink(n, groupNode);
	
	// now delete all those links that have been converted
	for (int i = 0; i < deleteTheseLinks.size(); i++)
	  {
	  // The links are deleted after the loop, so the out-link collection is not changed while it
	  // is being iterated.
	  deleteLink((Link)deleteTheseLinks.elementAt(i));
	  }

	
	}
      else
	{
	// now check link-out sources
	linksOutIter = getNodeLinkIterator(thisNode);
	// Below the threshold, every out-link is followed, group links included.
	while (linksOutIter.hasNext())
	  {
	  Link thisLink = (Link) linksOutIter.next();
	  Node destNode = thisLink.getDestNode();

	  setSynthGroups(destNode);
	  }
	}
      }
      
  
  
  /**
   * Applied through DataSourceUtil.getNodeLinkIterator to every walk in this class.
   */
  public Set getLinkFilters()
    {
    return linkFilterSet;
    }

  public void setLinkFilters(Set linkFilters)
    {
    linkFilterSet = linkFilters;
    }

  /**
   * Does nothing for a null link, a link missing an end, or an end whose data id is no longer in
   * the node table.
   */
  public void deleteLink(Link link)
    {
    if (link == null)
      {
      return;
      }
    Node srcNode = link.getSrcNode();
    Node dstNode = link.getDestNode();
    
    if ((srcNode == null) || (dstNode == null))
      {
      return;
      }

    Object srcId = srcNode.getDataId();
    Object dstId = dstNode.getDataId();

    // Ends are looked up again by data id, so a link whose node was deleted is left alone.
    srcNode = (Node) nodes.get(srcId);
    dstNode = (Node) nodes.get(dstId);

    if ((srcNode == null) || (dstNode == null))
      {
      return;
      }

    InternalNetUtil.removeLink(srcNode, link, true);
    InternalNetUtil.removeLink(dstNode, link, false);

    NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, srcNode);
    // Only the source descriptor is flagged for recalculation, since it is the source that owns
    // the out-link.
    InternalDescUtil.setMustRecalc(nodeD);
    }

  /**
   * Does nothing for a null node, a null id, or an id not in the table; everything else happens
   * under the write lock, which is released in finally even on an exception.
   */
  public void deleteNode(Node node)
    {
    if ((node == null) || (node.getDataId() == null)) 
      {
      return;
      }
   
    Object nodeId = node.getDataId();
			
    Node getNode = (Node) nodes.get(nodeId);
			
    if (getNode == null)
      {
      return;
      }
			
    // get a write lock on the top-level (to protect all structural modifications)
    
    InternalTopUtil.obtainWriteLock();
   
    try 
      {
      // now remove node from the Hashtable
      nodes.remove(nodeId);
   
      // clear attributes
      InternalDescUtil.clearAttributes(InternalTopUtil.getNodeDesc(this, getDefaultNodeDesc(), getNode));
      
      // now for all the in-links, indicate that I am not coming...
      Iterator nodeIter = getNode.getLinksInIterator();

      // Each source loses this node's in-link from its out-list and is flagged for recalculation
      // before the node's own in-list is emptied.
      while (nodeIter.hasNext())
        {
        Link link = (Link) nodeIter.next();
        Node otherNode = link.getSrcNode();
	NodeDesc nodeD;
	
	nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, otherNode);
	InternalDescUtil.setMustRecalc(nodeD);
        
	// remove me from the link array of src node
	InternalNetUtil.removeLink(otherNode, link, true);
        }
      
      // now remove all in-links
      InternalNetUtil.removeAllLinks(getNode, false);
      

      // now for all the out-links, indicate that I am not going...
      nodeIter = getNode.getLinksOutIterator();
		
      // Each destination drops the link from its in-list; then the node's own out-list is emptied.
      while (nodeIter.hasNext())
        {
        Link link = (Link) nodeIter.next();
        Node otherNode = link.getDestNode();
       
        // remove me from the link array of dest node
        InternalNetUtil.removeLink(otherNode, link, false);
        }
            
      // now remove all out-links from me
      InternalNetUtil.removeAllLinks(getNode, true);
      } 
    catch (Exception e)
      {
      e.printStackTrace();
      }
    finally
      {
      // release the write lock
      InternalTopUtil.releaseWriteLock();
      }
    }

  
  /**
   * Every createNode overload forwards to _createNode, using null for the id, type or content it
   * leaves out.
   */
  public Node createNode()
    {
      return _createNode(null, null, null, null);
    }
  
  public Node createNode(String label)
    {
      return _createNode(null, null, label, ContentType.LABEL);
    }

  public Node createNode(Image image)
    {
      return _createNode(null, null, image, ContentType.IMAGE);
    }

  public Node createNode(NodeType nodeType)
    {
      return _createNode(null, nodeType, null, null);
    }

  public Node createNode(Object nodeId)
    {
      return _createNode(nodeId, null, null, null);
    }

  public Node createNode(Object nodeId, String label)
    {
      return _createNode(nodeId, null, label, ContentType.LABEL);
    }

  public Node createNode(Object nodeId, Image image)
    {
      return _createNode(nodeId, null, image, ContentType.IMAGE);
    }

  public Node createNode(NodeType nodeType, String label)
    {
      return _createNode(null, nodeType, label, ContentType.LABEL);
    }

  public Node createNode(NodeType nodeType, Image image)
    {
      return _createNode(null, nodeType, image, ContentType.IMAGE);
    }

  public Node createNode(Object nodeId, NodeType nodeType, String label)
    {
      return _createNode(nodeId, nodeType, label, ContentType.LABEL);
    }
  
  public Node createNode(Object nodeId, NodeType nodeType, Image image)
    {
      return _createNode(nodeId, nodeType, image, ContentType.IMAGE);
    }

    /**
     * Returns the existing node for an id already in the table, leaving it unchanged apart from a
     * warning; otherwise it builds, configures, registers and logs a new node.
     */
    protected Node _createNode(Object nodeId, NodeType nodeType, Object content, ContentType contentType)
    {
      boolean internalGen = false;
      if (nodeId == null)
        {
          // For example, with the counter at 5 the node gets the id generated from 5 and the
          // counter moves to 6.
          nodeId = InternalUtilUtil.createSysGeneratedId(internalNodeId++);
	  internalGen = true;
        }
  
      // Lookup by id is what makes a repeated id a duplicate, not the label or type.
      Node n = (Node) nodes.get(nodeId);
      if (n == null) 
        {
          n = InternalNetUtil.createNode(nodeId, nodeType, this);
	  // Applying the default expand flags goes through the logging setters, so logging is
	  // suspended to keep those calls out of the state text.
	  CoOff();

          n.setAttribute("ds$timestamp", new Integer(internalNodeTimeStampId++));
          
	  setExpandNode(n, this.defaultExpandNode);
          setExpandNodeGroup(n, this.defaultExpandNodeGroup);

	  CoOn();


          // The descriptor logs only if this source does, and is muted while its id and content
          // are set so the creation shows up as one createNode statement.
          NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
	  InternalDescUtil.setStateLoggingEnable(nodeD, LogState);
	  InternalDescUtil.CoOff(nodeD);

          nodeD.setAttribute(InternalDescUtil.NODE_ID, nodeId);
        
          if (contentType != null && content != null) 
            {
              nodeD.setAttribute(ContentType.getContentKey(contentType), content);
            }
          InternalDescUtil.CoOn(nodeD);

          // The node is put in the table only after its descriptor is filled, so a lookup never
          // returns a half-set node.
          nodes.put(nodeId, n);

	  CoOn();

	  // With a given id "a" and label "Alpha" the line reads: Node a =
	  // ds.createNode((Object)"a","Alpha", then the content type's string form, then ");".
	  if (LogState)
	    {
	    Sbuf_createNode.append("Node ");
	    Sbuf_createNode.append(nodeId);
	    Sbuf_createNode.append(" = ds.createNode(");

	    if (internalGen == false)
	      {
  	      Sbuf_createNode.append("(Object)\"");
	      Sbuf_createNode.append(nodeId);
	      Sbuf_createNode.append("\"");
	      }

	    if (nodeType != null || content != null || contentType != null)
	      {
	      // TODO: actually deal with NodeType
	      if (nodeType == null && content != null && contentType != null)
		{
		// Label or image content
		Sbuf_createNode.append(",\"");
		Sbuf_createNode.append(content);
		Sbuf_createNode.append("\",");
		Sbuf_createNode.append(contentType);
		}
	      else
		{
		Sbuf_createNode.append("// ---nodeType need to extend (DefautlDataSource.java) "+nodeType+
			      " content "+content+" ct "+contentType);
		}
	      }

	    Sbuf_createNode.append(");\n");
	    }

          return n;
        }
      // The warning goes to standard error; the returned node is the one created first.
      System.err.println("DefaultDataSource: WARNING: duplicate node ID \"" + nodeId + "\"");
      return n;
    }

  public NodeType createNodeType()
    {
      return createNodeType(null, null);
    }
  
  public NodeType createNodeType(NodeType parentNodeType)
    {
      return createNodeType(null, parentNodeType);
    }

  public NodeType createNodeType(Object nodeTypeId)
    {
      return createNodeType(nodeTypeId, null);
    }
  
  /**
   * Node types are not written to the state text; a null id is generated from the shared counter,
   * and a repeated id replaces the stored type.
   */
  public NodeType createNodeType(Object nodeTypeId, NodeType parentNodeType)
    {
      if (nodeTypeId == null)
        {
          nodeTypeId = InternalUtilUtil.createSysGeneratedId(internalNodeId++);
        }
      
      NodeType nodeType = InternalNetUtil.createNodeType(nodeTypeId, parentNodeType, this);
            
      nodeTypes.put(nodeTypeId, nodeType);
      return nodeType;
    }

  public Link createLink(Node fromNode, Node toNode)
    {
      return createLink(null, fromNode, toNode, null, null);
    }
  
  public Link createLink(Object linkId, Node fromNode, Node toNode)
    {
      return createLink(linkId, fromNode, toNode, null, null);
    }

  public Link createLink(Node fromNode, Node toNode, String label)
    {
      return createLink(null, fromNode, toNode, null, label);
    }
  
  public Link createLink(Object linkId, Node fromNode, Node toNode, String label)
    {
      return createLink(linkId, fromNode, toNode, null, label);
    }

  public Link createLink(Node fromNode, Node toNode, LinkType linkType)
    {
      return createLink(null, fromNode, toNode, linkType, null);
    }
  
  public Link createLink(Object linkId, Node fromNode, Node toNode, LinkType linkType)
    {
      return createLink(linkId, fromNode, toNode, linkType, null);
    }

  public Link createLink(Node fromNode, Node toNode, LinkType linkType, String label)
    {
      return createLink(null, fromNode, toNode, linkType, label);
    }
  
  /**
   * Returns null if either end is null; the link is attached to the source's out-list and the
   * destination's in-list.
   */
  public Link createLink(Object linkId, Node fromNode, Node toNode, LinkType linkType, String label)
    {
      if ((fromNode == null) || (toNode == null))
        {
          return null;
        }
      if (linkType == null)
        {
          // The shared default type is created once, and its creation is logged like any other
          // link type.
          if (defLinkType == null)
            {
              defLinkType = createLinkType();
            }
        
          linkType = defLinkType;
        }
      
      Link newLink = InternalNetUtil.createLink(fromNode, toNode, linkType, this);
      Integer linkTimeStampId = new Integer(-1);

      // Every link takes the next timestamp, for example 0, 1, 2, which also sets the default id.
      linkTimeStampId = new Integer(internalLinkTimeStampId++);
      newLink.setAttribute("ds$timestamp", linkTimeStampId);
            
      // add this link into the from sources list
      InternalNetUtil.addLink(fromNode, newLink, true);
      // add this link into the to sources list
      InternalNetUtil.addLink(toNode, newLink, false);

      // set the must-recalculate flag in the source node-desc
      NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, fromNode);
      // The source node's descriptor must recalculate because its out-links changed.
      InternalDescUtil.setMustRecalc(nodeD);
      
      LinkDesc linkD = InternalTopUtil.getLinkDesc(this, defaultLinkDesc, newLink);
      InternalDescUtil.setStateLoggingEnable(linkD, LogState);
      InternalDescUtil.CoOff(linkD);
      // Without an id, the third link created gets timestamp 2 and the id "L2".
      if (linkId == null)
        {
	  linkId="L"+linkTimeStampId;
        }
      
      linkD.setAttribute(LinkAttribute.LINK_ID, linkId);
      
      // A repeated link id replaces the earlier entry in the table, though the earlier link stays
      // attached to its nodes.
      links.put(linkId, newLink);
      
      if (label != null)
        {
          linkD.setAttribute(LinkAttribute.LABEL, label);
        }
      
      InternalDescUtil.CoOn(linkD);

      // Node ids are written unquoted, as the variable names from the createNode lines, for
      // example: Link L2 = ds.createLink((Object)"L2",a,b, linkTypeGroup);
      if (LogState)
	{
	Sbuf.append("Link ");
	Sbuf.append(linkD.getAttribute(LinkAttribute.LINK_ID));

	Sbuf.append(" = ds.createLink(");

	Sbuf.append("(Object)\"");
	Sbuf.append(linkD.getAttribute(LinkAttribute.LINK_ID));
	Sbuf.append("\",");

	Sbuf.append(fromNode.getDataId());
	Sbuf.append(",");
	Sbuf.append(toNode.getDataId());


	if (linkType != null)
	  {
	  Sbuf.append(", ");
	  
	  // Group types are written as the linkTypeGroup variable declared in Sbuf_LinkType, not by
	  // id.
	  if (linkType.isGroupType() == true)
	    {
	    Sbuf.append("linkTypeGroup");
	    }
	  else
	    {
	    Sbuf.append(linkType.getLinkTypeId());
	    }
	  }

	if (label != null)
	  {
	  Sbuf.append(",");
	  Sbuf.append(label);
	  }

	Sbuf.append(");\n");
	}
            
      return newLink;
    }

  public LinkType createLinkType()
    {
      return createLinkType(null, null, null);
    }
  
  public LinkType createLinkType(String linkLabel)
    {
      return createLinkType(null, null, linkLabel);
    }

  public LinkType createLinkType(Object linkTypeId)
    {
      return createLinkType(linkTypeId, null, null);
    }
  
  public LinkType createLinkType(LinkType linkType)
    {
      return createLinkType(null, linkType, null);
    }
  
  public LinkType createLinkType(Object linkTypeId, String linkLabel)
    {
      return createLinkType(linkTypeId, null, linkLabel);
    }
  
  public LinkType createLinkType(LinkType linkType, String linkLabel)
    {
      return createLinkType(null, linkType, linkLabel);
    }

  /**
   * Builds the type and its link descriptor, stamps it, registers it by id and logs a declaration.
   */
  public LinkType createLinkType(Object linkTypeId, LinkType parLinkType, String linkLabel)
    {
    boolean internalGen = false;

      if (linkTypeId == null)
        {
	internalGen = true;
          // A generated id is left out of the logged call.
          linkTypeId = InternalUtilUtil.createSysGeneratedId(internalNodeId++);
        }

      LinkDesc parLinkDesc = null;
      
      if (parLinkType != null)
        {
          parLinkDesc = (LinkDesc) parLinkType.getAttribute(my_linkdesc_key);
        }
      else
        {
          parLinkDesc = defaultLinkDesc;
        }
      
      LinkType lt = InternalNetUtil.createLinkType(linkTypeId, parLinkType, this);
      
      // Link types keep their own timestamp sequence, separate from links and nodes.
      lt.setAttribute("ds$timestamp", new Integer(internalLinkTypeTimeStampId++));
      
      LinkDesc linkD = InternalTopUtil.getLinkDesc(this, defaultLinkDesc, lt);

      if (linkLabel != null)
        {
          linkD.setAttribute(LinkAttribute.LABEL, linkLabel);
        }
      linkD.setAttribute(LinkAttribute.LINK_ID, linkTypeId);
            
      // A repeated type id replaces the earlier entry.
      linkTypes.put(linkTypeId, lt);

      if (LogState)
	{
	StringBuffer t = Sbuf;
	boolean createSingleCopy = true;
		
	// A group type's declaration replaces Sbuf_LinkType, so only the latest group type stays in
	// the state text; other types append to Sbuf.
	if ((createSingleCopy == true) && (lt.isGroupType() == true))
	  {
	  Sbuf_LinkType =  new StringBuffer();
	  t = Sbuf_LinkType;
	  }

	if (lt.isGroupType() == true)
	  {
	  t.append("LinkType linkTypeGroup = ds.createLinkType(");
	  }
	else
	  {
	  t.append("LinkType ");
	  t.append(linkTypeId);
	  t.append(" = ds.createLinkType(");
	  }

	// Ids with a name on LinkType are written as that constant, given ids as a quoted literal, and
	// generated ids not at all.
	String s = LinkType.getLinkTypeString(linkTypeId);

	if (s != null)
	  {
	  t.append("LinkType.");
	  t.append(s);
	  }
	else if (internalGen == false)
	  {
	  t.append("\"");
	  t.append(linkTypeId);
	  t.append("\"");
	  }

	if (parLinkType != null)
	  {
	  t.append(",");
	  t.append(parLinkType);
	  }

	if (linkLabel != null)
	  {
	  t.append(",");
	  t.append(linkLabel);
	  }

	t.append(");\n");
	}
      
      return lt;
    }

  /**
   * Order follows the Hashtable and is not creation order.
   */
  public Enumeration getLinkTypes()
    {
      return linkTypes.elements();
    }

  public Object[] searchForLabel(String searchTerm)
    {
    return searchForLabel(searchTerm, true, null, null);
    }

  public Object[] searchForLabel(String searchTerm, boolean caseSensitive)
    {
    return searchForLabel(searchTerm, caseSensitive, null, null);
    }

  /**
   * A node matches if any listed inside location, then any outside one, holds label,
   * attributed-label or name-value content containing the term; the result is the matching data
   * ids, empty when none match.
   */
  public Object[] searchForLabel(String searchTerm, boolean caseSensitive,
      int[] insideLocs, int[] outsideLocs)
    {
      // When not given, inside locations 1 through 9 and outside locations 2 through 9 are
      // searched.
      if (insideLocs == null) {
	insideLocs = new int[9];
	insideLocs[0] = 1;
	insideLocs[1] = 2;
	insideLocs[2] = 3;
	insideLocs[3] = 4;
	insideLocs[4] = 5;
	insideLocs[5] = 6;
	insideLocs[6] = 7;
	insideLocs[7] = 8;
	insideLocs[8] = 9;
      }

      if (outsideLocs == null) {
	outsideLocs = new int[8];
	outsideLocs[0] = 2;
	outsideLocs[1] = 3;
	outsideLocs[2] = 4;
	outsideLocs[3] = 5;
	outsideLocs[4] = 6;
	outsideLocs[5] = 7;
	outsideLocs[6] = 8;
	outsideLocs[7] = 9;
      }

      Vector nodeIds = new Vector();
      Enumeration nodesEnum = nodes.elements();
      Node n;
      searchTerm.toUpperCase();
      while (nodesEnum.hasMoreElements())
        {
          n = (Node) nodesEnum.nextElement();
          NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
          boolean matched = false;
          // Each loop stops at the first match, so a node is added once at most.
          for (int i = 0; !matched && i < insideLocs.length; i++) {
	    ContentType activeContent =
		nodeD.getActiveNodeContent(insideLocs[i], true);
            if (activeContent == ContentType.LABEL ||
		activeContent == ContentType.ATTRIBUTEDLABEL ||
		activeContent == ContentType.NAMEVALUEMAP) {
              matched = activeContent.contains(nodeD, insideLocs[i],
		    true, caseSensitive, searchTerm);
            }
	  }
          for (int i = 0; !matched && i < outsideLocs.length; i++) {
	    ContentType activeContent =
		nodeD.getActiveNodeContent(outsideLocs[i], false);
            if (activeContent == ContentType.LABEL ||
		activeContent == ContentType.ATTRIBUTEDLABEL ||
		activeContent == ContentType.NAMEVALUEMAP) {
              matched = activeContent.contains(nodeD, outsideLocs[i],
		    false, caseSensitive, searchTerm);
            }
	  }
          if (matched) {
            nodeIds.add(n.getDataId());
          }
        }
      
      return nodeIds.toArray();
    }


  public NodeType getNodeType(Object nodeTypeId)
    {
      if (nodeTypeId == null)
        {
          return null;
        }
      return (NodeType) nodeTypes.get(nodeTypeId);
    }
  
  public LinkType getLinkType(Object linkTypeId)
    {
      if (linkTypeId == null)
        {
          return null;
        }
      return (LinkType) linkTypes.get(linkTypeId);
    }
  
  /**
   * A format plugin, when set, builds the container itself; otherwise the duplicate-nodes flag
   * picks the walk.
   */
  protected NodeContainer getNodes()
    {
      if (this.formatPlugin == null) {
        if (duplicateNodes) {
          return getNodesWithDuplicates();
        } else {
	  return getNodesPQ();
	}
      }
      else
        {
        return formatPlugin.getNodes(this);
        }
    }
  
  /**
   * Lowest level first, with each data id queued at most once, so every node appears once in the
   * container and cycles end.
   */
  protected NodeContainer getNodesPQ() {
    // set up group-related flags in descriptors
    setDeriveOrphanedGroups();
    setDeriveGroupAttributes();

    NodeContainer nodeC = new NodeContainer();
      
    // Group derivation runs even when there is no root; the container then comes back empty.
    Object rootId = getRoot();

    if (rootId == null) {
      return nodeC;
    }
    Node n = getNodeById(rootId, true); // 'true' indicates that data provider should be called
      
    if (n == null)
      {
      return nodeC;
      }

    // Maps data ids to the viz ids already added, so a node reached by several links is added only
    // once.
    Hashtable dataIdToVizId = new Hashtable();

    // Set focus node with depth = 0:
    Object vizNodeId = nodeC.addVizNode(n);
    dataIdToVizId.put(n.getDataId(), vizNodeId);

    Object r2_id;
    Object temp_id;
    Vector secondaryVizIds = new Vector();
    for (int i = 0; i < getRootSecondary().size(); ++i) {
      r2_id = getRootSecondary().elementAt(i);
      // A secondary root that cannot be loaded is skipped.
      Node n2 = getNodeById(r2_id, true);
      // A secondary root the provider cannot supply is skipped.
      if (n2 == null) {
        continue;
      }

      temp_id = nodeC.addVizNode(n2);
      secondaryVizIds.add(temp_id);

      dataIdToVizId.put(n2.getDataId(), temp_id);
    }

    nodeC.setFocus(vizNodeId);
    nodeC.setFocusSecondary(secondaryVizIds);

    // Loop:  add successor nodes to priority queue among nodes at next level, expand, if valid
    int curLevel = -1;

    PQElement pqe;
    // Roots go in at level 0; specialInsert keeps one entry per data id and keeps the lower level.
    PriorityQueue pq = new PriorityQueue(DEFAULT_CAPACITY);
    pqe = new PQElement(n, 0);
    pq.specialInsert(pqe);
    for (int i = 0; i < secondaryVizIds.size(); ++i) {
      temp_id = secondaryVizIds.elementAt(i);
      pqe = new PQElement(nodeC.getDataNodeByVizId(temp_id), 0);
      pq.specialInsert(pqe);
    }
    n = nodeC.getDataNodeByVizId(vizNodeId);

    // The queue's id map is never emptied on removal and levels only grow, so a node already
    // dequeued is never queued again.
    while (!(pq.isEmpty())) {
      pqe = pq.removeMin();
      n = pqe.n;

      curLevel = pqe.priorityValue;

      boolean showChildren = getExpandNode(n);
      Boolean isGroupNode = (Boolean)
	(InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n).getAttribute(InternalDescUtil.NODE_GROUP));

      // The provider is called for every dequeued node, even one whose links will not be followed.
      if (dataProvider != null) {
	dataProvider.getNodeNeighborInfo(this, n.getDataId());
      }

      // Links are followed from group containers, expanded nodes, any node when there is no limit,
      // or a node above the limit; with levels 1, a collapsed plain node at level 1 is added but
      // not opened.
      if (!((isGroupNode == Boolean.TRUE) || showChildren ||
            (levels == -1) || (curLevel < levels))) {
        continue;
      }

      vizNodeId = dataIdToVizId.get(n.getDataId());
	  
      Iterator linksOutIter = getNodeLinkIterator(n);
      Link thisLink;

      while (linksOutIter.hasNext()) {
        thisLink = (Link) linksOutIter.next();

	// With a depth limit, a group child is hidden when its chain of plain in-links reaches a
	// collapsed node.
	if ((thisLink.getType().isGroupType() == true) && (levels != -1) &&
	    (hasCollapsedPredecessor(thisLink.getDestNode()) == true)) {
	  continue;
	}
          
        // if a non-group-link, ensure that we only travel only beyond nodes 
        // that are either non-groups themselves or else group-containers 
        // that have been expanded
	if ((thisLink.getType().isGroupType() == false) && 
	    (isGroupNode == Boolean.TRUE) && (!showChildren) &&
            (levels != -1) && (curLevel >= levels)) {
	  continue;
	}

	// ok - I should link to this node
	Object linkNodeId = thisLink.getDestNode().getDataId();
	// Reuses the viz id of a node already added; only new nodes go into the container.
	Object linkVizId = dataIdToVizId.get(linkNodeId);
	if (linkVizId == null) { // mapping doesn't exist
          linkVizId = nodeC.addVizNode(thisLink.getDestNode());
          dataIdToVizId.put(linkNodeId, linkVizId);
	}
	nodeC.addVizLink(vizNodeId, linkVizId, thisLink);

	// Every followed link queues its target one level deeper; a node already queued keeps its
	// first, lower level.
	pqe = new PQElement(thisLink.getDestNode(), curLevel+1);
	pq.specialInsert(pqe);
      }
    }

    // Set to the level of the last node dequeued, which is the deepest level reached, or 0 with
    // only roots.
    nodeC.setDepth(curLevel);
    // Run again so the derived flags reflect the state after the walk.
    setDeriveGroupAttributes();
    return nodeC;
  }

  
  /**
   * A null node is neither changed nor logged.
   */
  public void setExpandNode(Node n, boolean expand)
    {
      if ( n != null ) {
	NodeDesc nodeD = InternalTopUtil.getNodeDesc(
            this, defaultNodeDesc, n);
	if (expand)
          nodeD.setAttribute( InternalDescUtil.NODE_EXPAND, Boolean.TRUE);
	else
          nodeD.setAttribute( InternalDescUtil.NODE_EXPAND, Boolean.FALSE);
      }

      if (LogState && n != null)
	{
        Sbuf.append("ds.setExpandNode(");
        Sbuf.append(n.getDataId());
        Sbuf.append(",");
        if (expand)
	  Sbuf.append("true)");
	else
	  Sbuf.append("false)");

        Sbuf.append(";\n");
	}
    }
  
  /**
   * Returns false for a null node; otherwise the node's stored expand flag.
   */
  public boolean getExpandNode(Node n)
    {
      if(n != null) {
        NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
	Boolean expandBool = (Boolean)(nodeD.getAttribute(InternalDescUtil.NODE_EXPAND));
        return expandBool;
      }
      return false;
    }
  
  /**
   * As setExpandNode, but for the group-expand flag.
   */
  public void setExpandNodeGroup(Node n, boolean expand)
    {
      if(n != null)
      {
        NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
	if (expand)
          nodeD.setAttribute( InternalDescUtil.NODE_GROUP_EXPAND, Boolean.TRUE);
	else
          nodeD.setAttribute( InternalDescUtil.NODE_GROUP_EXPAND, Boolean.FALSE);

      if (LogState)
	{
        Sbuf.append("ds.setExpandNodeGroup(");
        Sbuf.append(n.getDataId());
        Sbuf.append(",");
        if (expand)
	  Sbuf.append("true)");
	else
	  Sbuf.append("false)");

        Sbuf.append(";\n");
	}
      }
    }
  
  public boolean getExpandNodeGroup(Node n)
    {
      if(n != null) {
        NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
	Boolean expandBool = (Boolean)nodeD.getAttribute(
            InternalDescUtil.NODE_GROUP_EXPAND);
        return expandBool;
      }
      return false;
    }
  
  /**
   * Counts every out-link, group links included, and ignores the link filter.
   */
  public boolean getHasChildren(Node n)
    {
      return (n != null) && (n.getLinksOutCount() > 0);
    }

  /**
   * Walks level by level without the group and orphan rules; a data node reached by several links
   * is added once per link but opened only once.
   */
  protected NodeContainer getNodesWithDuplicates()
    {
      setDeriveGroupAttributes();
      NodeContainer nodeC = new NodeContainer();
      
      Object rootId = getRoot();

      if (rootId == null)
        {
          return nodeC;
        }
      
      Node n = getNodeById(rootId, true); // 'true' indicates that data provider should be called
      
      if (n == null) {
        return nodeC;
      }
      
      Object vizRootId = nodeC.addVizNode(n);
      Vector secondaryVizIds = new Vector();
      
      for (int i = 0; i < getRootSecondary().size(); i++)
	{
	Object r2_id = getRootSecondary().elementAt(i);
	Node n2 = getNodeById(r2_id, true);
	
	if (n2 != null)
	  secondaryVizIds.add(nodeC.addVizNode(n2));
	}
      
      nodeC.setFocus(vizRootId);
      nodeC.setFocusSecondary(secondaryVizIds);

      Vector thisLevel = new Vector();
      Vector nextLevel = new Vector();
      HashSet expandedChildren = new HashSet();
      
      // Secondary roots start in the first level beside the main root.
      thisLevel.addElement(vizRootId);
      
      // Secondary roots are queued by the viz ids recorded when they were added.
      thisLevel.addAll(secondaryVizIds);
      
      int curLevel = -1;
      
      // Each pass handles one level and collects the next; the walk ends when a level adds
      // nothing.
      while (thisLevel.size() > 0) 
        {
          curLevel++;
        
          for (int i = 0; i < thisLevel.size(); i++) 
            {
              Object vizNodeId = thisLevel.elementAt(i);
              log(" == pulled node vizId="+vizNodeId);
              n = nodeC.getDataNodeByVizId(vizNodeId);
              Object nodeId = n.getDataId();

              // A node opens only if its data id has not been opened before and there is no limit,
              // it is above the limit, or it is expanded.
              if ((!expandedChildren.contains(nodeId)) 
                  && ((levels == -1) || (curLevel < levels) 
                  || (getExpandNode(n))))
                {
                  expandedChildren.add(nodeId);
                  
                  if (dataProvider != null) {
                    dataProvider.getNodeNeighborInfo(this, n.getDataId());
                  }

                  Iterator linksOutIter = getNodeLinkIterator(n);
                  Link thisLink;

                  while (linksOutIter.hasNext())
                    {
                      thisLink = (Link) linksOutIter.next();
                      
                      // ok - I should link to this node
		      Object linkNodeId = thisLink.getDestNode().getDataId();
		      // addVizNode is called for each link with no lookup of ids already added.
		      Object linkVizId = nodeC.addVizNode(thisLink.getDestNode());
	  
                      log("     linkVizId = "+linkVizId);
                      log("    - link(dId = "+linkNodeId+", vizId = "+linkVizId+")");
                      
		      nodeC.addVizLink(vizNodeId, linkVizId, thisLink);                      
                      nextLevel.addElement(linkVizId);
                    }
                }
            }
          
          // Clear out this level
          Vector tempVec = thisLevel;
          // The two vectors swap roles and the emptied one gathers the next level, so no vector is
          // allocated per level.
          thisLevel = nextLevel;
          nextLevel = tempVec;
          nextLevel.clear();
        }
      
      // For example, a root with one child and no further links gives levels 0 and 1 and a depth
      // of 1.
      nodeC.setDepth(curLevel);
      
      setDeriveGroupAttributes();
      return nodeC;
    }


    protected DataSourceUtil dataSourceUtil = null;

    public DataSource.DataSourceUtil getDataSourceUtil() {
	return dataSourceUtil;
    }

    /**
     * Clears the node and type tables, the topology descriptor's attributes and the root, depth,
     * provider, plugin and filter settings.
     */
    public void clearAllData() {
Sbuf = new StringBuffer();
      boolean got_local_lock = false;
      // The lock is taken and released only if the caller does not already hold it, so this can
      // run inside a locked section.
      if (!InternalTopUtil.hasWriteLock()) {
	InternalTopUtil.obtainWriteLock();
	got_local_lock = true;
      }
      try {
	nodes.clear();
	linkTypes.clear();
	nodeTypes.clear();
      
	InternalDescUtil.clearAttr(InternalDescUtil.getTopologyDescInstance());
      
	dataProvider = null; 
	formatPlugin = null; 
	linkFilterSet = null;
	rootId = null;
	levels = 0;
	rootIdsSecondary.clear();
      } catch (Exception e) {
	e.printStackTrace();
      } finally {
	if (got_local_lock) {
	  InternalTopUtil.releaseWriteLock();
	}
      }
    }

  /**
   * Every walk reads out-links through here, so the link filter applies to all of them.
   */
  protected Iterator getNodeLinkIterator(Node n)
    {
      return dataSourceUtil.getNodeLinkIterator(n);
    }

  /**
   * Inner class bound to its DefaultDataSource, exposing its tables and walks to callers of
   * getDataSourceUtil.
   */
  public class DataSourceUtil extends oracle.viz.iview.ds.DataSource.DataSourceUtil 
    {
      protected DataSourceUtil() 
	{
	}

      /**
       * Runs the full build and discards the container, which still has its side effects: derived
       * attributes, pseudo-links and provider calls.
       */
      public void loadNodes() {
	DefaultDataSource.this.getNodes();
      }

      /**
       * Iterates data ids, not Node objects.
       */
      public Iterator getNodeIterator() {
	return DefaultDataSource.this.nodes.keySet().iterator();
      }

      public Iterator getNodeTypeIterator() {
	return DefaultDataSource.this.nodeTypes.keySet().iterator();
      }

      /**
       * Without a filter the node's own out-link iterator is returned.
       */
      public Iterator getNodeLinkIterator(Node n) {
	Set filterSet = DefaultDataSource.this.getLinkFilters();
	if (filterSet != null) {
	  return new NodeLinkFilterIterator(n, filterSet);
	}
	return n.getLinksOutIterator();
      }
      
      /**
       * Starts from the root, loading it through the provider; a missing root gives null.
       */
      public Vector getNodesInLevel(int depth) {
	Object rootId = DefaultDataSource.this.getRoot();
	Node n = DefaultDataSource.this.getNodeById(rootId, true); // 'true' indicates that data provider should be called
	return getNodesInLevel(n, depth);
      }
  
      /**
       * Returns the nodes found at exactly the given depth, or null when there are none; only
       * expanded nodes have their links followed, and the queue keeps each data id once.
       */
      public Vector getNodesInLevel(Node n, int depth) {
      
	if (n == null) {
	  return null;
	}
	Vector res = null;

	int curLevel = -1;

	PQElement pqe;
	PriorityQueue pq = new PriorityQueue(DefaultDataSource.this.DEFAULT_CAPACITY);
	pqe = new PQElement(n, 0);
	pq.specialInsert(pqe);
	while (!(pq.isEmpty()))
	  {
	    pqe = pq.removeMin();
	    n = pqe.n;

	    curLevel = pqe.priorityValue;
	    // Depth 0 returns just the start node; nodes deeper than the depth are never queued.
	    if (curLevel == depth) {
	      if (res == null) {
		res = new Vector();
	      }
	      res.add(n);
	    }

	    if (curLevel >= depth) {
	      continue;
	    }

	    // A collapsed node cuts off everything below it, whatever the depth.
	    if (DefaultDataSource.this.getExpandNode(n)) {
	      if (DefaultDataSource.this.dataProvider != null) {
		DefaultDataSource.this.dataProvider.getNodeNeighborInfo(DefaultDataSource.this, n.getDataId());
	      }
	      
	      Iterator nodeLinkIter = DefaultDataSource.this.dataSourceUtil.getNodeLinkIterator(n);
	      Link thisLink;
	      
	      while (nodeLinkIter.hasNext()) {
		thisLink = (Link) nodeLinkIter.next();
		
		pqe = new PQElement(thisLink.getDestNode(), curLevel+1);
		pq.specialInsert(pqe);
	      }
	    }
	  }
      
	return res;
      }
    }


    /**
     * Holds the next passing link ahead of time so hasNext can answer without moving the
     * underlying iterator.
     */
    protected class NodeLinkFilterIterator implements Iterator
      {
        Iterator nodeIter;
        Link nextLink = null;
       
        Set linkFilters = null;
        
        /**
         * Skips forward to the first passing link; nextLink stays null if none pass.
         */
        NodeLinkFilterIterator(Node n, Set linkFilters)
          {
            this.linkFilters = linkFilters;
            nodeIter = n.getLinksOutIterator();
            
            nextLink = null;
            while (nextLink == null && nodeIter.hasNext())
              {
                nextLink = (Link) nodeIter.next();
                if (!passFilter(nextLink.getType()))
                {
                  nextLink = null;
                }
              }
          }
        
        /**
         * Climbs parent types: with filter {T}, a link of type U whose parent is T passes.
         */
        private boolean passFilter(LinkType linkType)
          {
            if (linkFilters.contains(linkType))
              {
                return true;
              }
            LinkType ltParent = linkType.getParentType();
            
            if (ltParent != null)
              {
                return passFilter(ltParent);
              }
            return false;
          }
        
        /**
         * Removal is not supported and always throws.
         */
        public void remove()
          {
            throw new IllegalStateException();
          }
        
        public boolean hasNext()
          {
            return nextLink != null;
          }
        
        /**
         * Returns the held link and then looks ahead to the next passing one; once exhausted it
         * returns null.
         */
        public Object next()
          {
            Link ret = nextLink;
            nextLink = null;
            
            while (nextLink == null && nodeIter.hasNext())
              {
                nextLink = (Link) nodeIter.next();
                if (!passFilter(nextLink.getType()))
                {
                  nextLink = null;
                }
              }
            return ret;
          }
        
      }


  /**
   * Queue entry for one node; priorityValue is its level and index is its heap slot, kept up to
   * date by the queue.
   */
  protected static class PQElement {
    public Node n =null;
    public int priorityValue = -1;
    public int index = -1;
    public Object extraInformation = null;
    
    public PQElement(Node node, int pValue) {
      n = node;
      priorityValue = pValue;
    }

    public void setExtraInformation(Object obj) {
      extraInformation = obj;
    }
    public Object getExtraInformation() { return extraInformation; }
    /**
     * Two entries are equal when their nodes have equal data ids, whatever their levels.
     */
    public boolean equals(Object obj) {
      if (!(obj instanceof PQElement))
	return false;
      return ((PQElement)obj).n.getDataId().equals(n.getDataId());
    }
    public int getValue() { return priorityValue; }
    public Object getID() {return n.getDataId(); }
    public int getIndex() {return index; }
    void setIndex(int index) { this.index = index; }
    /**
     * Copies node and level but not index, so the existing entry keeps its heap slot for the
     * promote that follows.
     */
    void copyInto(PQElement pqe) {
      pqe.n = n;
      pqe.priorityValue = priorityValue;
    }
  }

  /**
   * Binary min-heap on priorityValue stored from slot 1: the children of slot i are 2i and 2i+1
   * and its parent is i/2.
   */
  protected  static class PriorityQueue {

    private PQElement[] heap;

    private int size;

    private Map idToElementMap;
    private int defaultInitialCapacity=10;

    public PriorityQueue(int initialCapacity) {
      if (initialCapacity < 1)
	initialCapacity = defaultInitialCapacity;
      
      size = 0;
      // One slot more than the capacity because slot 0 stays empty.
      heap = new PQElement[initialCapacity+1];
      // Sized so the given capacity fits under the 0.75 load factor: a capacity of 10 gives
      // ceil(13.33), which is 14.
      idToElementMap = new HashMap((int)Math.ceil(initialCapacity/0.75), (float)0.75);
    }
    /**
     * Adds a new id, or lowers the level of the entry already held for that id; an equal or higher
     * level is dropped.
     */
    public void specialInsert(PQElement element) {
      Object id = element.getID();
      PQElement existingElement = (PQElement)idToElementMap.get(id);
      if (existingElement == null) {
	// perform an insert into the priority queue:
	if (size == (heap.length-1)) {
	  // When full the array doubles: 11 slots grow to 22 after the tenth element.
	  PQElement[] newHeap =
	    new PQElement[2*heap.length];
	  System.arraycopy(heap, 1, newHeap, 1, size);
	  heap = newHeap;
	}
	idToElementMap.put(id, element);
	size++;
	heap[size] = element;
	element.setIndex(size);
	promote(size);
      } else {
	if (element.getValue() < existingElement.getValue()) {
	  // lower the priority value of the queued element
	  element.copyInto(existingElement);
	  promote(existingElement.getIndex());
	}
      }
    }
    /**
     * Adds without checking or recording the id, so the same node can be queued more than once
     * this way.
     */
    public void insert(PQElement element) {
      if (size == (heap.length-1)) {
	PQElement[] newHeap;
	newHeap = new PQElement[2*heap.length];
	System.arraycopy(heap, 1, newHeap, 1, size);
	heap = newHeap;
      }
      size++;
      heap[size] = element;
      element.setIndex(size);
      promote(size);
    }

    /**
     * Returns null when empty; otherwise the smallest level, after moving the last entry to the
     * top and sifting it down.
     */
    public PQElement removeMin() {
      if (size == 0)
	return null;
      PQElement removed = heap[1];
      heap[1] = heap[size];
      heap[1].setIndex(1);
      heap[size] = null;
      size--;
      heapify(1);
      return removed;
    }

    public boolean isEmpty() {
      return size == 0;
    }

    private void swap(int index1, int index2) {
      PQElement temp = heap[index1];
      heap[index1] = heap[index2];
      heap[index2] = temp;
      heap[index1].setIndex(index1);
      heap[index2].setIndex(index2);
    }

    /**
     * Sifts up while the parent holds a larger level; equal levels stay put.
     */
    private void promote(int index) {
      int current_index = index;
      int parent_index = index/2;
      while ((parent_index != 0) &&
	     (heap[parent_index].getValue() > heap[current_index].getValue())) {
	swap(parent_index, current_index);
	current_index = parent_index;
	parent_index = parent_index/2;
      }
    }

    /**
     * Sifts down toward the smaller child until neither child is smaller.
     */
    private void heapify(int index) {
      if (index >= size) {
        return;
      }

      int left_index = index << 1;
      // Setting the low bit of 2i gives 2i+1, the right child.
      int right_index = left_index|0x00000001;

      // base cases:
      if (left_index > size)
	return;
      if (right_index > size) {
	if (heap[left_index].getValue() < heap[index].getValue()) {
	  swap(left_index, index);
	}
	return;
      }
      
      // has two children:

      int left_value = heap[left_index].getValue();
      int right_value = heap[right_index].getValue();
      int parent_value = heap[index].getValue();
      
      // no swap needed
      if ((parent_value <= left_value) && 
	  (parent_value <= right_value))
	return;
      
      // On a tie between children the left one is taken.
      if (left_value <= right_value) {
	swap(index, left_index);
	heapify(left_index);
      } else {
	swap(index, right_index);
	heapify(right_index);
      }
    }
  }

  /**
   * Walks up along the first non-group in-link only: it returns true as soon as a collapsed source
   * is met, otherwise it follows that one source. Each node is walked at most once, so a cycle of
   * expanded nodes over non-group links ends the walk.
   */
  private boolean hasCollapsedPredecessor(Node n)
    {
    return hasCollapsedPredecessor(n, new HashSet());
    }

  private boolean hasCollapsedPredecessor(Node n, Set visited)
    {
    // Set.add returns false for an id seen before, which ends the walk with false.
    if (visited.add(n.getDataId()) == false)
      {
      return false;
      }
    Iterator linksInIter;
    linksInIter = n.getLinksInIterator();
    Link inLink;

    while (linksInIter.hasNext() == true)
      {
      inLink = (Link) linksInIter.next();

      if (inLink.getType().isGroupType() == false)
	{
	if (getExpandNode(inLink.getSrcNode()) == false)
	  {
	  return true;
	  }
	return hasCollapsedPredecessor(inLink.getSrcNode(), visited);
	}
      }

    return false;
    }

  /**
   * From and To of a pending invisible link; without an equals override, the same pair added twice
   * is kept twice.
   */
  protected static class NodeNode
    {
    public Node From;
    public Node To;

    public NodeNode(Node from, Node to)
      {
      From = from;
      To = to;
      }

    }

  /**
   * Filled during the orphan walk and drained by createPseudoLinks; replaced at the start of each
   * pass.
   */
  private Set PseudoLinkSet = new HashSet();

  // queues pseudo-links to orphaned group nodes that are reached through
  // group links; always returns false
  private boolean hasOrphanedGroupPredecessor(Node n)
    {
    Iterator linksInIter = n.getLinksInIterator();
    Link inLink;
    Link childLink;
    Iterator childInIter;

    // iterate over in-links.
    while (linksInIter.hasNext() == true)
      {
      inLink = (Link) linksInIter.next();

      // check if inlink is a group reference
      if (inLink.getType().isGroupType() == true)
	{
	// check if source is an orphaned group node
	if (inLink.getSrcNode().getLinksInCount()==0)
	  {
	  Node childNode; 
	  childNode = inLink.getDestNode();

	  // Guards the search for a plain in-link on the child; the child's group in-link is passed
	  // over in the loop below.
	  if (childNode.getLinksInCount() > 0)
	    {
	    // queue-up an implicit parent for the group
	    childInIter = childNode.getLinksInIterator();

	    // Only the first in-link of the child that is not a group link is used as the implicit
	    // parent, even when the child has several.
	    while (childInIter.hasNext() 
		== true)
	      {
	      childLink = (Link) childInIter.next();
	      if (childLink.getType().isGroupType() == true)
		continue;
	      
	      Node childSrc = childLink.getSrcNode();
	      
	      // The pair points from the child's plain parent to the orphaned container, so that
	      // parent links into the group.
	      PseudoLinkSet.add(new NodeNode(childSrc, inLink.getSrcNode()));
	      break;
	      }
	    }
	  }
	}
      }

    return false;
    }

  /**
   * Reads the label from the node's descriptor through UtilFunctions.
   */
  private String getNodeLabel(Node n)
    {
    NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);

    return UtilFunctions.getNodeLabel(nodeD);
    }
  }
