package com.talrabex.insight.admin.lunaserver.sharedmediacollection;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.IndexedStringObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerMediaCollection;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Admin-side record for one row of SHAREDMEDIACOLLECTIONS, shown in the editor and compared by its
 * string ID.
 */
public class LunaServerSharedMediaCollection extends EditableDataObject
    implements IndexedObject, IndexedStringObject, DatabaseRecord
{
  /** Type of the collection */
  public static final String RECORD_TYPE_MEDIACOLLECTION = "Media Collection";

  /**
   * Both name and ID default to empty, so getName and toString do not return null for records made
   * by the three-argument constructor.
   */
  protected String collectionName = "";
  protected String id = null;
 
  protected LunaServer lunaServer;
  protected LunaServerSharedMediaCollectionEditComponent editComponent = null;
 
  protected ListItemSelector itemSelector = null;
  
  protected Vector availableLocales = null;
  
  /**
   * This Set contains all the IDs of credential groups that this collection is in.
   */
  protected Set credentials = new HashSet();
    
  /**
   * Constructor
   * 
   * This contructor is used for a new LunaServerSharedMediaCollection
   * @param id Unique identifier that users refer to this collection by.
   * @param collectionName 
   */
  public LunaServerSharedMediaCollection (LunaServer lunaServer, String id,
                                          String collectionName)
  {
    this.lunaServer = lunaServer;
    // Null arguments are stored as empty strings so later string comparisons and hashing see a
    // value.
    this.id = id == null ? "" : id;
    this.collectionName = collectionName == null ? "" : collectionName;
  }

  /**
   * The index argument is not stored, and id stays null with this constructor.
   */
  public LunaServerSharedMediaCollection (int index, LunaServer lunaServer)
  {
    this.lunaServer = lunaServer;
  }
  
  public void addCredentialIndex(int index) 
  {
    credentials.add(new Integer(index));
  }
  public String toString ()
  {
    return getName();
  }

  public String getName ()
  {
    return collectionName;
  }

  /**
   * The index is derived from the string ID, so two different IDs can give the same index.
   */
  public int getIndex ()
  {
    return getStringIDSimple(id);
  }

  public String getStringIndex ()
  {
    return id;
  }
    
  /**
   * Each call builds a fresh edit component and replaces the previous reference held here.
   */
  public EditComponent getEditComponent ()
  {
    editComponent = new LunaServerSharedMediaCollectionEditComponent();
    editComponent.getCollectionNameField().setText(id);
    editComponent.getCollectionNameField().setText(collectionName);
    Vector v = new Vector();
    v.add(RECORD_TYPE_MEDIACOLLECTION);
    
    return editComponent;
  }
  
  /**
   * Does nothing.
   */
  public void save ()
  {
  }

  /**
   * Drops the edit component before telling the server, so a later getEditComponent call starts
   * fresh.
   */
  public void cancel ()
  {
    debugOut("Cancel...", Debug.HIGH);
    editComponent = null;
    lunaServer.cancelEdit(this);
  }
  
  public String getEditWindowTitle ()
  {
    return "Edit Media Collection - " + collectionName;
  }
  
  public ImageIcon getEditWindowIcon ()
  {
    return IconMaker.createImage("images/user-server-collections-node-icon.gif");
  }
  
  /**
   * Returns a unique String identifier for this SharedMediaCollection.
   * @return a unique String identifier for this SharedMediaCollection.
   */
  public String getUniqueIdentifier()
  {
    // The unique identifier is the derived numeric index as text, for example "143372" for ID
    // "ab".
    return getIndex() + "";
  }

  /**
   * Compares this SharedMediaCollection object with the supplied object.
   * @param o  the object this to this SharedMediaCollection object for equality.
   * 
   * @return true if o represents the same collection as this collection; false if not.
   */
  public boolean equals(Object o)
  {
    // Shared collections and plain media collections are equal when their string IDs match,
    // whatever their names are.
    if (o instanceof LunaServerSharedMediaCollection)
    {
      LunaServerSharedMediaCollection coll = (LunaServerSharedMediaCollection)o;

    
      return stringsAreEqual(id, coll.id);
    }
    else if (o instanceof LunaServerMediaCollection) {
    	LunaServerMediaCollection lsmc = (LunaServerMediaCollection)o;
    	return stringsAreEqual(id, lsmc.getID());
    }
    else
    {
      return super.equals(o);
    }
  }// end equals(Object)
  

  /**
    * Compares this SharedMediaCollection object to other records.
    *
    * @param other    The other record to compare.
    *
    * @return true if this media collection is equal to other collection;
    *         false if not.
    **/
  public boolean equalsRecord (DatabaseRecord other) {
    if (other instanceof LunaServerSharedMediaCollection) {
      LunaServerSharedMediaCollection coll = (LunaServerSharedMediaCollection)other;

      // Unlike equals, record equality also requires the same collection name, so a rename counts
      // as a different record.
      return (stringsAreEqual(id, coll.id) &&
              stringsAreEqual(collectionName, coll.collectionName));
    }
    else {
      return false;
    }
  }// end equalsRecord(DatabaseRecord)
  
  // Special methods for LunaServerSharedMediaCollection
  
  public String getID() {
    return id;
  }
  
  /**
   * Simple numeric hash of a string ID, weighted by character position.
   */
  public int getStringIDSimple(String str)
  {
    int id = 0;
    for (int i = 0; str != null && i < str.length(); i++) {
    	id += (str.charAt(i) * (str.length() - i) * 491);
    }    
    return id;
  }


  // Class methods

  public static void debugOut (String message)
  {
    debugOut(message, Debug.MEDIUM);
  }

   /**
    * Every message gets the same prefix, so output from this class is easy to tell apart in the
    * shared debug log.
    */
   public static void debugOut (String message, int debugLevel)
  {
    Debug.debugOut("LunaServerCollection: " + message, debugLevel);
  }


}
