package com.talrabex.insight.inscribe;

/**
 * This interface defines the methods that a listener to a MedeWindow's
 * internal window events (such as closing) must implement.
 */
public interface MedeWindowListener
{
    /**
     * The boolean result is returned to whatever code fires the closing event; this interface
     * gives it no meaning of its own.
     */
    public boolean windowClosing(MedeWindow sourceWindow);

}
