/*
 * Immutable holder for a value format: SI and US unit names, a precision, and a minimum and
 * maximum, all set in the constructor and exposed only through getters. getUnit turns the chosen
 * system's unit name into a BUnit through the Baja unit database.
 */
package com.teltezo.controls;

import javax.baja.units.BUnit;
import javax.baja.units.UnitException;

public class LonMarkFormatInfo {
  /**
   * These are the measurement names getUnit recognises, compared ignoring case.
   */
  public static final String SI_MEASUREMENT = "SI";
  public static final String US_MEASUREMENT = "US";
  private String m_unitNameSI;
  private String m_unitNameUS;
  private int m_precision;
  private double m_minValue;
  private double m_maxValue;

  public String getUnitNameSI()
  {
    return this.m_unitNameSI;
  }

  public String getUnitNameUS() {
    return this.m_unitNameUS;
  }

  public int getPrecision() {
    return this.m_precision;
  }
  public double getMinValue() {
    return this.m_minValue;
  }
  public double getMaxValue() {
    return this.m_maxValue;
  }

  public LonMarkFormatInfo(String unitNameSI, String unitNameUS, int precision, double minValue, double maxValue)
  {
    this.m_unitNameSI = unitNameSI;
    this.m_unitNameUS = unitNameUS;
    this.m_precision = precision;
    this.m_minValue = minValue;
    this.m_maxValue = maxValue;
  }

  /**
   * Returns BUnit.NULL when measurement is neither US nor SI, including null, which
   * equalsIgnoreCase treats as no match. It also returns BUnit.NULL when the unit lookup throws,
   * in which case the exception is only printed to standard error.
   */
  public BUnit getUnit(String measurement) {
    BUnit unit = BUnit.NULL;
    try {
      if ("US".equalsIgnoreCase(measurement))
        unit = BUnit.getUnit(getUnitNameUS());
      else if ("SI".equalsIgnoreCase(measurement))
        unit = BUnit.getUnit(getUnitNameSI());
    }
    catch (UnitException ue) {
      ue.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return unit;
  }
}
