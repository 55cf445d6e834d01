package oracle.viz.nodenet;

import java.util.Hashtable;

/**
 * The attribute table with Object keys that nodes, links and their types carry.
 */
public abstract class AttributeHolder
{
  /**
   * Hashtable rejects null values, hence the removal in setAttribute; a null key throws
   * NullPointerException.
   */
  Hashtable attributes = new Hashtable();

  /**
   * Returns the value stored under the key, or null.
   */
  public Object getAttribute(Object key)
  {
    return attributes.get(key);
  }

  /**
   * A null value removes the attribute.
   */
  public void setAttribute(Object key, Object value)
  {
    if (value == null)
      attributes.remove(key);
    else
      attributes.put(key, value);
  }
}
