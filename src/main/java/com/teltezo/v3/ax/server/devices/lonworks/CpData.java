/*
 * Holds one cp element of a template, unchanged after construction. It answers which functional
 * block or NV indexes the CP applies to, passing select parsing to Components.
 */
package com.teltezo.v3.ax.server.devices.lonworks;

import javax.baja.lonworks.datatypes.BModifyFlags;
import javax.baja.lonworks.enums.BLonConfigScope;
import javax.baja.xml.XElem;

/**
 * The template's definition of a configuration property: a cp element of the template's lnml
 * part (see LonDeviceTemplate). It applies to the node, to functional blocks or to NVs (scope),
 * those given by select ("-1" for the node, else an index, a range "a-b" or a list "a.b.c").
 * LonDeviceTemplateManager builds the component from it.
 */
public class CpData {

	/**
	 * Package-private: template parsing creates these after it has applied the scope and select
	 * defaults.
	 */
	CpData(XElem elem, String name, DrfType drfType, BLonConfigScope scope, String select, BModifyFlags flags, int offset) {
		this.elem = elem;
		this.name = name;
		this.drfType = drfType;
		this.scope = scope;
		this.select = select;
		this.flags = flags;
		this.offset = offset;
	}

	public String getName() {
		return name;
	}

	/**
	 * The CP's type (SCPT or UCPT); its index is the CP's config index.
	 */
	public DrfType getDrfType() {
		return drfType;
	}

	public BLonConfigScope getScope() {
		return scope;
	}

	public String getSelect() {
		return select;
	}

	public BModifyFlags getModifyFlags() {
		return flags;
	}

	/**
	 * The CP's offset in the device's CP values (its const or its writable values).
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * True when select names the index (always for a node CP).
	 */
	public boolean isSelected(int index) {
		// A node CP ignores select, so any index, -1 included, is selected.
		return scope == BLonConfigScope.node || Components.isIndexSelected(select, index);
	}

	/**
	 * The first index that select names; -1 for a node CP. An NV CP is kept in the container of
	 * this NV.
	 */
	public int getFirstSelected() {
		// The node check comes first, so a node CP gives -1 whatever its select string says.
		return scope == BLonConfigScope.node ? -1 : Components.firstSelected(select);
	}

	/**
	 * The template element (cp).
	 */
	public XElem getElem() {
		return elem;
	}

	@Override
	public String toString() {
		return "cp " + name + " " + scope + "." + select + " offset " + offset;
	}

	private final XElem elem;
	private final String name;
	private final DrfType drfType;
	private final BLonConfigScope scope;
	private final String select;
	private final BModifyFlags flags;
	private final int offset;
}
