package oracle.viz.iview.util;

/**
 * An iterator over int values.
 */
public interface IntIterator
{
  /**
   * True while there is another value.
   */
  public boolean hasNext();

  /**
   * Returns the next value.
   */
  public int next();
}
