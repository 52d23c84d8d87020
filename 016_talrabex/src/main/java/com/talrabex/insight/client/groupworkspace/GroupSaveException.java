package com.talrabex.insight.client.groupworkspace;

/**
 * An exception indicating failure to save a group for some reason
 */
public class GroupSaveException extends Exception
{
	// The error codes user by the exception
	public static final int COLLECTION_SERVER_SAVE = 0;
	/**
	 * These codes are the values getErrorCode returns and that toString maps to a destination.
	 */
	public static final int USER_GROUP_SAVE = 1;
	public static final int LOCAL_DISK_GROUP_SAVE = 2;

	protected GroupWindow gw;			// The group window that failed to save
	protected int errorCode;			// The code indicating the type of problem we had

	/**
	 * Build a new save exception object
	 * @param gw - The group window that failed to save
	 * @param errorCode - The code indicating the type of failure we had
	 */
	public GroupSaveException(GroupWindow gw, int errorCode)
	{
		this.gw = gw;
		this.errorCode = errorCode;
	}

	/**
	 * Get the group window that failed to save
	 * @return - The group window
	 */
	public GroupWindow getGroupWindow()
	{
		return gw;
	}

	/**
	 * Get the error code indicating the type of save failure we had
	 * @return int erro code
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Get the human readability string for this exception
	 * @return String
	 */
	public String toString()
	{
		// The initial capacity only sizes the buffer. Longer messages grow it automatically.
		StringBuffer message = new StringBuffer(40);

		message.append("Unable to save group '");
		// Throws if the exception was built with a null window.
		message.append(gw.getGroupName());
		message.append("' ");

		// An unrecognized error code leaves the message ending after the group name, with no
		// destination.
		if (errorCode == COLLECTION_SERVER_SAVE)
		{
			message.append("to collection server.");
		}
		else if (errorCode == USER_GROUP_SAVE)
		{
			message.append("to user group.");
		}
		else if (errorCode == LOCAL_DISK_GROUP_SAVE)
		{
			message.append("to local disk.");
		}

		return message.toString();
	}
}
