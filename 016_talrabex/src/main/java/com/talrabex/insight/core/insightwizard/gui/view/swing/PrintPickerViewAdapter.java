/*
 * Turns a button into a print trigger for the view named by its "target" attribute. Activation
 * looks the target up and, if it is Printable, installs an action that runs the page dialog, print
 * dialog and print job on a new thread. If the target is missing or not Printable, the button is
 * disabled instead. Deactivation removes that action when ev is set.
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

public class PrintPickerViewAdapter extends ButtonViewAdapter implements CoreConsts, PrintPicker {
  public PrintPickerViewAdapter(UINode iObj) {
    super(iObj);
  }

  
  protected void setButtonIcon() {
    // An "icon" attribute wins. With neither "icon" nor "reskey", the bundled print icon is used.
    // A "reskey" alone gives a text label, and the early return leaves the icon unset.
    if (this.getAttribute("icon") != null)
      this.buttonIcon = CoreUtilities.getIcon(this.getAttribute("icon"));
    else if (this.getAttribute("reskey") == null)
      this.buttonIcon = CoreUtilities.getIcon("com/talrabex/insight/core/icons/print_pick.gif");
    else {
      getAbstractButton().setText(getDisplayText());
      return;
    }
    getAbstractButton().setIcon(this.buttonIcon);
  }

  protected AbstractAction absAction = null;

  public void onActivate(IWEventBase activateEvent)
      throws InsightWizardException {
    super.onActivate(activateEvent);

    com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter target = null;
    try {
        // A failed lookup and a non-Printable target both reach the catch, which disables the
        // button, logs the message and skips installing the action.
        target = uiNode.getViewByID( (String)this.getAttribute("target"), true);
        if (! (target instanceof Printable))
          throw new Exception ("implement Printable interface");
    } catch (Exception e) {
        this.getAbstractButton().setEnabled(false);
        logWarning("printpicker: specified target is not printable: "+
                   e.getMessage() );
        return;
    }

    final com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter printable = target;

    boolean oldEnabled = this.getAbstractButton().isEnabled();

    this.getAbstractButton().setAction(absAction = new AbstractAction() {
      public void actionPerformed(ActionEvent ev) {
        // print on a separate thread so the dialogs don't block the UI
        new Thread(new Runnable() {
          public void run() {
            PrinterJob printJob = PrinterJob.getPrinterJob();
            // The page dialog opens first, starting from the default page, and its result becomes
            // the job's page format before the print dialog is shown.
            printJob.setPrintable( (Printable)printable,
                                   printJob.pageDialog(printJob.defaultPage()));
            if (printJob.printDialog())
              try {
                printJob.print();
              } catch (Exception e) {
                e.printStackTrace();
              }
          }
        }).start();
        // This runs right after the print thread starts, without waiting for the dialogs or the
        // printing to finish.
        PrintPickerViewAdapter.this.refreshUI();
      }
    });

    this.updateUIComponent();
  }

  public void onDeactivate(IWEventBase activateEvent)
      throws InsightWizardException {
        // The enabled state read before the listener is removed is written back afterwards, so
        // deactivating does not change it.
        if ( ev != null ) {
		boolean oldEnabled = this.getAbstractButton().isEnabled();
		this.getAbstractButton().removeActionListener(absAction);
		this.getAbstractButton().setEnabled(oldEnabled);
		absAction = null;
	}
  }
}
