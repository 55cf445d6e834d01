package oracle.viz.iview.util;

/*
 * This iterator is used to iterate thru the indices of the non-null entries
 * of an arbitrary size, possibly sparsely populated, array.
 */
public class NonNullArrayIndexIterator 
    implements IntIterator
{
	private Object[] array;
	private int      idx;

	/**
	 * Skips leading nulls up front so hasNext() only has to compare the cursor with the length; an
	 * all-null or empty array is exhausted at once.
	 */
	public NonNullArrayIndexIterator(Object[] array)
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

	public int next()
	{
		int retIdx = idx;

		// Moves the cursor to the next non-null slot or to the end, keeping it always on a
		// non-null entry or at array.length.
		do idx++; while (idx < array.length && array[idx] == null);

		return retIdx;
	}

} // class NonNullArrayIndexIterator
