// Stand-in for the host framework's com.tridium.sys.schema.NActionProperty: written from the project's calls.
package com.tridium.sys.schema;

import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

/** A frozen property whose value is an action object (e.g. a device's ChangeNvTypeAction); named after its static field. */
public class NActionProperty extends Property
{
	public NActionProperty(int flags, BValue action, BFacets facets) { super(null, flags, action, facets); }
}
