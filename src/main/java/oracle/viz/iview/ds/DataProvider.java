package oracle.viz.iview.ds;

/**
 * The DataProvider provides a mechanism to provide additional
 * data to a DataSource upon request. The current mechanism
 * is for the Topology to call Collapse, which originates
 * a call to this DataProvider to "fixATZ" the collapsed data.
 */

public interface DataProvider
{
  /**
   * Asked to add the neighbours of the node with this dataId into ds, for example after a
   * collapse.
   */
  public void getNodeNeighborInfo(DataSource ds,Object dataId);

}
