package com.talrabex.insight.client;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 *
 * CommandTimer is just like a timer, but includes a string, that may be
 * used for certain classes of commands when you have a number of timers
 * doing different things.
 * In the case where you have a single timer, and know what command you want to run, use just that and never look at the string.
 *<br><br>
 * A single timer can also check a number of tasks, without needing to
 * have a separate timer for each task: set the command to name the task,
 * and in the actionPerformed(ActionEvent e) code, pick that task out of
 * the string and do the work, or call ".stop()" on the timer if the task
 * should no longer run.
 *
 */
public class CommandTimer extends Timer
{

	// the command string is to help groups of operations of the same sort that
	// can be dealt with in similar ways.
	String commandString = "timer-command";

	/**
	 * The command is only a label for the listener to read with getCommand(); the Timer itself
	 * ignores it.
	 */
	public CommandTimer(int delay, ActionListener listener, String command)
	{
		super(delay, listener);
		commandString = command;
	}

	/**
	 * Without a command, getCommand() returns "timer-command" until setCommand() is called.
	 */
	public CommandTimer(int delay, ActionListener listener)
	{
		super(delay, listener);
	}

	public void setCommand(String command)
	{
		commandString = command;
	}

	public String getCommand()
	{
		return(commandString);
	}

}
