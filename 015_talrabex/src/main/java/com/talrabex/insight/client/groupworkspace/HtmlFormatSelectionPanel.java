/*
 * Swing panel in which the user picks one of four HTML export layouts, shown as image radio
 * buttons, and whether to include remote launch URLs, then confirms or cancels. Each format button
 * sends an action command ending in its index, which actionPerformed parses into conversionFormat.
 * The select button, the Enter key handler and a double-click on a format button all route to
 * done(), which confirms only once a format has been chosen and then passes the submit command to
 * the registered SubmitButtonListener. Cancel passes the cancel command to the
 * CancelButtonListener. With no layout manager, doLayout places every child in a fixed
 * top-to-bottom stack sized to the panel width.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CancelButtonListener;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.SubmitButtonListener;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class HtmlFormatSelectionPanel extends JPanel
              implements ActionListener, KeyListener
{
  /**
   * Gap in pixels between the checkbox row and the rows above and below it. H_SPACING_2 is the gap
   * between the select and cancel buttons.
   */
  protected static final int V_SPACING = 15;
  protected static final int H_SPACING_2 = 10;

  /**
   * Each format has three icons loaded once when the class loads: passive when idle, rollover
   * under the mouse, and pressed, which also marks the selected button.
   */
  protected static final ImageIcon THUMB_PASSIVE = CoreUtilities.getIcon("images/passive-html-thumbnail.gif");
  protected static final ImageIcon THUMB_ROLLOVER = CoreUtilities.getIcon("images/rollover-html-thumbnail.gif");
  protected static final ImageIcon THUMB_PRESSED = CoreUtilities.getIcon("images/selected-html-thumbnail.gif");

  protected static final ImageIcon WIDE_DATA_PASSIVE = CoreUtilities.getIcon("images/passive-html-widedata.gif");
  protected static final ImageIcon WIDE_DATA_ROLLOVER = CoreUtilities.getIcon("images/rollover-html-widedata.gif");
  protected static final ImageIcon WIDE_DATA_PRESSED = CoreUtilities.getIcon("images/selected-html-widedata.gif");

  protected static final ImageIcon FULL_DATA_PASSIVE = CoreUtilities.getIcon("images/passive-html-fulldata.gif");
  protected static final ImageIcon FULL_DATA_ROLLOVER = CoreUtilities.getIcon("images/rollover-html-fulldata.gif");
  protected static final ImageIcon FULL_DATA_PRESSED = CoreUtilities.getIcon("images/selected-html-fulldata.gif");

  protected static final ImageIcon LARGE_IMAGE_PASSIVE = CoreUtilities.getIcon("images/passive-html-largeimage.gif");
  protected static final ImageIcon LARGE_IMAGE_ROLLOVER = CoreUtilities.getIcon("images/rollover-html-largeimage.gif");
  protected static final ImageIcon LARGE_IMAGE_PRESSED = CoreUtilities.getIcon("images/selected-html-largeimage.gif");

  public final static String CMD_CANCEL = "cancel";
  public final static String CMD_OKAY = "okay";
  /**
   * Prefix of every format button command. The format index is appended, so the thumbnail button
   * sends set-format*0 and the large-image button sends set-format*3.
   */
  public final static String CMD_SET_FORMAT = "set-format*";

  protected JLabel instructionLabel;

  protected JRadioButton thumbnailButton;
  protected JRadioButton wideDataButton;
  protected JRadioButton fullDataButton;
  protected JRadioButton largeImageButton;

  //-------------------------------------------
  //Debugging methods
  //-------------------------------------------
  public static void debugOut(String s)               { debugOut(s, 2); }
  //-------------------------------------------
  public static void debugOut(String s, int dl)
  {
    Debug.debugOut("HtmlFormatSelectionPanel: " + s, dl);
  }

  /**
   * Holds the four format buttons, so selecting one deselects the others.
   */
  protected ButtonGroup conversionButtons = new ButtonGroup();
  /**
   * Index parsed from the last format command, 0 to 3. The value -1 means nothing has been chosen
   * yet, and done() then does nothing.
   */
  protected int conversionFormat = -1;
  /**
   * Read by doLayout to show or hide the checkbox and its label.
   */
  protected boolean includeRemoteLaunchUrlsEnabled = true;

	protected JCheckBox includeRemoteLaunchUrlsCheckBox;
  protected JLabel includeRemoteLaunchUrlsLabel;
  protected JButton okButton;
  protected JButton cancelButton;
  /**
   * Either listener may stay null, in which case done() and cancel notify no one.
   */
  protected CancelButtonListener cancelButtonListener = null;
  protected SubmitButtonListener submitButtonListener = null;
  /**
   * Passed unchanged to the listeners. Both stay empty strings unless a caller sets them.
   */
  protected String submitCommand = "";
  protected String cancelCommand = "";
  /**
   * Set by done() once a format exists, or directly by setDone.
   */
  protected boolean selectionMade = false;


  //////////////////////////////////////////////////////
  //
  //	INIT METHODS
  //
  ///////////////////////////////////////////////////////
  public HtmlFormatSelectionPanel()
  {
    // With no layout manager, doLayout positions every child, and the format buttons keep the
    // sizes set in createConversionFormatButton.
    super(null);

    setOpaque(false);

    //create all the components
    //-------------------------
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// With resource bundles on, the instruction text is looked up by key and the font by
			// name. Otherwise fixed English text and the configured font are used.
			ResourceBundleString s = new KeyString("T_SELECT_EXPORT_DISPLAY");
			instructionLabel = new LocaleAwareJLabel(new ResourceBundleString[] {s}, SwingConstants.LEFT);
			((LocaleAwareJLabel)instructionLabel).setFont("D_TEXT_FONT");
		}
		else
		{
      instructionLabel = new JLabel("Select the export display and format:");
      instructionLabel.setFont(CollectionConfiguration.TEXT_FONT);
		}
    instructionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
    instructionLabel.setOpaque(false);

    // Commands become set-format*0 to set-format*3, in the order thumbnail, wide data, full data,
    // large image.
    thumbnailButton = createConversionFormatButton(THUMB_PASSIVE, THUMB_PRESSED, THUMB_ROLLOVER, CMD_SET_FORMAT + 0);
    wideDataButton = createConversionFormatButton(WIDE_DATA_PASSIVE, WIDE_DATA_PRESSED, WIDE_DATA_ROLLOVER, CMD_SET_FORMAT + 1);
    fullDataButton = createConversionFormatButton(FULL_DATA_PASSIVE, FULL_DATA_PRESSED, FULL_DATA_ROLLOVER, CMD_SET_FORMAT + 2);
    largeImageButton = createConversionFormatButton(LARGE_IMAGE_PASSIVE, LARGE_IMAGE_PRESSED, LARGE_IMAGE_ROLLOVER, CMD_SET_FORMAT + 3);

    // One listener is shared by all four buttons, so a double-click on any of them calls done().
    FormatDoubleClickListener clickListener = new FormatDoubleClickListener(this);
    thumbnailButton.addMouseListener(clickListener);
    wideDataButton.addMouseListener(clickListener);
    fullDataButton.addMouseListener(clickListener);
    largeImageButton.addMouseListener(clickListener);

    conversionButtons.add(thumbnailButton);
    conversionButtons.add(wideDataButton);
    conversionButtons.add(fullDataButton);
    conversionButtons.add(largeImageButton);

    // Opaque white, so the box draws its own background while the panel itself stays transparent.
    includeRemoteLaunchUrlsCheckBox = new JCheckBox();
    includeRemoteLaunchUrlsCheckBox.setOpaque(true);
    includeRemoteLaunchUrlsCheckBox.setBackground(Color.white);

    if (InsightConstants.USE_RESOURCE_BUNDLE)
    {
      KeyString s = new KeyString("T_INCLUDE_REMOTE_LAUNCH_URLS");
      includeRemoteLaunchUrlsLabel = new LocaleAwareJLabel(new ResourceBundleString[] {s}, SwingConstants.LEFT);
      ((LocaleAwareJLabel)includeRemoteLaunchUrlsLabel).setFont("D_SMALL_FONT");
    }
    else
    {
      includeRemoteLaunchUrlsLabel = new JLabel("Include remote launch URLs with images");
      includeRemoteLaunchUrlsLabel.setFont(CollectionConfiguration.SMALL_FONT);
    }
    includeRemoteLaunchUrlsLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
    includeRemoteLaunchUrlsLabel.setOpaque(false);

	  // Both branches build the same two buttons, from bundle keys or from plain labels. Either
	  // way they send CMD_OKAY and CMD_CANCEL to actionPerformed.
	  if (InsightConstants.USE_RESOURCE_BUNDLE)
	  {
      ResourceBundleString str = new KeyString("T_SELECT");
      okButton = createSmallSubMenuButton(new ResourceBundleString[]{str}, CMD_OKAY);

      str = new KeyString("T_CANCEL");
      cancelButton = createSmallSubMenuButton(new ResourceBundleString[]{str}, CMD_CANCEL);
    }
    else
    {
      okButton = createSmallSubMenuButton("select", CMD_OKAY);
      cancelButton = createSmallSubMenuButton("cancel", CMD_CANCEL);
    }

    //add the components to the panel
    //--------------------------------
    add(instructionLabel);
    // Adding order only sets painting order; doLayout decides all positions.
    add(thumbnailButton);
    add(wideDataButton);
    add(fullDataButton);
    add(largeImageButton);
    add(includeRemoteLaunchUrlsCheckBox);
    add(includeRemoteLaunchUrlsLabel);
    add(okButton);
    add(cancelButton);
  }

  //--------------------------------------------
  //SET/GET METHODS
  //--------------------------------------------
  public boolean isSelectionMade()
  {
    return selectionMade;
  }

  public int getConversionFormat()
  {
    return conversionFormat;
  }

  /**
   * Reads the checkbox directly, so the stored value is returned even while the checkbox is
   * hidden.
   */
  public boolean getIncludeRemoteLaunchUrlsValue()
  {
    return includeRemoteLaunchUrlsCheckBox.isSelected();
  }

  /**
   * Shared confirm path for the select button, Enter and double-click. With no chosen format it
   * returns silently and leaves selectionMade unchanged. Otherwise it marks the selection and, if
   * a submit listener is set, hands it submitCommand.
   */
  public void done()
  {
    if (conversionFormat != -1)
    {
      selectionMade = true;
      if (submitButtonListener != null)
      {
        submitButtonListener.submitButtonActivated(submitCommand);
      }
    }
  }

  /**
   * Sets selectionMade directly, without checking conversionFormat.
   */
  public void setDone(boolean b)
  {
    selectionMade = b;
  }

  public void setCancelButtonListener(CancelButtonListener cbl)
  {
    cancelButtonListener = cbl;
  }

  public void setSubmitButtonListener(SubmitButtonListener sbl)
  {
    submitButtonListener = sbl;
  }

  public void setSubmitCommand(String cmd)
  {
    submitCommand = cmd;
  }

  public void setCancelCommand(String cmd)
  {
    cancelCommand = cmd;
  }

  /**
   * Takes effect on the next doLayout, which applies it to the visibility of the checkbox and its
   * label.
   */
  public void setIncludeRemoteLaunchUrlsEnabled(boolean b)
  {
    this.includeRemoteLaunchUrlsEnabled = b;
  }

  public void setIncludeRemoteLaunchUrlsValue(boolean b)
  {
    includeRemoteLaunchUrlsCheckBox.setSelected(b);
  }

  //////////////////////////////////////////////////////
  //
  //	OVERRIDDEN METHODS FROM PARENT
  //
  ///////////////////////////////////////////////////////
  public void doLayout()
  {
    // Content area inside the insets. Every child is placed relative to x, y and the width w.
    Insets i = getInsets();
    int x = i.left, y = i.top,
        w = getWidth() - i.left - i.right, h = getHeight() - i.top - i.bottom;

    instructionLabel.setBounds(x, y, w, 22);

    // This spacing pushes the right-hand column flush with the right edge. With w 300 and both
    // buttons 120 wide, hSpacing is 60, so the second button starts at x+180 and ends at x+300. If
    // the buttons fill or overflow the width, it falls back to 5.
    int hSpacing = w - thumbnailButton.getWidth() - wideDataButton.getWidth();
    if (hSpacing <= 0)
      hSpacing = 5;

    // Two rows of two format buttons, each row 15 pixels below the one above. Only locations
    // change here; sizes come from the icons.
    thumbnailButton.setLocation(x,  instructionLabel.getY() + instructionLabel.getHeight() + 15);
    wideDataButton.setLocation(thumbnailButton.getX() + thumbnailButton.getWidth() + hSpacing, thumbnailButton.getY());

    fullDataButton.setLocation(x, thumbnailButton.getY() + thumbnailButton.getHeight() + 15);
    largeImageButton.setLocation(fullDataButton.getX() + fullDataButton.getWidth() + hSpacing, fullDataButton.getY());

    // The checkbox goes below the second row at its preferred size. The label fills the rest of
    // that row, starting one pixel to the checkbox's right, at the same height.
    includeRemoteLaunchUrlsCheckBox.setLocation(x, largeImageButton.getY() + largeImageButton.getHeight() + V_SPACING);
    includeRemoteLaunchUrlsCheckBox.setSize(includeRemoteLaunchUrlsCheckBox.getPreferredSize());

    includeRemoteLaunchUrlsLabel.setBounds((includeRemoteLaunchUrlsCheckBox.getX() + includeRemoteLaunchUrlsCheckBox.getWidth() + 1)
                                                                                  , includeRemoteLaunchUrlsCheckBox.getY()
                                                                                  , w - includeRemoteLaunchUrlsCheckBox.getWidth() - 1
                                                                                  , includeRemoteLaunchUrlsCheckBox.getHeight());

    // Visibility is reapplied on every layout pass. A hidden checkbox still reserves its row,
    // because the buttons below are placed from its position either way.
    includeRemoteLaunchUrlsCheckBox.setVisible(includeRemoteLaunchUrlsEnabled);
    includeRemoteLaunchUrlsLabel.setVisible(includeRemoteLaunchUrlsEnabled);

    // Half the width left after the button gap, so the two buttons span the row. With w 300, hw is
    // 145: select sits at x, and cancel sits at x+155 and ends at x+300. Integer division drops a
    // pixel when w-10 is odd.
    int hw = (w - H_SPACING_2) / 2;

    okButton.setBounds(x, includeRemoteLaunchUrlsCheckBox.getY() + includeRemoteLaunchUrlsCheckBox.getHeight() + V_SPACING, hw, 20);
    cancelButton.setBounds(okButton.getX() + okButton.getWidth() + H_SPACING_2, okButton.getY(), hw, 20);
  }


  //////////////////////////////////////////////////////
  //
  //	IMPLEMENT ACTION LISTENER METHODS
  //
  ///////////////////////////////////////////////////////
  public void actionPerformed(ActionEvent ae)
  {

    String cmd = ae.getActionCommand();

    if (cmd.equals(CMD_OKAY))
    {
      done();
    }
    else if (cmd.equals(CMD_CANCEL))
    {
      if (cancelButtonListener != null)
      {
        cancelButtonListener.cancelButtonActivated(cancelCommand);
      }
    }
    else if (cmd.startsWith(CMD_SET_FORMAT))
    {
      try
      {
        // Index after the prefix: set-format*2 gives 2. A malformed suffix is ignored, and the
        // previous format stays.
        conversionFormat = Integer.parseInt(cmd.substring(CMD_SET_FORMAT.length()));
      }
      catch (Exception e)
      {}
    }
  }


  //////////////////////////////////////////////////////
  //
  //	IMPLEMENT KEY LISTENER METHODS
  //
  ///////////////////////////////////////////////////////
  public void keyPressed(KeyEvent ae)
  {
    // Enter confirms through the same path as the select button.
    if (ae.getKeyCode() == KeyEvent.VK_ENTER)
    {
      done();
    }
  }

  public void keyTyped(KeyEvent ae){}

  public void keyReleased(KeyEvent ae){}


  //---------------------------------------------
  //HELPER METHODS
  //---------------------------------------------
  protected JButton createSmallSubMenuButton(String name, String cmd)
  {
    // Button labelled with a plain string wrapped in a ValueString. It is 105 pixels wide and one
    // menu height tall, and this panel handles its command.
    JButton b = new RolloverButton(new ValueString(name));
    b.setFont(CollectionConfiguration.BUTTON_FONT);
    b.setOpaque(true);
    b.setFocusPainted(false);
    b.setActionCommand(cmd);
    b.addActionListener(this);
    b.setSize(105, CollectionConfiguration.MENU_HEIGHT);
    b.setHorizontalAlignment(SwingConstants.LEFT);
    return b;
  }

  protected JButton createSmallSubMenuButton(ResourceBundleString[] str, String cmd)
  {
    JButton b = new RolloverButton(str);
		// With resource bundles on, the font is set by name through LocaleAwareJButton, so the
		// RolloverButton must be one or the cast throws.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
	    ((LocaleAwareJButton)b).setFont("D_BUTTON_FONT");
		}
		else
		{
	    b.setFont(CollectionConfiguration.BUTTON_FONT);
		}
    b.setOpaque(true);
    b.setFocusPainted(false);
    b.setActionCommand(cmd);
    b.addActionListener(this);
    b.setSize(105, CollectionConfiguration.MENU_HEIGHT);
    b.setHorizontalAlignment(SwingConstants.LEFT);
    return b;
  }

  /**
   * Image-only radio button. Border, focus painting and content fill are turned off, so only the
   * icons show.
   */
  protected JRadioButton createConversionFormatButton(ImageIcon passive, ImageIcon pressed, ImageIcon rollover, String cmd)
  {
    JRadioButton b = new JRadioButton(passive);
    b.setOpaque(false);
    b.setBorderPainted(false);
    b.setFocusPainted(false);
    b.setContentAreaFilled(false);
    b.setPressedIcon(pressed);
    // Reusing the pressed icon as the selected icon keeps the chosen format looking pressed after
    // release.
    b.setSelectedIcon(pressed);
    b.setRolloverIcon(rollover);
    b.setActionCommand(cmd);
    b.addActionListener(this);
    // Sized to the passive icon. doLayout never resizes these buttons, so this is their final
    // size.
    b.setSize(passive.getIconWidth(), passive.getIconHeight());
    return b;
  }
}
