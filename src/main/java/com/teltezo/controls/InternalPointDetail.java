/*
 * Holds one internal point definition: a network variable name, an index range, a target name, and
 * a conversion scale and offset. It also carries a select index that is set after lookup.
 * getTargetName appends that index only when includeIndex is true, so VariableNum at index 3 reads
 * VariableNum3 while SpaceTemp stays as it is.
 */
package com.teltezo.controls;

public class InternalPointDetail {

	private String nvName;
	private int minIndex;
	private int maxIndex;
	private String targetName;
	/**
	 * Stays 0 until setSelectIndex is called, so an includeIndex detail never given an index
	 * yields its target name followed by 0.
	 */
	private int selectIndex;
	private boolean includeIndex;
	private double conversionScale;
	private double conversionOffset;
	
	public InternalPointDetail(String nvName, 
							   int minIndex, 
							   int maxIndex,
							   String targetName,
							   boolean includeIndex,
							   double conversionScale,
							   double conversionOffset)
	{
		this.nvName = nvName;
		this.minIndex = minIndex;
		this.maxIndex = maxIndex;
		this.targetName = targetName;
		this.includeIndex = includeIndex;
		this.conversionScale = conversionScale;
		this.conversionOffset = conversionOffset;
	}
	
	public String getNvName() {
		return nvName;
	}
	
	public int getMaxIndex() {
		return maxIndex;
	}

	public int getMinIndex() {
		return minIndex;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	/** A detail of its own with the same fields, so a lookup can set its index on it alone. */
	public InternalPointDetail copy() {
		// selectIndex is not passed on, so the copy starts at 0 until its own index is set.
		return new InternalPointDetail(nvName, minIndex, maxIndex, targetName, includeIndex, conversionScale, conversionOffset);
	}
	
	public String getTargetName() {
		if (includeIndex) {
			return targetName + selectIndex;
		}
		
		return targetName;
	}

	public double getConversionScale() {
		return conversionScale;
	}

	public double getConversionOffset() {
		return conversionOffset;
	}
}
