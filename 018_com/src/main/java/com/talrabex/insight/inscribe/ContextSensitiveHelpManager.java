/*
 * Works out which help page fits what the user is looking at when F1 or the Help key is released,
 * and hands that page name to InsightHelper.launchBrowser. The constructor registers the manager
 * as a key listener on the workspace frame, and enableHelpKey can add it to other components.
 * configure may replace the default page names with values from a table. getHelp checks the menu
 * bar first, then the active window, and stops at the first match. An empty or null page name
 * launches nothing.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.inscribe.entitymediamap.EntityMediaMapWindow;
import com.talrabex.insight.inscribe.inbox.MedeInboxWindow;
import com.talrabex.insight.inscribe.searchandreplace.SearchReplaceWindow;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;

/**
 * Launches the help file matching the selected menu or active window
 * when the help key is released.
 */
public class ContextSensitiveHelpManager implements KeyListener
{
    /**
     * Default page names. Each one is copied into a matching instance field below, and configure
     * may later replace that field while the default itself stays unchanged.
     */
    protected String DEFAULT_FILE_HELP = "IDH_File.htm";
    protected String DEFAULT_EDIT_MENU_HELP = "IDH_Edit.htm";
    protected String DEFAULT_INSCRIBE_HELP = "IDH_InscribeHelp.htm";
    protected String DEFAULT_WINDOW_MENU_HELP = "IDH_Window.htm";
    protected String DEFAULT_HELP_MENU_HELP = "IDH_Help.htm";
    protected String DEFAULT_SEARCH_HELP = "IDH_Search_View.htm";
    protected String DEFAULT_EDITOR_HELP = "IDH_Editor_View.htm";
    protected String DEFAULT_THUMBNAIL_HELP = "IDH_Selection_View.htm";
    protected String DEFAULT_TABLE_HELP = "IDH_Table_View.htm";
    protected String DEFAULT_PREFS_HELP = "IDH_Preferences_View.htm";
    protected String DEFAULT_ENITY_MEDIA_MAP_HELP = "IDH_EntityMediaMap.htm";
    protected String DEFAULT_SEARCH_REPLACE_HELP = "IDH_SearchReplace.htm";
    protected String DEFAULT_INBOX_HELP = "IDH_Inbox.htm";
    protected String DEFAULT_FUZZY_DATE_HELP = "IDH_FuzzyDate.htm";

    /**
     * This field is static, so every manager shares it. configure overwrites it whenever
     * FuzzyDateHelp is given, so the last manager configured sets the value that date-field code
     * sees.
     */
    public static String DATE_FIELD_VALIDATION_HELP = "IDH_FuzzyDate.htm";
    protected MedeWorkspace workspace;



    public static void debugOut(String text)
    {
        debugOut(text, Debug.MEDIUM);
    }


    public static void debugOut(String text, int level)
    {
        Debug.debugOut("ContextSensitiveHelpManager: " + text, level);
    }


    /**
     * Instance initializers run in textual order. The DEFAULT_ fields above are already assigned
     * when these copies are made.
     */
    protected String fileMenuHelp = DEFAULT_FILE_HELP;
    protected String editMenuHelp = DEFAULT_EDIT_MENU_HELP;
    protected String inscribeHelp = DEFAULT_INSCRIBE_HELP;
    protected String windowMenuHelp = DEFAULT_WINDOW_MENU_HELP;
    protected String helpMenuHelp = DEFAULT_HELP_MENU_HELP;
    protected String searchViewHelp = DEFAULT_SEARCH_HELP;
    protected String editorViewHelp = DEFAULT_EDITOR_HELP;
    protected String thumbnailViewHelp = DEFAULT_THUMBNAIL_HELP;
    protected String tableViewHelp = DEFAULT_TABLE_HELP;
    protected String prefsViewHelp = DEFAULT_PREFS_HELP;
    protected String entityMediaMapHelp = DEFAULT_ENITY_MEDIA_MAP_HELP;
    protected String searchReplaceHelp = DEFAULT_SEARCH_REPLACE_HELP;
    protected String inboxHelp = DEFAULT_INBOX_HELP;
    protected String fuzzyDateHelp = DEFAULT_FUZZY_DATE_HELP;


    /**
     * The workspace must not be null and must return a frame, or the constructor throws a
     * NullPointerException. Other components only answer the help key after enableHelpKey is
     * called on them.
     */
    public ContextSensitiveHelpManager(MedeWorkspace workspace)
    {
        this.workspace = workspace;
        enableHelpKey(workspace.getFrame());
    }


    /**
     * A key replaces its field only when its value is non-null. Missing keys keep the current
     * value, so repeated calls build on each other. Every value is cast to String, and any other
     * type throws a ClassCastException. A null table throws a NullPointerException.
     */
    public void configure(Hashtable configMap)
    {
        if (configMap.get("FileMenuHelp") != null)
        {
            fileMenuHelp = (String)configMap.get("FileMenuHelp");
        }
        if (configMap.get("EditMenuHelp") != null)
        {
            editMenuHelp = (String)configMap.get("EditMenuHelp");
        }
        // This is logged before the null check, so "null" is printed when the key is absent.
        debugOut("get InscribeHelp help: " + configMap.get("InscribeHelp"));
        if (configMap.get("InscribeHelp") != null)
        {
            inscribeHelp = (String)configMap.get("InscribeHelp");
        }
        if (configMap.get("WindowMenuHelp") != null)
        {
            windowMenuHelp = (String)configMap.get("WindowMenuHelp");
        }
        if (configMap.get("HelpMenuHelp") != null)
        {
            helpMenuHelp = (String)configMap.get("HelpMenuHelp");
        }
        if (configMap.get("SearchViewHelp") != null)
        {
            searchViewHelp = (String)configMap.get("SearchViewHelp");
        }
        if (configMap.get("EditorViewHelp") != null)
        {
            editorViewHelp = (String)configMap.get("EditorViewHelp");
        }
        if (configMap.get("ThumbnailViewHelp") != null)
        {
            thumbnailViewHelp = (String)configMap.get("ThumbnailViewHelp");
        }
        if (configMap.get("TableViewHelp") != null)
        {
            tableViewHelp = (String)configMap.get("TableViewHelp");
        }
        if (configMap.get("PreferencesViewHelp") != null)
        {
            prefsViewHelp = (String)configMap.get("PreferencesViewHelp");
        }
        if (configMap.get("EntityMediaMapHelp") != null)
        {
            entityMediaMapHelp = (String)configMap.get("EntityMediaMapHelp");
        }
        if (configMap.get("SearchReplaceHelp") != null)
        {
            searchReplaceHelp = (String)configMap.get("SearchReplaceHelp");
        }
        if (configMap.get("InboxHelp") != null)
        {
            inboxHelp = (String)configMap.get("InboxHelp");
        }
        if (configMap.get("FuzzyDateHelp") != null)
        {
            fuzzyDateHelp = (String)configMap.get("FuzzyDateHelp");
            // Unlike the other keys, this one also updates the shared static field.
            DATE_FIELD_VALIDATION_HELP = fuzzyDateHelp;
        }
    }

    /**
     * This listener only launches help on key release. A null component throws a
     * NullPointerException.
     */
    public void enableHelpKey(Component component)
    {
        component.addKeyListener(this);
    }


    public String getFileMenuHelp()
    {
        return fileMenuHelp;
    }


    public String getEditMenuHelp()
    {
        return editMenuHelp;
    }


    public String getInscribeHelp()
    {
        return inscribeHelp;
    }


    public String getWindowMenuHelp()
    {
        return windowMenuHelp;
    }


    public String getHelpMenuHelp()
    {
        return helpMenuHelp;
    }


    public String getSearchViewHelp()
    {
        return searchViewHelp;
    }


    public String getEditorViewHelp()
    {
        return editorViewHelp;
    }


    public String getThumbnailViewHelp()
    {
        return thumbnailViewHelp;
    }


    public String getTableViewHelp()
    {
        return tableViewHelp;
    }


    public String getPrefsViewHelp()
    {
        return prefsViewHelp;
    }


    public String getEntityMediaMapHelp()
    {
        return entityMediaMapHelp;
    }


    public String getSearchReplaceHelp()
    {
        return searchReplaceHelp;
    }


    public String getInboxHelp()
    {
        return inboxHelp;
    }


    /**
     * Launches the help file for the selected menu, or else for the
     * active window.
     */
    protected void getHelp()
    {

        // Only JMenu entries on the main menu bar are checked. The first selected menu decides the
        // result and returns, even when its text matches none of the four names. In that case
        // helpFile stays "", nothing is launched, and the window check is skipped. For example, an
        // open custom menu named "Tools" gives no help at all.
        Component[] inscribeMenus = workspace.getMainMenuBar().getComponents();
        String helpFile = "";
        for (int i = 0; i < inscribeMenus.length; i++)
        {
            if (inscribeMenus[i] instanceof JMenu)
            {
                if (((JMenu)inscribeMenus[i]).isSelected())
                {
                    // Names are compared with exact, case-sensitive equals. A menu with null text
                    // would throw a NullPointerException here.
                    String name = ((JMenu)inscribeMenus[i]).getText();

                    if (name.equals(MedeResources.WINDOW_MENU_NAME))
                    {
                        helpFile = windowMenuHelp;
                    }
                    else if (name.equals(MedeResources.EDIT_MENU_NAME))
                    {
                        helpFile = editMenuHelp;
                    }
                    else if (name.equals(MedeResources.FILE_MENU_NAME))
                    {
                        helpFile = fileMenuHelp;
                    }
                    else if (name.equals(MedeResources.HELP_MENU_NAME))
                    {
                        helpFile = helpMenuHelp;
                    }
                    launchHelp(helpFile);
                    return;
                }
            }
        }

        // else, check for windows
        Vector windows = (Vector)((MedeDesktopPane)workspace.getDesktop()).getMedeWindows();
        // The desktop must be a MedeDesktopPane or the cast above throws. A null vector skips the
        // loop. Windows are scanned in vector order, and the first active window of one of the
        // four handled types decides the result. An active MedeWindow of any other type does not
        // stop the scan.
        for (int k = 0; (windows != null) && (k < windows.size()); k++)
        {
            if (windows.get(k) instanceof MedeWindow)
            {
                if (((MedeWindow)windows.get(k)).isActive())
                {
                    if (windows.get(k) instanceof DataEditorWindow)
                    {
                        // The tab id is compared without regard to case. A tab matching none of
                        // the five ids leaves helpFile as "", so the return below ends the search
                        // with nothing launched. A null tab id would throw a NullPointerException.
                        String selectedView = ((DataEditorWindow)windows.get(k)).getSelectedTab();
                        if (selectedView.equalsIgnoreCase(MedeResources.SEARCH_VIEW_ID))
                        {
                            helpFile = searchViewHelp;
                        }
                        else if (selectedView.equalsIgnoreCase(MedeResources.EDITOR_VIEW_ID))
                        {
                            helpFile = editorViewHelp;
                        }
                        else if (selectedView.equalsIgnoreCase(MedeResources.THUMB_VIEW_ID))
                        {
                            helpFile = thumbnailViewHelp;
                        }
                        else if (selectedView.equalsIgnoreCase(MedeResources.TABLE_VIEW_ID))
                        {
                            helpFile = tableViewHelp;
                        }
                        else if (selectedView.equalsIgnoreCase(MedeResources.PREFERENCES_VIEW_ID))
                        {
                            helpFile = prefsViewHelp;
                        }
                        // This returns even when helpFile is empty, so later windows in the vector
                        // are never tried.
                        launchHelp(helpFile);
                        return;
                    }
                    else if (windows.get(k) instanceof MedeInboxWindow)
                    {
                        launchHelp(inboxHelp);
                        return;
                    }
                    else if (windows.get(k) instanceof EntityMediaMapWindow)
                    {
                        launchHelp(entityMediaMapHelp);
                        return;
                    }
                    else if (windows.get(k) instanceof SearchReplaceWindow)
                    {
                        launchHelp(searchReplaceHelp);
                        return;
                    }
                }
            }
        }
    }


    /**
     * The request is logged even when nothing is launched. Null and empty names are both filtered
     * out here, so callers can pass either one.
     */
    protected void launchHelp(String helpFile)
    {
        debugOut("launch help file " + helpFile);
        if (helpFile != null && helpFile.length() > 0)
        {
            InsightHelper.launchBrowser(helpFile);
        }
    }


    public void keyPressed(KeyEvent e)
    {
    }
    /**
     * Help is resolved on release rather than press, so holding the key down triggers one lookup
     * per release rather than one per repeat press. keyPressed and keyTyped do nothing.
     */
    public void keyReleased(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.VK_F1 || keyCode == KeyEvent.VK_HELP)
        {
            // determine context sensitive help file then launch
            getHelp();
            // This is logged after getHelp returns, whether or not a page was found.
            debugOut("help");
        }
    }
    public void keyTyped(KeyEvent e)
    {
    }

}
