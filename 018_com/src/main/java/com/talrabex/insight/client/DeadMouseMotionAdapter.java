package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.awt.event.MouseMotionAdapter;

/**
 * Use this adaptor to screen out <b>unwanted</b> Insight MouseMotionListener events.<br>
 * Do not add listeners of this class directly as this class has no events.<br>
 * If we decide we want to disabled specific events, this class will allow us to do so.
 * <P>
 */
public class DeadMouseMotionAdapter extends MouseMotionAdapter
{

        /**
         * Print a debugging message to standard output on level 2.
         *
         * @param _message The message to print.
         */
        public static void debugOut(String _message)
        {
            // Level 2 is the default debugging level.
            debugOut(_message, Debug.MEDIUM);
        }//end method debugOut

    /**
     * Print a (debugging) message to standard out.
     *
     * @param _message The message string.
     * @param _level The logging level int.
     */
    public static void debugOut(String _message, int _level)
    {
        // Prefixes the class name so the source of the message is visible.
        Debug.debugOut("DeadMouseMotionAdapter: " + _message, _level);
    }
}
