/*
 * Frame that hosts every personal collection screen. It opens on the start-up panel, and each
 * process or switchTo method clears the content pane and installs another panel, the wizard or the
 * editor. The static OPEN_PC_EDITOR_WINDOWS list records open frames, so getPCMainWindow can reuse
 * a frame whose manager matches a key and whose mIsStartUpWindow flag matches the request, or else
 * build a new one. The start-up, set-up, edit, export, move, delete and backup views set that flag
 * to true, while the editor and wizard views set it to false. Closing depends on the registered
 * PCWindowListeners: the frame is unregistered and disposed only when every listener agrees.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.personalcollections.editor.PersonalCollectionEditor;
import com.talrabex.insight.client.personalcollections.wizard.PersonalCollectionWizard;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.wizard.Wizard;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PersonalCollectionMainWindow extends JFrame implements WindowListener
{
    protected static final String WINDOW_TITLE = "Personal Collection Editor";
    protected static final Dimension DEFAULT_SIZE = new Dimension(800, 600);
    /**
     * Current manager; processNew and setPcManager replace it, and panels, wizard and editor read
     * it through getPersonalCollectionManager.
     */
    protected PersonalCollectionManager pcManager;
    /**
     * Shared by all frames; the constructor adds each frame as its last step, and a frame is
     * removed only when its closing is allowed.
     */
    protected static List OPEN_PC_EDITOR_WINDOWS = new Vector();

    /**
     * Logs at HIGH level by default, unlike the panels, which default to MEDIUM.
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.HIGH);
    }

    public static void debugOut(String s, int debugLevel)
    {
        Debug.debugOut("PersonalCollectionMainWindow: " + s, debugLevel);
    }

    /**
     * Returns null for a null key, and also when no open frame matches and the key is not a
     * TrinityCollectionInfo.
     */
    public static PersonalCollectionMainWindow getPCMainWindow(CollectionKey pKey, boolean pWantStartUpWindow)
    {
        if (pKey != null)
        {
            PersonalCollectionMainWindow tempWindow = null;

            for (int i = 0; i < OPEN_PC_EDITOR_WINDOWS.size(); i++)
            {
                tempWindow = (PersonalCollectionMainWindow) OPEN_PC_EDITOR_WINDOWS.get(i);

                // A frame matches when its manager agrees with the key and its start-up flag
                // equals pWantStartUpWindow; the two-branch test expresses that equality.
                if ((CollectionKeyDistributor.keysAgree(pKey, tempWindow.getPersonalCollectionManager()))
                    && (((tempWindow.mIsStartUpWindow) && (pWantStartUpWindow))
                       || ((!tempWindow.mIsStartUpWindow) && (!pWantStartUpWindow))))
                {
                    return tempWindow;
                }
            }

            // A new frame always opens in the start-up view with the flag true, even when
            // pWantStartUpWindow is false.
            if (pKey instanceof TrinityCollectionInfo)
                return new PersonalCollectionMainWindow((TrinityCollectionInfo)pKey);
        }

        return null;
    }

    protected Vector pcWindowListeners = new Vector();
    /**
     * Set by switchToEditorView and kept so that setSelectedGroupThumbnails can ask it about
     * unsaved changes before replacing it.
     */
    protected PersonalCollectionEditor pce = null;
    /**
     * Null until setParentGroupWorkspace is called.
     */
    protected GroupWorkspace parentGroupWorkspace = null;

    /** flag indicating if this is the start up window (true) or if this is
      * a window ala Window->New Personal Collection or Icon->Edit Collection
      */
    protected boolean mIsStartUpWindow = true;

    public PersonalCollectionMainWindow(TrinityCollectionInfo tci)
    {
        //create our main window
        super(WINDOW_TITLE);

        // The close button does nothing by itself; windowClosing decides whether the frame is
        // disposed.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        //Get a manager instance to set our initial content
        this.pcManager = PersonalCollectionManager.getInstance(tci);
        addWindowListener(this);

        // Every new frame starts on the start-up panel.
        setContentPanel(new StartUpPanel(this));
        setIconImage(InsightConstants.INSIGHT_ICON.getImage());
        setSize(DEFAULT_SIZE);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centered on screen: a 1280x1024 screen and the 800x600 default size give location (240,
        // 212).
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
        show();
        toFront();
        // Added last, which makes the frame findable by getPCMainWindow.
        OPEN_PC_EDITOR_WINDOWS.add(this);
    }

    public void setPcManager(PersonalCollectionManager pcManager)
    {
        this.pcManager = pcManager;
    }

    /** Set content pane to resource setup panel */
    public void processSetUp()
    {
        switchToSetUpView();
    }

    /** Set content pane to Wizard panel */
    public void processNew()
    {
        // A manager for a new collection is created from the current collection's info, and the
        // wizard then works on that new manager.
        pcManager = PersonalCollectionManager.createNewCollection(pcManager.getPersonalCollection().getTci());
        switchToWizardView();
    }

    /** Set content pane to edit panel for selecting a Personal Collection */
    public void processEdit()
    {
        switchToEditView();
    }
    /** Set content pane to export panel */
    public void processExport()
    {
        switchToExportView();
    }
    /** Set content pane to move directory panel */
    public void processMove()
    {
        switchToMoveView();
    }

    /** Set content pane to delete panel */
    public void processDelete()
    {
        switchToDeleteView();
    }
    /** Set content pane to backup panel */
    public void processBackup()
    {
        switchToBackupView();
    }

    /** Set content pane to Personal Collection Editor panel */
    public void setSelectedGroupThumbnails(List groupThumbs)
    {
        // If an editor is open and the user cancels its unsaved-changes warning, the thumbnails
        // are ignored and the current editor stays.
        if ((pce != null) && (pce.getEditorView().isSavedChangesWarning() == JOptionPane.CANCEL_OPTION))
            return;

        switchToEditorView(groupThumbs);
    }


    public void switchToEditView()
    {
        // Each switch clears the content pane first because setContentPanel only adds, so without
        // removeAll the panels would stack.
        mIsStartUpWindow = true;
        this.getContentPane().removeAll();
        this.setContentPanel(new EditCollectionPanel(this));
        this.doLayout();
        show();
        toFront();
    }
    public void switchToEditorView(List groupThumbs)
    {
        // The window title gains the collection name, for example "Personal Collection Editor -
        // Trip".
        mIsStartUpWindow = false;
        //update application title with PC name
        this.setTitle(WINDOW_TITLE + " - " + pcManager.getCollectionName());

        pce = new PersonalCollectionEditor(this, groupThumbs, pcManager);
        // Each new editor is added as a closing listener; this class never removes listeners, so
        // earlier editors are still asked when the frame closes.
        addPCWindowListener(pce);

        this.getContentPane().removeAll();
        getContentPane().add(pce);
        this.doLayout();
        show();
        toFront();
    }
    public void switchToWizardView()
    {
        mIsStartUpWindow = false;
        this.getContentPane().removeAll();
        // The wizard gets this frame and the current manager, which processNew has just replaced
        // with the new collection's manager.
        Wizard wizard = new PersonalCollectionWizard("Personal Collection", this, pcManager);
        this.setContentPanel(wizard.getContainer());
        this.doLayout();
        show();
        toFront();
    }
    /** Gui panel to set resource on the personal collection client */

    public void switchToSetUpView()
    {
        mIsStartUpWindow = true;
        getContentPane().removeAll();
        this.setContentPanel(new SetUpPanel(this));
        doLayout();
        show();
        toFront();
    }

    public void switchToDeleteView()
    {
        mIsStartUpWindow = true;
        getContentPane().removeAll();

        String titleText = "Collections available for deletion:";
        this.setContentPanel(new DeleteCollectionPanel(this, titleText, "delete"));
        doLayout();
        show();
        toFront();
    }

    public void switchToExportView()
    {
        mIsStartUpWindow = true;
        getContentPane().removeAll();
        this.setContentPanel(new ExportCollectionPanel(this));
        doLayout();
        show();
        toFront();
    }

    public void switchToMoveView()
    {
        mIsStartUpWindow = true;
        getContentPane().removeAll();

        String titleText = "Move Personal Collections Folder";
        this.setContentPanel(new MoveCollectionsPanel(this, titleText, "move"));
        doLayout();
        show();
        toFront();
    }

    public void switchToBackupView()
    {
        mIsStartUpWindow = true;
        getContentPane().removeAll();
        this.setContentPanel(new BackupCollectionPanel(this));
        doLayout();
        show();
        toFront();
    }
    public void switchToStartUpView()
    {
        mIsStartUpWindow = true;
        getContentPane().removeAll();
        this.setContentPanel(new StartUpPanel(this));
        doLayout();
        show();
        toFront();
    }

    /**
     * Adds without clearing, so callers remove the existing content first.
     */
    public void setContentPanel(JPanel pPanel)
    {
        getContentPane().add(pPanel);
    }

    /** Create a new list of thumbnails with each thumbnail a deselected copy */
    protected List getThumbnailCopies(List thumbs)
    {
        // Null input gives an empty list; each copy is deselected so that the originals keep their
        // selection state.
        Vector copied = new Vector();

        if (thumbs != null)
        {
            for (int i = 0; i < thumbs.size(); i++)
            {
                GroupThumbnail copiedThumb =
                    ((GroupThumbnail)thumbs.get(i)).getCopy(true, true);
                copiedThumb.select(false);
                copied.add(copiedThumb);
            }
        }

        return copied;
    }

    public PersonalCollectionManager getPersonalCollectionManager()
    {
        return pcManager;
    }

    public void addPCWindowListener(PCWindowListener listener)
    {
        pcWindowListeners.add(listener);
    }

    protected boolean notifyWindowClosing()
    {
        PCWindowListener currListener;

        // Stops at the first listener that refuses, so later listeners are not asked; with no
        // listeners, closing is allowed.
        for (int i = 0; ((pcWindowListeners != null) && (i < pcWindowListeners.size())); i++)
        {
            currListener = (PCWindowListener) pcWindowListeners.get(i);

            if (currListener.windowClosing() != true)
                return false;
        }

        return true;
    }

    public GroupWorkspace getParentGroupWorkspace()
    {
        return parentGroupWorkspace;
    }

    public void setParentGroupWorkspace(GroupWorkspace gw)
    {
        parentGroupWorkspace = gw;
    }

    public void windowActivated(WindowEvent e) { }

    public void windowClosed(WindowEvent e) { }

    public void windowDeactivated(WindowEvent e) { }

    public void windowDeiconified(WindowEvent e) { }

    public void windowIconified(WindowEvent e) { }

    public void windowOpened(WindowEvent e) { }

    public void windowClosing(WindowEvent e)
    {
        // The frame is unregistered and disposed only when every listener agrees; otherwise it
        // stays open.
        if (notifyWindowClosing() == true)
        {
            OPEN_PC_EDITOR_WINDOWS.remove(this);
            dispose();
        }
    }
}
