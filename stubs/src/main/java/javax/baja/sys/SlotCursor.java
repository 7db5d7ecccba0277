// Stand-in for the host framework's javax.baja.sys.SlotCursor: written from the project's calls.
package javax.baja.sys;

/** Walks the slots of a complex; next(Class) and nextComponent() skip slots of other values. */
public class SlotCursor<T extends Slot>
{
	SlotCursor(BComplex owner, Slot[] slots)
	{
		this.owner = owner;
		this.slots = slots;
	}

	public boolean next()
	{
		return ++index < slots.length;
	}

	/** Moves to the next property whose value is an instance of the class. */
	public boolean next(Class<?> cls)
	{
		while (next())
			if (slots[index].isProperty() && cls.isInstance(owner.get((Property)slots[index])))
				return true;
		return false;
	}

	/** Moves to the next property whose value is a component; false at the end. */
	public boolean nextComponent()
	{
		return next(BComponent.class);
	}

	/** Moves to the next property; false at the end. */
	public boolean nextObject()
	{
		while (next())
			if (slots[index].isProperty())
				return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	public T slot() { return (T)slots[index]; }
	public Property property() { return (Property)slots[index]; }
	public Action action() { return (Action)slots[index]; }
	public BValue get() { return owner.get((Property)slots[index]); }

	private final BComplex owner;
	private final Slot[] slots;
	private int index = -1;
}
