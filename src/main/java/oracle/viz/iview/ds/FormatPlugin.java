package oracle.viz.iview.ds;

/**
 * Produces a NodeContainer from a DataSource.
 */
public interface FormatPlugin
{

  /**
   * Builds the container from ds; the result's shape is decided by the plugin.
   */
  public NodeContainer getNodes(DataSource ds);

}
