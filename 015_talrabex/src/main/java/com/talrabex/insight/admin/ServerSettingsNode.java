package com.talrabex.insight.admin;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * <p>Basic (static text) tab that displays the default text
 * 		for the Server Settings tab. This tab should then be
 * 		edited to display useful information for the Server Setting
 * 		tab.</p>
 */
public class ServerSettingsNode extends ControlPanelNode
{
  //#######################################################################################
  //#############################   CLASS ATTRIBUTES  #####################################
  //#######################################################################################

  protected String labelText;


  //#######################################################################################
  //############################  CONSTRUCTORS AND INITIALIZERS  ############################
  //#######################################################################################

  /**
   * Constructor
   * Set up the display node for the server settings.
   */
  public ServerSettingsNode(InsightAdministrator mg)
  {
    super(mg, "Server Settings", true);
  }


  public JPopupMenu getPopup()
  {
    return new JPopupMenu();
  }


  //#######################################################################################
  //#################################  OVERRIDDEN METHODS  ################################
  //#######################################################################################

  public JComponent getDisplayComponent()
  {
    // Built only on first display. An override that leaves labelText null runs again on every
    // display.
    if (labelText == null)
    {
      createInformationModel();
    }

    // A new label is made on each call, so it shows labelText as it is at that moment.
    return new JLabel(labelText);
  }


  /**
   * This method should be overwritten to produce the specific text for the label.  When this method
   * returns the labelText attribute will be used to set the text of the JLabel returned by the
   * getDisplayComponent method.
   */
  protected void createInformationModel()
  {
    // Empty string rather than null, so this runs only once per node.
    labelText = "";
  }
}
