/*
 * Sizes a near-square grid for nodeCount items filled column by column, and accumulates the widest
 * width per column and the tallest height per row so that callers can get totals and cell offsets.
 * setNodeCount and then fixCols must run before the other methods, since fixCols allocates both
 * arrays.
 */
package oracle.viz.iview.layout;

public class GridUtil
{
	GridUtil () 
	{
		nodeCount = 0;
	}

	public int nodeCount = 0;
	public int numCols = 0;
	public int numRows = 0;
	public double colWidths[];
	public double rowHeights[];

	public void setNodeCount (int count) { nodeCount = count; }

	/**
	 * numRows is floor(sqrt(n)) and numCols rounds n/numRows up, so 10 gives 3 rows and 4 columns.
	 * nodeCount 0 makes numRows 0, and the division throws ArithmeticException.
	 */
	public void fixCols ()
	{
		numRows = (int) Math.sqrt (nodeCount);
		numCols = nodeCount / numRows;
		if ( (nodeCount % numRows) > 0) numCols++;
		colWidths = new double[numCols];
		rowHeights = new double[numRows];
	}

	public int getRow (int count) { return count%numRows; }

	public int getCol (int count)
	{ 
		return count/numRows; 
	}

	public void setMaxWidthAndHeight (int count, double w, double h)
	{
		int col = getCol (count);
		int row = getRow (count);

		if (colWidths [col] < w) colWidths[col] = w;
		if (rowHeights[row] < h) rowHeights[row] = h;
	}

	public double getGridWidth()
	{
		double w = 0;
		for (int i=0;i<numCols;i++)
			w+= colWidths[i];
		return w;
	}

	/**
	 * Sums the widths before colNumber, which is that column's left offset; colNumber 0 gives 0.
	 */
	public double getColWidthsCume (int colNumber)
	{
		double w = 0;
		for (int i = 0; i < colNumber; i++)
			w += colWidths[i];
		return w;
	}

	public double getGridHeight()
	{
		double h=0;
		for (int i=0;i<numRows;i++)
			h+= rowHeights[i];
		return h;
	}

	public double getRowHeightsCume (int rowNumber)
	{
		double h = 0;
		for (int i = 0; i < rowNumber; i++)
			h += rowHeights[i];
		return h;
	}
}
