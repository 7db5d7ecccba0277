// Stand-in for the host framework's javax.baja.sys.Knob: written from the project's calls.
package javax.baja.sys;

/** The source side of a link, held by the source component. */
public class Knob
{
	Knob(BLink link) { this.link = link; }

	public BLink getLink() { return link; }
	public BComponent getSourceComponent() { return link.getSourceComponent(); }
	public Slot getSourceSlot() { return link.getSourceSlot(); }
	public String getSourceSlotName() { return link.getSourceSlotName(); }
	public BComponent getTargetComponent() { return link.getTargetComponent(); }
	public Slot getTargetSlot() { return link.getTargetSlot(); }
	public String getTargetSlotName() { return link.getTargetSlotName(); }

	private final BLink link;
}
