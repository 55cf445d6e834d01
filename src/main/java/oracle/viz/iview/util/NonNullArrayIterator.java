package oracle.viz.iview.util;

import java.util.Iterator;

/**
 * Makes the task of iterating through an arbitrary size, possibly sparsely
 * populated, array easier.
 */
public class NonNullArrayIterator implements Iterator
{

	Object[] array;
	int      idx;

	/**
	 * Moves to the first non-null entry, so an empty or all-null array has hasNext() false
	 * straight away.
	 */
	public NonNullArrayIterator(Object[] array)
	{
	    this.array = array;
	    idx        = 0;
	    while (idx < array.length && array[idx] == null)
		idx++;
	}

	public boolean hasNext()
	{ 
	    return idx < array.length;
	}

	public Object next()
	{
	    Object o = array[idx];
	    // Advances past nulls before returning, so the cursor never rests on a null slot and
	    // hasNext() stays exact.
	    do idx++; while (idx < array.length && array[idx] == null);
	    return o;
	}

	public void remove()
	{
	    throw new IllegalStateException("Not implemented");
	}

} // class NonNullArrayIterator
