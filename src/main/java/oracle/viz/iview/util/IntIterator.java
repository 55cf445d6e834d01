package oracle.viz.iview.util;

/**
 * An iterator over int values.
 */
public interface IntIterator
{
  public boolean hasNext();

  public int next();
}
