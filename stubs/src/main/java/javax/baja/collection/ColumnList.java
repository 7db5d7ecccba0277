// Stand-in for the host framework's javax.baja.collection.ColumnList: written from the project's calls.
package javax.baja.collection;

import java.util.Arrays;
import java.util.List;

/** The columns of a table, in selection order. */
public class ColumnList
{
	/** Columns named after the given names, indexed in that order. */
	public ColumnList(List<String> names)
	{
		cols = new Column[names.size()];
		for (int i = 0; i < cols.length; i++)
			cols[i] = new Column(names.get(i), i);
	}

	public int size() { return cols.length; }

	public Column get(int i) { return cols[i]; }

	/** The column of the given name, or null. */
	public Column get(String name)
	{
		for (Column c : cols)
			if (c.getName().equals(name))
				return c;
		return null;
	}

	public Column[] list() { return cols.clone(); }

	public String toString() { return Arrays.toString(cols); }

	private final Column[] cols;
}
