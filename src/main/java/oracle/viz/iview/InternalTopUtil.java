/*
 * Gives the package one process-wide read/write lock and static access to Topology's descriptor
 * lookups. Every static method forwards to one private lock instance or to a matching Topology
 * overload, so all callers share the same read and write counts. The nested subclass adds bulk
 * release methods that zero the inherited counters in one step rather than releasing locks one at
 * a time.
 */
package oracle.viz.iview;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.util.ReadWriteLock;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

/**
* Class used to access non-public static methods within iview.Topology and
* a shared iview.util.ReadWriteLock for dependencies.
*/
public class InternalTopUtil
{
  // // // NESTED CLASSES
  private static class ReadWriteLockWithAllRelease extends ReadWriteLock
  {
    // Constructor
    public
    ReadWriteLockWithAllRelease( Object id )
    {
    super(id) ;
    }

    /**
    * Releases all read locks, regardless of how many are held.
    */
    public synchronized void
    releaseAllReadLocks()
    {
    // Setting the inherited count to zero drops every read lock at once, whether one or many are
    // held.
    numReadLocks = 0 ;
    this.notify() ;
    }

    /**
    * Releases all write locks, regardless of how many are held.
    */
    public synchronized void
    releaseAllWriteLocks()
    {
    // Zeroes the write count outright, so nested write locks taken by repeated obtainWriteLock
    // calls are all dropped together.
    numWriteLocks = 0 ;
    // Wakes every thread waiting on this lock's monitor so each can recheck the now-zero counts.
    this.notifyAll() ;
    }
  }

  // // // DATA MEMBERS
  private static ReadWriteLockWithAllRelease readWriteLock =
    new ReadWriteLockWithAllRelease( "IntTopUtl" ) ;

  /**
   * Each lock query and operation below acts on the single static readWriteLock.
   */
  public static boolean
  hasReadLock()
  {
  return(    readWriteLock.hasReadLock() ) ;
  }

  public static boolean
  hasWriteLock()
  {
  return(    readWriteLock.hasWriteLock() ) ;
  }

  public static int
  getNumReadLocks()
  {
  return(    readWriteLock.getNumReadLocks() ) ;
  }

  public static void
  obtainReadLock()
  {
  readWriteLock.obtainReadLock() ;
  }

  public static void
  obtainWriteLock()
  {
  readWriteLock.obtainWriteLock() ;
  }

  public static void
  releaseReadLock()
  {
  readWriteLock.releaseReadLock() ;
  }

  public static void
  releaseWriteLock()
  {
  readWriteLock.releaseWriteLock() ;
  }

  public static void
  releaseAllReadLocks()
  {
  readWriteLock.releaseAllReadLocks() ;
  }

  public static void
  releaseAllWriteLocks()
  {
  readWriteLock.releaseAllWriteLocks() ;
  }

  public static void
  upgradeReadToWriteLock()
  {
  readWriteLock.upgradeReadToWriteLock() ;
  }

  public static void
  downgradeWriteToReadLock()
  {
  readWriteLock.downgradeWriteToReadLock() ;
  }

  /**
   * Each descriptor lookup passes its arguments unchanged to the matching Topology overload and
   * returns that result.
   */
  public static NodeDesc
  getNodeDesc( DataSource ds, NodeDesc defNodeD, Node node )
  {
  return(    Topology.getNodeDesc( ds, defNodeD, node ) ) ;
  }

  public static NodeDesc
  getNodeDesc( DataSource ds, NodeDesc defNodeD, NodeType nodeType )
  {
  return(    Topology.getNodeDesc( ds, defNodeD, nodeType ) ) ;
  }

  public static LinkDesc
  getLinkDesc( DataSource ds, LinkDesc defLinkD, Link link )
  {
  return(    Topology.getLinkDesc( ds, defLinkD, link ) ) ;
  }

  public static LinkDesc
  getLinkDesc( DataSource ds, LinkDesc defLinkD, LinkType linkType )
  {
  return(    Topology.getLinkDesc( ds, defLinkD, linkType ) ) ;
  }
}
