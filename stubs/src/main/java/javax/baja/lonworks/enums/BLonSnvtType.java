// Stand-in for the host framework's javax.baja.lonworks.enums.BLonSnvtType: written from the project's calls.
package javax.baja.lonworks.enums;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A standard network variable type (SNVT): the ordinal is the LonMark SNVT id. Only the ids the
 * project and its device interfaces use are here. The tag is "snvt" and the name's words in
 * camel case, so the display tag of SNVT_temp_p (105) is "Snvt Temp P".
 */
public final class BLonSnvtType extends BFrozenEnum
{
	public static final BLonSnvtType snvtAmp = new BLonSnvtType(1);
	public static final BLonSnvtType snvtCount = new BLonSnvtType(8);
	public static final BLonSnvtType snvtCountInc = new BLonSnvtType(9);
	public static final BLonSnvtType snvtElecKwh = new BLonSnvtType(13);
	public static final BLonSnvtType snvtFlow = new BLonSnvtType(15);
	public static final BLonSnvtType snvtLevCont = new BLonSnvtType(21);
	public static final BLonSnvtType snvtLevDisc = new BLonSnvtType(22);
	public static final BLonSnvtType snvtPpm = new BLonSnvtType(29);
	public static final BLonSnvtType snvtPress = new BLonSnvtType(30);
	public static final BLonSnvtType snvtStrAsc = new BLonSnvtType(36);
	public static final BLonSnvtType snvtTemp = new BLonSnvtType(39);
	public static final BLonSnvtType snvtVolt = new BLonSnvtType(44);
	public static final BLonSnvtType snvtTempF = new BLonSnvtType(63);
	public static final BLonSnvtType snvtLux = new BLonSnvtType(79);
	public static final BLonSnvtType snvtLevPercent = new BLonSnvtType(81);
	public static final BLonSnvtType snvtState = new BLonSnvtType(83);
	public static final BLonSnvtType snvtTimeStamp = new BLonSnvtType(84);
	public static final BLonSnvtType snvtObjRequest = new BLonSnvtType(92);
	public static final BLonSnvtType snvtObjStatus = new BLonSnvtType(93);
	public static final BLonSnvtType snvtSwitch = new BLonSnvtType(95);
	public static final BLonSnvtType snvtTempP = new BLonSnvtType(105);
	public static final BLonSnvtType snvtTempSetpt = new BLonSnvtType(106);
	public static final BLonSnvtType snvtTimeSec = new BLonSnvtType(107);
	public static final BLonSnvtType snvtHvacMode = new BLonSnvtType(108);
	public static final BLonSnvtType snvtOccupancy = new BLonSnvtType(109);
	public static final BLonSnvtType snvtHvacOverid = new BLonSnvtType(111);
	public static final BLonSnvtType snvtHvacStatus = new BLonSnvtType(112);
	public static final BLonSnvtType snvtPressP = new BLonSnvtType(113);
	public static final BLonSnvtType snvtFlowP = new BLonSnvtType(161);

	/**
	 * The SNVT of an id. An id that is not here gives a plain enum of the range, so the cast
	 * throws ClassCastException, which the project takes for "unknown SNVT".
	 */
	public static BLonSnvtType make(int id)
	{
		BEnumRange r = snvtAmp.getRange();
		BEnum e = r.isOrdinal(id) ? r.get(id) : BDynamicEnum.make(id, r);
		return (BLonSnvtType)e;
	}

	private BLonSnvtType(int id) { super(id); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLonSnvtType.class);
}
