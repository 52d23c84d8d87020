package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.server.EnhancedProperties;

/**
 * A data holder class that encapsulates various parameters used by JPEG2K Encoder. The
 * parameter documentation for the Kakadu2.kdu_compress JPEG2K Encoder application is
 * duplicated from the Kakadu2 Java API documentation.
*/

public class JPEG2KEncodeParam 
    implements IJPEG2KEncodeParam {

    /**
     * Specifies the quality of the compressed image expressed like 'bits per pixel'.
     * 
     * Comments: The output should have this byte size (or a little bit more in the case
     * of Mode 2). If set to (0.0) then no rate allocation is performed and exactly one
     * layer is generated. In this case 'Qfactor' determines the image quality.
     */
    private String rate = JPEG2KConstants.DEFAULT_COMPRESSION_RATE;

    /**
     * This argument provides rate control information directly in terms of
     * distortion-length slope values, overriding any information supplied by the
     * PcrOptions arguments.
     * 
     * The number of layer slopes defined must be equal to that of {major=Clayers}.
     * Slopes are inversely related to bit-rate, so the slopes should decrease from layer
     * to layer. The program automatically sorts slopes into decreasing order so you need
     * not worry about getting the order right. For reference we note that a slope value
     * of 0 means that all compressed bits will be included by the end of the relevant
     * layer, while a slope value of 65535 means that no compressed bits will be included
     * in the layer. 
     */
    private String slope = JPEG2KConstants.DEFAULT_RATE_DISTORTION_SLOPE;

    /**
     * The desired number of quality layers for which code-stream elements are to be
     * generated for current tiles. A value of 1 means that image data contributions from
     * every packet are included in a single quality layer. In practice, I recommend you
     * do not use more than 16 layers and that 6 layers is typical. You may request as
     * many as 16384 layers, but there is a heavy compressed data overhead (or poor
     * compression efficiency) associated with this many layers. 
     *
     * If slope argument is different from null, then number of layers is determine from
     * number of slopes provided.
     */
    private int layers = JPEG2KConstants.DEFAULT_QUALITY_LAYERS;

    /**
     * The number of resolution levels into which the source image should be decomposed
     * by the current tile's transform. This must be at least as large as 1 and may not
     * exceed 32.
     * 
     * 0 indicates that Insight should engage at the standard Insight Reduction Factor
     * (96).
     */
    private int levels = JPEG2KConstants.DEFAULT_RESOLUTION_LEVELS;

    /**
     * The wavelet transform kernel to be used for current tiles. If true, the W5X3
     * wavelet kernel is used for reversible compression. Otherwise, the W9X7 wavelet
     * transform is used for irreversible compression. Note that the transform will be
     * reversible only if lossless coding is used and no quantization is performed within
     * the compressed data (see "-rate" above).
     */
    private boolean useReversible = JPEG2KConstants.DEFAULT_USE_REVERSIBLE_WAVELET;

    /**
     * Precinct dimensions (must be powers of 2). Multiple records may be supplied, in
     * which case the first record refers to the highest resolution level and subsequent
     * records to lower resolution levels. The last specified record is used for any
     * remaining lower resolution levels. Inside each record, vertical coordinates appear
     * first.
     */
    private String precincts = JPEG2KConstants.DEFAULT_PRECINCT_DIMENSIONS;


    /**
     * The default progression order for all tiles in the image. The four character
     * identifiers have the following interpretation: L=layer; R=resolution; C=component;
     * P=position. The first character in the identifier refers to the index which
     * progresses most slowly, while the last refers to the index which progresses most
     * quickly. 
     * 
     * Order Options (LRCP, RLCP, RPCL, CPRL, PCRL).
     */
    private String progressionOrder = JPEG2KConstants.DEFAULT_PROGRESSION_ORDER;

    /**
     * Requests the insertion of packet length information in the header of all
     * tile-parts associated with the current tile. 
     * 
     * Default: True
     */
    private boolean insertPLT = JPEG2KConstants.DEFAULT_INSERT_TILE_PACKETS;

    /**
     * [R] Causes a new tile-part to be started whenever the resolution level index
     * changes from one packet to the next in the tile-part headers of the current tile or
     * tiles. A comma-separated list of integer values may be supplied explicitly (rather
     * than a Boolean) to specify interior resolution levels at which tile-parts start.
     * The first resolution level index, 0, should not appear in this list. More extensive
     * sub-division of tile-headers is available via the {major=ORGtparts} argument.
     * 
     * Valued Option: [L] Causes a new tile-part to be started whenever the quality layer
     * index changes from one packet to the next in the tile-part headers of the current
     * tile or tiles. A comma-separated list of integer values may be supplied explicitly
     * (rather than a Boolean) to specify interior quality layers at which tile-parts
     * start. The first layer, 0, should not appear in this list.
     * 
     * Valued Option: [C] Causes a new tile-part to be started whenever the component
     * index changes from one packet to the next in the tile-part headers of the current
     * tile or tiles. This option is only useful in conjunction with {minor=L} or
     * {minor=R} -- i.e., {major=ORGtparts} is of the form {R|L|C} for a non-trivial
     * choice of {major=L} and {major=C}.
     */
    private String packetDivision = JPEG2KConstants.DEFAULT_TILE_PACKET_DIVISION;

    /**
     * Defines the size of each code block. Vertical coordinates appear first. In all
     * cases each dimension must be an integer power of 2. In order to comply with the
     * JPEG2000 specification, the maximum value for either dimension is 64 and the
     * minimum is 4. Furthermore, the total number of samples in the code-block area (i.e.,
     * the product of the two dimensions) may not exceed 4096. 
    */
    private String codeBlockSize = JPEG2KConstants.DEFAULT_CODEBLOCK_DIMENSIONS;

    /**
     * When props is null, every field keeps its JPEG2KConstants default. Otherwise each key
     * missing from props falls back to the current field value, which is that same default.
     */
    public JPEG2KEncodeParam(EnhancedProperties props){
        if (props != null) {
            // The property keys match the command-line flag names without the dash, so the config
            // file and CLI share one vocabulary.
            rate = props.getProperty("rate", rate);
            slope = props.getProperty("slope", slope);
            // Clayers is read on its own even though the slope count is meant to match it. The two
            // are not reconciled here.
            layers = props.getIntegerProperty("Clayers", layers);
            levels = props.getIntegerProperty("Clevels", levels);
            // How a malformed boolean is handled is left to EnhancedProperties. The fallback
            // passed is the current default.
            useReversible = props.getBooleanProperty("Creversible", useReversible);
            precincts = props.getProperty("Cprecincts", precincts);
            progressionOrder = props.getProperty("Corder", progressionOrder);
            insertPLT = props.getBooleanProperty("ORGgen_plt", insertPLT);
            packetDivision  = props.getProperty("ORGtparts", packetDivision);
            codeBlockSize = props.getProperty("Cblk", codeBlockSize);
        }
    }

    /**
     * Returns a clone (copy) of the JPEG2KEncodeParam, or null if cloning fails
     */
    public Object clone() {
        // This is a shallow copy, which is enough because every field is a primitive or an
        // immutable String. Clone failures are swallowed and null is returned.
        Object o = null;
        try {
            o = super.clone();
        } catch (Exception e) {
        }
        
        return o;
    }

    /**
     * Specifies the quality of the compressed image expressed like 'bits per pixel'.
     * 
     * Comments: The output should have this byte size (or a little bit more in the case
     * of Mode 2). If set to (0.0) then no rate allocation is performed and exactly one
     * layer is generated. In this case 'Qfactor' determines the image quality.
     */
    public String getRate() {
        return rate;
    }

    /**
     * Specifies the quality of the compressed image expressed like 'bits per pixel'.
     * 
     * Comments: The output should have this byte size (or a little bit more in the case
     * of Mode 2). If set to (0.0) then no rate allocation is performed and exactly one
     * layer is generated. In this case 'Qfactor' determines the image quality.
     */
    public void setRate(String rate) {
        // No validation happens here. null means no rate, which is the default.
        this.rate = rate;
    }


    /**
     * This argument provides rate control information directly in terms of distortion-length slope values, overriding any information supplied by the PcrOptions arguments.
     * 
     * The number of layer slopes defined must be equal to that of {major=Clayers}. Slopes are inversely related to bit-rate, so the slopes should decrease
     * from layer to layer. The program automatically sorts slopes into decreasing order so you need not worry about getting the order right. For reference we
     * note that a slope value of 0 means that all compressed bits will be included by the end of the relevant layer, while a slope value of 65535 means that
     * no compressed bits will be included in the layer. 
     */
    public String getSlope() {
        return slope;
    }
  
  
    /**
     * This argument provides rate control information directly in terms of distortion-length slope values, overriding any information supplied by the PcrOptions arguments.
     * 
     * The number of layer slopes defined must be equal to that of {major=Clayers}. Slopes are inversely related to bit-rate, so the slopes should decrease
     * from layer to layer. The program automatically sorts slopes into decreasing order so you need not worry about getting the order right. For reference we
     * note that a slope value of 0 means that all compressed bits will be included by the end of the relevant layer, while a slope value of 65535 means that
     * no compressed bits will be included in the layer. 
     */
    public void setSlope(String slope) {
         // The value is stored verbatim as a comma-separated list, for example
         // "51651,51337,51186,50804,50548,50232" for six layers.
         this.slope = slope;
    }

    
    /**
     * The desired number of quality layers for which code-stream elements are to be generated for current tiles. A value of 1 means that image data
     * contributions from every packet are included in a single quality layer. In practice, I recommend you do not use more than 16 layers and that 6 layers
     * is typical. You may request as many as 16384 layers, but there is a heavy compressed data overhead (or poor compression efficiency) associated with
     * this many layers. 
     *
     * If slope argument is different from null, then number of layers is determine from number of slopes provided.
     */
    public int getLayers() {
        return layers;
    }
  

    /**
     * The desired number of quality layers for which code-stream elements are to be generated for current tiles. A value of 1 means that image data
     * contributions from every packet are included in a single quality layer. In practice, I recommend you do not use more than 16 layers and that 6 layers
     * is typical. You may request as many as 16384 layers, but there is a heavy compressed data overhead (or poor compression efficiency) associated with
     * this many layers. 
     *
     * If slope argument is different from null, then number of layers is determine from number of slopes provided.
     */
    public void setLayers(int layers) {
         // There is no range check here. Limits such as the maximum of 16384 are left to the
         // encoder.
         this.layers = layers;
    }

    
    /**
     * The number of resolution levels into which the source image should be decomposed by the current tile's transform. This must be at least as large
     * as 1 and may not exceed 32.
     * 
     * 0 indicates that Insight should engage at the standard Insight Reduction Factor (96).
     */
    public int getLevels() {
        return levels;
    }
  

        /**
         * The number of resolution levels into which the source image should be decomposed by the current tile's transform. This must be at least as large
         * as 1 and may not exceed 32.
         * 
         * 0 indicates that Insight should engage at the standard Insight Reduction Factor (96).
         */
    public void setLevels(int levels) {
         // There is no range check here. 0 is stored as is and means automatic level selection.
         this.levels = levels;
    }


    /**
     * The wavelet transform kernel to be used for current tiles. If true, the W5X3 wavelet kernel is used for reversible compression. Otherwise, the W9X7 wavelet transform
     * is used for irreversible compression. Note that the transform will be reversible only if lossless coding is used and no quantization is performed within
     * the compressed data (see "-rate" above).
     */
    public boolean getUseReversible() {
        return useReversible;
    }
  
  
    /**
     * The wavelet transform kernel to be used for current tiles. If true, the W5X3 wavelet kernel is used for reversible compression. Otherwise, the W9X7 wavelet transform
     * is used for irreversible compression. Note that the transform will be reversible only if lossless coding is used and no quantization is performed within
     * the compressed data (see "-rate" above).
     */
    public void setUseReversible(boolean useReversible) {
        this.useReversible = useReversible;
    }
  
  
    /**
     * Precinct dimensions (must be powers of 2). Multiple records may be supplied, in which case the first record refers to the highest resolution level
     * and subsequent records to lower resolution levels. The last specified record is used for any remaining lower resolution levels. Inside each record,
     * vertical coordinates appear first.
     */
    public String getPrecincts() {
        return precincts;
    }
  
  
    /**
     * Precinct dimensions (must be powers of 2). Multiple records may be supplied, in which case the first record refers to the highest resolution level
     * and subsequent records to lower resolution levels. The last specified record is used for any remaining lower resolution levels. Inside each record,
     * vertical coordinates appear first.
     */
    public void setPrecincts(String precincts) {
        // The value is stored verbatim in brace notation, for example
        // "{256,256},{256,256},{128,128}".
        this.precincts = precincts;
    }
  
  
    /**
     * The default progression order for all tiles in the image. The four character identifiers have the following interpretation: L=layer; R=resolution; C=component; P=position.
     * The first character in the identifier refers to the index which progresses most slowly, while the last refers to the index which progresses most quickly.
     * 
     * Order Options (LRCP, RLCP, RPCL, CPRL, PCRL).
     */
    public String getProgressionOrder() {
       return progressionOrder;
    }
  
  
    /**
     * The default progression order for all tiles in the image. The four character identifiers have the following interpretation: L=layer; R=resolution; C=component; P=position.
     * The first character in the identifier refers to the index which progresses most slowly, while the last refers to the index which progresses most quickly.
     * 
     * Order Options (LRCP, RLCP, RPCL, CPRL, PCRL).
     */
    public void setProgressionOrder(String progressionOrder) {
        // The value is stored unchecked. It should be one of LRCP, RLCP, RPCL, PCRL or CPRL.
        this.progressionOrder = progressionOrder;
    }
  
  
    /**
     * Requests the insertion of packet length information in the header of all tile-parts associated with the current tile. 
     * 
     * Default: True
     */
    public boolean getInsertPLT() {
       return insertPLT;
    }
  
  
    /**
     * Requests the insertion of packet length information in the header of all tile-parts associated with the current tile. 
     * 
     * Default: True
     */
    public void setInsertPLT(boolean insertPLT) {
        this.insertPLT = insertPLT;
    }
  
  
    /**
     * [R] Causes a new tile-part to be started whenever the resolution level index changes from one packet to the next in the tile-part headers of the current tile
     * or tiles. A comma-separated list of integer values may be supplied explicitly (rather than a Boolean) to specify interior resolution levels at which tile-parts
     * start. The first resolution level index, 0, should not appear in this list. More extensive sub-division of tile-headers is available via the {major=ORGtparts}
     * argument.
     * 
     * Valued Option: [L] Causes a new tile-part to be started whenever the quality layer index changes from one packet to the next in the tile-part headers of the
     * current tile or tiles. A comma-separated list of integer values may be supplied explicitly (rather than a Boolean) to specify interior quality layers at
     * which tile-parts start. The first layer, 0, should not appear in this list.
     * 
     * Valued Option: [C] Causes a new tile-part to be started whenever the component index changes from one packet to the next in the tile-part headers of the
     * current tile or tiles. This option is only useful in conjunction with {minor=L} or {minor=R} -- i.e., {major=ORGtparts} is of the form {R|L|C} for a non-trivial
     * choice of {major=L} and {major=C}.
     */
    public String getPacketDivision() {
       return packetDivision;
    }
  
  
    /**
     * [R] Causes a new tile-part to be started whenever the resolution level index changes from one packet to the next in the tile-part headers of the current tile
     * or tiles. A comma-separated list of integer values may be supplied explicitly (rather than a Boolean) to specify interior resolution levels at which tile-parts
     * start. The first resolution level index, 0, should not appear in this list. More extensive sub-division of tile-headers is available via the {major=ORGtparts}
     * argument.
     * 
     * Valued Option: [L] Causes a new tile-part to be started whenever the quality layer index changes from one packet to the next in the tile-part headers of the
     * current tile or tiles. A comma-separated list of integer values may be supplied explicitly (rather than a Boolean) to specify interior quality layers at
     * which tile-parts start. The first layer, 0, should not appear in this list.
     * 
     * Valued Option: [C] Causes a new tile-part to be started whenever the component index changes from one packet to the next in the tile-part headers of the
     * current tile or tiles. This option is only useful in conjunction with {minor=L} or {minor=R} -- i.e., {major=ORGtparts} is of the form {R|L|C} for a non-trivial
     * choice of {major=L} and {major=C}.
     */
    public void setPacketDivision(String packetDivision) {
        // The value is stored unchecked, in flag syntax such as "R" or "R|L".
        this.packetDivision = packetDivision;
    }
  
  
    /**
     * Defines the size of each code block. Vertical coordinates appear first. In all cases each dimension must be an integer
     *power of 2. In order to comply with the JPEG2000 specification, the maximum value for either dimension is 64 and the
     *minimum is 4. Furthermore, the total number of samples in the code-block area (i.e., the product of the two dimensions) may not exceed 4096. 
     */
    public String getCodeBlockSize() {
       return codeBlockSize;
    }
  
  
    /**
     * Defines the size of each code block. Vertical coordinates appear first. In all cases each dimension must be an integer
     *power of 2. In order to comply with the JPEG2000 specification, the maximum value for either dimension is 64 and the
     *minimum is 4. Furthermore, the total number of samples in the code-block area (i.e., the product of the two dimensions) may not exceed 4096. 
     */
    public void setCodeBlockSize(String codeBlockSize) {
        // The value is stored verbatim. Each dimension should be a power of 2 between 4 and 64,
        // with a product of at most 4096; for example {32,32} gives 1024.
        this.codeBlockSize = codeBlockSize;
    }


    /**
     * Returns a String representation of this JPEG2KEncodeParam
     */
    public String toString(){
        // rate is included here even when it is null.
        return "[rate=" + getRate()+ ", slope=" + getSlope() + ", layers=" + getLayers() + ", levels=" + getLevels() + ", useReversible=" + getUseReversible() + 
                ", precincts=" + getPrecincts() + ", progressionOrder=" + getProgressionOrder() + ", insertPLT=" + getInsertPLT() + ", packetDivision=" + getPacketDivision() +
                ", codeBlockSize=" + getCodeBlockSize() + "]";
    }

    /**
     * Returns a String representation of this JPEG2KEncodeParam translated into Kakadu 
     * compress app arguments
     */
    public String toKduCompressArgs() {
        // Slope uses dash syntax while the others use name=value, and rate is left out. For the
        // defaults this gives "-slope 51651,... Clayers=6 Corder=RPCL Clevels=0 Creversible=yes
        // ...".
        return "-slope " + getSlope() + " Clayers=" + getLayers() + " Corder=" + getProgressionOrder() + " Clevels=" + getLevels() + " Creversible=" + 
                               ((getUseReversible())? "yes" : "no") + " Cprecincts=" + getPrecincts() +
                               " Cblk=" + getCodeBlockSize() + " ORGtparts=" + getPacketDivision() + " ORGgen_plt=" + ((getInsertPLT()) ? "yes" : "no");
    }
}
