// Stand-in for the host framework's javax.baja.collection.TableCursor: written from the project's calls.
package javax.baja.collection;

import java.util.List;

/** Walks the rows of a table once; before the first next() there is no current row. */
public class TableCursor<T>
{
	TableCursor(BITable<T> table, List<Row<T>> rows)
	{
		this.table = table;
		this.rows = rows;
	}

	public BITable<T> getTable() { return table; }

	public boolean next()
	{
		if (pos < rows.size())
			pos++;
		return pos < rows.size();
	}

	public Row<T> row()
	{
		if (pos < 0 || pos >= rows.size())
			throw new IllegalStateException("No current row");
		return rows.get(pos);
	}

	/** The object of the current row. */
	public T get() { return row().get(); }

	private final BITable<T> table;
	private final List<Row<T>> rows;
	private int pos = -1;
}
