/*
 * Makes a button that prints another view named by the "target" attribute. On activation it looks
 * up the target; if the lookup fails or the target is not Printable, the button is disabled and a
 * warning is logged. Otherwise the button gets an action that starts a new thread, shows the page
 * dialog and then the print dialog, and prints only if the user confirms. Deactivation detaches
 * that action while keeping the button's enabled state.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.PrintPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;

public class PrintPickerViewAdapter extends ButtonViewAdapter implements CoreConsts, PrintPicker
{
    public PrintPickerViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    protected AbstractAction absAction = null;

    /**
     * An "icon" attribute wins; with neither icon nor "reskey" the default print icon is used;
     * with only a "reskey" the button shows its display text and no icon.
     */
    protected void setButtonIcon()
    {
        if (getAttribute("icon") != null)
        {
            buttonIcon = CoreUtilities.getIcon (getAttribute("icon"));
            getAbstractButton().setIcon(buttonIcon);
        }
        else if (getAttribute("reskey") == null)
        {
            buttonIcon = CoreUtilities.getIcon ("com/talrabex/insight/core/icons/print_pick.gif");
            getAbstractButton().setIcon(buttonIcon);
        }
        else
        {
            getAbstractButton().setText(getDisplayText());
        }
    }

    public void onActivate(IWEventBase activateEvent)
        throws InsightWizardException
    {
        super.onActivate(activateEvent);

        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter target = null, printable;
        try
        {
            target = uiNode.getViewByID(getAttribute("target"),true);
            // A missing target also fails here, since null is never an instance of Printable;
            // lookup exceptions fall into the same catch.
            if (!(target instanceof Printable))
            {
                throw new Exception("implement Printable interface");
            }
        }
        catch (Exception e)
        {
            getAbstractButton().setEnabled(false);
            logWarning("printpicker: specified target is not printable: " + e.getMessage());
            return;
        }

        // The anonymous class can only capture effectively final locals; target is assigned twice,
        // so it is copied into printable, which is assigned once.
        printable = target;

        getAbstractButton().isEnabled();

        getAbstractButton().setAction(absAction = new AbstractAction()
            {
                 public void actionPerformed(ActionEvent ev)
                 {
                      (new Thread(new Runnable()
                           {
                                public void run()
                                {
                                     // This runs on its own thread, so the action listener returns
                                     // at once. pageDialog returns the page it was given if the
                                     // user cancels.
                                     PrinterJob printJob = PrinterJob.getPrinterJob();
                                     printJob.setPrintable((Printable)printable, printJob.pageDialog(printJob.defaultPage()));
                                     // Printing happens only when the print dialog is confirmed;
                                     // print failures are only written to standard error.
                                     if (printJob.printDialog())
                                     {
                                          try { printJob.print(); }
                                          catch (Exception e) { e.printStackTrace(); }
                                     }
                                }
                           })).start();
                     // refresh so the button state is shown correctly
                     refreshUI();
                 }
            });
        updateUIComponent();
    }

    public void onDeactivate(IWEventBase activateEvent)
        throws InsightWizardException
    {
        if (ev != null)
        {
            boolean oldEnabled = getAbstractButton().isEnabled();
            // Because the action is also the button's listener, removing it clears the action, and
            // clearing the action can switch the button back to enabled; the saved state is
            // written back straight after.
            getAbstractButton().removeActionListener(absAction);
            getAbstractButton().setEnabled(oldEnabled);
            absAction = null;
        }
    }
}
