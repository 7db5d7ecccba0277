// Stand-in for the host framework's javax.baja.driver.point.BProxyExt: written from the project's calls.
package javax.baja.driver.point;

import javax.baja.control.BAbstractProxyExt;
import javax.baja.control.BControlPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The proxy extension of a driver point. A driver's extension reports what it read with readOk
 * or readFail (the parent point then executes), and writes the writable's value in its write
 * hook. readSubscribed runs when the extension starts, readUnsubscribed when it stops. The
 * kind of the read and write values (numeric by default) is set by the subclass's constructor.
 */
public abstract class BProxyExt extends BAbstractProxyExt
{
	public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
	public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
	public static final Property readValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0, BStatus.nullStatus), null);
	public static final Property writeValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(0, BStatus.nullStatus), null);

	protected BProxyExt() {}

	/** Makes the read and write values of the given kind (with the null status). */
	protected BProxyExt(BStatusValue kind)
	{
		BStatusValue v = (BStatusValue)kind.newCopy();
		v.setStatus(BStatus.nullStatus);
		set(readValue, v, null);
		set(writeValue, v.newCopy(), null);
	}

	public BStatus getStatus() { return (BStatus)get(status); }
	public void setStatus(BStatus v) { set(status, v, null); }
	public String getFaultCause() { return getString(faultCause); }
	public void setFaultCause(String v) { setString(faultCause, v, null); }
	public BStatusValue getReadValue() { return (BStatusValue)get(readValue); }
	public BStatusValue getWriteValue() { return (BStatusValue)get(writeValue); }

	/** Keeps the value and calls write; a write that throws puts the extension in fault. */
	public void setWriteValue(BStatusValue v, Context cx)
	{
		set(writeValue, v.newCopy(), cx);
		try
		{
			write(cx);
		}
		catch (Exception e)
		{
			setStatus(BStatus.fault);
			setFaultCause("Write failed: " + e.getMessage());
		}
	}

	/** Writes getWriteValue() to the device; answers whether it did. This one writes nothing. */
	public boolean write(Context cx) throws Exception { return false; }

	public void readSubscribed(Context cx) throws Exception {}
	public void readUnsubscribed(Context cx) throws Exception {}

	/** A value was read: it becomes the read value with status ok, and the point executes. */
	public void readOk(BStatusValue v)
	{
		BStatusValue rv = (BStatusValue)v.newCopy();
		rv.setStatus(BStatus.ok);
		set(readValue, rv, null);
		setStatus(BStatus.ok);
		setFaultCause("");
		executePoint();
	}

	/** Reading failed: the read value keeps its value with status fault, and the point executes. */
	public void readFail(String cause)
	{
		BStatusValue rv = (BStatusValue)getReadValue().newCopy();
		rv.setStatus(BStatus.fault);
		set(readValue, rv, null);
		setStatus(BStatus.fault);
		setFaultCause(cause == null ? "" : cause);
		executePoint();
	}

	private void executePoint()
	{
		BControlPoint p = getParentPoint();
		if (p != null)
			p.execute();
	}

	/**
	 * The host framework calls readSubscribed and readUnsubscribed as the point gains and loses
	 * subscribers; this stub calls them when the extension starts and stops, so a driver here
	 * reads from the start, whether or not anything subscribes.
	 */
	public void started() throws Exception { readSubscribed(null); }
	public void stopped() throws Exception { readUnsubscribed(null); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BProxyExt.class);
}
