package com.teltezo.prot;

import com.teltezo.devices.FormattedField;

public interface IFieldEncoder {
	public boolean isCpFormat(String checkedFormatName);
	public boolean isWrittable(String objIdent);
	public FormattedField formatValueRead(String name, String value, String formatName);
	public FormattedField formatValueWrite(String name, String value, String formatName);
}
