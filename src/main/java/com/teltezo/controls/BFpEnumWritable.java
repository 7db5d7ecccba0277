/*
 * An enum writable control point that is paired with a LonWorks enum proxy extension at
 * construction and delegates start-up, subscription, property changes, facets and writes to a
 * WritableSupport helper created on first use. Its select type defaults to ordinal 1 of
 * WritableSupport.enumTypeRange. The override, auto and set actions first check the helper's
 * mapping. Override is also refused when the select type is one of the two constant tags. Each
 * action that passes these checks runs the base writable logic and then the matching helper write,
 * while emergency actions are only logged.
 */
package com.teltezo.controls;

import com.teltezo.v3.ax.server.services.BBcpService;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.util.BEnumOverride;
import javax.baja.driver.point.BProxyExt;
import javax.baja.lonworks.proxy.BLonEnumProxyExt;
import javax.baja.lonworks.proxy.BLonProxyExt;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFpEnumWritable
	extends BEnumWritable
	implements IInternalPointProxy
{
	public BDynamicEnum getSelectType()
	{
		// The slot is created with a BDynamicEnum default, so the cast matches its declared value
		// type.
		return (BDynamicEnum) (get(selectType));
	}

	public void setSelectType(BDynamicEnum v)
	{
		set(selectType, v, null);
	}

	public int getSelectIndex()
	{
		// Defaults to -1; the value goes unchanged to the helper's init and to execute_doAuto.
		return getInt(selectIndex);
	}

	public void setSelectIndex(int v)
	{
		setInt(selectIndex, v, null);
	}

	public String getWriteValue()
	{
		return getString(writeValue);
	}

	public void setWriteValue(String v)
	{
		setString(writeValue, v, null);
	}

	public void readPoint()
	{
		// Dispatches through the framework's action mechanism, which ends in doReadPoint.
		invoke(readPoint, null, null);
	}

	public Type getType()
	{
		return TYPE;
	}

	/**
	 * Slot for the <code>selectType</code> property.
	 */
	public static final Property selectType = newProperty(0, BDynamicEnum.make(1, WritableSupport.enumTypeRange), null);

	/**
	 * Slot for the <code>selectIndex</code> property.
	 */
	public static final Property selectIndex = newProperty(0, -1, null);

	/**
	 * Slot for the <code>writeValue</code> property.
	 */
	public static final Property writeValue = newProperty(1, "", null);

	/**
	 * Slot for the <code>readPoint</code> action.
	 */
	public static final Action readPoint = newAction(256, null);

	/**
	 * Type for BFpEnumWritable.
	 */
	public static final Type TYPE = Sys.loadType(BFpEnumWritable.class);

	public BFpEnumWritable()
	{
		// The enum proxy extension attached here is what the BLonProxyExt cast in doReadPoint
		// expects to find.
		WritableSupport.createProxyPoint(this, new BLonEnumProxyExt());
	}

	public WritableSupport getSupport()
	{
		return support;
	}

	public void setSupport(WritableSupport support)
	{
		this.support = support;
	}

	private WritableSupport getCreatedSupport()
	{
		// Lazily creates the helper, so callbacks arriving before started still find one; a helper
		// already installed through setSupport is left in place.
		if(getSupport() == null)
			setSupport(new WritableSupport(this));
		return getSupport();
	}

	public void started()
	{
		if(log.isLoggable(Level.FINE))
			log.fine("Started:" + getName());
		getCreatedSupport().init(getSelectType(), getSelectIndex());
		// Only a station that has reached steady state reports the change, so boot-time starts
		// stay quiet.
		if(Sys.atSteadyState())
			BBcpService.stationModified();
	}

	public boolean isParentLegal(BComponent parent)
	{
		return getCreatedSupport().isParentLegal(parent);
	}

	public BIcon getIcon()
	{
		return icon;
	}

	public void subscribed()
	{
		if(log.isLoggable(Level.FINE))
			log.fine("Subscribed:" + getName());
		super.subscribed();
		// The helper is told about the subscription only after the base class has completed it.
		getCreatedSupport().subscribed();
	}

	public void unsubscribed()
	{
		if(log.isLoggable(Level.FINE))
			log.fine("Unsubscribed:" + getName());
		super.unsubscribed();
	}

	public void changed(Property prop, Context ctx)
	{
		// Property changes reach the helper before the base class handles them.
		getCreatedSupport().changed(prop, ctx);
		super.changed(prop, ctx);
	}

	public void doOverride(BEnumOverride v)
	{
		try
		{
			// With an invalid mapping the override is ignored without any state change or write.
			if(!getCreatedSupport().isMappingValid())
				return;
			// Either constant tag ends the action after a log line, so a constant mapping never
			// enters override.
			if(getSelectType().getTag().equals(WritableSupport.ENUMCONSTANT) || getSelectType().getTag().equals(WritableSupport.NUMCONSTANT))
			{
				if(log.isLoggable(Level.FINE))
					log.fine("Override is not supported on constant.");
				return;
			}
			super.doOverride(v);
			getCreatedSupport().executeOverride();
		}
		catch(Exception ex)
		{
			if(log.isLoggable(Level.FINE))
				log.fine("doOverride exception:" + ex.getMessage());
			// Exceptions stop here and are not rethrown; the message appears only at FINE, while
			// the stack trace is always printed.
			ex.printStackTrace();
		}
	}

	public void doAuto()
	{
		// Uses the stored select type ordinal and index; execute_doAuto accepts any pair from
		// other callers.
		execute_doAuto(getSelectType().getOrdinal(), getSelectIndex());
	}

	public void execute_doAuto(int type, int index)
	{
		try
		{
			if(!getCreatedSupport().isMappingValid())
				return;
			super.doAuto();
			getCreatedSupport().executeAuto(type, index);
		}
		catch(Exception ex)
		{
			if(log.isLoggable(Level.FINE))
				log.fine("doAuto exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void doSet(BDynamicEnum v)
	{
		if(log.isLoggable(Level.FINE))
			log.fine("doSet called");
		try
		{
			if(!getCreatedSupport().isMappingValid())
				return;
			if(log.isLoggable(Level.FINE))
				log.fine("Setting value:" + v);
			// The base value is set first, so executeSet sees the new enum value.
			super.doSet(v);
			if(log.isLoggable(Level.FINE))
				log.fine("Done");
			getCreatedSupport().executeSet();
		}
		catch(Exception ex)
		{
			if(log.isLoggable(Level.FINE))
				log.fine("doSet exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void doEmergencyOverride(BDynamicEnum val)
	{
		// Emergency override and auto are trapped with only a log line, so the base emergency
		// logic is never reached.
		if(log.isLoggable(Level.FINE))
			log.fine("Trapped doEmergencyOverride");
	}

	public void doEmergencyAuto()
	{
		if(log.isLoggable(Level.FINE))
			log.fine("Trapped doEmergencyAuto");
	}

	public BFacets getSlotFacets(Slot slot)
	{
		// The helper's facets win; null falls back to the base class facets.
		BFacets facets = getCreatedSupport().getSlotFacets(slot);
		if(facets == null)
			return super.getSlotFacets(slot);
		else
			return facets;
	}

	public void onExecute(BStatusValue status, Context ctx)
	{
		if(log.isLoggable(Level.FINE))
			log.fine("onExecute:" + getName());
		// The service is told about the proxy extension on each execute cycle, ahead of the base
		// output update.
		BBcpService.proxyUpdated((BProxyExt) getProxyExt());
		super.onExecute(status, ctx);
	}

	public void doReadPoint()
	{
		// The cast assumes the LonWorks extension attached in the constructor is still the point's
		// proxy extension.
		getCreatedSupport().executeReadPoint(((BLonProxyExt) getProxyExt()).getTargetComp());
	}

	/**
	 * Get the proxy as the control point it is 
	 * @return the BControlPoint object 
	 */
	public BControlPoint asControlPoint()
	{
		return this;
	}

	public BStatusValue getIn8Value()
	{
		// Returns the base class input 8 value for callers using the IInternalPointProxy
		// interface.
		return getIn8();
	}

	public BStatusValue getFallbackValue()
	{
		return getFallback();
	}

	/**
	 * Kept as a plain field, not a property, so it is not stored by the framework and is rebuilt
	 * on demand.
	 */
	private WritableSupport support;
	private static final BIcon icon = BIcon.make("module://bcs/res/icons/enumPoint.png");
	protected static final Logger log = Logger.getLogger("bcs.controls");

}
