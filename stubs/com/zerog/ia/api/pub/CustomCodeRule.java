package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's (com.zerog.ia) CustomCodeRule: a rule the host evaluates to
 * decide whether an install step runs.
 */
public abstract class CustomCodeRule
{
	public abstract boolean evaluateRule();
}
