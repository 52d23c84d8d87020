package com.talrabex.insight.server.indexer;

import java.io.Serializable;

/**
 * A holding class for a keyword and its occurrence, in particular
 * the ID of the value in which it occurs.
 */
public class TrinityKeywordID implements Serializable {

	static final long serialVersionUID = -4924322613798861375L;

    /**
     * Both fields are final, so an instance cannot change once built and may be shared freely.
     */
    public final String keyword;
    public final int valueID;

    /**
     * Simple worker constructor.
     *
	 * @param keyword A normalized keyword string
     * @param valueID An ID of the value in which it represents
     */
    public TrinityKeywordID(String keyword, int valueID) {
        this.keyword = keyword;
        this.valueID = valueID;
    }

}
