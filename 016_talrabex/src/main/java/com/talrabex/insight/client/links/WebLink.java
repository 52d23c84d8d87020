/*
 * A link component placed over an image that opens its web address in the browser when activated.
 * It holds the live WebLinkData that edits change, plus a backup copy taken at construction and
 * again on each saveSettings. rollback replaces the live data with a fresh copy of that backup,
 * then refreshes the tooltip, color and location. Its only child is an icon button that fills the
 * component and sends its action events to this link.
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

public class WebLink extends Link {

	//primary data
	protected WebLinkData linkData;
	protected WebLinkData linkDataBackup;

	public WebLink(WebLinkData linkData, ImageViewer imageViewer, MediaWorkspace mediaWorkspace) {
	    this(linkData, imageViewer, mediaWorkspace, false);
	}

	public WebLink(WebLinkData linkData, ImageViewer imageViewer, MediaWorkspace mediaWorkspace,
	               boolean linkLayerPermissions)
	{
		super(3, imageViewer, mediaWorkspace, linkLayerPermissions);

		this.linkData = linkData;
		// The backup is a separate WebLinkData built from the current values, so that later edits
		// made through linkData have something to be rolled back to.
		linkDataBackup = new WebLinkData(linkData);

		//create the button/icon
		linkButton = createImageButton(PASSIVE_WEB_LINK_ICON, ROLLOVER_WEB_LINK_ICON, SELECTED_WEB_LINK_ICON);
		// The component takes the button's size, which comes from the passive icon's dimensions
		// set in createImageButton.
		add(linkButton);
		linkButton.setLocation(0, 0);
		setSize(linkButton.getSize());
		setPreferredSize(linkButton.getSize());
		setMinimumSize(linkButton.getSize());
		setOpaque(true);
		setBackground(linkData.getColor());

		// A null or empty address sets no tooltip. The same check in saveSettings, rollback and
		// setWebAddress leaves whatever tooltip was already on the button.
		if ((linkData.getWebAddress() != null) && (linkData.getWebAddress().length() > 0))
			linkButton.setToolTipText(linkData.getWebAddress());
	}

	public void flush() {}

	public LinkData getLinkData() { return linkData; }

	public void saveSettings() {
		//only show a non-empty web address as tooltip
		if ((linkData.getWebAddress() != null) && (linkData.getWebAddress().length() > 0))
			linkButton.setToolTipText(linkData.getWebAddress());

		//backup current link values
		linkDataBackup = new WebLinkData(linkData);
	}

	/**
	 * Copying the backup again, rather than assigning it, keeps the backup unchanged when the
	 * restored data is edited, so rollback can be repeated.
	 */
	public void rollback() {
		//restore link values from backup
		linkData = new WebLinkData(linkDataBackup);

		//fix tooltip
		if ((linkData.getWebAddress() != null) && (linkData.getWebAddress().length() > 0))
			linkButton.setToolTipText(linkData.getWebAddress());

		updateColor();

		if (imageViewer != null) //move link to its coords inside new image size
			setLocation(imageViewer.getTotalImageSize());
	}

	public void activate() {
		InsightHelper.launchBrowser(linkData.getWebAddress());
	}

	public void deactivate() {}

	public void linkMoving() {}

	public void imageViewerBoundsAdjusted(ImageViewer iv) {}

	/**
	 * The new address goes straight into the live data. It only survives a later rollback if
	 * saveSettings runs first.
	 */
	public void setWebAddress(String address) {
		linkData.setWebAddress(address);

		//change the button's tool tip text
		if ((linkData.getWebAddress() != null) && (linkData.getWebAddress().length() > 0))
			linkButton.setToolTipText(linkData.getWebAddress());
	}

	// getRootPane is overridden to return the root pane of the MediaWorkspace's desktop
	protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed) {
		JButton button = new JButton(passive) {

			public JRootPane getRootPane() {
				// Root-pane lookups made by the button resolve through the workspace desktop, so
				// mediaWorkspace must be non-null whenever Swing asks for it.
				return WebLink.this.mediaWorkspace.getDesktop().getRootPane();
			}
		}; // end button

		button.setDisabledIcon(passive);
		button.setRolloverIcon(rollover);
		button.setPressedIcon(pressed);
		button.setFocusPainted(false);
		button.addActionListener(this);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setBorder(null);
		// The button is exactly as large as the passive icon. For example, a 16x16 icon gives a
		// 16x16 button at 0,0.
		button.setSize(passive.getIconWidth(), passive.getIconHeight());
		button.setPreferredSize(getSize());
		button.setOpaque(false);

		return button;
	}
}
