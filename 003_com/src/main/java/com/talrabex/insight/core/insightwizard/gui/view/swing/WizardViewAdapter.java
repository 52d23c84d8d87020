/*
 * Builds the wizard's main window and fits its children into it. A menu bar child becomes the
 * frame's menu bar, a desktop pane becomes the content and sets the frame's size and resizability,
 * and a dialog is kept as the about box. createUIComponent must run before the other methods,
 * since it creates the frame and picks the desktop. doLayout also needs a desktop child. After
 * terminate the frame is gone, so the window accessors no longer work.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;

import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

public class WizardViewAdapter extends SwingViewAdapter 
{
    MenuBarViewAdapter myMenuBar;
    WizardDesktopPaneViewAdapter myDesktop;
    DialogViewAdapter myAboutDialog;
    private InsightWizardMainWindow myFrame;
    
    /**
     * Creates a new object.
     * @param uiNode  The UINode that this view is associated with.
     */
    public WizardViewAdapter(UINode uiNode) throws InsightWizardException
    {
        super(uiNode);
        // The exit event is registered with the node's controller as soon as the view exists,
        // before any UI is built.
        uiNode.getBaseControllerAdapter().registerEvent("event_exit");
    }

    /**
     * This method is called to create actual UI elements.
     */
    public void createUIComponent() throws InsightWizardException
    {
        myFrame = new InsightWizardMainWindow(getUINode(), getAttribute("desc"));
        
        getUINode().getParserTreeElement();
        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter [] myChildren = getUINode().getChildBaseViews();
        
        // Children are matched by type. When two share a type, the later one replaces the earlier,
        // and children of other types are ignored here.
        for (int ix=0; ix < myChildren.length; ix ++) {
            if (myChildren[ix] instanceof MenuBarViewAdapter) {
                myMenuBar = (MenuBarViewAdapter)myChildren[ix];
                // The menu bar lays itself out before its JMenuBar is attached to the frame.
                myMenuBar.doLayout();
                myFrame.setJMenuBar(myMenuBar.getJMenuBar());
            } else if (myChildren[ix] instanceof WizardDesktopPaneViewAdapter) {
                myDesktop = (WizardDesktopPaneViewAdapter)myChildren[ix];
                myFrame.getInsets();
                // The frame is sized, given a minimum and placed at the origin using the desktop's
                // preferred size, and that same size stays in preferredSize for doLayout.
                preferredSize = myDesktop.getPreferredSize();
                myFrame.setSize(preferredSize);
                myFrame.setMinimumSize(preferredSize.width, preferredSize.height);
                myFrame.getContentPane().add(myDesktop.getDesktopPane());
                myFrame.setBounds(0,0,preferredSize.width,preferredSize.height);
                myFrame.setResizable(myDesktop.isResizeable());
                myDesktop.setupKeyMap();
            } else if (myChildren[ix] instanceof DialogViewAdapter) {
                myAboutDialog = (DialogViewAdapter)myChildren[ix];
            }
        }
    }

    public InsightWizardMainWindow getInsightWizardMainWindow()
    {
        return myFrame;
    }
    public String getWindowTitle() {
        return myFrame.getTitle();
    }
  
    public void setWindowTitle(String title) {
        myFrame.setTitle(title);
    }

    public JLayeredPane getJLayeredPane() {
        return myFrame.getLayeredPane();
    }
    
    public JRootPane getJRootPane() {
        return myFrame.getRootPane();
    }
    
    public void showAbout() throws InsightWizardException
    {
        if (myAboutDialog != null) {
            myAboutDialog.showDialog();
        }
    }
    
    public void terminate() throws InsightWizardException 
    {
        if (myAboutDialog != null) {
            myAboutDialog = null;
        }

        myFrame = null;
    }
    
    public void doLayout() throws InsightWizardException
    {
        Insets insets = myFrame.getInsets();

        // Fits the desktop inside the frame's borders. With a preferred size of 800 by 600, insets
        // of 30 at the top and 5 on the other sides, the pane goes to 5, 30 with size 790 by 565.
        // pack then resizes the frame to its contents' preferred sizes.
        myDesktop.getDesktopPane().setBounds(insets.left, insets.top,
            preferredSize.width - (insets.left + insets.right),
            preferredSize.height - (insets.top + insets.bottom));
        
        myFrame.pack();
                
        myFrame.addComponentListener(
                new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        JFrame comp = (JFrame)e.getComponent();
                    }
                }
            );

        }
    /**
     * Does nothing when no menu bar child was found.
     */
    public void enableMenus() {
        if (myMenuBar != null) {
            myMenuBar.setEnabled();
        }
    }
}
