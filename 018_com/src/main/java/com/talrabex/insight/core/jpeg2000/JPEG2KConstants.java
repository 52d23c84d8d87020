package com.talrabex.insight.core.jpeg2000;

/**
 * Constant parameters used by Insight JPEG 2000 Encoder and Decoder. The parameter
 * documentation for the JpegEncoder/Decoder parameters is duplicated from the Kakadu2
 * Java API documentation.
 */

public class JPEG2KConstants {

	/**
     * Specifies the quality of the compressed image expressed like 'bits per pixel'.
     * 
	 * Comments: The output should have this byte size (or a little bit more in
	 * the case of Mode 2). If set to (0.0) then no rate allocation is
	 * performed and exactly one layer is generated. In this case 'Qfactor'
	 * determines the image quality.
	 */
	public static final String DEFAULT_COMPRESSION_RATE = null;

   /**
     * This argument provides rate control information directly in terms of
     * distortion-length slope values, overriding any information supplied by the
     * PcrOptions arguments.
     * 
     * The number of layer slopes defined must be equal to that of {major=Clayers}.
     * Slopes are inversely related to bit-rate, so the slopes should decrease from
     * layer to layer. The program automatically sorts slopes into decreasing order so
     * you need not worry about getting the order right. For reference we note that a
     * slope value of 0 means that all compressed bits will be included by the end of
     * the relevant layer, while a slope value of 65535 means that no compressed bits
     * will be included in the layer. 
     */
	public static final String DEFAULT_RATE_DISTORTION_SLOPE = "51651,51337,51186,50804,50548,50232";

   /**
     * Default, The number of resolution levels into which the source image should be
     * decomposed by the current tile's transform. This must be at least as large as 1
     * and may not exceed 32.
     * 
     * 0 indicates that Insight should engage the Insight Reduction Factor (96).
     */
	public static final int DEFAULT_RESOLUTION_LEVELS = 0;

    /**
     * The desired number of quality layers for which code-stream elements are to be
     * generated for current tiles. A value of 1 means that image data contributions
     * from every packet are included in a single quality layer. In practice, I
     * recommend you do not use more than 16 layers and that 6 layers is typical. You
     * may request as many as 16384 layers, but there is a heavy compressed data
     * overhead (or poor compression efficiency) associated with this many layers. 
     *
     * If slope argument is different from null, then number of layers is determine
     * from number of slopes provided.
     */
	public static final int DEFAULT_QUALITY_LAYERS = 6;

	/**
	 * The wavelet transform kernel to be used for current tiles. If true, the
	 * W5X3 wavelet kernel is used for reversible compression. Otherwise, the
	 * W9X7 wavelet transform is used for irreversible compression. Note that the
	 * transform will be reversible only if lossless coding is used and no
	 * quantization is performed within the compressed data (see "-rate" above).
	 */
	public static final boolean DEFAULT_USE_REVERSIBLE_WAVELET = true;

	/**
     * Default precinct dimensions (must be powers of 2). Multiple records may be
     * supplied, in which case the first record refers to the highest resolution level
     * and subsequent records to lower resolution levels. The last specified record is
     * used for any remaining lower resolution levels. Inside each record, vertical
     * coordinates appear first.
     */
	public static final String DEFAULT_PRECINCT_DIMENSIONS = "{256,256},{256,256},{128,128}";

    /**
     * The default progression order for all tiles in the image. The four character
     * identifiers have the following interpretation: L=layer; R=resolution;
     * C=component; P=position. The first character in the identifier refers to the
     * index which progresses most slowly, while the last refers to the index which
     * progresses most quickly. 
     * 
     * Order Options (LRCP, RLCP, RPCL, CPRL, PCRL).
     */
	public static final String DEFAULT_PROGRESSION_ORDER = "RPCL";

    /**
     * Requests the insertion of packet length information in the header of all
     * tile-parts associated with the current tile. 
     * 
     * Default: True
     */
    public static final boolean DEFAULT_INSERT_TILE_PACKETS = true;

	/**
     * [R] Causes a new tile-part to be started whenever the resolution level index
     * changes from one packet to the next in the tile-part headers of the current tile
     * or tiles. A comma-separated list of integer values may be supplied explicitly
     * (rather than a Boolean) to specify interior resolution levels at which
     * tile-parts start. The first resolution level index, 0, should not appear in this
     * list. More extensive sub-division of tile-headers is available via the
     * {major=ORGtparts} argument.
     * 
     * Valued Option: [L] Causes a new tile-part to be started whenever the quality
     * layer index changes from one packet to the next in the tile-part headers of the
     * current tile or tiles. A comma-separated list of integer values may be supplied
     * explicitly (rather than a Boolean) to specify interior quality layers at which
     * tile-parts start. The first layer, 0, should not appear in this list.
     * 
     * Valued Option: [C] Causes a new tile-part to be started whenever the component
     * index changes from one packet to the next in the tile-part headers of the
     * current tile or tiles. This option is only useful in conjunction with {minor=L}
     * or {minor=R} -- i.e., {major=ORGtparts} is of the form {R|L|C} for a non-trivial
     * choice of {major=L} and {major=C}.
     */
	public static final String DEFAULT_TILE_PACKET_DIVISION = "R";

    /**
     * Defines the size of each code block. Vertical coordinates appear first. In all
     * cases each dimension must be an integer power of 2. In order to comply with the
     * JPEG2000 specification, the maximum value for either dimension is 64 and the
     * minimum is 4. Furthermore, the total number of samples in the code-block area
     * (i.e., the product of the two dimensions) may not exceed 4096. 
    */
	public static final String DEFAULT_CODEBLOCK_DIMENSIONS = "{32,32}";

	/**
     * Discards all information associated with the finest number of dyadic resolution
     * levels. Must be equal to or smaller than that used to compress the code-stream.
     * Default: 0
     */
	public static final int DEFAULT_LEVEL_REDUCTION_FACTOR = 0;

	/**
	 * Specifies a rectangular region of the compressed image to
	 * decompress/extract. You may specify the region either by the standard
	 * notation: {y,x},{h,w} or by specifying the desired number of levels of
	 * reduction: reduce=N
	 */
	public static final String DEFAULT_EXTRACTION_REGION = null;

	/**
	 * Specifies the source image in terms of floating point
	 * relative values on the range 0 to 1.0
	 */
	public static final String DEFAULT_EXTRACTION_REGION_FLOAT = null;

	/**
	 * The default JPEG 2000 configuration filename
	 */
	public static final String DEFAULT_JPEG2K_PROP_FILENAME = "InsightJPEG2Compression.dat";

    /**
     * Default folder for where to find the JPEG 2000 license files relative to install
     * dir.
     */
    public static final String DEFAULT_LICENSE_FILE_PATH = "License-Files";

}
