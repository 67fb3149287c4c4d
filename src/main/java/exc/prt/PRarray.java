package exc.prt;

class PRarray
{
	double arr[];
	public PRarray(int count, double init)
	{
		arr = new double[count];
		for(int i = 0; i < count; i ++)
			arr[i] = init;
	}
	public PRarray(int count)
	{
		arr = new double[count];
	}
	/**
	 * Shifts the tail to make room, then copies the block starting at index row-1 into the next
	 * count blocks.
	 */
	public void repeat(int row, int count, int block)
	{
		int j,k;
		int dest = row+block-1+block*count;
		int src = row+block-1;

		//bump up the rest of the numbers
		System.arraycopy(arr, src, arr, dest, arr.length-dest);

		//align row and row offset
		row = row-1;
		//copy this block into the next count blocks
		for(j = 0; j < count; j ++)
			for(k = 0; k < block; k ++)
				arr[row+block*(j+1)+k] = arr[row+k];
	}
	/**
	 * Pads trailing slots with the last copied value. An empty values array with a non-empty arr
	 * throws.
	 */
	public void setValues(double[] values)
	{
		int i;
		for(i = 0; i < arr.length && i < values.length; i ++)
			arr[i] = values[i];
		for(; i < arr.length; i ++)
			arr[i] = arr[i-1];
	}
	public double[] getValues()
	{
		return arr;
	}
	/**
	 * Writes running totals, so arr needs values.length+1 slots. For example, {2,3} gives {0,2,5}.
	 */
	public void accumValues(double[] values)
	{
		arr[0] = 0.0d;
		for(int i = 1; i <= values.length; i ++)
		{
			arr[i] = arr[i-1]+values[i-1];
		}
	}
	public double valueAt(int i)
	{
		return arr[i];
	}
}
