package com.selmevia.insight.core.domain;

/**
 * A collection harvested from another site (its extended properties are
 * SharedExtendedCollectionProperties).
 */
public class SharedMediaCollection extends MediaCollection {

	private static final long serialVersionUID = 1L;

	public SharedMediaCollection() {
		// Done at construction, so a new instance already holds the shared properties type.
		setExtendedCollectionProperties(new SharedExtendedCollectionProperties());
	}
}
