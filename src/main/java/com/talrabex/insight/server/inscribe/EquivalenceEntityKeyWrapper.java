package com.talrabex.insight.server.inscribe;

/**
 * An entity key wrapper that also carries the value which placed the entity in its
 * equivalence class (the lowered field value of an equivalence search).
 *
 * @see EquivalenceClass
 * @see EquivalenceRule
 */
public class EquivalenceEntityKeyWrapper extends EntityKeyWrapper
{
	static final long serialVersionUID = 4817365926302755113L;

	protected String value;


	/**
	 * Constructor.
	 * @param eTypeID  Entity type ID.
	 * @param eID      Entity ID.
	 * @param value    The value the entity shares with the other members of its class.
	 */
	public EquivalenceEntityKeyWrapper(int eTypeID, long eID, String value)
	{
		super(eTypeID, eID);
		// The value is stored as given. The constructor does no lowering, so callers must pass the
		// value already lowered.
		this.value = value;
	}


	public String getValue()
	{
		return value;
	}
}
