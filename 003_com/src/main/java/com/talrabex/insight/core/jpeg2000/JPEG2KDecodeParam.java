package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.EnhancedProperties;

/**
 * <strong>Class</strong> JPEG2KDecodeParam - class configuration information
 */
public class JPEG2KDecodeParam implements IJPEG2KDecodeParam {
           
  /**
   * Default of 0 means no resolution reduction unless the "reduce" property sets one.
   */
  private int levelReductionFactor = 0; // read from the "reduce" property if present
  private String region = JPEG2KConstants.DEFAULT_EXTRACTION_REGION ;
  private String regionbyFloat = JPEG2KConstants.DEFAULT_EXTRACTION_REGION_FLOAT;    
  private String resultDimension = null;   
   
  /**
   * Constructs a JPEG2KDecodeParam object.
   * <p> Reads the level reduction factor from the given properties,
   * if any are supplied.
   * 
   * @param props
   */
  public JPEG2KDecodeParam(EnhancedProperties props) {
    if ( props != null ) {
      // A missing "reduce" key keeps the current default of 0.
      levelReductionFactor = props.getIntegerProperty("reduce", levelReductionFactor);
    }    
  }

  /**
   * Creates and returns a copy of this object.
   *
   * @return The cloned object, or null if cloning fails.
   */
  @Override
  public Object clone()
  {
    try {
      // This is a shallow copy; the String fields are shared, which is harmless because String is
      // immutable.
      return super.clone();
    }
    catch( Exception e) {
      // Any cloning failure returns null, so callers must check the result.
      return null;
    }
  }

  /**
   * Gets level reduction factor.
   * @see com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam#getLevelReductionFactor()
   */
  @Override
  public int getLevelReductionFactor() {  	
    return levelReductionFactor;
  }

  /**
   * Sets level reduction factor.
   * @see com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam#setLevelReductionFactor(int)
   */
  @Override
  public void setLevelReductionFactor(int levelReductionFactor) {    
    this.levelReductionFactor = levelReductionFactor;
  }
  
  @Override
  public String getRegionbyFloat() {
    return regionbyFloat;
  }

  @Override
  public void setRegionbyFloat(String regionbyFloat) {
    this.regionbyFloat = regionbyFloat;
  }
  
  @Override
  public String getRegion() {
    return region;
  }
  
  @Override
  public void setRegion(String region) {
    this.region = region;
  }
  
  @Override
  public void setResultDimension(String resultDim) {
    this.resultDimension = resultDim;
  }
    
  @Override
  public String getResultDimension() {
    return resultDimension;      
  }
  
  @Override
  public String toString() {
    // resultDimension is not included in this text.
    return ("[levelReductionFactor=" + this.getLevelReductionFactor() + ", " +
              "regionbyFloat=" + this.getRegionbyFloat() + ", " +
              "region=" + this.getRegion() + "]");
  }

}
