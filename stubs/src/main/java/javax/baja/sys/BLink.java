// Stand-in for the host framework's javax.baja.sys.BLink: written from the project's calls.
package javax.baja.sys;

import javax.baja.naming.BOrd;

/**
 * A link is a property of its target component. While the target runs, every change of the
 * source slot is copied to the target slot (a property is set, an action is invoked).
 */
public class BLink extends BStruct
{
	public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);
	public static final Property sourceSlotName = newProperty(0, "", null);
	public static final Property targetSlotName = newProperty(0, "", null);
	public static final Property enabled = newProperty(0, true, null);

	public BLink() {}

	public BLink(BOrd source, String sourceSlot, String targetSlot, boolean enabled)
	{
		setSourceOrd(source);
		setSourceSlotName(sourceSlot);
		setTargetSlotName(targetSlot);
		setEnabled(enabled);
	}

	public BLink(BComponent source, String sourceSlot, String targetSlot)
	{
		this(source.getHandleOrd(), sourceSlot, targetSlot, true);
		sourceComponent = source;
	}

	public BOrd getSourceOrd() { return (BOrd)get(sourceOrd); }
	public void setSourceOrd(BOrd v) { set(sourceOrd, v, null); }
	public String getSourceSlotName() { return getString(sourceSlotName); }
	public void setSourceSlotName(String v) { setString(sourceSlotName, v, null); }
	public String getTargetSlotName() { return getString(targetSlotName); }
	public void setTargetSlotName(String v) { setString(targetSlotName, v, null); }
	public boolean getEnabled() { return getBoolean(enabled); }
	public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

	public BComponent getTargetComponent() { return getComponentAbove(); }

	public BComponent getSourceComponent()
	{
		if (sourceComponent == null && !getSourceOrd().isNull())
		{
			try
			{
				BComponent base = getTargetComponent();
				sourceComponent = getSourceOrd().resolve(base).get().asComponent();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return sourceComponent;
	}

	public Slot getSourceSlot()
	{
		BComponent s = getSourceComponent();
		return s == null ? null : s.getSlot(getSourceSlotName());
	}

	public Slot getTargetSlot()
	{
		BComponent t = getTargetComponent();
		return t == null ? null : t.getSlot(getTargetSlotName());
	}

	public boolean isActive() { return knob != null; }

	/** Hooks this link onto its source; a property source copies its current value at once. */
	public void activate()
	{
		if (knob != null)
			return;
		BComponent src = getSourceComponent();
		if (src == null)
			return;
		knob = new Knob(this);
		src.addKnob(knob);
		Slot ss = src.getSlot(getSourceSlotName());
		Slot ts = getTargetSlot();
		if (ss != null && ss.isProperty() && ts != null && ts.isProperty())
			propagate(src.get((Property)ss));
	}

	public void deactivate()
	{
		if (knob == null)
			return;
		BComponent src = getSourceComponent();
		if (src != null)
			src.removeKnob(knob);
		knob = null;
	}

	/** Copies a source value to the target slot. */
	public void propagate(BValue value)
	{
		if (!getEnabled() || value == null)
			return;
		BComponent t = getTargetComponent();
		Slot ts = getTargetSlot();
		if (t == null || ts == null)
			return;
		if (ts.isProperty())
			t.set((Property)ts, value.newCopy(), null);
		else
			t.invoke((Action)ts, value.newCopy(), null);
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLink.class);

	private BComponent sourceComponent;
	private Knob knob;
}
