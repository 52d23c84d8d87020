/*
 * Media-fetch criterion whose display text and media type string are fixed, so its only
 * per-instance state is the boolean operator, which alone decides equality.
 */
package com.talrabex.insight.server;

public class QtvrFieldCriterion extends MediaFetchFieldCriterion {
    static final long serialVersionUID = 4083149722433709805L;

    public static String MEDIA_TYPE_STRING = "qtvr";

    public QtvrFieldCriterion(int _booleanOp) {

        booleanOperator = _booleanOp;
        // The inherited criterion type is fixed at 7 for every instance.
        fcType = 7;
    }

    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj instanceof QtvrFieldCriterion) {
            QtvrFieldCriterion fc = (QtvrFieldCriterion)obj;

            return this.booleanOperator == fc.booleanOperator;
        }
        else {
            return false;
        }
    }

    public String toString() {
        return "Fetch: [QTVRs]";
    }

    public String getMediaTypeString() {
        return QtvrFieldCriterion.MEDIA_TYPE_STRING;
    }
}
