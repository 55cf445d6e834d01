package oracle.viz.iview.ds;

import java.util.Hashtable;

/**
 * InternalDSUtil is used in getting/setting dataSource state to what's
 * needed by the Topology. This method is the consolidation of the
 * otherwise disparate DS methods that are not necessarily in an API
 * other than what's in the interface.
 * <p>
 * I think this may be necessary because we don't want an external
 * (user) to have/regard "DataSource" methods. It will be less confusing
 * for dataSource hookers. We actually need these methods, and they
 * are inaccessible to other packages.
 *
 */
// getNodeIterator
// getTypeIterator
// getLinkIterator
// getNodeAttrs
// getLocAttrs


public class InternalDSUtil
{

  /**
   * DataSources by default have no colaboation or transaction
   * logging. CoOff() exists to halt the process of
   * transaction logging where CoOn has started it.
   * <p>
   * Should be called by a Colaboration agent.
   */
    public static void CoOff(DataSource ds) {ds.CoOff();}

  /**
   * DataSources by default have no colaboation or transaction
   * logging. CoOn() exists to initiate the
   * process of transaction logging (i.e. a colaboration agent is set)..
   */
    public static void CoOn(DataSource ds) {ds.CoOn();}

  /**
   * DataSources by default have no colaboation or transaction
   * logging. You may wish to query the state of the DS to find out
   * if it is in a state of transaction logging.
   * <p>
   */
    public static boolean getStateLoggingEnable(DataSource ds)
    {
      // Goes through this class because the method is protected and callers outside the package
      // cannot reach it directly.
      return ds.getStateLoggingEnable();
    }
  /**
   * DataSources by default have no colaboation or transaction
   * logging. You may wish to set the state of the DS to "logging".
   * <p>
   * Should be called by a Colaboration agent.
   */
    public static void setStateLoggingEnable(DataSource ds, boolean logstate)
    {
      // Forwards to the protected setter; the source decides what logging it performs.
      ds.setStateLoggingEnable(logstate);
    }

  /**
   * Gets a string that represents the entire dataSource. Methods to be
   * used to access the displayed data, or to undo a doCommand are
   * provided in the getNode[Attributes/iterator] and doCommand
   * methods in this DataSource Interface.
   */
    public static String getState(DataSource ds) {return ds.getState();}
    /**
     * Internally, this method is used to load up (deep dive) the nodes.
     * This is the main method to invoke layout (while this actually
     * gets the nodes, this is the method that forces it.)
     */

  public static NodeContainer getNodes(DataSource ds)
  {
    // Exposes the protected getNodes, which may return null when no root was set or the root
    // matched no data.
    return ds.getNodes();
  }

  /**
   * This method is used to get the raw viz data in the nodeContainer.
   * In other words, this method returns the reference to the structure
   * (hence, do not modify!)
   * The enum of the vizKeys must be dealt with independantly with access
   * to a few methods in the nodeContainer
   * @see NodeContainer#VIZID
   * @see NodeContainer#LINK
   * @see NodeContainer#getVizNode
   * @see NodeContainer#getVizLinksOut
   * @see NodeContainer#getVizLinksIn
   */
  public static Hashtable getVizData(NodeContainer nc)
  {
    // Returns the container's own table, so changes made through it change the container.
    return nc.getVizData();
  }

  /**
   * sort the links from the given nodeId, according to order provided by
   * NodeComparator.
   *
   * @param vizKey The hash key to an object with the vizData associated with the given vizId
   */
  public static void sortLinksFromNode(NodeContainer nc, Object vizKey)
  {
    // Sorts the out-links of vizKey in place; a null key, unknown key or node with no out-links
    // does nothing.
    nc.sortLinksFromNode(vizKey);
  }

  /**
   * This method is used to alter the list of attributes in the
   * dataSource with attributes of the viz. (visual representations).
   * @param nodeAttrHash DataAttributes for nodes (key = vizAttrName)
   * @param locAttrHash DataAttributes for nodLocations
   * (Key=vizLocAttrName)
   */
  // Hmm, not sure wheter this is the correct signature. Not currently
  // in DataSource API
  public static void setVizAttrs(DataSource ds,
                                 Hashtable nodeAttrHash,
                                 Hashtable locAttrHash)
  {
    // Replaces both attribute tables by reference; the default node descriptor keeps the tables it
    // was given at construction.
    ds.setVizAttrs(nodeAttrHash, locAttrHash);
  }

  /**
   * This method is used to get the entire set of node attributes in the
   * dataSource.
   */
  public static Hashtable getNodeAttrHash(DataSource ds)
  {
    // Returns the live table, not a copy.
    return ds.getNodeAttrHash();
  }

  /**
   * This method is used to get the entire set of Locattributes in the
   * dataSource.
   */
  public static Hashtable getLocAttrHash(DataSource ds)
  {
    // Returns the live table, not a copy.
    return ds.getLocAttrHash();
  }
}
