/*
 * Contract for checking and formatting configuration property values by property name and field
 * name, for both reading and writing, with results returned as FormattedField.
 */
package com.teltezo.prot;

import com.teltezo.devices.FormattedField;

public interface IFieldEncoder {
	public boolean isCpFormat(String cpName);
	public boolean isWrittable(String cpName);
	public FormattedField formatValueRead(String cpName, String fieldName, String val);
	public FormattedField formatValueWrite(String cpName, String fieldName, String val);
}
