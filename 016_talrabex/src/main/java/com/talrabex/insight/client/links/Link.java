/*
 * Abstract base for the link markers placed on an image viewer: each link keeps its region in a
 * virtual coordinate space from 0 to VIRTUAL_MAXIMUM and scales it to the displayed image size
 * whenever it is positioned. Subclasses supply the LinkData, activation and persistence behaviour,
 * while this class handles the colour, placement, the button built from an icon triplet, and click
 * handling. A click on the button either reports the link to an editor window waiting for a
 * selection or toggles the link between activated and deactivated.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.links.LinkData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base class for links placed on an image viewer.
 */

abstract public class Link extends JPanel implements ActionListener
{
  /**
   * Upper bound of the virtual coordinate space, so a region keeps the same meaning whatever size
   * the image is displayed at.
   */
  public final static int VIRTUAL_MAXIMUM = 10000;

  /**
   * Link type codes; getLinkTypeString and getLinkTypeResourceBundleString map any value other
   * than 1 to 3, including NO_LINK, to "Unknown".
   */
  public final static int NO_LINK = 0;
  public final static int ANNOTATION_LINK = 1;
  public final static int IMAGE_LINK = 2;
  public final static int WEB_LINK = 3;

  /**
   * Icon triplets are loaded once when the class is initialised and meant to be passed together to
   * createImageButton as passive, rollover and selected icons.
   */
  public final static ImageIcon PASSIVE_ANNOTATION_LINK_ICON = CoreUtilities.getIcon("images/passive-link-icon-annotation.gif");
  public final static ImageIcon ROLLOVER_ANNOTATION_LINK_ICON = CoreUtilities.getIcon("images/rollover-link-icon-annotation.gif");
  public final static ImageIcon SELECTED_ANNOTATION_LINK_ICON = CoreUtilities.getIcon("images/selected-link-icon-annotation.gif");

  public final static ImageIcon PASSIVE_IMAGE_LINK_ICON = CoreUtilities.getIcon("images/passive-link-icon-image.gif");
  public final static ImageIcon ROLLOVER_IMAGE_LINK_ICON = CoreUtilities.getIcon("images/rollover-link-icon-image.gif");
  public final static ImageIcon SELECTED_IMAGE_LINK_ICON = CoreUtilities.getIcon("images/selected-link-icon-image.gif");

  public final static ImageIcon PASSIVE_IMAGE_LINK_AUDIO_ICON = CoreUtilities.getIcon("images/passive-link-audio-icon-image.gif");
  public final static ImageIcon ROLLOVER_IMAGE_LINK_AUDIO_ICON = CoreUtilities.getIcon("images/rollover-link-audio-icon-image.gif");
  public final static ImageIcon SELECTED_IMAGE_LINK_AUDIO_ICON = CoreUtilities.getIcon("images/selected-link-audio-icon-image.gif");

  public final static ImageIcon PASSIVE_IMAGE_LINK_VIDEO_ICON = CoreUtilities.getIcon("images/passive-link-video-icon-image.gif");
  public final static ImageIcon ROLLOVER_IMAGE_LINK_VIDEO_ICON = CoreUtilities.getIcon("images/rollover-link-video-icon-image.gif");
  public final static ImageIcon SELECTED_IMAGE_LINK_VIDEO_ICON = CoreUtilities.getIcon("images/selected-link-video-icon-image.gif");

  public final static ImageIcon PASSIVE_IMAGE_LINK_QTVR_ICON = CoreUtilities.getIcon("images/passive-link-qtvr-icon-image.gif");
  public final static ImageIcon ROLLOVER_IMAGE_LINK_QTVR_ICON = CoreUtilities.getIcon("images/rollover-link-qtvr-icon-image.gif");
  public final static ImageIcon SELECTED_IMAGE_LINK_QTVR_ICON = CoreUtilities.getIcon("images/selected-link-qtvr-icon-image.gif");

  public final static ImageIcon PASSIVE_WEB_LINK_ICON = CoreUtilities.getIcon("images/passive-link-icon-web.gif");
  public final static ImageIcon ROLLOVER_WEB_LINK_ICON = CoreUtilities.getIcon("images/rollover-link-icon-web.gif");
  public final static ImageIcon SELECTED_WEB_LINK_ICON = CoreUtilities.getIcon("images/selected-link-icon-web.gif");

  /**
   * actionPerformed ignores any event whose source is not this button, so a subclass that never
   * assigns it gets no click handling.
   */
  protected JButton linkButton;
  protected MediaWorkspace mediaWorkspace;
  protected ImageViewer imageViewer;

  /**
   * editWindow and isLinkElection are set together by waitForElection and cleared together by
   * endElection.
   */
  protected LinkEditorWindow editWindow = null;
  protected boolean isLinkElection = false;
  protected int linkType;
  protected boolean editMode = false;

  /**
   * This class only reads this flag: when it is true a click calls deactivate, otherwise activate.
   */
  protected boolean linkActivated = false;

  public Link(int linkType, ImageViewer imageViewer, MediaWorkspace mediaWorkspace, boolean editMode)
  {
    // A null layout manager, so child components such as the button are placed by explicit bounds.
    super(null);
    this.linkType = linkType;
    this.mediaWorkspace = mediaWorkspace;
    this.imageViewer = imageViewer;
    this.editMode = editMode;
  }

  public abstract void flush();

  public abstract LinkData getLinkData();

  public abstract void saveSettings();

  public abstract void rollback();

  public abstract void activate();

  public abstract void deactivate();

  public abstract void linkMoving();

  public abstract void imageViewerBoundsAdjusted(ImageViewer iv);

  public void changeColor(Color c)
  {
    // The colour is stored in the LinkData first, because updateColor reads it back from there
    // rather than taking it as a parameter.
    getLinkData().setColor(c);
    updateColor();
  }

  public void updateColor()
  {
    setBackground(getLinkData().getColor());
  }

  public void setEditMode(boolean editMode)
  {
    this.editMode = editMode;
  }

  /**
   * Returns the linkType of this Link as defined as local constants in this class.
   * @return the linkType of this Link, one of the *_LINK constants
   */

  public int getLinkType()
  {
    return linkType;
  }

  /**
   * Centers this Link on the actual position of its virtual region within the given bounds.
   * Adjusts it for the width of this Link.
   * @param actualBounds the actual size of the image the link is placed on.
   */

  public void setLocation(Dimension actualBounds)
  {
    // For example, a virtual x of 5000 on an 800-pixel-wide image gives an actual x of 400, and a
    // 20-pixel-wide link is then placed at x = 390 so it is centred on that point.
    Rectangle actualImageRect = translateToActual(getLinkData().getRegion(), actualBounds.width, actualBounds.height);

    int x = actualImageRect.x - getWidth()/2;
    int y = actualImageRect.y - getHeight()/2;

    // make sure it stays in the bounds for smaller screen sizes
    if(x + getWidth() > actualBounds.width)
    {
      x = actualBounds.width - getWidth();
    }
    if(y + getHeight() > actualBounds.height)
    {
      y = actualBounds.height - getHeight();
    }
    // The clamp to 0 runs after the right and bottom clamps, so a link larger than the image ends
    // up at the top-left corner instead of off the image.
    if(x < 0)
      x = 0;
    if(y < 0)
      y = 0;
    // This calls the two-int Component overload, not this method again.
    setLocation(x, y);
  }


  /**
   * Converts the given actual coordinate to the equivalent virtual coordinate and returns it.
   * @param actualPoint the coordinate to convert.
   * @param actualMax the actual maximum to translate from.
   */

  public static int translateToVirtual(int actualPoint, int actualMax)
  {
    // For example, actual 200 on an 800-pixel axis gives 200 * 10000 / 800 = 2500. An actualMax of
    // 0 causes a float division by zero, and Math.round turns the resulting infinity into
    // Integer.MAX_VALUE, or 0 when actualPoint is also 0.
    return Math.round(((float)actualPoint * (float)VIRTUAL_MAXIMUM) / (float)actualMax);
  }

  public static int translateToActual(int virtualPoint, int actualMax)
  {
    // Inverse of translateToVirtual: 2500 on an 800-pixel axis gives back 200, but a round trip
    // can drift by a pixel because both directions round.
    return Math.round(((float)virtualPoint * (float)actualMax) / (float)VIRTUAL_MAXIMUM);
  }

  /**
   * x and width are scaled by the width while y and height are scaled by the height, so a
   * rectangle that is square in pixels may not be square in virtual units.
   */
  public static Rectangle translateToVirtual(Rectangle actualRect, int actualWidth, int actualHeight)
  {
    return new Rectangle
    (
      translateToVirtual(actualRect.x, actualWidth),
      translateToVirtual(actualRect.y, actualHeight),
      translateToVirtual(actualRect.width, actualWidth),
      translateToVirtual(actualRect.height, actualHeight)
    );
  }

  public static Rectangle translateToActual(Rectangle virtualRect, int actualWidth, int actualHeight)
  {
    return new Rectangle
    (
      translateToActual(virtualRect.x, actualWidth),
      translateToActual(virtualRect.y, actualHeight),
      translateToActual(virtualRect.width, actualWidth),
      translateToActual(virtualRect.height, actualHeight)
    );
  }

  /**
   * Call this to put this Link into a state waiting for selection.  If you
   * click on this now, it will notify the given editor window that it has been selected.
   */

  public void waitForElection(LinkEditorWindow editWindow)
  {
    this.isLinkElection = true;
    this.editWindow = editWindow;
  }

  public void endElection()
  {
    this.isLinkElection = false;
    this.editWindow = null;
  }

  /**
   * A pending election takes priority over the activate/deactivate toggle, so a link chosen in an
   * editor is not toggled as well.
   */
  public void actionPerformed(ActionEvent action)
  {
    if(action.getSource() == linkButton)
    {
      if(isLinkElection && editWindow != null)
        editWindow.editLinkSelected(this);
      else if(linkActivated)
        deactivate();
      else
        activate();
    }
  }

  public boolean isActivated()
  {
    return linkActivated;
  }


  protected boolean isOutOfView()
  {
    // The link's location is converted into desktop coordinates so it can be compared with the
    // image viewer's bounds, which lie in that same space.
    Point linkPos = SwingUtilities.convertPoint(getParent(), getLocation(), mediaWorkspace.getDesktop());
    // The viewer rectangle is shrunk by 3 pixels on every side, so a link touching the viewer's
    // edge already counts as out of view.
    Rectangle ivViewRect = new Rectangle(imageViewer.getX() + 3, imageViewer.getY() + 3, imageViewer.getWidth() - 6, imageViewer.getHeight() - 6);
    // The link is out of view when either its top-left or its bottom-right corner lies outside the
    // shrunken rectangle.
    return (!ivViewRect.contains(linkPos) || !ivViewRect.contains(linkPos.x + getWidth() - 1, linkPos.y + getHeight() - 1));
  }


  protected JButton createImageButton(ImageIcon passiveLinkIcon, ImageIcon rolloverLinkIcon, ImageIcon selectedLinkIcon)
  {
    JButton imageButton = new JButton(passiveLinkIcon);
    Insets buttonMargin = new Insets(0,0,0,0);
    // The passive icon also serves as the disabled icon, so a disabled link looks exactly like an
    // idle one.
    imageButton.setDisabledIcon(passiveLinkIcon);
    imageButton.setRolloverIcon(rolloverLinkIcon);
    imageButton.setPressedIcon(selectedLinkIcon);

    imageButton.setFocusPainted(false);
    imageButton.addActionListener(this);
    imageButton.setMargin(buttonMargin);
    // With the border, margin and content fill all turned off, only the icon is drawn.
    imageButton.setBorderPainted(false);
    imageButton.setContentAreaFilled(false);
    imageButton.setBorder(null);
    imageButton.setSize(passiveLinkIcon.getIconWidth(), passiveLinkIcon.getIconHeight());
    // The preferred size is this Link's current size, not the icon size that setSize applied on
    // the previous line.
    imageButton.setPreferredSize(getSize());
    imageButton.setOpaque(false);
    return imageButton;
  }

  public static String getLinkTypeString(int linkType)
  {
    if(linkType == Link.ANNOTATION_LINK)
      return "Annotation";
    else if(linkType == Link.IMAGE_LINK)
      return "Media";
    else if(linkType == Link.WEB_LINK)
      return "Web";
    else
      return "Unknown";
  }

  /**
   * Returns resource keys that the user interface can localise, unlike the fixed English strings
   * returned by getLinkTypeString.
   */
  public static ResourceBundleString[] getLinkTypeResourceBundleString(int linkType)
  {
    if(linkType == Link.ANNOTATION_LINK)
      return new ResourceBundleString[] { new KeyString("T_ANNOTATION") };
    else if(linkType == Link.IMAGE_LINK)
      return new ResourceBundleString[] { new KeyString("T_MEDIA_UC") };
    else if(linkType == Link.WEB_LINK)
      return new ResourceBundleString[] { new KeyString("T_WEB") };
    else
      return new ResourceBundleString[] { new KeyString("T_UNKNOWN") };
  }
}
