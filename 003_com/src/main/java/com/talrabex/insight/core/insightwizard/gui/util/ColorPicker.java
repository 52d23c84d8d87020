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
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  A modal color picker dialog built around a JColorChooser, for use in Insight Wizard.
 */
public class ColorPicker extends JDialog implements ChangeListener, ActionListener
{
	
	/**
	 * Starts as the interface's default, but setDEFAULT_COLOR replaces it for every picker created
	 * afterwards.
	 */
	protected static Color DEFAULT_COLOR = com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker.DEFAULT_COLOR;
	
	protected JColorChooser tcc;
	protected JLabel banner;
	protected Color selectedColor;
	protected ColorListener listener;
	
	/**
	 *  Returns the default color to be preselected in each instance of the color picker.
	 */
	public static Color getDEFAULT_COLOR(){
		return DEFAULT_COLOR;
	}
	
	/**
	 *  Fundamentally sets the default color which is preselected for each instance of the color picker.
	 */
	public static void setDEFAULT_COLOR(Color default_color){
		// Static and shared: changes the preselected and reset color of all later pickers, not
		// only one instance.
		DEFAULT_COLOR = default_color;
	}
	
	/**
	 *  Constructs a default instance using DEFAULT_COLOR as the preselected color.
	 *
	 *  @param owner The parent JFrame which owns this picker dialog.
	 *  @param title The title of the color picker JDialog.
	 *  @param instructions A small string printed above the picker, providing instructions.
	 */
	public ColorPicker(JFrame owner, String title, String instructions){
		super(owner, title, true);
		this.setResizable(false);
	  this.getContentPane().setLayout(new BorderLayout());
	  // selectedColor is seeded with the default so that closing without any change still reports
	  // a color.
	  this.tcc = new JColorChooser(selectedColor = DEFAULT_COLOR);
	  // The listener is registered before the control pane exists; stateChanged checks for a null
	  // listener for that window.
	  tcc.getSelectionModel().addChangeListener(this);
	  tcc.setBorder(BorderFactory.createTitledBorder(instructions));
	  // Keeps only the chooser's second built-in panel; this assumes the look and feel supplies at
	  // least two panels, else it throws ArrayIndexOutOfBoundsException.
	  tcc.setChooserPanels(new AbstractColorChooserPanel[]{ tcc.getChooserPanels()[1] });
    // An empty preview panel hides the built-in preview; the color swatch in the control pane
    // serves instead.
    tcc.setPreviewPanel(new JPanel());
	  this.getContentPane().add(tcc, BorderLayout.CENTER);
	  // The control pane doubles as the color listener, so every selection change repaints its
	  // swatch.
	  this.getContentPane().add((JComponent) (listener = new JColorPane(this)), BorderLayout.SOUTH);
	  this.pack();
	  // Must follow pack(), because centering reads the packed size.
	  centerDialogWindow();
	}
	
	/**
	 *  Responds to events originating from the action buttons in the control pane
	 *  to the south of the color picker.
	 */
	public void actionPerformed(ActionEvent e){
	  // Reset updates the swatch before the chooser; setColor then fires stateChanged, which
	  // repaints the swatch again with the same color.
	  if(e.getActionCommand().equals("reset")){
	  	selectedColor = DEFAULT_COLOR;
	  	listener.colorChange(selectedColor);
	  	tcc.setColor(selectedColor);
	  }
	  else if(e.getActionCommand().equals("apply")){
	    selectedColor = tcc.getColor();
	    hide();
	  }
	  else if(e.getActionCommand().equals("cancel")){
	    // Null is the signal for cancel that createAndShowPicker returns to its caller.
	    selectedColor = null;
	    hide();
	  }
	}
	
	/**
	 *  Control pane for this picker.
	 */
	private class JColorPane extends JPanel implements ColorListener{

		protected JButton applyButton = null;
  protected JButton cancelButton = null;
  protected JButton resetButton = null;
  protected JPanel colorPanel = null;

  /**
   *  Constructs a simple JPanel with the necessary components.
   *
   *  @param owner The ColorPicker which manages this pane.
   */
  JColorPane(ColorPicker owner)
  {
  	// The window close box is disabled, so the dialog ends only through Apply or Cancel; the empty
  	// windowClosing handler adds no action.
  	ColorPicker.this.setDefaultCloseOperation(ColorPicker.DO_NOTHING_ON_CLOSE);
	  ColorPicker.this.addWindowListener(new WindowAdapter(){
	    public void windowClosing(WindowEvent we) {
	      return;
	    }
	  });
	  FlowLayout layout = new FlowLayout();
	  layout.setAlignment(FlowLayout.LEADING);
	  layout.setHgap(15);
	  this.setLayout(layout);
	  this.setBackground(InsightWizardUtils.decodeColor("c0c0c0"));
	  applyButton = new JButton("Apply");
	  applyButton.setActionCommand("apply");
	  // setSize has no effect under FlowLayout, which sizes buttons from their preferred size.
	  applyButton.setSize(72, 24);
	  applyButton.addActionListener(owner);
	  this.add(applyButton);
	  resetButton = new JButton("Reset");
	  resetButton.setActionCommand("reset");
	  resetButton.setSize(72, 24);
	  resetButton.addActionListener(owner);
    this.add(resetButton);
	  cancelButton = new JButton("Cancel");
	  cancelButton.setActionCommand("cancel");
	  cancelButton.setSize(72, 24);
	  cancelButton.addActionListener(owner);
    this.add(cancelButton);
	  colorPanel = new JPanel();
	  colorPanel.setBorder(InsightWizardUtils.getBorderStyle("etched"));
	  colorPanel.setSize(72, 24);
	  // Fixing preferred, minimum and maximum to the same 72 by 24 keeps the swatch from being
	  // resized by the layout.
	  colorPanel.setPreferredSize(colorPanel.getSize());
	  colorPanel.setMinimumSize(colorPanel.getSize());
	  colorPanel.setMaximumSize(colorPanel.getSize());
	  colorPanel.setBackground(DEFAULT_COLOR);
	  this.add(colorPanel);
	  this.setPreferredSize(new Dimension(350, 64));
	  this.setSize(new Dimension(350, 64));
	  this.setBorder(BorderFactory.createTitledBorder("Press Apply once you have selected your fill color"));
  }

		/**
		 *  Responds to events which notify of change in colors, and sets the
		 *  color panel to the provided color.
		 *
		 *  @param displayColor The <code>java.awt.Color</code> to be set as the status of the color panel.
		 */
  public void colorChange(Color displayColor){
  	colorPanel.setBackground(displayColor);
  }
	}
	
	/**
	 *  Helper interface which enforces that the implementing class
	 *  is a listener for colors changes.
	 */
	public interface ColorListener{

		public void colorChange(Color newColor);
	}
	
	/**
	 *  Simple function which places the current JDialog in the center of the screen.
	 */
	public void centerDialogWindow()
  {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension window = this.getSize();
    // Halving both sizes and subtracting centers the dialog; for a 1920 by 1080 screen and a 400
    // by 300 dialog this gives x 760, y 390.
    screen.height /= 2;
    screen.width /= 2;
    window.height /= 2;
    window.width /= 2;
    int y = screen.height - window.height;
    int x = screen.width - window.width;
    this.setLocation(x, y); // Center the dialog for the user
  }
	
	/**
	 *  Helper function which is called when the selected color of the picker changes.
	 *  Calls the registered listener's implementation of colorChange(Color);
	 */
	public void stateChanged(ChangeEvent e)
  {
	  selectedColor = tcc.getColor();
	  if (listener != null)
	    listener.colorChange(selectedColor);
  }
	
	/**
	 *  Returns the color which is selected upon applying, or the color which
	 *  was selected during reset.
	 *
	 *  @return The selected <code>java.awt.Color</code> when this instance was closed,
	 *  the default color if reset was pressed, or <b>null</b> if cancel was pressed.
	 */
	public Color getSelectedColor(){
		return selectedColor;
	}
	
	/**
	 *  Instantiates, shows, and disposes a new color picker.  If desired, users should store
	 *  the value of the selected color such as:
	 *	<code>Color newColor = ColorPicker.createAndShowPicker(frame, "Title", "Pick a color!");</code>
	 *
	 *  @param owner The parent JFrame which owns this picker dialog.
	 *  @param title The title of the color picker JDialog.
	 *  @param instructions A small string printed above the picker, providing instructions.
	 *  @return The selected <code>java.awt.Color</code> when this instance was closed,
	 *  the default color if reset was pressed, or <b>null</b> if cancel was pressed.
	 */
	public static Color createAndShowPicker(JFrame owner, String title, String instructions){
		ColorPicker picker = new ColorPicker(owner, title, instructions);
		// show() blocks here because the dialog is modal, so the color is read only after Apply or
		// Cancel hides it.
		picker.show();
		Color retColor = picker.getSelectedColor();
		// Disposing after reading the color frees the native window; the result stays in the local
		// variable.
		picker.dispose();
		return retColor;
	}
}
