/*
 * Exception that carries the group window that failed to save and a code naming the save target,
 * which toString turns into a readable message.
 */
package com.talrabex.insight.client.groupworkspace;

public class GroupSaveException extends Exception
{
	public static final int COLLECTION_SERVER_SAVE = 0;
	public static final int USER_GROUP_SAVE = 1;
	public static final int LOCAL_DISK_GROUP_SAVE = 2;

	protected GroupWindow gw;
	protected int errorCode;

	public GroupSaveException(GroupWindow gw, int errorCode)
	{
		this.gw = gw;
		this.errorCode = errorCode;
	}

	public GroupWindow getGroupWindow() { return gw; }
	public int getErrorCode() { return errorCode; }

	public String toString()
	{
		StringBuffer sb = new StringBuffer(40);

		sb.append("Unable to save group '");
		sb.append(gw.getGroupName());
		sb.append("' ");

		// Any code other than the three constants leaves the message ending right after the quoted
		// group name and a space.
		if (errorCode == COLLECTION_SERVER_SAVE)
			sb.append("to collection server.");
		else if (errorCode == USER_GROUP_SAVE)
			sb.append("to user group.");
		else if ( errorCode == LOCAL_DISK_GROUP_SAVE)
			sb.append("to local disk.");

		return sb.toString();
	}
}
