/*
 * Extends AbstractTag and reports one fixed information type, the XMP constant.
 */
package com.talrabex.insight.server.util.metadata;

public class Xmp extends AbstractTag
{
    public static final String XMP = "XMP";

    /* (non-Javadoc)
     * @see com.talrabex.insight.server.util.metadata.Tag#getInformationType()
     */
    public String getInformationType()
    {
        // Every instance returns this same value.
        return XMP;
    }

}
