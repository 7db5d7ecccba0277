/*
 * Contract for an object that can present itself as a BControlPoint and holds a select type and
 * index. It accepts write, read and auto requests, and exposes its status values and a
 * WritableSupport.
 */
package com.teltezo.controls;

import javax.baja.control.BControlPoint;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDynamicEnum;

public interface IInternalPointProxy {

	public BControlPoint asControlPoint();
	
	public BDynamicEnum getSelectType();
	public void setSelectType(BDynamicEnum selectType);
	
	public void setWriteValue(String value);
	public int getSelectIndex();
	
	public void execute_doAuto(int type, int index);
	
	public void doReadPoint();
	
	public BStatusValue getIn8Value();
	public BStatusValue getFallbackValue();
	
	public WritableSupport getSupport();
	public void setSupport(WritableSupport support);
}
