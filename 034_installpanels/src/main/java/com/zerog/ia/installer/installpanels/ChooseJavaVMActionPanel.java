/*
 * Builds and runs an installer panel where the user either keeps the installer's own Java VM or
 * picks one from a list. The list is filled from the action's collected VM paths, from a file
 * dialog, or from a background disk search. prepare builds, lays out and wires the widgets once,
 * and validatePanel refreshes the header and reloads the list. Item and action events keep
 * VMRegistry and the installer's VM in step with the radios and list, and applySelection writes
 * the final choice to the installer. Fields such as lastSelectedIndex, selectExisting and
 * searching carry state between the event handlers and the search thread.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.api.priv.ZGInstallPanelProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.installer.AAMgr;
import com.zerog.ia.installer.actions.ChooseJavaVMAction;
import com.zerog.ia.installer.util.BidiUtil;
import com.zerog.ia.installer.util.MnemonicString;
import com.zerog.ia.installer.util.magicfolders.JavaHomeMF;
import com.zerog.ia.installer.util.magicfolders.MagicFolder;
import com.zerog.ia.installer.util.magicfolders.SystemDriveRootMF;
import com.zerog.ia.installer.util.magicfolders.UserHomeMF;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.ActionButton;
import unnamed.BidiUtilFactory;
import unnamed.ColorsHolder;
import unnamed.ComponentFactory;
import unnamed.FontsHolder;
import unnamed.HeaderPanel;
import unnamed.JavaPath;
import unnamed.Messages;
import unnamed.MessageDialogs;
import unnamed.NativeFileDialog;
import unnamed.Platform;
import unnamed.ProxyListener;
import unnamed.RadioButton;
import unnamed.RadioGroup;
import unnamed.SearchListener;
import unnamed.SearchResult;
import unnamed.Settings;
import unnamed.StyledLabel;
import unnamed.VMInfo;
import unnamed.VMList;
import unnamed.VMRegistry;
import unnamed.VMSearcher;
import unnamed.WindowUtils;

public class ChooseJavaVMActionPanel extends ZGInstallPanelProxy implements java.awt.event.ActionListener, java.awt.event.ItemListener, ProxyListener{

    /**
     * Holds the two radios so that selecting one deselects the other.
     */
    private RadioGroup buttonGroup;
    private StyledLabel hintLabel;
    private StyledLabel statusLabel;
    private HeaderPanel headerPanel;
    private RadioButton installRadio;
    private RadioButton selectRadio;
    private VMList vmList;
    private ActionButton chooseButton;
    private ActionButton searchButton;

    private final Vector pathList = new Vector(10);
    /**
     * A new searcher is created for each search; the stop branch of actionPerformed clears its
     * searching flag to end the current scan.
     */
    private VMSearcher vmSearcher;

    /**
     * Chooses which branch a search-button click takes in actionPerformed; the search thread sets
     * it to true after relabelling the button "stop", and to false when the scan ends.
     */
    private boolean searching = false;

    private final String chooseLabel   = Messages.get("ChooseJavaVMActionPanel.chooseStr");
    private final String searchLabel   = Messages.get("ChooseJavaVMActionPanel.searchStr");
    private final String stopLabel     = Messages.get("ChooseJavaVMActionPanel.stopStr");
    private final String searchingLabel = Messages.get("ChooseJavaVMActionPanel.searchingForVMsStr");
    private final String doneLabel      = Messages.get("StepMaster.doneStr");

    /**
     * Holds the path picked in the last browse; browseForVM normalises it before adding it to the
     * list.
     */
    private String selectedPath;

    /**
     * The list index to restore when the list is turned back on; setSearchMode(false),
     * selectVMIndex and browseForVM store it.
     */
    private int lastSelectedIndex = 0;
    /**
     * When true, addVMIfValid selects an entry that is already listed instead of ignoring it; the
     * choose button sets it, and nothing shown here clears it.
     */
    private boolean selectExisting = false;
    private boolean searchDone  = false;

    private ChooseJavaVMAction action;

    /**
     * Shared by all instances; it is refreshed whenever the user switches back to the installer's
     * own VM.
     */
    private static JavaHomeMF javaHomeFolder = (JavaHomeMF)MagicFolder.get(996);
    private BidiUtil bidi = BidiUtilFactory.getBidi();

    /**
     * The action must be a ChooseJavaVMAction, or the cast throws ClassCastException.
     */
    public ChooseJavaVMActionPanel(com.zerog.ia.installer.actions.InstallPanelAction action) {
        super(action);
        this.action = (ChooseJavaVMAction)action;
    }//end constructor

    /**
     * In console or silent mode no widgets are built, so vmList stays null; loadVMList checks for
     * that. Listeners are attached only after setSearchMode(false), so the initial state change
     * never reaches itemStateChanged.
     */
    public void prepare() {
        if (Settings.consoleMode || Settings.silentMode)  {
            return;
        }
        createComponents();
        layoutComponents();

        setSearchMode(false);
        addListeners();

        super.prepared = true;
    }

    /**
     * Returns false in console or silent mode, and otherwise true. If prepare has not completed,
     * it calls initialize first. The list is reloaded on every call, so VMs collected since the
     * last visit appear.
     */
    public boolean validatePanel(CustomCodePanelProxy app) {
        if (Settings.consoleMode || Settings.silentMode)  {
            return false;
        }
        if (!super.prepared) { initialize();}
        headerPanel.setHeaderText(bidi.processText(action.getHeader()));
        loadVMList();
        return true;
    }

    private void createComponents() {
        // The same two labels are passed to both buttons when they are created.
        String[] newStmts = {searchLabel, chooseLabel};

        //Button group for install/select
        buttonGroup = ComponentFactory.createRadioGroup();

        //Installer VM checkbox
        MnemonicString ms = new MnemonicString(Messages.get("ChooseJavaVMActionPanel.installCb"));
        // MnemonicString splits the message into display text and a mnemonic character, which are
        // used separately below.
        installRadio = ComponentFactory.createRadioButton(bidi.processText(ms.toString()));
        installRadio.setMnemonic(ms.getMnemonicChar());

        //User VM select checkbox
        ms = new MnemonicString(Messages.get("ChooseJavaVMActionPanel.selectCb"));
        selectRadio = ComponentFactory.createRadioButton(bidi.processText(ms.toString()));
        selectRadio.setMnemonic(ms.getMnemonicChar());

        bidi.applyComponentOrientation((Component)installRadio);
        bidi.applyComponentOrientation((Component)selectRadio);

        installRadio.setFont(FontsHolder.controlFont);
        selectRadio.setFont(FontsHolder.controlFont);

        buttonGroup.add(installRadio);
        buttonGroup.add(selectRadio);
        // The installer's own VM is the default choice.
        installRadio.setSelected(true);
        selectRadio.setSelected(false);

        //Create header panel
        headerPanel = new HeaderPanel(bidi.processText(action.getHeader()),bidi.processAlignment(0));

        //Create components
        vmList = ComponentFactory.createVMList();

        ms = new MnemonicString(chooseLabel);
        MnemonicString ms2 = new MnemonicString(searchLabel);
        chooseButton      = ComponentFactory.createButton(bidi.processText(ms.toString()),newStmts);
        searchButton      = ComponentFactory.createButton(bidi.processText(ms2.toString()),newStmts);
        chooseButton.setMnemonic(ms.getMnemonicChar());
        searchButton.setMnemonic(ms2.getMnemonicChar());

        hintLabel         = ComponentFactory.createLabel(" ");
        statusLabel       = ComponentFactory.createLabel(" ");
        statusLabel.setLabelTarget(vmList);

        headerPanel.setFont(FontsHolder.headerFont);
        hintLabel.setFont(FontsHolder.labelFont);
        statusLabel.setFont(FontsHolder.labelFont);


        //UI colours
        vmList.setBackground(ColorsHolder.getListBackground());
        vmList.setForeground(ColorsHolder.getListForeground());

        bidi.applyComponentOrientation((Component)vmList);
    }

    private void layoutComponents() {
        super.contentPanel.addComponent(headerPanel,0,0,0,1,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),
                GridBagConstraints.WEST,1,0);
        // The radios are only placed when the user may choose a VM. Otherwise they exist but are
        // not shown, and setSearchMode still changes selectRadio.
        if (action.getUserHasVMChoice()) {
            if (bidi.getOrientation().isLeftToRight())
            {
                super.contentPanel.addComponent((Component)installRadio,0,1,0,1,GridBagConstraints.NONE,new Insets(2,10,0,0),
                        GridBagConstraints.WEST,0,0);
                super.contentPanel.addComponent((Component)selectRadio,0,2,0,1,GridBagConstraints.NONE,new Insets(3,10,0,0),
                        GridBagConstraints.WEST,0,0);
            }
            else
            {
                super.contentPanel.addComponent((Component)installRadio,0,1,0,1,GridBagConstraints.NONE,new Insets(2,10,0,0),
                        GridBagConstraints.EAST,0,0);
                super.contentPanel.addComponent((Component)selectRadio,0,2,0,1,GridBagConstraints.NONE,new Insets(3,10,0,0),
                        GridBagConstraints.EAST,0,0);
            }
        }
        super.contentPanel.addComponent((Component)vmList,0,3,0,1,GridBagConstraints.BOTH,new Insets(5,0,0,0),
                GridBagConstraints.WEST,1,1);
        super.contentPanel.addComponent((Component)statusLabel,1,4,0,1,GridBagConstraints.HORIZONTAL,new Insets(5,0,5,0),
                GridBagConstraints.WEST,1,0);
        // For right-to-left layouts the two buttons swap cells, so that search stays on the
        // reading-start side.
        if (bidi.getOrientation().isLeftToRight())
        {
            super.contentPanel.addComponent((Component)searchButton,1,5,1,1,GridBagConstraints.NONE,new Insets(0,0,0,0),
                    GridBagConstraints.WEST,0,0);
            super.contentPanel.addComponent((Component)chooseButton,2,5,1,1,GridBagConstraints.NONE,new Insets(0,0,0,0),
                    GridBagConstraints.EAST,0,0);
        }
        else 
        {
            super.contentPanel.addComponent((Component)chooseButton,1,5,1,1,GridBagConstraints.NONE,new Insets(0,0,0,0),
                    GridBagConstraints.WEST,0,0);
            super.contentPanel.addComponent((Component)searchButton,2,5,1,1,GridBagConstraints.NONE,new Insets(0,0,0,0),
                    GridBagConstraints.EAST,0,0);
        }
    }

    /**
     * Both radios and the list are handled by itemStateChanged, and both buttons by
     * actionPerformed.
     */
    private void addListeners(){
        installRadio.addItemListener(this);
        selectRadio.addItemListener(this);
        vmList.addItemListener(this);
        searchButton.addActionListener(this);
        chooseButton.addActionListener(this);
    }

    /**
     * Sets selectRadio to isOn, then enables or disables the list and its background colour.
     * Turning on restores an index through selectVMIndex. Turning off records the current
     * selection in lastSelectedIndex, or, when nothing is selected, the index selectVMIndex picks.
     * For example, with 3 items, no selection and lastSelectedIndex 5, turning off stores 0.
     */
    private void setSearchMode(boolean isOn) {
        selectRadio.setSelected(isOn);
        //Turn on the full component
        vmList.setEnabled(isOn);

        vmList.setBackground(isOn
                ? ColorsHolder.getListBackground() : ColorsHolder.getDisabledBackground());
        if (isOn) {
            //When searchMode is ON
            //If an item is selected take the index
            //Otherwise take the index of a saved value
            int index;
            index = selectVMIndex();
            vmList.selectIndex(index);
        }//end if searchMode ON
        else {
            //When searchMode is OFF
            //If an item is selected save its index
            //Otherwise save the index of a saved value
            int selectedIndex = vmList.getSelectedIndex();
            if (selectedIndex < 0) {
                lastSelectedIndex = selectVMIndex();
            }
            else {
                lastSelectedIndex = selectedIndex;
            }

        }//end if searchMode OFF

    }//end setSearchMode()

    /**
     * Lets the user pick a VM executable, starting at the system drive root. It then adds the path
     * to the list, or selects it if already listed and selectExisting is set, and turns the list
     * on. On the native dialog path, a cancelled dialog or a file that does not exist returns
     * before anything changes.
     */
    public void browseForVM() {
        //Always start from system root
        SystemDriveRootMF sdrmf = (SystemDriveRootMF)MagicFolder.get(157);
        boolean useSwingChooser = Platform.getType() == 2;

        //Check if we can use the swing file chooser or if we have to fallback on AWT
        try {
            // The Swing chooser is used only if the class can be loaded at runtime; otherwise the
            // native dialog is the fallback.
            Class.forName("javax.swing.JFileChooser");
        } catch (ClassNotFoundException e) {
            useSwingChooser = false;
        }

        if (Settings.isMac && !Settings.silentMode && useSwingChooser) {
            javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
            chooser.setSelectedFile(new File(sdrmf.getPath()));
            int status = chooser.showOpenDialog(null);
            if (status == javax.swing.JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                selectedPath = file.getAbsolutePath();
            } // any other return codes, just drop through
        } else {
            NativeFileDialog nfd = new NativeFileDialog(WindowUtils.getFrame((java.awt.Component)super.contentPanel),Messages.get("ChooseJavaVMActionPanel.fileDialog.open"),FileDialog.LOAD);
            nfd.setDirectory(sdrmf.getPath());
            nfd.setVisible(true);
            if(nfd.getFile() == null) {
                return;
            }
            java.io.File file = new java.io.File(nfd.getDirectory(), nfd.getFile());
            if (!file.exists())
            {
                return;
            }
            selectedPath = nfd.getDirectory()+nfd.getFile();
        }
        //Normalise the selection
        selectedPath = BidiUtilFactory.getBidi().normalizeExpression(selectedPath);

        //Do all of the VM selection select / add stuff
        boolean vmAdded = addVMIfValid(selectedPath);

        // A newly added VM is appended, so the last index selects it and becomes the remembered
        // index.
        if(vmAdded) {
            lastSelectedIndex = vmList.itemCount() - 1;
            vmList.selectIndex(lastSelectedIndex);
        }
        setSearchMode(true);
        //Select the 2nd radio button
        selectRadio.setSelected(true);
    }

    /**
     *  Adds the path to the VM list if its last element names a Java executable
     *  and it is not listed yet. Returns false if the path is null or already listed.
     */
    public boolean addVMIfValid(String aPath) {
        if (aPath == null) return false;
        Object[] comboModelList = vmList.items();
        StringTokenizer tokenizer = new StringTokenizer(aPath,Settings.fileSeparator);
        String lastToken = "";
        while (tokenizer.hasMoreTokens()) {
            lastToken = tokenizer.nextToken();
        }
        lastToken = lastToken.toLowerCase();
        if (lastToken.indexOf("java") >= 0 ||  lastToken.indexOf("jre") >= 0 || lastToken.indexOf("jview") >= 0) {
            for (int i = 0; i < comboModelList.length; i++) {
                if(aPath.equalsIgnoreCase(comboModelList[i].toString())) {
                    if(selectExisting) {
                        vmList.selectIndex(i);
                    }
                    return false;
                }
            }//end for i
            // The path is normalised before it is stored, while the duplicate check above uses the
            // raw argument.
            vmList.addVM(BidiUtilFactory.getBidi().normalizeExpression(aPath));
        }//end if
        return true;
    }

    /**
     *  Will display the no vm dialog.
     */
    private void showNoVMDialog() {
        // All three texts come from the message bundle; the dialog is parented to the frame that
        // holds this panel.
        String title = Messages.get("ChooseJavaVMActionPanel.noVMDialog.title");
        String text =Messages.get("ChooseJavaVMActionPanel.noVMDialog.label");
        String narrative = Messages.get("ChooseJavaVMActionPanel.noVMDialog.narrative");
        java.awt.Component parent = (java.awt.Component)super.contentPanel;
        MessageDialogs.createMessageDialog(WindowUtils.getFrame(parent),title,text,narrative).setVisible(true);
    }

    /**
     * Returns at once when the widgets were never built. Otherwise it asks the action to collect
     * VMs into action.vmPaths, empties the list, then adds each path through addVMIfValid. This
     * drops names that do not match and repeats, so calling it again does not duplicate entries.
     */
    private void loadVMList() {
        if (vmList == null) {
            return;
        }
        action.collectVMs();
        Vector data = action.vmPaths;
        vmList.clearItems();
        for(int i = 0; i < data.size(); i++) {
            addVMIfValid((String)data.elementAt(i));
        }
    }//end loadVMList()

    /**
     * Writes the user's choice to the installer. With the install radio selected the installer's
     * VM is set to null. With the select radio selected, an empty list shows the no-VM dialog and
     * returns false. An unselected but non-empty list first selects index 0. Exceptions from
     * setting the VM are printed to stderr, and the method still returns true.
     */
    public boolean applySelection() {
        if(selectRadio.isSelected()) {
            int selectedIndex = vmList.getSelectedIndex();
            if (selectedIndex == -1 && vmList.itemCount() > 0)
            {
                vmList.selectIndex(0);
            }
            else if (vmList.itemCount() == 0) {
                showNoVMDialog();
                return false;
            }
            Object selected = vmList.selectedItem();
            String vmPath = selected == null ? "" : selected.toString();

            // A path containing "jview" in any case is recorded as kind 1, "MSJ". Every other path
            // is also registered in VMRegistry and recorded as kind 0, "Sun JDK".
            if(vmPath.toUpperCase().indexOf("jview".toUpperCase()) >= 0) {
                try {
                    super.installerProxy.getInstaller().setVm(
                                                                     new VMInfo(1, vmPath, "MSJ"));
                } catch (Exception err) {
                    System.err.println(err);
                }
            }//end if
            else {
                try {
                    VMRegistry.setSelectedVM(new JavaPath(vmPath));
                    super.installerProxy.getInstaller().setVm(
                                                                     new VMInfo(0, vmPath, "Sun JDK"));
                } catch (Exception err) {
                    System.err.println(err);
                }
            }
        } else {
            super.installerProxy.getInstaller().setVm(null);
        }

        return true;
    }//end applySelection()


    /**
     * Handles three cases: the choose button browses, and the search button either stops a running
     * search or starts a new one, depending on the searching flag.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        Component src = (Component)evt.getSource();
        //Browse for a VM
        if(src == chooseButton) {
            String selectedValue = null;
            selectExisting = true;
            browseForVM();
            // selectedItem may return null, and the resulting exception is caught so that
            // selectedValue stays null and VMRegistry is left unchanged.
            try {
                selectedValue = vmList.selectedItem().toString();
            } catch (Exception err) {
                selectedValue = null;
            }
            if(selectedValue != null) {
                VMRegistry.setSelectedVM(new JavaPath(selectedValue));
            }//end if

        }//STOP THE SEARCH FOR VMs
        else if(src == searchButton && searching) {
            searchButton.setEnabled(false);
            vmSearcher.setSearching(false);
            if (vmList.itemCount() > 0) {
                setSearchMode(true);
            }
        }//START SEARCHING FOR VMs
        else if((src == searchButton) && !searching) {
            // Disabled at once so that a second click cannot start another search before the
            // thread sets searching to true.
            searchButton.setEnabled(false);
            //Start the search in a separate thread (this is a GUI)
            Thread myThread = new Thread() {
                // Saves the enabled state of the frame's help and cancel buttons and of the choose
                // button, and disables them for the search. It relabels the search button as
                // "stop" and enables it again so it can end the scan. Afterwards it restores the
                // saved states, clears the status text and, if any VMs are listed, turns the list
                // on.
                public void run() {
                    //Disable the main help and cancels
                    boolean help = AAMgr.getInstance().getAAFrame().getButtonBar().getHelpButton().isEnabled();
                    boolean cancel = AAMgr.getInstance().getAAFrame().getButtonBar().getCancelButton().isEnabled();
                    boolean chooseButtonTmp = chooseButton.isEnabled();
                    AAMgr.getInstance().getAAFrame().getButtonBar().getHelpButton().setEnabled(false);
                    AAMgr.getInstance().getAAFrame().getButtonBar().getCancelButton().setEnabled(false);
                    chooseButton.setEnabled(false);
                    MnemonicString ms = new MnemonicString(stopLabel);
                    searchButton.setLabel(bidi.processText(ms.toString()));
                    searching = true;
                    searchButton.setEnabled(true);
                    searchForVMs();
                    ms = new MnemonicString(searchLabel);
                    searchButton.setLabel(bidi.processText(ms.toString()));
                    searchButton.setEnabled(true);
                    AAMgr.getInstance().getAAFrame().getButtonBar().getHelpButton().setEnabled(help);
                    AAMgr.getInstance().getAAFrame().getButtonBar().getCancelButton().setEnabled(cancel);
                    chooseButton.setEnabled(chooseButtonTmp);
                    statusLabel.setText(" ");

                    searching = false;
                    if (vmList.itemCount() > 0) {
                        setSearchMode(true);
                    }
                }

            };
            // Runs the search one priority step below the calling thread, for example 4 when the
            // caller runs at 5. At MIN_PRIORITY it keeps the same priority, since it cannot go
            // lower.
            int ourPriority = Thread.currentThread().getPriority();
            if (ourPriority != Thread.MIN_PRIORITY)
            {
                myThread.setPriority(ourPriority - 1);
            }
            myThread.start();
        }//end if
    }//end actionPerformed

    /**
     * Switching to the install radio resets vmSizeCache to -1, clears the installer's VM and
     * refreshes the Java home folder. Switching to the select radio sets vmSizeCache to 0 and
     * registers the chosen list entry. A change in the list only re-registers the selection.
     */
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        Component src = (Component)evt.getSource();
        if(src == installRadio || src == selectRadio) {
            //Toggle search mode
            setSearchMode(selectRadio.isSelected());
            if (installRadio.isSelected()) {
                super.installerProxy.getInstaller().vmSizeCache = -1;
                super.installerProxy.getInstaller().setVm(null);
                javaHomeFolder.refresh();
            }//end if
            else {
                super.installerProxy.getInstaller().vmSizeCache = 0;
                updateSelectedVM();
            }
        }//end if
        else if (src == vmList) {
            updateSelectedVM();
        }//end if
    }//end itemStateChanged()

    /**
     * Registers the selected list entry with VMRegistry. If the selection is missing or blank, it
     * falls back to the first non-blank item, and then to the java.home system property. For
     * example, with items "" and "/usr/bin/java" and nothing selected, the loop skips index 0 and
     * registers "/usr/bin/java".
     */
    private void updateSelectedVM() {
        String selectedValue = null;
        try {
            selectedValue = vmList.selectedItem().toString();
        } catch (Exception err) {
            selectedValue = null;
        }
        if(selectedValue == null || selectedValue.trim().equals(""))
        {
            //Just in case
            selectedValue = null;
            int max = vmList == null ? 0 : vmList.itemCount();
            int currentIndex = 0;
            while(currentIndex < max && (selectedValue == null || selectedValue.trim().equals("")))
            {
                selectedValue = vmList.itemAt(currentIndex).toString();
                currentIndex++;
            }
            if(selectedValue == null || selectedValue.trim().equals(""))
            {
                selectedValue = System.getProperty("java.home");
            }
        }
        VMRegistry.setSelectedVM(new JavaPath(selectedValue));
    }

    /**
     * When the user has no VM choice, or has picked the select radio, the list is turned on and
     * given an index as long as it has items. Otherwise it is turned off.
     */
    public void refreshSearchState() {
        //Enable the search component unless the user may choose the VM
        //and the 2nd radio is not selected
        if(!action.getUserHasVMChoice() || selectRadio.isSelected()) {
            //If VMs exist enable the list and select an index
            if(vmList.itemCount() > 0) {
                setSearchMode(true);
                vmList.selectIndex(selectVMIndex());
            }
        }
        else {
            setSearchMode(false);
        }

    }//end refreshSearchState()

    /**
     * Returns the list's current selection if there is one. Otherwise it returns lastSelectedIndex
     * when that index is still in range, or 0 when it is not, and stores the result back in
     * lastSelectedIndex. For example, with 3 items and no selection, a saved 2 passes 2+1<=3 and
     * is kept, while a saved 3 gives 0. An empty list returns 0 and leaves the saved index
     * unchanged.
     */
    private int selectVMIndex() {
        int max = vmList.itemCount();
        int nextIndex = 0;
        if (max > 0) {
            int selectedIndex = vmList.getSelectedIndex();
            //If the user hasn't chosen anything w/ the mouse
            //Use the lastSelectedIndex to guide behaviour
            if(selectedIndex <= -1) {
                //If the lastSelectedIndex is part of the VM list
                //Take it as it is
                if(lastSelectedIndex + 1 <= max) {
                    nextIndex = lastSelectedIndex;
                }
                else {
                    nextIndex = 0;
                }
            }//end if
            else {
                nextIndex = selectedIndex;
            }//end if
            lastSelectedIndex = nextIndex;
        }//end if
        return nextIndex;
    }//end selectVMIndex()


    /**
     * Runs on the search thread and fills the list through the listener below. On macOS it scans
     * the user home, /usr and /opt one after another; on Windows it scans the drive root; on any
     * other platform it returns without searching. The elapsed time is logged in whole seconds.
     */
    private void searchForVMs() {
        vmSearcher = new VMSearcher();

        //We keep a list of existing vm's in this vector so that we don't
        //add duplicate entries to the vmList box.
        final Vector existing = new Vector(10);
        // A snapshot of the list taken before the scan starts; paths found during the scan are not
        // added to it.
        final Object[] items = vmList.items();
        for(int i=0;i<items.length;i++)
            existing.addElement((String)items[i]);

        String curVMPath = "";
        String javaHome = "";
        // top of user's home directory
        UserHomeMF userhome  = (UserHomeMF)MagicFolder.get(994);
        // top of drive, normally C:
        SystemDriveRootMF drive  = (SystemDriveRootMF)MagicFolder.get(157);

        //Maximum length of the status text
        final int STATUS_LABEL_MAX = 45;

        final VMSearcher searcher = vmSearcher;

        vmSearcher.addSearchListener(new SearchListener() {

            // Shows the directory being scanned. Text longer than 45 characters has its middle
            // replaced by "...". For example, a length of 65 gives extra 10 and a midpoint of 32,
            // which keeps characters 0-21 and 42-64, for 48 characters in all.
            public void searchProgress(SearchResult result) {
                //Show the path currently being searched
                String tmpDir = searchingLabel + searcher.getCurrentPath();
                int tmpDirLen = tmpDir.length();
                //Cut the middle out of a long path
                if(tmpDirLen > STATUS_LABEL_MAX) {
                    int extra = (tmpDirLen - STATUS_LABEL_MAX) / 2;
                    tmpDir = tmpDir.substring(0, (tmpDirLen / 2 - extra)) + "..."
                        + tmpDir.substring((tmpDirLen / 2 + extra));
                }
                statusLabel.setText(tmpDir);
            }//end searchProgress()

            // Skips paths that were listed before the search and anything that is not a regular
            // file. On macOS, only paths ending in /bin/java or /bin/jre are added.
            public void fileFound(SearchResult result) {
                String fileURL = searcher.getFoundPath();
                if (!existing.contains(fileURL)) {
                    File checkFile = new File(fileURL);
                    if(checkFile.isFile()) {
                        if (Settings.isMac) {
                            if (fileURL.endsWith("/bin/java") || fileURL.endsWith("/bin/jre")) {
                                vmList.addVM(searcher.getFoundPath());
                            }
                        }//end if is mac
                        else {
                            vmList.addVM(searcher.getFoundPath());
                        }//end if
                    }//end if
                }
            }//end fileFound()

        });//end addSearchListener

        //Search subdirectories
        vmSearcher.setRecursive(true);
        // follow symlinks.
        vmSearcher.setFollowLinks(true);

        String separator = System.getProperty("file.separator");
        long startTime = new Date().getTime();

        // The target names are set once and reused by all three macOS scans, because they run in
        // turn on the same searcher.
        if (Settings.isMac) {
            vmSearcher.setStartDirectory(userhome.getPath());
            vmSearcher.setTargetNames("java" + separator + "jre");
            vmSearcher.search();

            vmSearcher.setStartDirectory("/usr");
            vmSearcher.search();

            vmSearcher.setStartDirectory("/opt");
            vmSearcher.search();
        }
        else if (Settings.isWindows) {
            String basePath = drive.getPath();
            // Makes sure the start directory ends in a backslash, so that "C:" becomes "C:\".
            if (!basePath.endsWith("\\")) {
                basePath += "\\";
            }
            System.err.println(basePath);
            vmSearcher.setStartDirectory(basePath);
            vmSearcher.setTargetNames(getVMExecutableNames());
            vmSearcher.search();
        } else {
            //we're searching for a VM on an OS other than
            //win32/macos, that shouldn't happen!.
            System.err.println("Should not be searching for a VM on this platform!");
            return;
        }

        // Integer division truncates, so 2500 ms is logged as 2 seconds.
        long elapsedTime = new Date().getTime() - startTime;
        elapsedTime = elapsedTime / 1000;
        System.err.println("Searching for VMs took " + elapsedTime + " seconds");
    }//end searchForVMs()

    /**
    * Returns a string containing all of the vm names we should search for,
    * joined with the file separator so that it can be passed straight to
    * VMSearcher.setTargetNames().
    */
    private String getVMExecutableNames() {
        String separator = File.separator;
        StringBuffer resultBuffer;
        resultBuffer = new StringBuffer("java.exe" + separator + "jre.exe");
        if(action.getCanUseMicrosoft()) {
            resultBuffer.append(separator + "jview.exe" + separator + "wjview.exe");
        }
        return resultBuffer.toString();
    }

    public String getTitleProxy() {
        return action.getTitle();
    }

    /**
     * Adds both buttons and both radios, including radios that layoutComponents did not place. The
     * list and labels are not added.
     */
    public void collectControls(java.util.List components) {
        //Set up the enabled components
        components.add(chooseButton);
        components.add(searchButton);

        components.add(installRadio);
        components.add(selectRadio);

    }

}
