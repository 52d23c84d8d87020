/*
 * A Swing dialog that shows help text in HTML or plain mode, with a close button below it. The
 * constructor builds the widgets first and lays them out second, because the layout step adds the
 * text view and button that buildWidgets creates. setHelpText and setHelpTitle can then change the
 * content any number of times. Text goes through backslash escaping and then unicode-escape
 * conversion before it is shown.
 */
package unnamed;

import com.zerog.common.java.lang.StringUtil;
import com.zerog.ia.installer.util.BidiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;

public class HelpDialog extends JDialog
implements HelpDisplay
{
    private TextView textView;
    private DialogButton closeButton;
    /**
     * Fixed at construction; it picks the view type and the empty placeholder used in setHelpText.
     */
    private boolean html;
    private BidiUtil orientationUtil;

    public HelpDialog(Frame f, boolean makeModal,
                   boolean iHtml)
    {
        super(f, makeModal);
        html = iHtml;
        buildWidgets();
        layoutComponents();
    }

    public void buildWidgets()
    {
        //------------
        // Text area
        //------------
        if(html)
        {
            // HTML mode uses the HTML content type and font; plain mode instead forces black text
            // on white.
            textView = TextViewFactory.createHtmlTextView();
            textView.setContentType("text/html");
            textView.setEditable(false);
            textView.setFont(InstallerFonts.htmlTextFont);
            textView.setHtmlMode(true);
        }
        else
        {
            textView = TextViewFactory.createTextView(false);
            textView.setFont(InstallerFonts.plainTextFont);
            textView.setEditable(false);
            textView.setBackground(Color.white);
            textView.setForeground(Color.black);
        }

        //-------------
        // Close Button
        //-------------
        closeButton = new DialogButton(closeLabel);
    }

    public void layoutComponents()
    {
        //--------------------
        // Dialog
        //--------------------
        setSize(400, 500);

        //--------------------
        // Layout the panel
        //--------------------
        GridBagLayout g = new GridBagLayout();
        // The text cell takes full weight in both directions and the button row has no vertical
        // weight, so any extra height goes to the text.
        getContentPane().setLayout(g);

        //---------------
        // Add the text
        //---------------
        getContentPane().add((Component) textView,
                             new GridBagConstraints(0, 0,
                                                    GridBagConstraints.REMAINDER, 1,
                                                    1.0, 1.0,
                                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(5, 5, 2, 5),
                                                    0, 0));

        orientationUtil = BidiSupport.getBidiUtil();

        // The value from a() picks the button's side: EAST when left to right, WEST otherwise. In
        // both cases the right inset is 15 when wideRightInset is set, else 5.
        if(orientationUtil.a().isLeftToRight())
        {
            //---------------
            // Add the button
            //---------------
            getContentPane().add(closeButton,
                                 new GridBagConstraints(0, 1,
                                                        GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER,
                                                        1.0, 0.0,
                                                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                        new Insets(2, 5, 2, InstallerUtil.wideRightInset?15:5),
                                                        0, 0));
        }
        else
        {
            //---------------
            // Add the button
            //---------------
            getContentPane().add(closeButton,
                                 new GridBagConstraints(0, 1,
                                                        GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER,
                                                        1.0, 0.0,
                                                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                        new Insets(2, 5, 2, InstallerUtil.wideRightInset?15:5),
                                                        0, 0));
        }
        // Only the text view is reoriented, because the override below hands the orientation to
        // textView alone.
        setComponentOrientation(orientationUtil.a());
    }

    public ButtonControl getCloseButton()
    {
        return(closeButton);
    }

    public void setComponentOrientation(ComponentOrientation component_orientation)
    {
        // The dialog and its close button keep their own orientation.
        textView.setComponentOrientation(component_orientation);
    }

    public void setHelpText(String text)
    {
        // Null or empty text becomes a single space, wrapped in html tags in HTML mode, so the
        // previous help text does not stay on screen.
        if((text == null) || (text.length() < 1))
        {
            textView.setText(html?"<html> </html>":" ");
        }
        else
        {
            // Escaping runs before conversion. For input a\b the lone backslash is doubled to
            // a\\b, while a backslash before u is left for convertFromEscapedUnicode.
            String temp = escapeBackslashes(text);
            temp = StringUtil.convertFromEscapedUnicode(temp);
            textView.setText(temp);
        }

        textView.repaint();
    }

    // Doubles every backslash that does not start "\\" or a "\\u" escape
    private String escapeBackslashes(String input)
    {
        int i;
        int length = input.length();
        char c;
        StringBuffer buffer = new StringBuffer();
        for(i = 0; i < length; i ++)
        {
            c = input.charAt(i);
            // A backslash at the very end of the input is always doubled, since there is no next
            // character to check.
            if(( (c == '\\') && ((i + 1 >= length) || ((input.charAt(i+1) != '\\') && (input.charAt(i+1) != 'u'))) ))
                buffer.append("\\\\");
            else
                buffer.append(c);
        }
        return(buffer.toString());
    }

    public void setHelpTitle(String title)
    {
        if(title == null)
        {
            // Only null falls back to the literal Help; an empty title is kept as it is.
            title = "Help";
        }
        setTitle(StringUtil.convertFromEscapedUnicode(title));
        repaint();
    }
}
