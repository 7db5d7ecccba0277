// Stand-in for the host framework's javax.baja.collection.BITable: written from the project's calls.
package javax.baja.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A table held in memory, such as a query's result: columns and rows, read by cursors. */
public class BITable<T> extends BObject
{
	/**
	 * Niagara's BITable is an interface, but this stub is a class, so this constructor has no
	 * counterpart there.
	 */
	public BITable(ColumnList columns, List<Row<T>> rows)
	{
		this.columns = columns;
		this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
	}

	public ColumnList getColumns() { return columns; }

	/** A new cursor before the first row. */
	public TableCursor<T> cursor() { return new TableCursor<>(this, rows); }

	/** The number of rows. */
	public int size() { return rows.size(); }

	public String toString() { return "table " + columns + " (" + rows.size() + " rows)"; }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BITable.class);

	private final ColumnList columns;
	private final List<Row<T>> rows;
}
