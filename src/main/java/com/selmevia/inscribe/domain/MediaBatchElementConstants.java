package com.selmevia.inscribe.domain;

/**
 * The kinds of batch element: the source file a media is made from, or a supplemental file of a
 * media.
 */
public interface MediaBatchElementConstants {

	/**
	 * An enum nested in an interface is implicitly public and static.
	 */
	enum BATCH_ELEMENT_TYPE {
		SOURCE, SUPPL
	}
}
