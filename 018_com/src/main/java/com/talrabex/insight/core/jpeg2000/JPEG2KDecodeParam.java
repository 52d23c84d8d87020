package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.server.EnhancedProperties;

/**
 * A data holder class that encapsulates various parameters used by JPEG2K Decoder. 
*/

public class JPEG2KDecodeParam 
    implements IJPEG2KDecodeParam {

    /**
     * Defaults come from JPEG2KConstants. Region and regionbyFloat start as null and are never
     * read from properties.
     */
    private int levelReductionFactor = JPEG2KConstants.DEFAULT_LEVEL_REDUCTION_FACTOR;
    private String region = JPEG2KConstants.DEFAULT_EXTRACTION_REGION;
    private String regionbyFloat = JPEG2KConstants.DEFAULT_EXTRACTION_REGION_FLOAT;

    public JPEG2KDecodeParam(EnhancedProperties props){
        if (props != null) {
            // Only "reduce" is read from the properties. If the key is missing, the constant
            // default stays.
            levelReductionFactor = props.getIntegerProperty("reduce", levelReductionFactor);
        }
    }

    
    /**
     * Returns a clone (copy) of the JPEG2KDecodeParam, or null if cloning fails
     */
    public Object clone() {
        // super.clone() makes a shallow copy; the fields are ints and Strings. If cloning throws,
        // the exception is swallowed and null is returned, so callers must check for null.
        Object o = null;
        try {
            o = super.clone();
        } catch (Exception e) {
        }
        
        return o;
    }

    /**
     * Discards all information associated with the finest number of dyadic resolution levels. Must be equal to or smaller than that used to compress the
     * code-stream. Default: 0
     */
    public int getLevelReductionFactor() {
        return levelReductionFactor;
    }

    /**
     * Discards all information associated with the finest number of dyadic resolution levels. Must be equal to or smaller than that used to compress the
     * code-stream. Default: 0
     */
    public void setLevelReductionFactor(int levelReductionFactor) {
        this.levelReductionFactor = levelReductionFactor;
    }
  
    /**
     * Specifies the source image in terms of floating point relative values on the range 0 to 1.0
     */
    public String getRegionbyFloat() {
        return regionbyFloat;
    }
  
  
    /**
     * Specifies the source image in terms of floating point relative values on the range 0 to 1.0
     */
    public void setRegionbyFloat(String regionbyFloat) {
        this.regionbyFloat = regionbyFloat;
    }
  
  
    /**
     * Specifies a rectangular region of the compressed image to decompress/extract. You may specify the region either by the standard notation: {y,x},{h,w}
     * or by specifying the desired number of levels of reduction: reduce=N
     */
    public String getRegion() {
        return region;
    }
  

    /**
     * Specifies a rectangular region of the compressed image to decompress/extract. You may specify the region either by the standard notation: {y,x},{h,w}
     * or by specifying the desired number of levels of reduction: reduce=N
     */
    public void setRegion(String region) {
         this.region = region;
    }

    
	/**
	 * Returns a String representation of this JPEG2KDecodeParam
	 */
    public String toString(){
        // Null regions are printed as the text "null".
        return "[levelReductionFactor=" + getLevelReductionFactor() + ", regionbyFloat=" + getRegionbyFloat() + ", region=" + getRegion() + "]";
    }

}
