/*
 * Builds Niagara control points for a LonWorks device from the device's XML definition tree.
 * readPoints loads the root element and first stores each Enumeration element's numeric and text
 * lists in an instance map. It then turns each Point element into a point, so enumerations are
 * loaded before any point's facets are built. A point's typeId picks either a proxy point bound to
 * a network variable or a support writable that records a type and an index. Its Format picks
 * enum, boolean or numeric facets, and numeric facets come from a static table of unit
 * descriptions. Points go either to the device's points folder or to a subfolder under it, chosen
 * by a flag set before reading.
 */
package com.teltezo.controls;

import com.teltezo.devices.BBcpLonDevice;
import com.teltezo.v3.ax.server.devices.lonworks.BBcpSupportLonworksDevice;
import com.tridium.lonworks.util.NameUtil;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.lonworks.londata.BLonEnum;
import javax.baja.lonworks.londata.BLonPrimitive;
import javax.baja.lonworks.proxy.BLonBooleanProxyExt;
import javax.baja.lonworks.proxy.BLonEnumProxyExt;
import javax.baja.lonworks.proxy.BLonFloatProxyExt;
import javax.baja.lonworks.proxy.BLonPointFolder;
import javax.baja.lonworks.proxy.BLonProxyExt;
import javax.baja.lonworks.util.SnvtUtil;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.LocalizableException;
import javax.baja.sys.Slot;
import javax.baja.util.Lexicon;
import javax.baja.xml.XElem;

/*
 * Reads the point definitions of a device and creates the matching
 * control points in the device's points folder.
 */

public class ControlPointReader
{
  /**
   * Sets the device whose definition tree and points folder all later reads use. Set it before
   * readPoints, because getPointsFolder and getProxyExtTargetName both go through it.
   */
  public void setDevice(BBcpLonDevice device)
  {
    m_device = device;
  }
  
  public BBcpLonDevice getDevice()
  {
    return m_device;
  }
  
  /**
   * Chooses where new points go: true puts them in a child folder named CreatedPoints, false puts
   * them in the device's points folder itself. The existence check in readPoint looks only in the
   * chosen folder, so a point that exists only in the other folder is created again.
   */
  public void setUseTemporaryFolder(boolean useTemporaryFolder)
  {
    m_useTemporaryFolder = useTemporaryFolder;
  }
  
  public boolean getUseTemporaryFolder()
  {
    return m_useTemporaryFolder;
  }
  
  /**
   * Static, so it can be called without a reader. Returns the root element of the device's
   * parameter factory, which holds the Points and Enumerations children that readPoints walks.
   */
  public static XElem getPointsElemRoot(BBcpLonDevice device) throws Exception
  {
    return BBcpSupportLonworksDevice.getBcpLonworksDeviceParameters(device).getFactory().getRootNode();
  }
  
  /**
   * Returns the number of Point elements found, not the number created: points skipped because
   * they already exist, or that fail inside readPoint, still count. Any exception while loading
   * the tree or its children is printed and gives 0.
   */
  public int readPoints() throws LocalizableException
  {
    int n = 0;
    try
    {
      XElem rootNode = getPointsElemRoot(getDevice());
      // The measurement attribute of Points is the default unit system, used for LON-format points
      // whose Format value has no '#' suffix.
      String globalUnit = rootNode.elem("Points").get("measurement");
      XElem[] pointNodes = rootNode.elem("Points").elems("Point");
      XElem[] enumNodes = rootNode.elem("Enumerations").elems("Enumeration");
      
      // Enumerations are stored first because createEnumerationFacets looks them up by name while
      // the points are read.
      for(int i=0;i<enumNodes.length;i++)
      {
        addEnum(enumNodes[i]);
      }
      
      for(int i=0;i<pointNodes.length;i++)
      {
        readPoint(pointNodes[i], globalUnit);
      }
      
      n = pointNodes.length;
    }
    catch (Exception e) {e.printStackTrace();}
    return n;
  }
  
  /**
   * Stores one Enumeration as a two-row table keyed by its name, with numeric values in row 0 and
   * texts in row 1. The first definition of a name wins, and later definitions with the same name
   * are ignored. The two rows are not checked for equal length here.
   */
  private void addEnum(XElem enumNode)
  {
    if (m_enumerations.get(enumNode.get("name")) == null)
    {
      String xmlNumericValues = enumNode.elem("NumericValues").string();
      String xmlTextValues = enumNode.elem("TextValues").string();

      if (xmlNumericValues == null || xmlTextValues == null) 
        return;
      
      String  [] numericValues = TextUtil.split(xmlNumericValues, ';');
      String  []textValues = TextUtil.split(xmlTextValues, ';');
      // Both rows are replaced at once by the split results, so the row lengths follow the split
      // counts, not this allocation.
      String [][]keyValue = new String[2][numericValues.length];
      keyValue[0] = numericValues;
      keyValue[1] = textValues;

      m_enumerations.put(enumNode.get("name"), keyValue);
    }
  }

  /**
   * Creates at most one point from a Point element, or two for a flow sensor. Parse errors,
   * missing elements and failures while building facets or adding the point are printed, the rest
   * of that element is abandoned, and readPoints moves on to the next Point.
   */
  private void readPoint(XElem node, String globalUnit)
  {
    try
    {
      // Spaces are removed before escaping, so "Supply Temp" becomes the slot name "SupplyTemp".
      String pointName = SlotPath.escape(TextUtil.replace(node.elem("Name").string(), " ", "").trim());
      int pointType = Integer.parseInt(node.get("typeId"));
      // A Point without a Format element is treated as UNDEFINED_FORMAT, which falls to the
      // numeric branch with no facets.
      int formatType = node.elem("Format") != null ? Integer.parseInt(node.elem("Format").get("typeId")) : UNDEFINED_FORMAT;
      // Index in the file is zero-based. The one-based result is both the selectIndex stored on
      // support writables and the number in FP network variable names.
      int index = Integer.parseInt(node.elem("Index").string()) + 1;
      String nvType = node.elem("NvType") != null ? node.elem("NvType").string() : null;
      String nvName = null;
      BFacets proxyExtFacets = null;
      BFacets pointFacets = null;
  
      // Only the target folder is checked, so running readPoints again adds only the points still
      // missing there.
      if (getPointsFolder().get(pointName) != null) return; // If the point already exists, exit.
        // Only the two network variable types and the three sensor and motor types get an nvName.
        // Every other type keeps null and becomes a support writable further down.
        switch (pointType)
        {
          case NETWORK_VARIABLE_INPUT:
          {
            // The index is padded to two digits: Index 2 gives 3 and nviFP03, Index 11 gives 12
            // and nviFP12. Past 99 the number simply grows longer.
            nvName = "nviFP" + (index < 10 ? "0" + String.valueOf(index) : String.valueOf(index));
            break;
          }
          case NETWORK_VARIABLE_OUTPUT:
          {
            nvName = "nvoFP" + (index < 10 ? "0" + String.valueOf(index) : String.valueOf(index));
            break;
          }
          case PRESSURE_SENSOR :
          {
            nvName = "nvoDiffPressure";
            break;
          }
          case FLOW_SENSOR :
          {
            nvName = "nvoAirFlow";
            break;
          }
          case DAMPER_MOTOR : 
          {
            nvName = "nvoDamperPos";
            // The damper position always uses the percent type and overrides any NvType from the
            // file, so its proxy facets come from the SNVT_lev_percent entry.
            nvType = "SNVT_lev_percent";
            break;
          }
        }
        // Support writables of these three types have only numeric selectType ordinals, since
        // getTypeIndex uses typeRange for them. An enumeration format on them is therefore
        // dropped, and they are built as numeric points without facets.
        if (nvName == null && (formatType == LON_ENUMERATION_FORMAT || formatType == ENUMERATION_FORMAT) && 
           (pointType == HARDWARE_INPUT || pointType == NUMERIC_VARIABLE || pointType == GLOBAL_NUMERIC_CONSTANT))
          formatType = UNDEFINED_FORMAT;
        // TEXT_FORMAT and UNDEFINED_FORMAT both land in default and give a numeric point, and only
        // LON_FORMAT gets facets there.
        switch (formatType)
        {
          case LON_ENUMERATION_FORMAT:
          {
            pointFacets = createLonEnumerationFacets(node.elem("Format"));
            createEnumerationPoint(pointName, pointType, nvName, index, pointFacets);
            break;
          }
          case ENUMERATION_FORMAT:
          {
            pointFacets = createEnumerationFacets(node.elem("Format"));
            createEnumerationPoint(pointName, pointType, nvName, index, pointFacets);
            break;
          }
          case BOOLEAN_FORMAT:
          {
            pointFacets = createBooleanFacets(node.elem("Format"));
            createBooleanPoint(pointName, pointType, nvName, index, pointFacets);
            break;
          }
          default:
          {
            if (formatType == LON_FORMAT)
            {
              pointFacets = createLonFormatFacets(globalUnit, node.elem("Format"));
              // Point facets follow the Format value and its unit system. The proxy extension's
              // device facets come from the network variable type and always ask for the SI unit,
              // so the two can differ. A null nvType leaves the extension without facets.
              proxyExtFacets = createLonFormatFacets(nvType);
            }
            createNumericPoint(pointName, pointType, nvName, index, pointFacets, proxyExtFacets);
        
            // A flow sensor also gets a point for its flow setpoint.
            if (pointType == FLOW_SENSOR)
            {
            	// The setpoint name replaces the first four characters of the point name, so
            	// "Flow1" gives "FlowSetpoint1". Type 0 and index 0 matter only on the
            	// support-writable branch, which is not taken because a variable name is given. A
            	// name shorter than four characters throws here, after the sensor point has
            	// already been added.
            	createNumericPoint("FlowSetpoint" + pointName.substring(4), 0, "nvoFlowSetpoint", 0, pointFacets, proxyExtFacets);
            }
            
            break;
          } 
      }
    }
    catch (NumberFormatException nfe)
    {
      nfe.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * With a network variable name, builds a proxy point: a read-only BEnumPoint for names starting
   * with nvo, otherwise a writable, with a LON enum extension bound to that variable. Without a
   * name, builds a BFpEnumWritable and records the type and index in its selectType and
   * selectIndex slots. The same facets go on both the point and the extension's device side.
   */
  private void createEnumerationPoint(String pointName, int pointType, String nvName, int index, BFacets facets)
  {
    if (nvName != null)
    {
      Object point = nvName.startsWith("nvo") ? new BEnumPoint() : new BEnumWritable();
      
      BLonProxyExt ext = new BLonEnumProxyExt();
      // The extension targets the device component named after the variable and the first LON
      // primitive property inside it, or an empty name when none is found.
      ext.setTargetComp(nvName);
      ext.setTargetName(getProxyExtTargetName(nvName));
      
      if (facets != null)
      {
        ext.setDeviceFacets(facets);
        ((BControlPoint) point).setFacets(facets);
      }
      
      ((BControlPoint) point).setProxyExt(ext);
      
      getPointsFolder().add(pointName, (BValue)point);
    }
    else
    {
      BControlPoint point = new BFpEnumWritable();
      
      // The cast requires the support writable's default proxy extension to be a BLonProxyExt;
      // otherwise it throws and readPoint skips the point.
      if (facets != null) 
      {
        ((BLonProxyExt) point.getProxyExt()).setDeviceFacets(facets);
        point.setFacets(facets);
      }
      
      getPointsFolder().add(pointName, point);
        
      // enumTypeRange is used because this is an enum writable. getTypeIndex returns the ordinal
      // in that range, or -1 for types it does not map.
      point.set("selectType", 
                BDynamicEnum.make(getTypeIndex(pointType, true), WritableSupport.enumTypeRange));
      point.set("selectIndex", 
                BInteger.make(index));
    }
  }
  
  /**
   * Same two shapes as createEnumerationPoint, using boolean classes. The support writable's
   * selectType uses the numeric typeRange because isEnum is passed as false.
   */
  private void createBooleanPoint(String pointName, int pointType, String nvName, int index, BFacets facets)
  {
    if (nvName != null)
    {
      Object point = nvName.startsWith("nvo") ? new BBooleanPoint() : new BBooleanWritable();
      
      BLonProxyExt ext = new BLonBooleanProxyExt();
      ext.setTargetComp(nvName);
      ext.setTargetName(getProxyExtTargetName(nvName));
      
      if (facets != null)
      {
        ext.setDeviceFacets(facets);
        ((BControlPoint) point).setFacets(facets);
      }
      
      ((BControlPoint) point).setProxyExt(ext);
      
      getPointsFolder().add(pointName, (BValue)point);
    }
    else
    {
      BControlPoint point = new BFpBooleanWritable();
      
      if (facets != null) 
      {
        ((BLonProxyExt) point.getProxyExt()).setDeviceFacets(facets);
        point.setFacets(facets);
      }
      
      getPointsFolder().add(pointName, point);
        
      point.set("selectType", 
                BDynamicEnum.make(getTypeIndex(pointType, false), WritableSupport.typeRange));
      point.set("selectIndex", 
                BInteger.make(index));
    }
  }
  
  /**
   * Same pattern for numeric points, but with separate facets. On the proxy branch, pointFacets go
   * on the point and proxyExtFacets on the extension, and either may be null. On the support
   * branch, only pointFacets are used, for both the point and its extension.
   */
  private void createNumericPoint(String pointName, int pointType, String nvName, int index, BFacets pointFacets, BFacets proxyExtFacets)
  {
    if (nvName != null)
    {
      Object point = nvName.startsWith("nvo") ? new BNumericPoint() : new BNumericWritable();
      BLonProxyExt ext = new BLonFloatProxyExt();
      ext.setTargetComp(nvName);
      ext.setTargetName(getProxyExtTargetName(nvName));
        
      if (pointFacets != null)
      {
        ((BControlPoint) point).setFacets(pointFacets);
      }
        
      if (proxyExtFacets != null)
      {
        ext.setDeviceFacets(proxyExtFacets);
      }
        
      ((BControlPoint) point).setProxyExt(ext);
        
      getPointsFolder().add(pointName, (BValue)point);
    }
    else
    {
      BControlPoint point = new BFpNumericWritable();
      
      if (pointFacets != null) 
      {
        ((BLonProxyExt) point.getProxyExt()).setDeviceFacets(pointFacets);
        point.setFacets(pointFacets);
      }
      
      getPointsFolder().add(pointName, point);
        
      point.set("selectType", 
                BDynamicEnum.make(getTypeIndex(pointType, false), WritableSupport.typeRange));
      point.set("selectIndex", 
                BInteger.make(index));
    }
  }
  
  /**
   * The subfolder is created on first need: the first call with the flag set adds an empty
   * BLonPointFolder named CreatedPoints under the device's points, and later calls reuse it. After
   * adding, the folder is read back from the points container.
   */
  private BComponent getPointsFolder()
  {
    BComponent pointFolder;
    
    if (getUseTemporaryFolder())
    {
      pointFolder = (BComponent)getDevice().getPoints().get(TEMPORARY_FOLDER_NAME);
      
      if (pointFolder == null)
      {
        getDevice().getPoints().add(TEMPORARY_FOLDER_NAME, new BLonPointFolder());
        pointFolder = getDevice().getPoints().get(TEMPORARY_FOLDER_NAME).asComponent();
      }
    }
    else
    {
      pointFolder = getDevice().getPoints().asComponent();
    }
    
    return pointFolder;
  }
  
  /**
   * Scans the device slot named after the variable for its first property whose type is a LON
   * primitive, and returns that property's name. Returns an empty string when the device has no
   * such slot or none of its properties qualifies. When several qualify, slot order decides.
   */
  private String getProxyExtTargetName(String nvName)
  {
    String targetName = "";

    if (getDevice().get(nvName) != null)
    {
      Slot[] nvSlot = getDevice().get(nvName).asComplex().getSlotsArray();
    
      for(int i=0;i<nvSlot.length;i++)
      {
        if (nvSlot[i].isProperty())
        {
          if (nvSlot[i].asProperty().getType().is(BLonPrimitive.TYPE))
          {
            targetName = nvSlot[i].getName();
            break;
          }
        }
      }
    }
    
    return targetName;
  }
  
  /**
   * Maps a point type code to an ordinal in WritableSupport's type ranges. Types that have both
   * numeric and enum support writables pick the range by isEnum. Hardware input, numeric constant
   * and numeric variable always use typeRange. Network variable types, the sensor and motor types
   * and any unknown code give -1.
   */
  public static int getTypeIndex(int pointType, boolean isEnum)
  {
    switch(pointType)
    {
      case NETWORK_VARIABLE_INPUT :
      case NETWORK_VARIABLE_OUTPUT :
        return -1; // Don't care
      case HARDWARE_INPUT :
        return WritableSupport.typeRange.tagToOrdinal(WritableSupport.HWINPUT);
      case HARDWARE_OUTPUT :
        return isEnum ? WritableSupport.enumTypeRange.tagToOrdinal(WritableSupport.HWOUTPUT) : WritableSupport.typeRange.tagToOrdinal(WritableSupport.HWOUTPUT);
      case GLOBAL_ENUM_CONSTANT :
        return isEnum ? WritableSupport.enumTypeRange.tagToOrdinal(WritableSupport.ENUMCONSTANT) : WritableSupport.typeRange.tagToOrdinal(WritableSupport.ENUMCONSTANT);
      case GLOBAL_NUMERIC_CONSTANT :
        return WritableSupport.typeRange.tagToOrdinal(WritableSupport.NUMCONSTANT);
      case ENUM_VARIABLE :
        return isEnum ? WritableSupport.enumTypeRange.tagToOrdinal(WritableSupport.ENUMVARIABLE) : WritableSupport.typeRange.tagToOrdinal(WritableSupport.ENUMVARIABLE);
      case NUMERIC_VARIABLE :
        return WritableSupport.typeRange.tagToOrdinal(WritableSupport.NUMVARIABLE);
      case SMART_SENSOR_OUTPUT :
        return isEnum ? WritableSupport.enumTypeRange.tagToOrdinal(WritableSupport.SMINPUT) : WritableSupport.typeRange.tagToOrdinal(WritableSupport.SMINPUT);
      case WIRELESS_INPUT :
        return isEnum ? WritableSupport.enumTypeRange.tagToOrdinal(WritableSupport.WRINPUT) :  WritableSupport.typeRange.tagToOrdinal(WritableSupport.WRINPUT);
    }
    return -1;
  }
  
  /**
   * Value holds two texts separated by ';'. The first is slot-escaped and the second is passed
   * unchanged to makeBoolean. With fewer than two parts the array index throws, and readPoint
   * skips the point.
   */
  private BFacets createBooleanFacets(XElem formatNode)
  {
    String[] values = TextUtil.split(formatNode.elem("Value").string(), ';');    
    return BFacets.makeBoolean(SlotPath.escape(values[0]), values[1]);
  }
  
  /**
   * A scope attribute of 0, or no scope attribute, means a standard LON enumeration looked up
   * through SnvtUtil by its Java-style name. Any other number means an enumeration defined in this
   * file's Enumerations. A failed standard lookup is printed and returns null, so the point is
   * still created but without facets. A non-numeric scope throws and skips the point.
   */
  private BFacets createLonEnumerationFacets(XElem formatNode)
  {
    BFacets lonEnumFacets = null;
    int enumScope = Integer.parseInt(formatNode.elem("Value").get("scope", "0"));
    
    if (enumScope == 0)
    {
      try
      {
        BLonEnum lonEnum = SnvtUtil.getStandardEnum(NameUtil.toJavaName(formatNode.elem("Value").string(), true));
        lonEnumFacets = lonEnum.getEnumFacets();
      }
      catch (Exception e) {e.printStackTrace();}
    }
    else
    {
      lonEnumFacets = createEnumerationFacets(formatNode);
    }
    return lonEnumFacets;
  }
    
  /**
   * Builds enum facets from a stored enumeration named by the Format Value. Numeric strings are
   * parsed with a US number format and truncated to int, so "2" and "2.9" both give ordinal 2. A
   * parse error or fewer texts than numbers is printed and yields null, and so does an unknown
   * name.
   */
  private BFacets createEnumerationFacets(XElem formatNode)
  {    
    String enumName = formatNode.elem("Value").string();
    
    if (m_enumerations.get(enumName) != null)
    {
      String [] numericValues = m_enumerations.get(enumName)[0];
      // Work on a copy so the stored texts are not escaped again for the next point
      String [] textValues = m_enumerations.get(enumName)[1].clone();
      int [] ordinals = new int[numericValues.length];
      NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

      try
      {
        for(int i=0;i<numericValues.length;i++)
        {
          ordinals[i] = nf.parse(numericValues[i]).intValue();
          // escape characters that are not valid in a slot name
          textValues[i]=SlotPath.escape(textValues[i]);
        }
        return BFacets.makeEnum(BEnumRange.make(ordinals, textValues));
      }
      catch (Exception e){e.printStackTrace();}
    }
    
    return null;
  }
  
  /**
   * Builds proxy-side numeric facets from an NvType string. The full string is tried as a key
   * first, then the part before '#', so "SNVT_press#US_psi" matches its own entry and
   * "SNVT_press#US_x" falls back to "SNVT_press". The unit is always requested as "SI". A null or
   * unmatched type gives null.
   */
  private BFacets createLonFormatFacets(String nvType)
  {    
    if (nvType != null)
    {
      String [] values = TextUtil.split(nvType, '#');
      LonMarkFormatInfo lmfInfo;
      
      if (m_lonFormatMap.containsKey(nvType))
      {
        lmfInfo = m_lonFormatMap.get(nvType);
      }
      else if (m_lonFormatMap.containsKey(values[0]))
      {
        lmfInfo = m_lonFormatMap.get(values[0]);
      }
      else
      {
        return null;
      }
      
      return BFacets.makeNumeric(lmfInfo.getUnit("SI"), lmfInfo.getPrecision(), lmfInfo.getMinValue(), lmfInfo.getMaxValue());
    }
    
    return null;
  }
  
  /**
   * Builds point-side numeric facets from the Format Value, using the same two-step key lookup. A
   * '#' suffix sets the unit system from its first two characters, so "SNVT_press#US_psi" gives
   * "US". Without a suffix, the Points measurement attribute is used instead. A one-character
   * suffix makes substring throw, which skips the point.
   */
  private BFacets createLonFormatFacets(String globalUnit, XElem formatNode)
  {
    String fullFormatValue = formatNode.elem("Value").string();
    String [] values = TextUtil.split(fullFormatValue, '#');
    LonMarkFormatInfo lmfInfo;
    
    if (m_lonFormatMap.containsKey(fullFormatValue))
    {
      lmfInfo = m_lonFormatMap.get(fullFormatValue);
    }
    else if (m_lonFormatMap.containsKey(values[0]))
    {
      lmfInfo = m_lonFormatMap.get(values[0]);
    }
    else
    {
      return null;
    }
    
    String desiredUnit = values.length > 1 ? values[1].substring(0, 2) : globalUnit;
    return BFacets.makeNumeric(lmfInfo.getUnit(desiredUnit), lmfInfo.getPrecision(), lmfInfo.getMinValue(), lmfInfo.getMaxValue());
  }

  /**
   * Name of the child folder used when the folder flag is set.
   */
  private static final String TEMPORARY_FOLDER_NAME = "CreatedPoints";
  private static final String POINTS_EXTENSION_NAME = "InternalPoints";
  /**
   * Codes matching a Point's typeId attribute. The first two name FP network variables and the
   * last three name fixed sensor and motor variables; the rest become support writables.
   */
  private static final int NETWORK_VARIABLE_INPUT   = 1;
  private static final int NETWORK_VARIABLE_OUTPUT  = 2;
  private static final int HARDWARE_INPUT           = 3;
  private static final int HARDWARE_OUTPUT          = 4;
  private static final int GLOBAL_ENUM_CONSTANT     = 5;
  private static final int GLOBAL_NUMERIC_CONSTANT  = 6;
  private static final int ENUM_VARIABLE            = 7;
  private static final int NUMERIC_VARIABLE         = 8;
  private static final int SMART_SENSOR_OUTPUT      = 9;
  private static final int WIRELESS_INPUT           = 10;
  private static final int PRESSURE_SENSOR          = 11;
  private static final int FLOW_SENSOR              = 12;
  private static final int DAMPER_MOTOR             = 13;
  
  /**
   * Codes matching the Format element's typeId attribute.
   */
  private static final int UNDEFINED_FORMAT         = 0;
  private static final int LON_FORMAT               = 1;
  private static final int LON_ENUMERATION_FORMAT   = 2;
  private static final int ENUMERATION_FORMAT       = 3;
  private static final int TEXT_FORMAT              = 4;
  private static final int BOOLEAN_FORMAT            = 5;
  
  private static final Lexicon lexicon = Lexicon.make(ControlPointReader.class);
  /**
   * Static and shared by every reader; it is filled once by the static block below and only read
   * afterwards. Keys are network variable type names, optionally with a '#' variant suffix that
   * the lookups try before the bare name.
   */
  private static HashMap<String, LonMarkFormatInfo> m_lonFormatMap = new HashMap<String, LonMarkFormatInfo>();
  /**
   * Held per reader, so enumerations stay loaded across readPoints calls on the same instance, and
   * a later definition with the same name does not replace them.
   */
  private HashMap<String, String[][]> m_enumerations = new HashMap<String, String[][]>();
  
  private BBcpLonDevice m_device;
  private boolean       m_useTemporaryFolder;
  
  /**
   * Each entry pairs two unit names, metric first and US second where they differ. Every entry
   * passes 2 and infinite bounds as the remaining arguments.
   */
  static
  {
    m_lonFormatMap.put("SNVT_ppm", new LonMarkFormatInfo("parts per million", "parts per million", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_btu_kilo", new LonMarkFormatInfo("kilobtu", "kilobtu", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_btu_mega", new LonMarkFormatInfo("megabtu", "megabtu", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_elec_kwh", new LonMarkFormatInfo("kilowatt hour", "kilowatt hour", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_lux", new LonMarkFormatInfo("lux", "lux", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_time_hour", new LonMarkFormatInfo("hour", "hour", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_time_min", new LonMarkFormatInfo("minute", "minute", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_time_sec", new LonMarkFormatInfo("second", "second", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_amp", new LonMarkFormatInfo("ampere", "ampere", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_amp_c", new LonMarkFormatInfo("ampere", "ampere", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_amp_mil", new LonMarkFormatInfo("milliampere", "milliampere", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_angle", new LonMarkFormatInfo("radian", "radian", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_angle_deg", new LonMarkFormatInfo("degrees angular", "degrees angular", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_elec_whr", new LonMarkFormatInfo("watt hour", "watt hour", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_freq_hz", new LonMarkFormatInfo("hertz", "hertz", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_freq_kilohz", new LonMarkFormatInfo("kilohertz", "kilohertz", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_freq_milhz", new LonMarkFormatInfo("hertz", "hertz", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_grammage", new LonMarkFormatInfo("grams per square meter", "grams per square meter", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_ph", new LonMarkFormatInfo("pH", "pH", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_power_kilo", new LonMarkFormatInfo("kilowatt", "kilowatt", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_res", new LonMarkFormatInfo("ohm", "ohm", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_res_kilo", new LonMarkFormatInfo("kilohm", "kilohm", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_rpm", new LonMarkFormatInfo("revolutions per minute", "revolutions per minute", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_sound_db", new LonMarkFormatInfo("decibel", "decibel", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_turbidity", new LonMarkFormatInfo("nephelometric turbidity units", "nephelometric turbidity units", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_volt", new LonMarkFormatInfo("volt", "volt", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_volt_ac", new LonMarkFormatInfo("volt", "volt", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_volt_kilo", new LonMarkFormatInfo("kilovolt", "kilovolt", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_volt_mil", new LonMarkFormatInfo("millivolt", "millivolt", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_volt_dbmv", new LonMarkFormatInfo("db milliVolt", "db milliVolt", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_length_micr", new LonMarkFormatInfo("micrometer", "micrometer", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_lev_cont", new LonMarkFormatInfo("percent", "percent", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_lev_percent", new LonMarkFormatInfo("percent", "percent", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_temp", new LonMarkFormatInfo("celsius", "fahrenheit", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    // Suffixed variants match only when the Format Value or NvType carries this exact suffix.
    // SNVT_temp#US_diff gives degree-difference units, while SNVT_temp#US falls back to SNVT_temp
    // and asks for its US unit.
    m_lonFormatMap.put("SNVT_temp#US_diff", new LonMarkFormatInfo("celsius degrees", "fahrenheit degrees", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_temp_p", new LonMarkFormatInfo("celsius", "fahrenheit", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_temp_p#US_diff", new LonMarkFormatInfo("celsius degrees", "fahrenheit degrees", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_temp_diff_p", new LonMarkFormatInfo("celsius degrees", "fahrenheit degrees", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_temp_ror", new LonMarkFormatInfo("degrees celsius per minute", "degrees fahrenheit per minute", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_press", new LonMarkFormatInfo("kilopascal", "inches of water", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_press#US_psi", new LonMarkFormatInfo("kilopascal", "pounds per square inch", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_press_p", new LonMarkFormatInfo("pascal", "inches of water", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_press_p#US_psi", new LonMarkFormatInfo("pascal", "pounds per square inch", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("UNVT_press_p#US_milli", new LonMarkFormatInfo("pascal", "milliinches of water", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_flow", new LonMarkFormatInfo("liters per second", "cubic feet per minute", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_flow#US_liq", new LonMarkFormatInfo("liters per second", "gallons per second", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_flow_p", new LonMarkFormatInfo("cubic meters per hour", "cubic feet per minute", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_flow_mil", new LonMarkFormatInfo("milliliters per second", "ounces per second", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("UNVT_flow#SI_m3h", new LonMarkFormatInfo("cubic meters per hour", "cubic feet per minute", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_angle_vel", new LonMarkFormatInfo("radians per second", "revolutions per minute", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_area", new LonMarkFormatInfo("square meter", "square foot", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_length", new LonMarkFormatInfo("meter", "foot", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_length_kilo", new LonMarkFormatInfo("kilometer", "mile", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_length_mil", new LonMarkFormatInfo("millimeter", "inch", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_mass", new LonMarkFormatInfo("gram", "ounce", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_mass_kilo", new LonMarkFormatInfo("kilogram", "pound", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_mass_mega", new LonMarkFormatInfo("metric ton", "short ton", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_mass_mil", new LonMarkFormatInfo("milligram", "ounce", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_power", new LonMarkFormatInfo("watt", "btus per hour", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_speed", new LonMarkFormatInfo("meters per second", "feet per second", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_speed_mil", new LonMarkFormatInfo("millimeters per second", "feet per second", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_vol", new LonMarkFormatInfo("liter", "cubic foot", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_vol_kilo", new LonMarkFormatInfo("kiloliter", "cubic foot", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_vol_kilo#US_gal", new LonMarkFormatInfo("kiloliter", "gallon", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_vol_mil", new LonMarkFormatInfo("milliliter", "fluid ounce", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_vol#US_gal", new LonMarkFormatInfo("liter", "gallon", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_abs_humid", new LonMarkFormatInfo("grams per kilogram", "grains per pound", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_enthalpy", new LonMarkFormatInfo("kilojoule per kilogram", "btu per pound", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
    m_lonFormatMap.put("SNVT_density", new LonMarkFormatInfo("kilograms per cubic meter", "pounds per cubic foot", 2, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
  }
}
