/*
 * A Swing Timer that also carries a command string, which callers can read or replace; it is
 * "timer-command" unless the three-argument constructor or setCommand supplies another.
 */
package com.talrabex.insight.client;

import java.awt.event.ActionListener;

import javax.swing.Timer;

public class CommandTimer extends Timer
{
    String commandString = "timer-command";

    public CommandTimer(int delay, ActionListener listener, String commandStr)
    {
	super(delay, listener);

	commandString = commandStr;
    }

    public CommandTimer(int delay, ActionListener listener)
    {
	super(delay, listener);
    }

    public void setCommand(String commandStr)
    {
	commandString = commandStr;
    }

    public String getCommand()
    {
	return commandString;
    }
}
