/*
 * A global key hook for keys whose source is not a text component. If the group workspace frame or
 * the media workspace frame is the active window, it moves focus back to that workspace. It then
 * forwards every event to its source. The lookup helpers swallow any exception and return null, so
 * a missing workspace never interrupts dispatch. InsightKeyEventDispatcherManager creates and
 * registers it.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.mediaworkspace.InsightMediaWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

public class InsightKeyEventDispatcher implements KeyEventDispatcher
{
    public static void debugOut(String msg)                   { debugOut(msg,Debug.MEDIUM); }
    public static void debugOut(String msg,int importanceLvl) { Debug.debugOut("InsightKeyEventDispatcher: " + msg,importanceLvl); }

    protected Insight insight;

    public InsightKeyEventDispatcher(Insight insight) {
        this.insight = insight;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if(!(event.getSource() instanceof JTextComponent)) {
            // Both sides can be null. With no active window and no group frame, this branch is
            // taken and the media branch is never checked.
            if(DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == getGroupWorkspaceFrame()) {
                if(getGroupWorkspace() != null) {
                    getGroupWorkspace().focusFrame();
                }
            }
            else if(DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == getInsightMediaWorkspaceFrame()) {
                if(getInsightMediaWorkspace() != null) {
                    getInsightMediaWorkspace().focusFrame();
                }
            }
        }

        // Every event is redispatched to its source, text components included. redispatchEvent
        // keeps the focus manager from handing the event back to this dispatcher. Returning true
        // marks the event handled, so the focus manager does no further dispatching of it. The
        // cast requires the source to be a Component.
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent((Component)event.getSource(), event);

        return true;
    }

    protected GroupWorkspace getGroupWorkspace() {
        GroupWorkspace workspace = null;
        // Any exception, such as one from a null insight, yields null here.
        try { workspace = insight.getGroupWorkspace(); } catch(Exception e) {}
        return workspace;
    }

    protected JFrame getGroupWorkspaceFrame() {
        JFrame frame = null;
        // Also catches the NullPointerException raised when no group workspace exists yet, and
        // returns null.
        try { frame = insight.getGroupWorkspace().getFrame(); } catch(Exception e) {}
        return frame;
    }

    protected InsightMediaWorkspace getInsightMediaWorkspace() {
        InsightMediaWorkspace workspace = null;
        try { workspace = insight.getInsightMediaWorkspace(); } catch(Exception e) {}
        return workspace;
    }

    protected JFrame getInsightMediaWorkspaceFrame() {
        JFrame frame = null;
        try { frame = insight.getInsightMediaWorkspace().getFrame(); } catch(Exception e) {}
        return frame;
    }
}
