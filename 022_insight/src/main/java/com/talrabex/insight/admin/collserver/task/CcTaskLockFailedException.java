package com.talrabex.insight.admin.collserver.task;

/**
 * Represents a failure to lock a task, such as when another user is running tasks.
 */
public class CcTaskLockFailedException
      extends Exception
{
	/**
	 * The message is kept here rather than passed to super, so getMessage() returns null. Use
	 * toString() to read it.
	 */
	String lockFailedMessage = "";

	/**
	 * Class constructor.
	 */
	public CcTaskLockFailedException(String msg)
	{
		super();

		this.lockFailedMessage = msg;
	}

	/**
	 * Returns this exception's error message.
	 */
	public String toString()
	{
		return lockFailedMessage;
	}
}
