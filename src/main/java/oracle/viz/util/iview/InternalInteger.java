/*
 * Wraps an int so it can be sorted and printed as a Comparable object.
 */
package oracle.viz.util.iview;

public class InternalInteger implements Comparable
{
	private int val;

	public InternalInteger(int v)
	{
		this.val = v;
	}

	public int compareTo(Object o)
	{
		// Comparing against any other type throws ClassCastException.
		InternalInteger i = (InternalInteger) o;
		return this.val - i.val;
	}

	public String toString()
	{
		return Integer.toString(this.val);
	}
}
