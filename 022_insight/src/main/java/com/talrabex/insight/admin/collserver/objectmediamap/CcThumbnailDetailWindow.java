package com.talrabex.insight.admin.collserver.objectmediamap;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.mediacreation.CcBatchProfileResolution;
import com.talrabex.insight.admin.manytomanymap.MappedThumbnail;
import com.talrabex.insight.server.FieldValue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
	 This class implements a simple window that shows a MappedThumbnail object
	 in an expanded view.
 */

public class CcThumbnailDetailWindow extends JInternalFrame implements KeyListener, FocusListener {
	/**Value indicating that loader should attempt to fetch the largest thumbnail*/
	public static final int LARGE_THUMBNAIL_RESOLUTION = 2;

	/**The controller for this window*/
	protected CcObjectMediaMappingEditComponent controller;
	/**The thumbnail being shown in this window*/
	protected MappedThumbnail thumb;
	/**The scroller for the window*/
	protected JScrollPane scroller = null;
	/**The internal panel to place content into.*/
	protected JPanel internalPanel = null;

	/**
		 Constructor

		 @param controller The edit component controlling this window.
		 @param thumb The MappedThumbnail object to display.
	 */
	public CcThumbnailDetailWindow(CcObjectMediaMappingEditComponent controller, MappedThumbnail thumb) {
		// The four flags make the frame resizable, closable, maximizable and iconifiable.
		super("Expanded View", true, true, true, true);

		this.controller = controller;
		this.thumb = thumb;

		// Routing the frame's own close button through close() ensures the controller is told the
		// window went away, as it is for Escape.
		addInternalFrameListener( new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				close();
			}
		});

		ImageIcon icon = controller.getWindowIcon();
		if(icon != null) {
			setFrameIcon(icon);
		}

		getContentPane().setLayout(new BorderLayout());

		scroller = new JScrollPane();
		getContentPane().add(scroller, BorderLayout.CENTER);

		internalPanel = new JPanel(new BorderLayout(2, 2));
		JLabel lab = new JLabel();
		lab.setHorizontalAlignment(SwingConstants.CENTER);
		lab.setVerticalAlignment(SwingConstants.CENTER);
		if(thumb instanceof CcObjectRecordThumbnail) {
			setTitle("Expanded Object View - " + ((CcObjectRecordThumbnail) thumb).getObjectID());
			lab.setText("Loading object " + ((CcObjectRecordThumbnail) thumb).getObjectID() + " record data.");
		}
		else {
			// Any thumbnail that is not an object thumbnail is cast to CcMediaRecordThumbnail, so
			// another MappedThumbnail subtype fails here with a ClassCastException.
			setTitle("Expanded Image View - " + ((CcMediaRecordThumbnail) thumb).getImageID());
			lab.setText("Loading larger image.");
		}
		internalPanel.add(lab, BorderLayout.CENTER);
		scroller.getViewport().add(internalPanel);
		scroller.getViewport().doLayout();

		scroller.getVerticalScrollBar().setUnitIncrement(10);
		scroller.getHorizontalScrollBar().setUnitIncrement(10);

		ColorUIResource matteColor = MetalLookAndFeel.getControlDarkShadow();
		if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
			MetalLookAndFeel theme = (MetalLookAndFeel)(UIManager.getLookAndFeel());
			matteColor = MetalLookAndFeel.getControlDarkShadow();
		}
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, matteColor));

		// The frame is packed around the loading label first; the preferred size below then
		// reserves room for the large image plus a scroll bar on each side.
		pack();
		// The frame is sized for the largest thumbnail resolution plus 25 pixels of margin in each
		// direction.
		Dimension size = new Dimension(CcBatchProfileResolution.PIXEL_SIZES[LARGE_THUMBNAIL_RESOLUTION] + 25,
																		CcBatchProfileResolution.PIXEL_SIZES[LARGE_THUMBNAIL_RESOLUTION] + 25);
		// The width of a default scroll bar is added to both dimensions so the image still fits
		// when scroll bars appear.
		int scrollSize = (new JScrollBar()).getPreferredSize().width;
		setPreferredSize(new Dimension(size.width + scrollSize, size.height + scrollSize));
		pack();

		addKeyListener(this);
		addFocusListener(this);
	}

	/**
		 Method to get the MappedThumbnail being displayed in this window

		 @return The MappedThumbnail being displayed in this window
	 */
	public MappedThumbnail getThumbnail() { return thumb; }

	/**
		 Overridden method to show and add the window to the desktop pane.
	 */
	public void show() {
		InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
		super.show();
	}

	/**
		 This method begins actually loading and displaying data into the window by invoking a Runnable on the
		 Swing-thread to update the UI.
	 */
	public void startLoading() {
		// Loading is deferred to the event thread, so the constructor and show() return before the
		// server is queried; the query itself then runs on that thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(thumb instanceof CcObjectRecordThumbnail) {
					loadObjectData((CcObjectRecordThumbnail) thumb);
				}
				else if(thumb instanceof CcMediaRecordThumbnail) {
					loadImageData((CcMediaRecordThumbnail) thumb);
				}
			}
		});
	}

	/**
		 Overridden method to gain attention for the window when user interacts UI in any way.
		 @param selected If this is being selected or deselected.
	 */
	public void setSelected(boolean selected) {
		// Selection can be vetoed; the veto is ignored so focus is still requested and Escape
		// keeps working.
		try {
			super.setSelected(selected);
		}
		catch(Exception e) { }
		requestFocus();
	}

	/**
		 Method to close the window.
	 */
	public void close() {
		// The frame is hidden and disposed before the controller is notified, so the controller
		// sees a window already gone.
		closeDialog(null);
		controller.windowClosed(this);
	}

	/**
		 Method to process the closing of the window.
		 @param winEvt The window event that is closing this window.
	 */
	protected void closeDialog(WindowEvent winEvt) {
		setVisible(false);
		dispose();
	}

	/**
		 This method loads object record data for the passed thumbnail's CcObjectRecord and fills the window with the results.

		 @param objThumb The thumbnail whose CcObjectRecord field data is loaded and displayed.
	 */
	protected void loadObjectData(CcObjectRecordThumbnail objThumb) {
		CcObjectRecord objRecord = objThumb.getObjectRecord();
		List objFields = controller.getServer().getCollectionServerConnector().getObjectData(objRecord);

		// The loading label is removed only after the server call returns, so it stays visible
		// while data is fetched.
		internalPanel.removeAll();

			//objFields may be null
		boolean noDispFields = true;
		// The display counts as empty unless at least one field has a non-empty value, so a list
		// of only blank fields shows the no-data message.
		for(int i = 0; objFields != null && i < objFields.size(); i++) {
			FieldValue fv = (FieldValue) objFields.get(i);
			if(fv.value != null && fv.value.length() > 0) {
				noDispFields = false;
				break;
			}
		}

		// This label only measures one line of text height; its text is never shown.
		JLabel lab = new JLabel("BLAH");
		int height = lab.getPreferredSize().height;

			//show label indicating that there is no data to display
		if(noDispFields) {
			internalPanel.setLayout(new GridLayout(1, 1, 5, 5));
			lab = new JLabel("No data for object " + objRecord.getObjectID() + ".");
			// The no-data label is given twice the measured line height.
			lab.setSize(lab.getPreferredSize().width, height * 2);
			lab.setBorder(new EmptyBorder(2, 2, 2, 2));
			lab.setHorizontalAlignment(SwingConstants.LEFT);
			lab.setVerticalAlignment(SwingConstants.CENTER);
			internalPanel.add(lab);
		}
			//show a column of field names and a column of field values
		else {
			internalPanel.setLayout(new BorderLayout(0, 0));
			// Both columns use the same row count and gap so each name lines up with its value.
			JPanel labPanel = new JPanel(new GridLayout((objFields == null ? 0 : objFields.size()), 1, 0, 5));
			JPanel valPanel = new JPanel(new GridLayout((objFields == null ? 0 : objFields.size()), 1, 0, 5));

			for(int i = 0; objFields != null && i < objFields.size(); i++) {
				FieldValue fv = (FieldValue) objFields.get(i);
				lab = new JLabel(fv.displayName + ":   ");
				JLabel valueLab = new JLabel(fv.value);

				CompoundBorder fieldMatte = null;
				// The first and middle rows get a separating line under them; the last row gets
				// only padding, so no line is drawn below the final field. With a single field,
				// the first-row branch wins.
				if(i == 0) {
					fieldMatte = new CompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, MetalLookAndFeel.getPrimaryControl()),
																					new EmptyBorder(2, 2, 0, 2));
					lab.setBorder(fieldMatte);
				}
				else if(i == objFields.size() - 1) {
					lab.setBorder(new EmptyBorder(0, 2, 2, 2));
				}
				else {
					fieldMatte = new CompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, MetalLookAndFeel.getPrimaryControl()),
																					new EmptyBorder(0, 2, 0, 2));
					lab.setBorder(fieldMatte);
				}
				// The value shares the name's border so both columns keep identical row heights
				// and separators.
				valueLab.setBorder(lab.getBorder());

				labPanel.add(lab);
				valPanel.add(valueLab);
			}
			internalPanel.add(labPanel, BorderLayout.WEST);
			internalPanel.add(valPanel, BorderLayout.CENTER);
		}
		refreshLayout();
	}

	/**
	 * Replaces the loading label with the largest available image for the media record.
	 */
	protected void loadImageData(CcMediaRecordThumbnail mediaThumb) {
		CcMediaRecord imgRecord = mediaThumb.getImageRecord();
		ImageIcon largeImg = CcMediaThumbnailLoader.getImage(controller.getServer().getCollectionServerConnector().
																																					getImageFileUrl(imgRecord, LARGE_THUMBNAIL_RESOLUTION));
		JLabel lab = new JLabel(largeImg);

		internalPanel.removeAll();
		internalPanel.setLayout(new BorderLayout(0, 0));
		internalPanel.add(lab, BorderLayout.CENTER);

		refreshLayout();
	}

	/**
	 * Content is swapped after the frame is shown, so the scroll pane, viewport and panel are laid
	 * out again and repainted to refresh sizes and scroll bars.
	 */
	protected void refreshLayout() {
		scroller.doLayout();
		scroller.getViewport().doLayout();
		internalPanel.doLayout();
		scroller.getViewport().doLayout();
		scroller.invalidate();
		scroller.validate();
		scroller.repaint();
		scroller.getVerticalScrollBar().repaint();
		scroller.getHorizontalScrollBar().repaint();
	}

	/**
		 Implementation method of the FocusListener interface to scroll focused Component into view.
		 @param fe The FocusEvent to scroll into view.
	 */
	public void focusGained(FocusEvent fe) {
		Object src = fe.getSource();
		if(src instanceof Component) {
			Component c = (Component) src;
			Rectangle r = c.getBounds();
			// Bounds are relative to the component's parent, so they are converted into viewport
			// coordinates before scrolling.
			r = SwingUtilities.convertRectangle(c.getParent(), r, scroller.getViewport());
			scroller.getViewport().scrollRectToVisible(r);
		}
	}

	/**
		 Empty implementation method required by the FocusListener interface.
		 @param fe The FocusEvent that is unfocusing.
	 */
	public void focusLost(FocusEvent fe) { }

	/**
		 Empty implementation method required by the KeyListener interface.

		 @param e The KeyEvent that is being listened for.
	 */
	public void keyPressed(KeyEvent e) { }

	/**
		 This KeyListener implementation method closes the window if Escape is passed.

		 @param e The KeyEvent that is being listened for.
	 */
	public void keyReleased(KeyEvent e) {
		// Only key release closes the window, so holding Escape does not close repeated windows.
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			close();
		}
	}

	/**
		 Empty implementation method required by the KeyListener interface.

		 @param e The KeyEvent that is being listened for.
	 */
	public void keyTyped(KeyEvent e) { }
}
