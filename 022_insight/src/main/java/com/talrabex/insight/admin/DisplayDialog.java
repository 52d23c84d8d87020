package com.talrabex.insight.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A general display dialog. This JInternalFrame has a scrollpane that contains a JPanel
 * in which the actual data is displayed, and a Cancel button. A subclass implements
 * cancel(), getEditWindowIcon() and initComponents().
 */

public abstract class DisplayDialog extends JInternalFrame {
	/**
	 * The subclass fills fieldsPanel through initComponents. Here it sits inside the scroll pane
	 * above the button row.
	 */
	protected JScrollPane fieldPane = null;
	protected JPanel fieldsPanel = null;
	protected JPanel buttonPanel = null;

	protected JButton cancelButton = null;

	public DisplayDialog(Frame inParentFrame, String inTitle, boolean inModal) {
		super(inTitle, /*resizable*/ true, /*closable*/ true,
				/*maximizable*/ true, /*Iconifiable*/ true);

		//Trap clicking the "X" so that closing the frame cancels the dialog.
		addInternalFrameListener(
			new InternalFrameAdapter() {
				// Closing with the frame's close button goes through cancel, the same as the
				// Cancel button, so subclasses handle both in one place.
				public void internalFrameClosing(InternalFrameEvent inEvent) {
					cancel();
				}
			}
		);

		// This calls a subclass method while the superclass constructor is still running, so the
		// override must not depend on subclass fields that are not yet set. A null result keeps
		// the default icon.
		ImageIcon icon = getEditWindowIcon();

		if (icon != null)
			setFrameIcon(icon);

		getContentPane().setLayout(new BorderLayout());

		//						 START GUI LAYOUT OBJECTS									 //

		fieldPane = new JScrollPane();
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());

		Dimension btnDim = new Dimension(100, 29);

		//create buttons and add them to the button panel
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		cancelButton.setPreferredSize(btnDim);

		fieldsPanel = new JPanel();
		fieldPane.setViewportView(fieldsPanel);

		// assemble the Frame
		buttonPanel.add(cancelButton);
		getContentPane().add(fieldPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The shadow color is the same whether or not Metal is the current look and feel. The
		// border draws a one pixel line under the scroll pane only.
		ColorUIResource css = MetalLookAndFeel.getControlDarkShadow();

		if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
			css = MetalLookAndFeel.getControlDarkShadow();

		fieldPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, css));

		//						// END GUI LAYOUT OBJECTS	 //
	}

	/**
	 * Adds this frame to the administrator's desktop and displays it.
	 */
	public void show() {
		// The frame is added to the administrator's desktop on every call before it is shown.
		InsightAdministrator admin = InsightAdministrator.getInsightAdministrator();

		admin.getDesktop().add(this);
		super.show();
	}

	/**
	 * Overriden to handle closing (Cancelling) the dialog
	 */
	public abstract void cancel();

	/**
	 * Load the icon for this frame if available
	 *
	 * @return the frame icon
	 */
	public abstract ImageIcon getEditWindowIcon();

	/**
	 * Lays out the subclass specific data fields on the GUI.
	 */
	public abstract void initComponents();

	/**
	 * Convenience method to close the dialog.
	 */
	protected void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}
}
