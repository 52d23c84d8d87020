/*
 * Holds the decode settings: a level reduction factor, read from the "reduce" property when
 * properties are given, and two region strings that start at the JPEG2KConstants defaults and can
 * only be changed through setters.
 */
package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.EnhancedProperties;

public class JPEG2KDecodeParam implements IJPEG2KDecodeParam {
  /* Default values */
  // reduce
  private int levelReductionFactor = 0;
  /*
   * The default extraction region given by floats
   */
  private String regionbyFloat = JPEG2KConstants.DEFAULT_EXTRACTION_REGION_FLOAT;
  /*
          * The default extraction region
          */
  private String region = JPEG2KConstants.DEFAULT_EXTRACTION_REGION;

  public JPEG2KDecodeParam(EnhancedProperties props) {
    if (props != null) {
      // With null properties, or no "reduce" key, the factor stays at 0.
      levelReductionFactor = props.getIntegerProperty("reduce", levelReductionFactor);
    }
  }

  /**
   * A shallow copy is enough because the fields are an int and immutable Strings. If super.clone
   * throws, the method returns null.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (Exception e) {
      return null;
    }
  }

  public int getLevelReductionFactor() {
    return levelReductionFactor;
  }

  public void setLevelReductionFactor(int levelReductionFactor) {
    this.levelReductionFactor = levelReductionFactor;
  }

  public String getRegionbyFloat() {
    return regionbyFloat;
  }

  public void setRegionbyFloat(String regionbyFloat) {
    this.regionbyFloat = regionbyFloat;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  /**
   * For example, this gives "[levelReductionFactor=0, regionbyFloat=..., region=...]" with the
   * current region strings.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    sb.append("levelReductionFactor=");
    sb.append(getLevelReductionFactor());
    sb.append(", regionbyFloat=");
    sb.append(getRegionbyFloat());
    sb.append(", region=");
    sb.append(getRegion());
    sb.append("]");
    return sb.toString();
  }
}
