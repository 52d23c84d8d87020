package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's (com.zerog.ia) InstallException, thrown by a custom action to
 * report a failed step.
 */
public class InstallException extends Exception
{
}
