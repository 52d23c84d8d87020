package com.talrabex.insight.sdk.service.local;

/**
 * The actions a session's request may carry; {@code BaseLocalService.checkSessionAction} checks
 * data and permissions for them, and a {@link Transaction} belongs to one of them.
 */
public final class Action
{
	/** Adding records (and their media) to the session's single target collection. */
	public static final Action ADD_RECORDS = new Action("ADD_RECORDS");

	/** Dropping the session's pending transaction. */
	public static final Action FLUSH_TRANSACTION = new Action("FLUSH_TRANSACTION");

	private final String name;

	/**
	 * The constructor is private, so ADD_RECORDS and FLUSH_TRANSACTION are the only instances and
	 * may be compared with ==.
	 */
	private Action(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
