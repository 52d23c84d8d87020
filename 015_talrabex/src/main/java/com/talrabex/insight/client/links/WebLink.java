/*
 * Shows a web link as a small icon button that passes the link's web address to
 * InsightHelper.launchBrowser when activated. The constructor builds the button, sizes the
 * component to it and copies the link data into a backup. Edits made through setWebAddress change
 * only the live data: saveSettings refreshes the backup from that data, and rollback replaces the
 * live data with a fresh copy of the backup. The button's tooltip shows the address whenever one
 * is present.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.WebLinkData;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JRootPane;

public class WebLink extends Link
{
    protected WebLinkData linkData;
    /**
     * Copy taken at construction and at each saveSettings, then copied back by rollback. Each
     * assignment creates a new WebLinkData, so the backup is never the same instance as linkData.
     */
    protected WebLinkData linkDataBackup;
    
    
    public WebLink(WebLinkData linkData, ImageViewer viewer, MediaWorkspace mediaWorkspace)
    {
        this(linkData, viewer, mediaWorkspace, false);
    }

    public WebLink(WebLinkData linkData, ImageViewer viewer, MediaWorkspace mediaWorkspace, boolean managed)
    {
        super(3, viewer, mediaWorkspace, managed);

        this.linkData   = linkData;
        linkDataBackup = new WebLinkData(linkData);

        linkButton = createImageButton(PASSIVE_WEB_LINK_ICON, ROLLOVER_WEB_LINK_ICON, SELECTED_WEB_LINK_ICON);
        add(linkButton);
        // The button sits at the origin and the component takes exactly the button's size, so the
        // link covers only its icon's area.
        linkButton.setLocation(0, 0);
        setSize(linkButton.getSize());
        setPreferredSize(linkButton.getSize());
        setMinimumSize(linkButton.getSize());

        // The component is opaque and filled with the link's color, while the button draws no
        // content area and is not opaque, so that color shows around and behind the icon.
        setOpaque(true);
        setBackground(linkData.getColor());
        
        // The tooltip is set only for a non-null, non-empty address; otherwise the button keeps
        // whatever tooltip it already has.
        if(linkData.getWebAddress() != null && linkData.getWebAddress().length() > 0)
            linkButton.setToolTipText(linkData.getWebAddress());
    }
    
    // Link methods
    public void flush()
    {
    }

    public LinkData getLinkData()
    {
        return linkData;
    }
    
    public void saveSettings()
    {
        if (linkData.getWebAddress() != null && linkData.getWebAddress().length() > 0)
            linkButton.setToolTipText(linkData.getWebAddress());
            
        // The snapshot is taken after the tooltip refresh, so a later rollback returns to these
        // saved values.
        linkDataBackup = new WebLinkData(linkData);
    }

    public void rollback()
    {
        // A new copy is used rather than the backup object itself, so later edits to linkData
        // cannot alter the backup before the next saveSettings.
        linkData = new WebLinkData(linkDataBackup);

        if (linkData.getWebAddress() != null && linkData.getWebAddress().length() > 0)
            linkButton.setToolTipText(linkData.getWebAddress());
            
        updateColor();

        if (imageViewer != null)
            setLocation(imageViewer.getTotalImageSize());
    }

    public void activate()
    {
        // Uses whatever address the live data holds, including unsaved changes made through
        // setWebAddress.
        InsightHelper.launchBrowser(linkData.getWebAddress());
    }

    public void deactivate()
    {
    }

    public void linkMoving()
    {
    }

    public void imageViewerBoundsAdjusted(ImageViewer viewer)
    {
    }

    // Web Link specific methods
    public void setWebAddress(String webAddress)
    {
        // Changes the live data only; the edit is kept by saveSettings or undone by rollback.
        linkData.setWebAddress(webAddress);

        if (linkData.getWebAddress() != null && linkData.getWebAddress().length() > 0)
            linkButton.setToolTipText(linkData.getWebAddress());
    }

    protected JButton createImageButton(ImageIcon passiveIcon, ImageIcon rolloverIcon, ImageIcon selectedIcon)
    {
        // This anonymous subclass reports the media workspace desktop's root pane as its own,
        // whatever container the button actually sits in.
        JButton button = new JButton(passiveIcon)
        {
            public JRootPane getRootPane()
            {
                return mediaWorkspace.getDesktop().getRootPane();
            }
        };

        button.setDisabledIcon(passiveIcon);
        button.setRolloverIcon(rolloverIcon);
        button.setPressedIcon(selectedIcon);
        button.setFocusPainted(false);
        // The link itself receives the button's action events.
        button.addActionListener(this);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(null);
        // The button's size comes from the passive icon alone, and the constructor then gives the
        // link that same size.
        button.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());
        button.setPreferredSize(getSize());
        button.setOpaque(false);

        return button;
    }
}
