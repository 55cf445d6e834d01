package oracle.viz.iview.util;

import oracle.viz.iview.TopologyObject;
import oracle.viz.iview.ds.DataSource;
import oracle.viz.nodenet.Node;

/**
 * Performs the action that a click on a node asks for, on the topology's data source. The
 * components take the action for each mouse button from setClickAction.
 */
public class ActionUtil
{
  /** No action. */
  public static final int ACTION_NONE = 0;
  /** Toggles the node's expansion, which shows or hides its children. */
  public static final int ACTION_EXPAND_NODE = 1;
  /** Toggles a group node's expansion, which shows or hides its members. */
  public static final int ACTION_EXPAND_NODE_GROUP = 2;

  /**
   * Returns true when the topology must be redrawn.
   */
  public static boolean doAction(Object vizId, Node node, int actionCommand, TopologyObject top)
  {
    // top is used before any check, so a null top throws NullPointerException.
    DataSource ds = top.getDataSource();
    // With no node or no data source nothing changes, and no redraw is asked for.
    if (node == null || ds == null)
      {
        return false;
      }
    if (actionCommand == ACTION_EXPAND_NODE)
      {
        // Reads the current state and writes its inverse, so each click alternates.
        ds.setExpandNode(node, !ds.getExpandNode(node));
        return true;
      }
    if (actionCommand == ACTION_EXPAND_NODE_GROUP)
      {
        ds.setExpandNodeGroup(node, !ds.getExpandNodeGroup(node));
        return true;
      }
    // ACTION_NONE and any unknown code end here.
    return false;
  }
}
