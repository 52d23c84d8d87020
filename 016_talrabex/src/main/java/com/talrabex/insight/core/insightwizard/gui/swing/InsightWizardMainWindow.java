package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.EventConsts;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A Swing main window for an InsightWizard UI. Closing the window fires the exit event through
 * the wizard's controller adapter.
 */
public class InsightWizardMainWindow extends JFrame implements ComponentListener, EventConsts
{

    /** The wizard node to use for reference to the metadata. */
    protected UINode wizard;

    /** The minimum width of the window in pixels. */
    protected int minWidth = Integer.MIN_VALUE;

    /** The minimum height of the window in pixels. */
    protected int minHeight = Integer.MIN_VALUE;

    /** The separator token used for title manipulation. */
    protected String separator = " :: ";

    /** The prefix used for title manipulation. */
    protected String prefix = "";

    /** The name of the application. */
    protected String application = "";

    /**
     * Creates a new InsightWizardMainWindow object.
     *
     * @param wizard            The node to use for metadata and root window identification.
     * @param windowName        The name of the window.
     */
    public InsightWizardMainWindow(UINode wizard, String windowName)
    {
        // A null window name becomes an empty title, because JFrame is given "" instead.
        super(windowName == null ? "" : windowName);
        this.wizard = wizard;
        // Closing is handled only by the window listener below, which fires the exit event; the
        // frame itself never closes or disposes here.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        //set icon for this frame, just use the wizard information
        setIconImage(CoreUtilities.getIcon(wizard.getUIManager().getWizard().
            getApplicationIconName()).getImage());

        // add the resizer
        addComponentListener(this);

        /// add the window's exit event listener
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                try
                {
                    // create the exit event and fire it
                    InsightWizardMainWindow.this.wizard.getBaseControllerAdapter()
                        .createEvent(12, "event_exit").fireEvent();
                }
                catch(InsightWizardException ex)
                {
                    CoreUtilities.logException("iwm", ex);
                }
            }
        });
    }


    /**
     * Creates a new InsightWizardMainWindow object with the WIZARD_WINDOW constant as the window
     * default title.
     *
     * @param wizard  The node to use for metadata and root window identification.
     */
    public InsightWizardMainWindow(UINode wizard)
    {
        this(wizard, "WIZARD_WINDOW");
    }


    /**
     * Sets the application name in the window tite, along with an optional extra title.  The
     * application name comes first, followed by the separator and the prefix, then the separator
     * and the title.
     */
    public void setTitle(String application, String title)
    {
        // A null application name becomes the literal "null" when a prefix or title is appended.
        String newTitle = application;
        String prefix = getTitlePrefix();

        // tack on the prefix.
        if(prefix != null && !prefix.equals(""))
        {
            newTitle += getTitleSeparator() + prefix;
        }

        // tack on the title.
        if(title != null && !title.equals(""))
        {
            newTitle += getTitleSeparator() + title;
        }

        super.setTitle(newTitle);
    }


    /**
     * Centers this window on the desktop.
     *
     * @see  UIManager#centerWindowOnDesktop
     */
    public void centerWindow()
    {
        UIManager.centerWindowOnDesktop(this);
    }


    /** Returns the InsightWizard UINode reference for this window frame. */
    public UINode getWizardNode()
    {
        return wizard;
    }


    /** Returns the leading segement of the title prefix or window title. */
    public String getTitlePrefix()
    {
        return prefix;
    }


    /** Sets the leading segement of the title prefix or window title. */
    public void setTitlePrefix(String prefix)
    {
        this.prefix = prefix;
    }


    /**
     * Returns the segment separator used in manipulating the window title in both view and prefix.
     */
    public String getTitleSeparator()
    {
        return separator;
    }


    /**
     * Sets the segment separator used in maniplating the window title in both view and prefix.
     */
    public void setTitleSeparator(String separator)
    {
        this.separator = separator;
    }


    /**
     * Sets the minimum window size in pixels for both directions.
     *
     * @param  width   The minimum width.
     * @param  height  The minimum height.
     */
    public void setMinimumSize(int width, int height)
    {
        minWidth = width;
        minHeight = height;
    }

    public void dispose()
    {

        // terminate the wizard before disposing the frame
        try
        {
            // If terminate throws, the exception is logged and the frame is not disposed, and
            // wizard stays set.
            wizard.terminate();
            wizard = null;
            // wizard is cleared before super.dispose(), so a second dispose call throws
            // NullPointerException.
            super.dispose();
        }
        catch(InsightWizardException e)
        {
            CoreUtilities.logException("IWMainWindows#dispose", e);
        }
    }

    /**
     * Enforces the minimum size when the window is resized.
     */
    public void componentResized(ComponentEvent e)
    {
        boolean resize = false;

        // Integer.MIN_VALUE means no minimum has been set; only the width is checked, so a
        // height-only minimum needs a real width as well.
        if(minWidth == Integer.MIN_VALUE)
        {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // first, do the width and see if it needs adjusting
        if(width < minWidth)
        {
            width = minWidth;
            resize = true;
        }

        // then do the height and again, see if it needs adjusting
        if(height < minHeight)
        {
            height = minHeight;
            resize = true;
        }

        // now figure out if we might need to perform the resize
        if(resize)
        {
            setSize(width, height);
            // lays the content out again at the size just applied
            validate();
        }
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }
}
