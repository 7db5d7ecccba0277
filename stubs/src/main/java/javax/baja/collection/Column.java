// Stand-in for the host framework's javax.baja.collection.Column: written from the project's calls.
package javax.baja.collection;

/** One column of a table: its name (the selected path) and its place in the row. */
public class Column
{
	public Column(String name, int index)
	{
		this.name = name;
		this.index = index;
	}

	public String getName() { return name; }
	public int getIndex() { return index; }

	public String toString() { return name; }

	private final String name;
	private final int index;
}
