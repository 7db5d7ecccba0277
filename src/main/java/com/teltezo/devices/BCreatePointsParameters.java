/*
 * Holds a single boolean option used while points are created, exposed as the Niagara property
 * useTemporaryFolder with a getter and setter.
 */
package com.teltezo.devices;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Parameters used during the create points process
 */
public class BCreatePointsParameters extends BComponent {

    public boolean getUseTemporaryFolder() { return getBoolean(useTemporaryFolder); }
    public void setUseTemporaryFolder(boolean v) { setBoolean(useTemporaryFolder, v, null); }
    /**
     * Created with flags 0 and default false; the setter passes a null context.
     */
    public static final Property useTemporaryFolder = newProperty(0, false, null);

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BCreatePointsParameters.class);
}
