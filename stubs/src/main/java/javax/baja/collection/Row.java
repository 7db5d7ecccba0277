// Stand-in for the host framework's javax.baja.collection.Row: written from the project's calls.
package javax.baja.collection;

import javax.baja.sys.BIObject;

/** One row of a table: the object it stands for and one cell per column. */
public class Row<T>
{
	public Row(T object, BIObject[] cells)
	{
		this.object = object;
		this.cells = cells.clone();
	}

	public T get() { return object; }

	/** The cell of the column (null when the selected path named nothing on this row). */
	public BIObject cell(Column col)
	{
		int i = col.getIndex();
		if (i < 0 || i >= cells.length)
			throw new IndexOutOfBoundsException("No column " + col.getName());
		return cells[i];
	}

	private final T object;
	private final BIObject[] cells;
}
