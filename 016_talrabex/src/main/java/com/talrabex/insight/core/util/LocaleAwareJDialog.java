package com.talrabex.insight.core.util;

import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.core.insightwizard.gui.DefaultUIConfiguration;
import com.talrabex.insight.core.insightwizard.gui.swing.LocaleAwareJLabel;
import com.talrabex.insight.core.insightwizard.gui.swing.RolloverButton;
import com.talrabex.insight.core.insightwizard.gui.swing.SimpleComponent;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * A JWindow that can easily customize the headline and button text dynamically
 * in any language based on a resource bundle file.<br>
 * Use <code>showConfirmDialog</code> method to display a customizable confrim
 * JDialog.<br> You set the parent Conatainer whose frame icon is used for the
 * dialog; the dialog is centered on the screen.
 * <br>
 *
 *
 */
public class LocaleAwareJDialog extends JWindow
{

    /** Code for this class, used for showing loading exceptions */
    public static String COMPONENT_CODE = "LocaleAwareJDialog";

    /** Resource bundle file loaded to set caption */
    protected static BaseResourceBundle bundleUsed = null;

    /**
     *Message to localize
     */
    private static ResourceBundleString [] message = null;

   /**
    * Title to localize
    */
   private static ResourceBundleString [] title = null;

   /**
    * Button names to localize
    */
   private static ResourceBundleString [][] buttonNames = null;

   private static String titleString = null;

   private static String [] buttonNamesStrings = null;

   private static String messageString = null;


   /** Font for text */
   protected static String font = null;

   /** Height of the JDialog box */
   protected static String height = null;

   /** The button that has the focus */
   protected static JButton defaultButton = null;

   /** Configurable implementation of common user interface elements */
   protected static UIConfiguration uiConfig = new DefaultUIConfiguration();

   /**
    * You specify these messages options to indicate the type of
    * message that is displayed.
    */
   public static final int ERROR_MESSAGE = 0;
   /** Displays an Information message */
   public static final int INFORMATION_MESSAGE = 1;
   /** Displays a Warning message */
   public static final int WARNING_MESSAGE = 2;
   /** Displays a Question message */
   public static final int QUESTION_MESSAGE = 3;
   /** Displays a plain message (best for the help logo icon)*/
   public static final int PLAIN_MESSAGE = 4;


   /** Sets the OK Option Button as the only option */
   public static final ResourceBundleString [][] OK_OPTION =
   {
   	{ new KeyString("T_OK") }
   };

   /** Sets the Yes/No Option Button options */
   public static final ResourceBundleString [][] YES_NO_OPTION =
   {
   	{ new KeyString("T_YES") },
   	{ new KeyString("T_NO") }
   };

   /** Sets the Yes/No/Canel Option Button options */
   public static final ResourceBundleString [][] YES_NO_CANCEL_OPTION =
   {
   	{ new KeyString("T_YES") },
   	{ new KeyString("T_NO") },
   	{ new KeyString("T_CANCEL") }
   };



   /**
    * The return value from a showConfirmDialog - button clicked
    */
   private static int returnValue = -1;

   /**
    * This is an overloaded method, that allows you specify number of and names of buttons that you want in the
    * dialog. Shows the dialog as a modal dialog box, centered on the screen.
    *
    * @param bundleName Bundle name
    * @param parentContainer The parent container this JDialog is associated with
    * @param dialogMessage String data set for message in bundle
    * @param dialogButtonNames Array of strings as button names
    * @param iconInt One of ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE, PLAIN_MESSAGE
    * @return which button the user selected
    */
    public static int showConfirmDialog(String bundleName,
    									 Container parentContainer,
    									  ResourceBundleString [] dialogMessage,
		                               	   ResourceBundleString [][] dialogButtonNames,
		                                	int iconInt)
   	{
   		return showConfirmDialog(bundleName, parentContainer, dialogMessage, null, dialogButtonNames, iconInt );
   	}


    /**
    * This is an overloaded method, that allows you specify number of and names of buttons that you want in the
    * dialog. Shows the dialog as a modal dialog box, centered on the screen.
    *
    * @param bundleName Bundle name
    * @param parentComponent The parent component this JDialog is associated with
    * @param dialogMessage String data set for message in bundle
    * @param dialogTitle String data set for title in bundle, may be null
    * @param dialogButtonNames Array of strings as button names
    * @param iconInt One of ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE, PLAIN_MESSAGE
    * @return which button the user selected
    */
   public static int showConfirmDialog(String bundleName,
   									    Container parentComponent,
   									     ResourceBundleString [] dialogMessage,
		                                ResourceBundleString [] dialogTitle,
   		                              ResourceBundleString [][] dialogButtonNames,
   		                               int iconInt)
   {
	   // Every static field is cleared first because all state is shared across calls; a value
	   // left over from an earlier dialog, such as its title, would otherwise show up in this one.
	   bundleUsed = null;

	   message = null;

	   title = null;

	   buttonNames = null;

		titleString = null;

		buttonNamesStrings = null;

		messageString = null;


	   font = null;

	   height = null;

	   // A null message or null button list returns 0, the same value as a click on the first
	   // button, so a caller cannot tell "skipped" apart from "first option chosen".
	   if(dialogMessage == null ||  dialogButtonNames == null)
	   {
	   	return  0;
	   }

	   // The first two characters of the bundle name are used as the language code, so bundleName
	   // must be at least two characters long or substring throws.
	   bundleUsed = ResourceBundleManager.
		   		                      getInstance().getBaseResourceBundle( bundleName.substring(0, 2) , bundleName);

	   message = dialogMessage;

	   if (dialogTitle != null)
		   title = dialogTitle;

	   buttonNames = dialogButtonNames;



	   // Fills titleString, buttonNamesStrings and messageString from the static fields set just
	   // above, so it must run after they are assigned and before anything below reads those
	   // strings.
	   updateResourceProperties(bundleName);


	   Vector messageStringVector = new Vector();
	   // Each newline-separated piece of the message gets its own label. Empty pieces are dropped,
	   // because StringTokenizer merges repeated delimiters; "a\n\nb" gives two lines, not three.
	   StringTokenizer st = new StringTokenizer(messageString, "\n" );
	   while (st.hasMoreElements())
		   messageStringVector.addElement( st.nextToken() );

	   // Reset to -1 so that closing the window without pressing a button returns -1 and never the
	   // answer from an earlier dialog.
	   setReturnValue(-1);

	   // A hidden owner frame that only carries the parent's icon; the modal JDialog built below
	   // is what is actually shown.
	   JFrame frame = new JFrame();

	   if (parentComponent != null)
	   {
	   	Frame frameAncestor = SimpleComponent.getFrameParent(parentComponent);
	   	if (frameAncestor != null)
	   	{
	   		frame.setIconImage(frameAncestor.getIconImage());
	   	}

	   }

	   Container c = null;

	   JPanel main = new JPanel();
	   JPanel bottom = new JPanel();
	   JPanel left = new JPanel();
	   JPanel leftWest = new JPanel();
	   JPanel leftCenter = new JPanel();
	   JPanel leftEast = new JPanel();
	   JPanel east = new JPanel();

	   main.setBackground(uiConfig.getSplashDialogBackgroundColor());
	   bottom.setBackground(uiConfig.getSplashDialogBackgroundColor());
	   left.setBackground(uiConfig.getSplashDialogBackgroundColor());
	   leftCenter.setBackground(uiConfig.getSplashDialogBackgroundColor());
	   leftWest.setBackground(uiConfig.getSplashDialogBackgroundColor());
	   leftEast.setBackground(uiConfig.getSplashDialogBackgroundColor());
	   east.setBackground(uiConfig.getSplashDialogBackgroundColor());

	   /* One grid row per message line */
	   main.setLayout(new GridLayout(messageStringVector.size(), 1));

	   left.setLayout(new BorderLayout());

	   /** Use a different layout for the logo, however surround in a border layout because you
		*  want the icon middle centered */
	   leftCenter.setLayout(new GridLayout(1, 1));


	   Icon icon = getIcon(iconInt);
	   JLabel iconJLabel = new JLabel(icon);

	   JLabel leftWestLabel = new JLabel("   ");
	   JLabel leftEastLabel = new JLabel("   ");
	   leftWest.add(leftWestLabel);
	   leftEast.add(leftEastLabel);
	   leftCenter.add(iconJLabel);
	   // Adding leftEastLabel here moves it out of leftEast, since a Swing component has only one
	   // parent, so leftEast stays empty and east holds the spacer.
	   east.add(leftEastLabel);
	   left.add("West", leftWest);
	   left.add("Center", leftCenter);
	   left.add("East", leftEast);

	   // This label only loads the headline font from the bundle; it is never shown, and its font
	   // is copied onto every message line.
	   JLabel forFontOnly = new LocaleAwareJLabel(bundleName,  message);
	   ((LocaleAwareJLabel) forFontOnly).setFont("D_PRINT_HEADLINE_FONT");

	   Font font = forFontOnly.getFont();




	   /**
	    * The length of jLabel has to be equal to the size of messageStringVector,
	    * to enable centering the text
	    *
	    */
	   JLabel [] jLabel = new JLabel [ messageStringVector.size() ];

	   for (int i = 0; i < jLabel.length; i++)
	   {
	   	jLabel [i] = new JLabel (    (String) messageStringVector.elementAt(i)     );

	   	jLabel [i].setFont(font);

		jLabel [i].setForeground (Color.black);
	   }





	   for (int i = 0; i < jLabel.length; i++)
	   {
	      main.add(jLabel [i]);
	   }


	   // Any entry of buttonNamesStrings left null, because its row in dialogButtonNames was null,
	   // makes the length() call below throw.
	   final RolloverButton [] rButton = new RolloverButton [ buttonNamesStrings.length ];

	   int [] buttonArray = new int [ rButton.length ];

	   int longestButtonLength = 0;
	   for (int i = 0; i < rButton.length; i++)
	   {
	   	buttonArray [i] = buttonNamesStrings [i].length();
	   	longestButtonLength = Math.max(buttonArray [i], longestButtonLength);
	   }

	   // All buttons get the same size, sized from the longest label at about 9 pixels per
	   // character plus 20; a 6-character label gives 74 by 20 pixels.
	   final Dimension d = new Dimension(longestButtonLength*9 + 20, 20);

	   final JDialog dialog = new JDialog(frame, titleString, true)
          {
             // Window event id 206 is WindowEvent.WINDOW_DEACTIVATED. When the dialog loses focus
             // while still visible it pulls itself back to the front.
             public void processWindowEvent(WindowEvent e)
             {
        	 /* Listen for the event that the dialog loses activation */
        	 if (e.getID() == WindowEvent.WINDOW_DEACTIVATED)
        	 {
        	    /* if the dialog is visible then bring it to the front of other windows */
        	    if (isVisible())
        	    {
        	       toFront();
        	    }
        	 }
        	 super.processWindowEvent(e);
             }
          };

       dialog.addKeyListener(new KeyAdapter()
          {
             public void keyReleased(KeyEvent e)
             {
        	 // Enter or Space presses the default button, which is always the first button (index
        	 // 0).
        	 if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
        	 {
        	    if (defaultButton != null)
        	    {
        	       defaultButton.doClick();
        	    }
        	 }
             }
          });

	   for (int i = 0; i < rButton.length; i++)
	   {
	      rButton [i] = new RolloverButton(new ValueString(buttonNamesStrings [i] ));
	      rButton [i].setPreferredSize (d);
	      final int buttonNumber = i;

		  if (i == 0)
		  {
		     // defaultButton is static, so it keeps pointing at the latest dialog's first button
		     // even after that dialog has been disposed.
		     defaultButton = rButton [ i ];
		  }



	      rButton [i].addActionListener(new ActionListener()
	    		  {
	    	  		public void actionPerformed(ActionEvent e)
	    	  		{
	    	  			// Each listener captures its own index, so the return value is the
	    	  			// position of the button in dialogButtonNames.
	    	  			setReturnValue(buttonNumber);
	    	  			dialog.dispose();
	    	  		}
	    		  }
	      );
	      bottom.add( rButton [i] );
	   }



	   // The frame's content pane is used as a panel and placed inside the dialog; it is not shown
	   // through the frame itself.
	   c = frame.getContentPane();


	   c.add("Center", main);
	   c.add("South", bottom);
       c.add("West", left);
       c.add("East", east);


       dialog.getContentPane().add(c);

       dialog.pack();

       /* Get size of dialog */
       Dimension dialogDimension = dialog.getSize();

       double dWidth = dialogDimension.width;
       double dHeight = dialogDimension.height;
       /* Create a new dimension 20 pixels wider and taller */
       Dimension newDimension = new Dimension((int)(dWidth + 20), (int)(dHeight + 20));
       // Pack first to get the natural size, then add 20 pixels of padding in each direction.
       dialog.setSize(newDimension);

       /* Ceneter new Dialog */

       Dimension dialogSize = dialog.getSize();

       Dimension screenSize = dialog.getToolkit().getScreenSize();

       // Centres the dialog on the whole screen, not on the parent; for example a 1920 pixel wide
       // screen and a 300 pixel wide dialog give x = 960 - 150 = 810.
       int width  = (screenSize.width/2) - (dialogSize.width/2);

       int height = (screenSize.height/2) - (dialogSize.height/2);

       dialog.setLocation(width,  height);


      // The dialog is modal, so show() blocks until a button calls dispose() or the window is
      // closed; only after that is the return value read.
      dialog.show();

      return  getReturnValue();
   }


   /**
    * Does nothing when no bundle was loaded, which leaves buttonNamesStrings and messageString
    * null; in that case the tokenizer and the button array above would throw.
    */
   protected static void updateResourceProperties(String bundleName)
   {

   	if (bundleUsed != null)
   {


	if (title != null)
		titleString = ResourceBundleManager.constructFinalString(bundleName.substring(0, 2), bundleName, title, bundleUsed);


	buttonNamesStrings = new String [ buttonNames.length ];

	for (int i = 0; i < buttonNames.length; i++)
	{
		ResourceBundleString [] rBS = buttonNames[i];
		if (rBS != null)
			buttonNamesStrings[i] = ResourceBundleManager.constructFinalString(bundleName.substring(0, 2), bundleName, rBS, bundleUsed);

	}

	// The message starts as an empty string rather than null, so the tokenizer in
	// showConfirmDialog still works when no message was given.
	messageString = new String();
	if (message != null)
		messageString = ResourceBundleManager.constructFinalString(bundleName.substring(0, 2), bundleName, message, bundleUsed);

   }
}

   /**
    * Gets return value from dialog box. Could be either the index of the button clicked or -1 if the User clicked
    * the tile bar close button.
    *
    */
   public static int getReturnValue()
   {
   	return returnValue;
   }

   /**
    * This should be reserved for the JDialog as well; the dialog should figure out what to set the returnValue.
    *
    */
   public static void setReturnValue(int i)
   {
   	returnValue = i;
   }




    /**
     * 0 to 3 match the ERROR, INFORMATION, WARNING and QUESTION constants. PLAIN_MESSAGE and any
     * other value fall through to the filler image. The paths are read as file paths, not
     * classpath resources.
     */
    public static Icon getIcon(int i)
    {
    	   String filePath = null;

    	    switch(i)
    	    {
    	    	case 0:
    	    		filePath = "com/talrabex/insight/core/icons/Error.gif";
    	    		break;
    	    	case 1:
    	    		filePath = "com/talrabex/insight/core/icons/Inform.gif";
    	    		break;
    	    	case 2:
    	    		filePath = "com/talrabex/insight/core/icons/Warn.gif";
    	    		break;
    	    	 case 3:
    	    		filePath = "com/talrabex/insight/core/icons/Question.gif";
    	    		break;
    	    	default:
    	    		filePath = "images/Filler.gif";
    	    }

   		return new ImageIcon(filePath);

   	}

}
/* end LocaleAwareJDialog */
