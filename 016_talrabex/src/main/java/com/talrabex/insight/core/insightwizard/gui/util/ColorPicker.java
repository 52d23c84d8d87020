/*
 * Shows a modal color-choosing dialog and reports the user's pick. A JColorChooser fills the
 * center, and a JColorPane below it holds a swatch and Apply, Reset and Cancel buttons whose
 * commands go to actionPerformed. Each chooser change goes through stateChanged, which updates
 * selectedColor and the swatch. The dialog is modal, so createAndShowPicker blocks in show() until
 * Apply or Cancel hides it, then reads selectedColor and disposes the dialog.
 */
package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorPicker extends JDialog implements ChangeListener, ActionListener
{
	/**
	 * Static and settable, so it is shared by every picker; a change affects the starting color of
	 * later pickers and what Reset restores in open ones.
	 */
	protected static Color DEFAULT_COLOR = com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker.DEFAULT_COLOR;
	protected JColorChooser tcc;
	protected JLabel banner;
	protected Color selectedColor;
	protected ColorListener listener;

	public static Color getDEFAULT_COLOR()
	{
		return DEFAULT_COLOR;
	}

	public static void setDEFAULT_COLOR(Color default_color)
	{
		DEFAULT_COLOR = default_color;
	}

	public ColorPicker(JFrame owner, String title, String instructions)
	{
		super(owner, title, true);
		this.setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		// selectedColor starts at the default, so Apply with no change returns DEFAULT_COLOR
		// rather than null.
		tcc = new JColorChooser(selectedColor = DEFAULT_COLOR);
		// This fires before listener is assigned at the end of the constructor, which is why
		// stateChanged checks listener for null.
		tcc.getSelectionModel().addChangeListener(this);
		tcc.setBorder(BorderFactory.createTitledBorder(instructions));
		// Keeps only the chooser's second default panel, so the chooser must offer at least two
		// panels.
		tcc.setChooserPanels(new AbstractColorChooserPanel[] { tcc.getChooserPanels()[1] });
		tcc.setPreviewPanel(new JPanel());
		getContentPane().add(tcc, BorderLayout.CENTER);
		getContentPane().add((JComponent)(listener = new JColorPane(this)), BorderLayout.SOUTH);
		// pack() must come before centering, because centerDialogWindow needs the final dialog
		// size.
		pack();
		centerDialogWindow();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("reset"))
		{
			// Reset updates the swatch and the chooser but keeps the dialog open.
			selectedColor = DEFAULT_COLOR;
			listener.colorChange(selectedColor);
			tcc.setColor(selectedColor);
		}
		else if (e.getActionCommand().equals("apply"))
		{
			selectedColor = tcc.getColor();
			hide();
		}
		else if (e.getActionCommand().equals("cancel"))
		{
			selectedColor = null;
			hide();
		}
	}

	private class JColorPane extends JPanel implements ColorListener
	{
		protected JButton applyButton = null;
		protected JButton cancelButton = null;
		protected JButton resetButton = null;
		protected JPanel colorPanel = null;

		JColorPane(ColorPicker owner)
		{
			super();
			// Turns off the dialog's close box, so only Apply or Cancel end the modal session.
			ColorPicker.this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			ColorPicker.this.addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent we) {}
				});
			FlowLayout layout;
			setLayout(layout = new FlowLayout());
			layout.setAlignment(FlowLayout.LEADING);
			layout.setHgap(15);
			setBackground(InsightWizardUtils.decodeColor("c0c0c0"));

			applyButton = new JButton("Apply");
			applyButton.setActionCommand("apply");
			applyButton.setSize(72, 24);
			applyButton.addActionListener(owner);
			add(applyButton);

			resetButton = new JButton("Reset");
			resetButton.setActionCommand("reset");
			resetButton.setSize(72, 24);
			resetButton.addActionListener(owner);
			add(resetButton);

			cancelButton = new JButton("Cancel");
			cancelButton.setActionCommand("cancel");
			cancelButton.setSize(72, 24);
			cancelButton.addActionListener(owner);
			add(cancelButton);

			colorPanel = new JPanel();
			colorPanel.setBorder(InsightWizardUtils.getBorderStyle("etched"));
			colorPanel.setSize(72, 24);
			// FlowLayout sizes children by their preferred size, so pinning preferred, minimum and
			// maximum keeps the swatch at 72x24.
			colorPanel.setPreferredSize(colorPanel.getSize());
			colorPanel.setMinimumSize(colorPanel.getSize());
			colorPanel.setMaximumSize(colorPanel.getSize());
			colorPanel.setBackground(DEFAULT_COLOR);
			add(colorPanel);

			// pack() uses this preferred size to give the SOUTH region its 64-pixel height.
			setPreferredSize(new Dimension(350, 64));
			setSize(new Dimension(350, 64));
			setBorder(BorderFactory.createTitledBorder("Press Apply once you have selected your fill color"));
		}//end constructor

		public void colorChange(Color color)
		{
			colorPanel.setBackground(color);
		}
	}

	public static interface ColorListener
	{
		public void colorChange(Color color);
	}

	/**
	 * Places the dialog's center at the screen's center using integer halves. For example, a
	 * 1920x1080 screen and a 400x300 dialog give x = 960 - 200 = 760 and y = 540 - 150 = 390.
	 */
	public void centerDialogWindow()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		screenSize.height = screenSize.height / 2;
		screenSize.width = screenSize.width / 2;
		size.height = size.height / 2;
		size.width = size.width / 2;
		int y = screenSize.height - size.height;
		int x = screenSize.width - size.width;
		setLocation(x, y);                      // center on screen
	}


	/**
	* Invoked when a color selection was made.
	*/
	public void stateChanged(ChangeEvent e)
	{
		// Runs on every chooser change, so the swatch tracks the choice live before Apply is
		// pressed.
		selectedColor = tcc.getColor();
		if (listener != null)
			listener.colorChange(selectedColor);
	}

	/**
	* Return the last color that was set by the user in this box session.  If the user has canceled out
	* of the session, null will be returned.
	*/
	public Color getSelectedColor()
	{
		return selectedColor;
	}

	/**
	* This method allows a caller to create a ColorPicker object and present it to the user, returning with the color they
	* selected.
	* @param owner The javax.swing.JFrame which will host the ColorPicker
	* @param title The title to give the ColorPicker
	* @param instructions The instructions to provide to the user on using the picker
	* @return The selected color, or null if the user canceled.
	*/
	public static Color createAndShowPicker(JFrame owner, String title, String instructions)
	{
		ColorPicker picker = new ColorPicker(owner, title, instructions);
		// Because the dialog is modal, show() returns only after an action hides it.
		picker.show();

		Color retColor = picker.getSelectedColor();
		picker.dispose();
		return retColor;
	}

}
