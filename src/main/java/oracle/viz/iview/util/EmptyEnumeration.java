package oracle.viz.iview.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration with no elements.
 */
public class EmptyEnumeration implements Enumeration
{
  /**
   * One instance serves every caller, because it holds no state.
   */
  private static final EmptyEnumeration instance = new EmptyEnumeration();

  /**
   * Returns the shared empty enumeration.
   */
  public static Enumeration getEnumeration()
  {
    return instance;
  }

  public boolean hasMoreElements()
  {
    return false;
  }

  public Object nextElement()
  {
    // Always throws, as the Enumeration contract asks when hasMoreElements is false.
    throw new NoSuchElementException();
  }
}
