/*
 * Shows one entity search result as a Swing panel, with a media thumbnail in the North slot and,
 * optionally, the joined caption text beneath it. The constructor builds one MediaThumbnail per
 * image file, or uses a supplied list, or adds a single placeholder when there are no files, and
 * then shows the entry at mediaIndex. A mouse press toggles selection and reports it to the
 * ThumbnailViewer. A right-button press opens a context menu whose items route back through
 * actionPerformed, and a double press sends a copy of the current media to the workspace on a
 * background thread. Entity identity getters delegate to the wrapped search result, and equality
 * compares entity key strings.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.inscribe.InscribePrintManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeConstants;
import com.talrabex.insight.inscribe.MedePreferences;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.inscribe.entitymediamap.MediaThumbnail;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class EntityThumbnail extends Thumbnail implements EntityKey, MouseListener, ActionListener, PopupMenuListener {
   /**
    * Wrapped search result that every EntityKey getter delegates to; the constructor also stores
    * the same object in searchResult.
    */
   protected EntitySearchResult esr = null;
   /**
    * Image files kept index-aligned with thumbnails, so mediaIndex picks the matching entry in
    * both; getImageID, getMediaType and the context menu read from this list.
    */
   protected List thumbFiles = new Vector(0);
   protected JPanel informationText;
   /**
    * MediaThumbnail components. The constructor reads element 0, so this must hold at least one
    * entry; a placeholder is added when the result has no files.
    */
   protected Vector thumbnails = new Vector(0);
   /**
    * The component currently in the North slot; setMediaIndex swaps it, and addNotify and
    * removeNotify re-add it and take it out.
    */
   protected MediaThumbnail currentMediaThumb;
   protected boolean selected = false;
   protected ThumbnailViewer thumbnailViewer = null;
   protected boolean startedLoading = false;
   protected boolean displayCaptionData = false;
   /**
    * When false, single presses neither toggle selection nor open the context menu, while double
    * presses still reach the workspace; copies made by getCopy are set to false.
    */
   protected boolean isClickable = true;
   protected int mediaIndex = 0;
   protected EntitySearchResult searchResult = null;
   protected boolean showImage = true;
   /**
    * The playback and switch commands are prefixes: the context menu appends a media index, and
    * actionPerformed and mouseEntered parse that suffix back out. Those methods compare against
    * the literal strings, so these values must stay equal to them.
    */
   public static final String COMMAND_MEDIA_PLAYBACK = "command-context-menu-playback-";
   public static final String COMMAND_SWITCH_THUMBNAIL = "command-context-menu-switch-";
   public static final String COMMAND_EDIT_SELECTION = "command-context-menu-edit";
   public static final String COMMAND_XML_EXPORT = "command-context-menu-xlm-export";
   public static final String COMMAND_PRINT_RECORD = "command-print-record";
   public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

   /**
    * Chains down to the full constructor with no viewer, no supplied thumbnails, captions shown
    * and image shown.
    */
   public EntityThumbnail(EntitySearchResult esr) {
      this(esr, null);
   }

   public EntityThumbnail(EntitySearchResult esr, ThumbnailViewer thumbnailViewer) {
      this(esr, thumbnailViewer, true);
   }

   /**
    * The caption flag comes before the image flag here, and no thumbnail list is supplied.
    */
   public EntityThumbnail(EntitySearchResult esr, ThumbnailViewer thumbnailViewer, boolean dispalyCaptionData, boolean showImage) {
      this(esr, thumbnailViewer, null, dispalyCaptionData, showImage);
   }

   public EntityThumbnail(EntitySearchResult esr, ThumbnailViewer thumbnailViewer, boolean displayCaptionData) {
      this(esr, thumbnailViewer, null, displayCaptionData);
   }

   public EntityThumbnail(EntitySearchResult esr, ThumbnailViewer thumbnailViewer, Vector thumbnails, boolean displayCaptionData) {
      this(esr, thumbnailViewer, thumbnails, displayCaptionData, true);
   }

   /**
    * Full constructor: it builds the caption panel first, then the media list, then the layout,
    * because the no-image placeholder needs informationText to exist.
    */
   public EntityThumbnail(EntitySearchResult esr, ThumbnailViewer thumbnailViewer, Vector thumbnails, boolean displayCaptionData, boolean showImage) {
      super(esr.getCaptionData());
      this.esr = esr;
      this.thumbnailViewer = thumbnailViewer;
      this.displayCaptionData = displayCaptionData;
      this.showImage = showImage;
      this.searchResult = esr;
      this.informationText = new JPanel(new BorderLayout(0, 0));
      this.informationText.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      Font myFont = CollectionConfiguration.SMALL_FONT;
      StringBuffer lConcatonateCaptions = new StringBuffer();
      String[] lCaptions = this.getCaptions();

      // Puts one caption on each line and turns newlines inside a caption into spaces; e.g.
      // {"A\nB", "C"} becomes "A B\nC". A null caption array leaves the text empty.
      for(int i = 0; lCaptions != null && i < lCaptions.length; ++i) {
         if (i > 0 || lConcatonateCaptions.length() > 0) {
            lConcatonateCaptions.append("\n");
         }

         lConcatonateCaptions.append(InsightUtilities.replaceSubstrings(lCaptions[i], "\n", " "));
      }

      JTextArea information = new FocusableTextArea(lConcatonateCaptions.toString());
      information.setOpaque(false);
      information.setEditable(false);
      information.setBorder(EMPTY_BORDER);
      information.setForeground(CollectionConfiguration.TEXT_COLOR);
      information.setFont(myFont);
      // Moves the caret to the start so the text area is positioned at the first caption rather
      // than at the end of the text.
      information.setCaretPosition(0);
      this.informationText.add(information, "Center");
      int x;
      // A supplied list, as getCopy passes, is used as-is, and thumbFiles is rebuilt from its
      // image files so the two lists stay index-aligned.
      if (null != thumbnails) {
         this.thumbnails = thumbnails;
         this.thumbFiles = new Vector(this.thumbnails.size());

         for(x = 0; x < this.thumbnails.size(); ++x) {
            this.thumbFiles.add(((MediaThumbnail)this.thumbnails.get(x)).getImageFile());
         }
      } else {
         this.thumbFiles = esr.getThumbnailFiles();
         this.thumbnails = new Vector();
         Object oneMediaThumbnail;
         // With no files, a single placeholder built from an empty zero-size ImageFile is used and
         // its loading is stopped at once. In the no-image case the placeholder receives
         // informationText, and presses on the caption text also reach this listener.
         if (InsightUtilities.isEmpty(this.thumbFiles)) {
            if (showImage) {
               oneMediaThumbnail = new MediaThumbnail(new ImageFile(new Dimension(0, 0), 0, "", 0, 1));
               ((MediaThumbnail)oneMediaThumbnail).setDisplayMediaIDLabel(false);
            } else {
               oneMediaThumbnail = new MediaThumbnail(new ImageFile(new Dimension(0, 0), 0, "", 0, 1), false, this.informationText);
               information.addMouseListener(this);
               ((MediaThumbnail)oneMediaThumbnail).setDisplayMediaIDLabel(false);
            }

            ((MediaThumbnail)oneMediaThumbnail).stopLoading();
            this.thumbnails.add(oneMediaThumbnail);
         } else {
            for(x = 0; this.thumbFiles != null && x < this.thumbFiles.size(); ++x) {
               MediaThumbnail oneMediaThumbnail1 = new MediaThumbnail((ImageFile)this.thumbFiles.get(x));
               oneMediaThumbnail1.setDisplayMediaIDLabel(false);
               this.thumbnails.add(oneMediaThumbnail1);
            }
         }
      }

      this.setLayout(new BorderLayout());
      // The first thumbnail is shown at first, matching the initial mediaIndex of 0.
      this.currentMediaThumb = (MediaThumbnail)this.thumbnails.get(0);
      this.add(this.currentMediaThumb, "North");
      if (this.displayCaptionData) {
         // Fixes the caption panel's width to the current thumbnail width and keeps its preferred
         // height, so the caption block lines up with the image column.
         this.informationText.setPreferredSize(new Dimension(this.currentMediaThumb.getWidth(), this.informationText.getPreferredSize().height));
         this.informationText.setSize(this.informationText.getPreferredSize());
         this.informationText.setMinimumSize(this.informationText.getSize());
         this.informationText.setMaximumSize(this.informationText.getSize());
         this.informationText.doLayout();
         this.add(this.informationText, "Center");
      }

      this.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
      this.setOpaque(false);
      this.setSize(this.getPreferredSize());
      this.addMouseListener(this);
      // Pushes the unselected state down to every MediaThumbnail.
      this.select(false);
   }

   /**
    * Re-adds the current thumbnail each time this component joins a displayable parent;
    * removeNotify takes it out on detach.
    */
   public void addNotify() {
      super.addNotify();
      this.add(this.currentMediaThumb, "North");
   }

   public void removeNotify() {
      super.removeNotify();
      if (this.currentMediaThumb != null) {
         this.remove(this.currentMediaThumb);
      }

   }

   /**
    * Two entity thumbnails are equal when their entity key strings match, whatever media they
    * show. EntityThumbnailSelectionVector relies on this for contains and removal.
    */
   public boolean equals(Object obj) {
      if (obj instanceof EntityThumbnail) {
         EntityThumbnail et = (EntityThumbnail)obj;
         return this.getEntityKeyString().equals(et.getEntityKeyString());
      } else {
         return super.equals(obj);
      }
   }

   public EntityThumbnail getCopy() {
      return this.getCopy(-1);
   }

   /**
    * An index in range copies only that media, and any other value copies all of them (getCopy
    * passes -1). The copy shows no caption and is not clickable; e.g. index 2 of 4 gives a
    * one-media copy whose mediaIndex is 0.
    */
   public EntityThumbnail getCopy(int index) {
      Vector newThumbnails;
      if (index >= 0 && index < this.thumbnails.size()) {
         newThumbnails = new Vector(1);
         newThumbnails.add(((MediaThumbnail)this.thumbnails.get(index)).getCopy());
      } else {
         newThumbnails = new Vector(this.thumbnails.size());

         for(int i = 0; i < this.thumbnails.size(); ++i) {
            newThumbnails.add(((MediaThumbnail)this.thumbnails.get(i)).getCopy());
         }
      }

      EntityThumbnail et = new EntityThumbnail(this.esr, this.thumbnailViewer, newThumbnails, false);
      et.setClickable(false);
      return et;
   }

   public int getMediaIndex() {
      return this.mediaIndex;
   }

   /**
    * Ignores the current index and any value outside 0 to getMediaCount()-1; otherwise it swaps
    * the North component and lays the panel out again.
    */
   public void setMediaIndex(int index) {
      if (index != this.mediaIndex && index >= 0 && index < this.getMediaCount()) {
         this.mediaIndex = index;
         this.remove(this.currentMediaThumb);
         this.currentMediaThumb = (MediaThumbnail)this.thumbnails.get(this.mediaIndex);
         this.add(this.currentMediaThumb, "North");
         this.doLayout();
         this.repaint();
      }

   }

   public int getMediaCount() {
      // Counts the search result's files, so the count is 0 when that list is null.
      return this.searchResult.getThumbnailFiles() != null ? this.searchResult.getThumbnailFiles().size() : 0;
   }

   /**
    * Yields null when the main application or its workspace is missing or is not a MedeWorkspace,
    * because every exception, including the failed cast, is swallowed.
    */
   public MedeWorkspace getMedeWorkspace() {
      MedeWorkspace medew = null;

      try {
         medew = (MedeWorkspace)InsightConstants.main.getMediaWorkspace();
      } catch (Exception e) {
      }

      return medew;
   }

   /**
    * Takes caption fields from the viewer when there is one, otherwise from the preferences for
    * this entity type.
    */
   public List getCaptionFields() {
      return this.thumbnailViewer != null ? this.thumbnailViewer.getCaptionFields() : MedePreferences.getInstance().getEntityPreferencesCaptionFields(this.getEntityTypeID());
   }

   public void flushImage() {
   }

   public void flushListeners() {
      this.informationText.removeMouseListener(this);
   }

   /**
    * Removes the caption panel's listener first, then runs the image hook, which is empty here.
    */
   public void flush() {
      this.flushListeners();
      this.flushImage();
   }

   /**
    * Only records the flag; the layout built in the constructor is left as it is.
    */
   public void showCaptionData(boolean b) {
      this.displayCaptionData = b;
   }

   public void setClickable(boolean flag) {
      this.isClickable = flag;
   }

   public boolean isLoadStarted() {
      return this.startedLoading;
   }

   public void startLoading() {
   }

   public void stopLoading() {
   }

   public void actionPerformed(ActionEvent ae) {
      String lCommand = ae.getActionCommand();
      debugOut("Received command: " + lCommand);
      // A switch command carries an index suffix; e.g. "command-context-menu-switch-2" shows media
      // 2 when thumbFiles holds more than two entries, and setMediaIndex rejects negative values.
      if (lCommand.startsWith("command-context-menu-switch-")) {
         int lNewIndex = Integer.parseInt(lCommand.substring("command-context-menu-switch-".length()));
         if (lNewIndex < this.thumbFiles.size()) {
            this.setMediaIndex(lNewIndex);
         }
      } else if (lCommand.equals("command-context-menu-edit")) {
         ;
      }

      List lSelectedList;
      // Any playback command, with or without a suffix, sends the current media; hovering an
      // indexed item has already moved mediaIndex through mouseEntered.
      if (lCommand.startsWith("command-context-menu-playback-")) {
         this.bringIntoMedeWorkspace(false);
      } else if (lCommand.equals("command-context-menu-xlm-export")) {
         // Exports the manually selected entities, or only this one when nothing is selected. This
         // needs a thumbnailViewer, and the context menu offers export only when one exists.
         lSelectedList = this.thumbnailViewer.getThumbnailViewPanel().getManuallySelectedEntityKeys();
         if (InsightUtilities.isEmpty(lSelectedList)) {
            lSelectedList = new Vector(1);
            lSelectedList.add(this);
         }

         this.thumbnailViewer.getThumbnailViewPanel().exportXML(lSelectedList);
      } else if (lCommand.equals("command-print-record")) {
         // Printing runs on a new thread, so the event dispatch thread stays free while the print
         // manager works.
         Runnable runnable = new Runnable() {
            public void run() {
               InscribePrintManager.printRecord(EntityThumbnail.this, 1, null, true, true, SimpleComponent.getFrameParent(EntityThumbnail.this));
            }
         };
         Thread t = new Thread(runnable);
         t.start();
      }

   }

   /**
    * Sets the flag and mirrors it onto every MediaThumbnail.
    */
   public void select(boolean flag) {
      this.selected = flag;

      for(int i = 0; this.thumbnails != null && i < this.thumbnails.size(); ++i) {
         ((MediaThumbnail)this.thumbnails.get(i)).setSelected(flag);
      }

   }

   public boolean isSelected() {
      return this.selected;
   }

   protected JPopupMenu getContextMenu() {
      JPopupMenu lReturn = new JPopupMenu();
      lReturn.addPopupMenuListener(this);
      // XML export goes through the thumbnailViewer, so thumbnails built without one do not
      // offer it.
      if (this.thumbnailViewer != null) {
         List lSelected = this.thumbnailViewer.getThumbnailViewPanel().getManuallySelectedEntityKeys();
         if (InsightUtilities.isNonEmpty(lSelected)) {
            // The label is singular when exactly one key is selected and plural otherwise.
            lReturn.add(this.createThumbnailMenuItem(lSelected.size() == 1 ? MedeResources.THUMBNAIL_XML_EXPORT : MedeResources.THUMBNAIL_XML_EXPORT_PL, "command-context-menu-xlm-export", this));
         } else {
            lReturn.add(this.createThumbnailMenuItem(MedeResources.THUMBNAIL_XML_EXPORT_THIS_RECORD, "command-context-menu-xlm-export", this));
         }
      }

      lReturn.add(this.createThumbnailMenuItem(MedeResources.THUMBNAIL_PRINT_RECORD, "command-print-record", this));
      // The playback entry appears only when there are files. Per-media entries appear only for
      // two or more, and each carries suffix i plus a mouse listener, so hovering one switches the
      // shown media.
      if (InsightUtilities.isNonEmpty(this.thumbFiles)) {
         lReturn.add(this.createThumbnailMenuItem(MedeResources.THUMBNAIL_CONTEXT_MENU_MEDIA_PLAYBACK, "command-context-menu-playback-", this));
         if (this.thumbFiles.size() > 1) {
            lReturn.addSeparator();

            for(int i = 0; i < this.thumbFiles.size(); ++i) {
               ImageFile image = (ImageFile)this.thumbFiles.get(i);
               // Fills the localized label with the media type name and the image ID.
               String[] arguments = new String[]{ImageFile.getMediaTypeToString(image.mediaType), image.imageID + ""};
               String caption = MedeResources.get(MedeResources.THUMBNAIL_PLAY_MEDIA, arguments);
               JMenuItem playbackItem = this.createThumbnailMenuItem(caption, "command-context-menu-playback-" + i, this);
               playbackItem.addMouseListener(this);
               lReturn.add(playbackItem);
            }
         }
      }

      return lReturn;
   }

   public JMenuItem createThumbnailMenuItem(String key, String cmd, ActionListener listener) {
      JMenuItem item = new JMenuItem(key);
      item.setActionCommand(cmd);
      item.addActionListener(listener);
      return item;
   }

   public int getEntityTypeID() {
      return this.esr.getEntityTypeID();
   }

   public long getEntityID() {
      return this.esr.getEntityID();
   }

   public String getEntityKeyString() {
      return this.esr.getEntityKeyString();
   }

   public String getInstitutionID() {
      return this.esr.getInstitutionID();
   }

   public String getCollectionID() {
      return this.esr.getCollectionID();
   }

   public String getVCID() {
      return this.esr.getVCID();
   }

   public String toKeyString() {
      return this.esr.toKeyString();
   }

   /**
    * Object ID is the same value as the entity ID.
    */
   public long getObjectID() {
      return this.esr.getEntityID();
   }

   /**
    * Returns -1 when mediaIndex is outside thumbFiles or the list is null.
    */
   public long getImageID() {
      try {
         ImageFile imageFile = (ImageFile)this.thumbFiles.get(this.getMediaIndex());
         return imageFile.imageID;
      } catch (Exception e) {
         return -1L;
      }
   }

   /**
    * Falls back to media type 1 when no file is found at mediaIndex.
    */
   public int getMediaType() {
      try {
         ImageFile imageFile = (ImageFile)this.thumbFiles.get(this.getMediaIndex());
         return imageFile.mediaType;
      } catch (Exception e) {
         return 1;
      }
   }

   public boolean isMultiview() {
      return false;
   }

   public boolean isMultipage() {
      return false;
   }

   /**
    * Shows MedeConstants.NO_IMAGE when there is no thumbnail at mediaIndex.
    */
   public ImageIcon getThumbnailImage() {
      try {
         return ((MediaThumbnail)this.thumbnails.get(this.getMediaIndex())).getThumbnailImage();
      } catch (Exception e) {
         return MedeConstants.NO_IMAGE;
      }
   }

   public void mousePressed(MouseEvent e) {
      // A double press is checked first and ignores isClickable.
      if (e.getClickCount() == 2) {
         this.bringIntoMedeWorkspace(false);
      } else if (this.isClickable) {
         // modifier mask 4 is the right mouse button, which opens the context menu
         if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != InputEvent.BUTTON3_MASK) {
            // Toggles selection and tells the viewer, if there is one, which way it went.
            this.select(!this.isSelected());
            if (this.thumbnailViewer != null) {
               if (this.isSelected()) {
                  this.thumbnailViewer.thumbnailSelected(this);
               } else {
                  this.thumbnailViewer.thumbnailDeselected(this);
               }
            }
         } else {
            JPopupMenu contextMenu = this.getContextMenu();
            if (contextMenu != null) {
               contextMenu.show(e.getComponent(), e.getX(), e.getY());
            }
         }
      }

   }

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseReleased(MouseEvent e) {
   }

   /**
    * Only the per-media playback items show up here as JMenuItem sources; hovering one moves the
    * panel to that media, and a parse failure is swallowed.
    */
   public void mouseEntered(MouseEvent e) {
      if (e.getSource() instanceof JMenuItem) {
         JMenuItem lItem = (JMenuItem)e.getSource();
         String lMenuItemCommand = lItem.getActionCommand();
         if (lMenuItemCommand.startsWith("command-context-menu-playback-")) {
            try {
               int lNewImageIndex = Integer.parseInt(lMenuItemCommand.substring("command-context-menu-playback-".length()));
               if (lNewImageIndex >= 0 && lNewImageIndex < this.thumbFiles.size()) {
                  this.setMediaIndex(lNewImageIndex);
               }
            } catch (Exception ex) {
            }
         }
      }

   }

   public void mouseExited(MouseEvent e) {
   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent ppme) {
   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent ppme) {
   }

   public void popupMenuCanceled(PopupMenuEvent ppme) {
   }

   /**
    * Copies only the current media. On a new thread it adds the copy to the workspace at the
    * default resolution, then starts a non-repeating CommandTimer built with 300 that sends
    * "workspace-load-images" to the main application.
    */
   public void bringIntoMedeWorkspace(boolean flush) {
      if (this.getMedeWorkspace() != null) {
         final EntityThumbnail entityThumbCopy = this.getCopy(this.getMediaIndex());
         Runnable runnable = new Runnable() {
            public void run() {
               EntityThumbnail.this.getMedeWorkspace().addMedia(entityThumbCopy, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
               CommandTimer timer = new CommandTimer(300, (InsightMede)InsightConstants.main, "workspace-load-images");
               timer.setRepeats(false);
               timer.start();
            }
         };
         Thread thread = new Thread(runnable, "EntityThumbnail bringIntoMedeWorkspace");
         thread.start();
      }

   }

   public Vector getThumbnailFiles() {
      return (Vector)this.thumbFiles;
   }

   public MediaThumbnail getCurrentMediaThumb() {
      return this.currentMediaThumb;
   }

   /**
    * Logs at Debug.MEDIUM with the class name as a prefix.
    */
   public static void debugOut(String message) {
      debugOut(message, Debug.MEDIUM);
   }

   public static void debugOut(String message, int debugLevel) {
      Debug.debugOut("EntityThumbnail: " + message, debugLevel);
   }
}
