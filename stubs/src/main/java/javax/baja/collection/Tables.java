// Stand-in for the host framework's javax.baja.collection.Tables: written from the project's calls.
package javax.baja.collection;

import java.util.ArrayList;
import java.util.List;

/** Table helpers. */
public final class Tables
{
	/** A copy of all the table's rows, read with a cursor of its own; the table stays usable. */
	public static <T> BITable<T> slurp(BITable<T> table)
	{
		List<Row<T>> rows = new ArrayList<>();
		TableCursor<T> c = table.cursor();
		while (c.next())
			rows.add(c.row());
		return new BITable<>(table.getColumns(), rows);
	}

	private Tables() {}
}
