package oracle.viz.iview;

import java.awt.Graphics;
import java.awt.Point;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

/**
 * The TopologyObject interface defines the most basic set of methods
 * which are implemented by the concrete DrawableTopology which handles
 * the specific form of drawing and which service the AbstractDrawableGraph
 * directly. The Generic form of the topology will assume some attributes
 * are set, and others will be ignored. LayoutManagers will also
 * be able to (or become required) to know about node locations.
 */
public interface TopologyObject extends RedrawableObject, OutOfMemoryHandler
{
  /**
   * gets the NodeDesc for the node.
   */
  public NodeDesc getNodeDesc(Node dataNode);
  /**
   * gets the NodeDesc for the node type.
   */
  public NodeDesc getNodeDesc(NodeType nodeType);
  /**
   * gets the LinkDesc for the link.
   */
  public LinkDesc getLinkDesc(Link link);
  /**
   * gets the LinkDesc for the link.
   */
  public LinkDesc getLinkDesc(LinkType linkType);
  /**
   * gets the topologyDesc for this object.
   */
  public TopologyDesc getTopologyDesc();
  /**
   * Gets the DataSource associated with this object.
   */
  public DataSource getDataSource();
  /**
   * Sets the DataSource associated with this object.
   */
  public void setDataSource(DataSource dataSource);
  /**
   * This method draws the current Topology in the current buffer.
   */
  public void paint(Graphics g);
  /**
   * Draws the current buffer onto g, unlike paint, which renders the topology into the buffer.
   */
  public void drawBuffer(Graphics g);
  /**
   * Sets the drawing area size in pixels.
   */
  public void setSize(int width, int height);
  /**
   * Gets the Point representing the center of the layout node
   * known by the dataNodeId. Returns null if the node is not
   * known to this topology. Note: coordinates returned here are
   * the integer representation in the ABSOLUTE integer coordinate space.
   * This is subject to change.
   */
  public Point getNodeCoords(Object dataNodeId);
  /**
   * this method actually performs the
   * action requested on the item specified by dataId.
   */
  public boolean doAction(Object dataId, Node dataNode, int method);
  /**
   * Gets the data Node given the data id that was provided.
   * It is expected that the data node provided (from dataSource)
   * has a well constructed dataId (for implementation of this method
   * to return the node), or the implementation may be to search
   * thru ALL viz data that is current active in the Topology
   * for a node whose dataId matches the dataId here.
   */
  public Node getDataNodeByDataId(Object dataId);
  /**
   * gets the current data node associated with a visualizationId.
   * These ids are generated internally by Topologies. Indeed,
   * the same node could be expressed by 2 viz nodes.
   * It is up to the implementation whether to return a copy
   * of the node, or the physical instance that is held in the
   * current data container. (For now, it will be the physical instance).
   */
  public Node getDataNodeByVizId(Object vizId);

  /**
   * gets the current layoutNode reference for a given visual node ID.
   * The method will throw an exception with an undefined result
   * if the <b>vizId</b> is an invalid id.
   */
  public LayoutNode getLayoutNodeByVizId(Object vizId);

  /**
   * An array, because the same data node may be shown by more than one viz node.
   */
  public LayoutNode[] getLayoutNodesByDataId(Object dataId);

  /**
   * Replaces the renderer used for the topology background, which decides the panning mode, the
   * image extent and the root position.
   */
  public void setTopologyBackgroundRenderer(TopologyBackgroundRenderer topoBgRenderer);
  /**
   * Returns the renderer set by setTopologyBackgroundRenderer.
   */
  public TopologyBackgroundRenderer getTopologyBackgroundRenderer();
  /**
   * Returns the layout node container most recently produced by this topology.
   */
  public LayoutNodeContainer getLastLayoutNodeContainer();
}
