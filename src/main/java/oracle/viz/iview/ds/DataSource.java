package oracle.viz.iview.ds;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

/**
 * This is the DataSource interface
 * which defines the API which are used by GenericTopology
 * With these tasks, a developer should be able to
 * support any tree or graph data with varying amounts of data per node
 * (thru the arbitrary nature of attribute hashtable)
 * In generating the source Graph data for this node,
 * it is important that certain attributes
 * (like an abstract cost for links)
 * be included as to support the statistical layout algorithms
 * often used in viewing links, nodetypes etc.
 */

/*
 Questions re how datasources work.
 note that we need a distinction between:

 setRoot, addRoot,
 getRoot

 and

 setDepth
 setDefaultExpandNode
 setDefaultExpandNodeGroup
 setExpandNode
 setExpandNodeGroup

 and

 getNodes, the latter providing the expanded subset.


 ENUM of root type:
     Singly (object)
     Multiple (addRoot(ENUM, object))
 ENUM of data Exapns:

     Singly by depth
     Multiple by leve

*/



public abstract class DataSource
{
  /**
   * Identifies a depth value that will go to a dataprovider
   * to indicate that there is no set restriction to the depth of
   * the data being requested.
   */
  public static final int ALL_LEVELS = -1;

  /**
   * This is the NodeAttribute key which stores the node last
   * change timestamp.
   */
  public static final String TIMESTAMP_KEY = "ds$timestamp";
  /**
   * This is the NodeAttribute key which stores the node's specific
   * nodeDesc.
   */
  public static final String NODEDESC_KEY = "viz$nodedesc";
  /**
   * This is the NodeAttribute key which stores the node's specific
   * linkDesc.
   */
  public static final String LINKDESC_KEY = "viz$linkdesc";
  /**
   * This is the dataSource reference (so that the clustered nodes, which
   * have a reference can access DS data
   */
  public static final String DS_PTR_KEY = "ds$dsPtr";

//===================================================
//======= Viz. DEFAULT DESCRIPTORS
//===================================================
  protected NodeDesc defaultNodeDesc = null;
  /**
   * Both defaults are built in the constructor, so subclasses see them set before any of their own
   * code runs.
   */
  protected LinkDesc defaultLinkDesc = null;

  /**
   * Field initialisers run before this body, so nodeAttrHash and locAttrHash already exist when
   * handed to setTopDescAndAttrs; moving those fields into the body after this call would pass
   * nulls.
   */
  public DataSource()
  {
    // Descriptors are created with no parent, which makes them the root of descriptor inheritance
    // for this source.
    defaultNodeDesc = InternalDescUtil.createNodeDesc(null);
    defaultLinkDesc = InternalDescUtil.createLinkDesc(null);
    InternalDescUtil.setTopDescAndAttrs(defaultNodeDesc, null,
                                       nodeAttrHash, locAttrHash);

    // The hashtables must be set up before setDefaults fills them with values.
    InternalDescUtil.setupHashtables(defaultNodeDesc);
    InternalDescUtil.setDefaults(defaultNodeDesc);
  }

  /**
   * Returns the shared instance, so changes to it affect every node that falls back to the
   * default.
   */
  public NodeDesc getDefaultNodeDesc(){return defaultNodeDesc;}

  /**
   * Unlike the node default, the link default receives no hashtable or default setup here.
   */
  public LinkDesc getDefaultLinkDesc(){return defaultLinkDesc;}

    // VVV the internalDSUtil will provide access to the below methods.
    protected abstract String getState();
    // Assure at least one root
    // Second root may be added via addRoot
    /**
     * Sets the "rootElement" to the given Dataprovider.
     * Rootelement must specify data node, which may be either type Link or
     * Node.
     */
    public abstract void setRoot(Object rootElementData);
    /**
     * Sets an additional "root element" to the given Dataprovider.
     * Rootelement must specify data node, which may be either type Link or
     * Node.
     */
    public abstract void addRootSecondary(Object rootElementData);
    /**
     * Node overloads of setRoot and addRootSecondary; the Object forms take a data element
     * instead.
     */
    public abstract void setRoot(Node rootElementNode);
    public abstract void addRootSecondary(Node rootElementNode);
    /**
     * Returns the primary root set through setRoot.
     */
    public abstract Object getRoot();
    /**
     * Returns the additional roots added with addRootSecondary.
     */
    public abstract Vector getRootSecondary();
    /**
     * Removes all the roots.
     */
    public abstract void clearRootSecondary();
    /**
     * Removes the nodes associated with the root element passed in from
     * the list of roots associated with the dataprovider.
     */
    public abstract void removeRootSecondary(Object rootElementData);

    // =======  Control Methods for amount of data expanded ============
    /**
     * Set the depth of the nodes that are expanded in the data source.
     * This setting is used when a bottomless dataprovider is used
     * (one that can provide an arbitrary number of data),
     * or in setups with very large data which might exceed memory
     * capacities in some environments (like applets).
     * <p>
     * It is expected that the topology will set appropriate changes
     * to the dataSource to allow for the specified depth.
     * If it becomes necessary to get more data (for example,
     * set Depth to 3 from current depth of 2, that means that
     * the setDepth function will FORCE some calls and return
     * a new set of nodes.
     * <p>
     * Therefore, it is expected that this method is used BEFORE
     * setRoot, or after getNodes() is called. However, it is still
     * quite possible (and likely) that use of this method may
     * load (internally) a new set of data from the data queue.
     */
    public abstract void setDepth(int depth);

    /**
     * Gets the depth at which the dataProvider is providing data.
     * This will ideally be the depth used in setDepth calls.
     * <p>
     * This call is <b>NOT</b> expected to be the depth at which
     * the data currently held is fully valid. For example, if the
     * current depth is 2, and the user makes a call to setDepth
     * with a 3, the returned value immediately afterwards is to be
     * assumed to be 3 already. (i.e. don't depend on the current
     * state of the amount of data held).
     * <p>
     * The pending state of the data should be handled and polled for
     * by other methods (perhaps statusString, atZ[node], etc..)
     * in the dataSource.
     *
     */
    public abstract int getDepth();


    /**
     * Gets the current node set of the dataProvider.
     * It should be expected that Multiple calls to this method
     * will yield the same data (although naturally, the state of
     * the system will impact this data i.e. dynamic or probabilistic
     * data), unless some methods have been called that change the
     * depth, or perform other functions that change the internal
     * state of the data set.
     * <p>
     * Internally, the DataSource should have its own mechanism to
     * "verify" or "correct" the current ATZ ("all to zulu") status.
     * If it is recognized that the data set is CLOSE to an undefined
     * state (i.e. clustered node property changes), then
     * multiple calls to this method should yield the same data set,
     * and hence indicating that the system is not in a state
     * where that TYPE of change can occur (i.e. not in clustered
     * node property change mode). It should indicate this
     * AT Z by data valued property in the NodeContainer.
     * <p>
     * All this method <b>DOES NOT</b> do is perform node
     * "tree/depth expansions", i.e. getSubTree type operations, nor
     * cluster node property change operations.
     * So a call to getNodes may yield NULL if no call to SetRoot was
     * previously made, or in a case where the RootElement did not
     * match any data currently managed.
     */
    protected abstract NodeContainer getNodes();

    /**
     * Sets/Resets this flag.
     * This flag, if set true, will result in the dataSource opening
     * all nodes for expansion for the terminal level of
     * Node Depth in the current tree/graph.
     */
    public abstract void setDefaultExpandNode(boolean defaultExpand);
    /**
     * Sets/Resets this flag. This flag, if set true, will result in the
     * dataSource opening all nodeGroups for expansion for the terminal
     * level of Node Group Depth in the current <b>primary</b> set of
     * dataClusters.
     * <br>
     * Optimized assumption = false (i.e. nodegroups are connected to nodes
     * one hop from the root are assumed to be in the terminal primary
     * set of dataNodes, and cannot be expanded directly; however,
     * this method does not really "open" nodeGroups, but only marks
     * their default state (expanded/collapsed), for which
     * initially collapsed).
     * <p>
     * A false value, if desired, may require a distance_2 set. This
     * distance 2 set also omits paths to nodes-nodegroup connections
     * that could go thru nodes/links connected to a parent nodeGroup (by
     * design, since at least 1 branch is already opened for
     * digression/walk, by default there is 1 less level
     * down when the nodeGroup is expanded).
     */
    public abstract void setDefaultExpandNodeGroup(boolean defaultExpand);
    /** Gets the default expand node setting of the DataSource */
    public abstract boolean getDefaultExpandNode();
    /** Gets the default expand node group setting of the DataSource */
    public abstract boolean getDefaultExpandNodeGroup();

    /** Sets the default primary set-expanded nodes */
    public abstract void setExpandNode(Node dataNode, boolean expandNode);
    /** Gets the default primary set-expanded nodes. This flag, if set true,
     * will result in the
     * dataSource opening all nodes for expansion for the terminal level of
     * Node Depth in the current tree/graph.*/
    public abstract boolean getExpandNode(Node dataNode);

    /** Sets the default primary set-expanded nodeGroups. This flag, if set
     *  true, will result in the
     *  dataSource opening all nodeGroups for expansion for the terminal
     *  level of Node Group Depth in the current <b>primary</b> set of
     *  dataClusters. */
    public abstract void setExpandNodeGroup(Node dataNode, boolean expandNode);
    /** Notification to the dataProvider that the primary set of nodes should be
     * derivEd from the lowest level of the current primary nodegroup set. */
    public abstract void setDeriveGroupAttributes();
    /** Gets whether the given node group is set to be expanded. */
    public abstract boolean getExpandNodeGroup(Node dataNode);

    /** Used to set the current node setting set of attributes to make up
     * the root element of a new data node.*/
    public abstract Node createNode();
    /** Used to set the current node setting set of attributes to make up
     * the root element of a new data node.*/
    public abstract Node createNode(String labelString);
    /** Used to set the current node setting set of attributes to make up
     * the root element of a new data node.*/
    public abstract Node createNode(java.awt.Image image);
    /**
     * The createNode overloads differ only in which of dataId, node type, label and image they
     * preset.
     */
    public abstract Node createNode(NodeType nodeType);
    public abstract Node createNode(Object dataId);
    public abstract Node createNode(Object dataId, String labelString);
    public abstract Node createNode(Object dataId, Image image);
    public abstract Node createNode(NodeType nodeType, String labelString);
    public abstract Node createNode(NodeType nodeType, Image image);
    public abstract Node createNode(Object dataId, NodeType nodeType, String labelString);
    public abstract Node createNode(Object dataId, NodeType nodeType, Image image);

    /** Deletes the given link from the data source. */
    public abstract void deleteLink(Link dataNode);
    /** Deletes the given node from the data source. */
    public abstract void deleteNode(Node dataNode);


    /**
     * Type and link factories; overloads that take a parent type derive the new type from it.
     */
    public abstract NodeType createNodeType();
    public abstract NodeType createNodeType(Object dataId);
    public abstract NodeType createNodeType(NodeType parentType);
    public abstract NodeType createNodeType(Object dataId, NodeType parentType);
    /**
     * Links are directional from srcNode to destNode; NodeContainer keeps them as out-links of the
     * source and in-links of the destination.
     */
    public abstract Link createLink(Node srcNode, Node destNode);
    public abstract Link createLink(Object dataId, Node srcNode, Node destNode);
    public abstract Link createLink(Node srcNode, Node destNode, LinkType linkType);
    public abstract Link createLink(Object dataId, Node srcNode, Node destNode, LinkType linkType);
    public abstract Link createLink(Node srcNode, Node destNode, String linkLabelString);
    public abstract Link createLink(Object dataId, Node srcNode, Node destNode, String linkLabelString);
    public abstract Link createLink(Node srcNode, Node destNode, LinkType linkType, String linkLabelString);
    public abstract Link createLink(Object dataId, Node srcNode, Node destNode, LinkType linkType, String linkLabelString);
    public abstract LinkType createLinkType();
    public abstract LinkType createLinkType(Object dataId);
    public abstract LinkType createLinkType(LinkType parentType);
    public abstract LinkType createLinkType(String labelString);
    public abstract LinkType createLinkType(Object dataId, String labelString);
    public abstract LinkType createLinkType(LinkType parentType, String labelString);
    public abstract LinkType createLinkType(Object dataId, LinkType parentType, String labelString);

    /**
     * Methods used for searching in the dialog
     */
    public abstract Object[] searchForLabel(String labelString);

    /**
     * Gets a Node based on its dataId.
     */
    public abstract Node getNodeById(Object dataId);
    /**
     * Gets a Link based on its dataId.
     */
    public abstract Link getLinkById(Object dataId);
    /**
     * Look up types by their dataId.
     */
    public abstract NodeType getNodeType(Object dataId);
    public abstract LinkType getLinkType(Object dataId);
    /**
     * Gives the inner helper that iterates over all nodes, types and links of this source.
     */
    public abstract DataSourceUtil getDataSourceUtil();
    /**
     * Used in case it is necessary
     * to provide a reviz of the data, because
     * some aspects of the data have since changed.
     */
    public abstract String getSpecificKey(String topologyName);
    /**
     * Removes every node, link and type held by this source.
     */
    public abstract void clearAllData();
    // =====================================================================
    // Attribute control of vizAttributes in dataSource
    //  NOte that getNodeAttrs() and getLocAttrs() are not here,
    //  they are defined via InternalDSUtil, and may eventually be removed.
    //  Currently they are here so that the getNodeAttributes method is properly
    //  backward compatible. (for lack of a better way).
    // =====================================================================
    Hashtable nodeAttrHash = new Hashtable();
    /**
     * Package-visible defaults, replaced by setVizAttrs; the constructor already passed the
     * original tables to the default node descriptor, so a replacement does not reach it.
     */
    Hashtable locAttrHash = new Hashtable();
    /**
     * Swaps both references at once; the tables are shared, not copied.
     */
    protected void setVizAttrs(Hashtable vizAttrHash, Hashtable vizLocHash)
    {nodeAttrHash = vizAttrHash; locAttrHash = vizLocHash;}
    // this method is used by the InternalDSUtil to be passed into the
    // getNodeAttributes dsUtil.
    protected Hashtable getNodeAttrHash(){return nodeAttrHash;}
    // this method is used by the InternalDSUtil and the
    // getLocAttributes dsUtil.
    protected Hashtable getLocAttrHash(){return locAttrHash;}

    // Internal DS Colab methods.
    public abstract Enumeration getLinkTypes();
    /**
     * Collaboration logging hooks, reached from other packages only through InternalDSUtil.
     */
    protected abstract void CoOff();
    protected abstract void CoOn();


  // =====================================================================
  // Internal StateLogging Method
  // =====================================================================
  /**
   * Use this method to enable or disable state logging for the
   * associated dataSource.
   */
  protected abstract void setStateLoggingEnable(boolean logState);

  /**
   * Use this method to detect the state of collaboration for the
   * currently designated or set dataSource.
   */
  protected abstract boolean getStateLoggingEnable();

  /**
   * An inner class, so each instance belongs to one DataSource and can read its data.
   */
  public abstract class DataSourceUtil
  {

    /**
     *  This method no longer serves any real value.
     */
    public abstract void loadNodes();

    /**
     * This method is used to get access to the entire set of nodes in
     * the dataSource.
     * It is to be used by internal routines that may be provided for
     * developers to be able to enable/disable "analytic"/applets.
     */
    public abstract Iterator getNodeIterator();

    /**
     * This method is used to get access to the entire set of nodeTypes in
     * the dataSource.
     * It is to be used by internal routines that may be provided for
     * developers to be able to enable/disable "analytic"/applets.
     */
    public abstract Iterator getNodeTypeIterator();

    /**
     * This method is used to get access to the entire set of links to
     * and from a node in the dataSource.
     * It is to be used by internal routines that may be provided for
     * developers to be able to enable/disable "analytic"/applets.
     */
    public abstract Iterator getNodeLinkIterator(Node node);

    /**
    * Returns a Vector of all of the nodes in a particular
    * level
    */
    public abstract Vector getNodesInLevel(int level);

    /**
    * Returns a Vector of all of the nodes in a particular
    * level
    */
    public abstract Vector getNodesInLevel(Node node,int level);
  }

}
