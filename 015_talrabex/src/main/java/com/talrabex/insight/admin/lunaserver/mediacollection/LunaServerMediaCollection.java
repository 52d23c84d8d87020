package com.talrabex.insight.admin.lunaserver.mediacollection;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.IndexedStringObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.lunaserver.sharedmediacollection.LunaServerSharedMediaCollection;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
* Class to represent a collection that is stored on a LunaServer
* in the web server tables.
**/
public class LunaServerMediaCollection extends
     EditableDataObject
  implements IndexedObject,
             IndexedStringObject,
             DatabaseRecord
{

  /**
   * Record type name of a media collection.
   */
  public static final String RECORD_TYPE_MEDIACOLLECTION = "Media Collection";

  protected LunaServer       lunaServer;
  protected String   collectionName      = "";
  protected String   id                  = null;
  protected String   cid                 = null;
  protected String   iid                 = null;
  protected String   uid                 = null;
  protected LunaServerMediaCollectionEditComponent editComponent = null;
  protected ListItemSelector itemSelector = null;
  protected Vector           availableLocales = null;

  // keep a list of credential indices associated w/ this collection
  protected Set credentials = new HashSet();


  /**
   * Construct from a database record.
   **/
  public LunaServerMediaCollection(LunaServer lunaServer, String id, String iid, String cid, String uid, String collectionName)
  {
    // Null arguments become empty strings, so the getters, equals and getStringIDSimple never see
    // null for records built here.
    this.lunaServer = lunaServer;
    this.id = id != null ? id : "";
    this.collectionName = collectionName != null ? collectionName : "";
    this.cid = cid != null ? cid : "";
    this.uid = uid != null ? uid : "";
    this.iid = iid != null ? iid : "";
  }


  /**
   * Construct a blank collection
   **/
  public LunaServerMediaCollection(int serverID, LunaServer lunaServer)
  {
    // A blank collection starts with an empty id, so getIndex gives 0; cid, iid and uid stay null.
    this.lunaServer = lunaServer;
    this.id = "";
  }


  /**
  * Adds the given credential index to the set of credential indices.
  *
  * @param index - the credential index
  **/
  public void addCredentialIndex(int index)
  {
    // Held in a HashSet, so adding the same credential index twice keeps one entry.
    credentials.add(new Integer(index));
  }


  /**
   * CollectionID
   **/
  public String getCollectionID()
  {
  	return cid;
  }


  /**
   * UniqueCollectionID
   **/
  public String getUniqueCollectionID()
  {
  	return uid;
  }


  /**
   * InstitutionID
   **/
  public String getInstitutionID()
  {
  	return iid;
  }


  /**
   * The friendly toString.
   **/
  public String toString()
  {
    return getName();
  }


  /**
   * Returns the collection name.
   **/
  public String getName()
  {
    return collectionName;
  }


  /**
   * Returns the index number of the collection.
   **/
  public int getIndex()
  {
    // The index is a weighted character sum of the string id, so two different ids can give the
    // same number.
    return getStringIDSimple(id);
  }


  /**
   * Returns the string index of the collection.
   **/
  public String getStringIndex()
  {
    return id;
  }


  /**
   * Returns an editable component for this collection.<P>
   **/
  public EditComponent getEditComponent()
  {
    // Each call builds a new panel and replaces the stored one, so earlier edit components are
    // dropped.
    editComponent = new LunaServerMediaCollectionEditComponent();
    editComponent.getCollectionNameField().setText(id);
    // This replaces the id written on the line above, so the name field ends up holding the
    // collection name.
    editComponent.getCollectionNameField().setText(collectionName);

    Vector types = new Vector();
    types.add(LunaServerMediaCollection.RECORD_TYPE_MEDIACOLLECTION);

    return editComponent;
  }


  public void save()
  {
  }


  /**
  * Cancels all changes made to the given collection.<P>
  **/
  public void cancel()
  {
    debugOut("Cancel...", Debug.HIGH);
    // The panel reference is cleared before the server is told, so a later getEditComponent starts
    // with a fresh panel.
    editComponent = null;
    lunaServer.cancelEdit(this);
  }


  /**
   * Returns the title to be use for the given collection.
   *
   * @return String - the title for the edit window.
   **/
  public String getEditWindowTitle()
  {
    return new StringBuffer("Edit Media Collection - ").append(collectionName).toString();
  }


  /**
   * Returns the icon to be used for the edit window.
   *
   * @return ImageIcon
   **/
  public ImageIcon getEditWindowIcon()
  {
    return IconMaker.createImage("images/user-server-collections-node-icon.gif");
  }


  /**
   * Returns a unique identifier for the given collection.
   *
   * @return String - the index as a string.
   **/
  public String getUniqueIdentifier()
  {
    // For example, an id of "A" gives getIndex 65 * 1 * 491 = 31915, returned here as "31915".
    return new StringBuffer("").append(getIndex()).toString();
  }


  /**
   * Is this object equal to the given object ?
   *
   * @param obj - The object to compare with.
   **/
  public boolean equals(Object obj)
  {
    if (obj instanceof LunaServerMediaCollection)
    {
      LunaServerMediaCollection collection = (LunaServerMediaCollection)obj;

      // Equality rests only on the id, and a shared media collection with the same id also counts
      // as equal.
      return stringsAreEqual(this.id, collection.id);
    }
    else if (obj instanceof LunaServerSharedMediaCollection)
    {
      LunaServerSharedMediaCollection collection = (LunaServerSharedMediaCollection)obj;

      return stringsAreEqual(this.id, collection.getID());
    }
    else
    {
      return super.equals(obj);
    }
  }


  /**
   * Is this object equal to the DatabaseRecord?
   *
   * @param rec - The DatabaseRecord to get the data from for the comparison.
   **/
  public boolean equalsRecord(DatabaseRecord rec)
  {
    if (rec instanceof LunaServerMediaCollection)
    {
      LunaServerMediaCollection collection = (LunaServerMediaCollection)rec;

      // Unlike equals, this also needs the names to match, so a renamed record with the same id is
      // reported as changed.
      return (stringsAreEqual(this.id, collection.id) && stringsAreEqual(this.collectionName, collection.collectionName));
    }
    else
    {
      return false;
    }
  }


  /**
   * The id field for the collection table.
   **/
  public String getID()
  {
    return this.id;
  }


  /**
   * Turn a string id into an integer id.
   */
  public int getStringIDSimple(String IDString)
  {
    // An empty id gives 0.
    int id = 0;
    for(int i = 0 ; i < IDString.length(); i++)
    {
      // Each character is weighted by its distance from the end. For example, "AB" gives 65*2*491
      // + 66*1*491 = 96236. Long ids can overflow int and wrap to a negative value.
      id += IDString.charAt(i) * (IDString.length() - i) * 491;
    }
    return id;
  }



////////////////////////////////////////////////////////////////////////////////////////////////////


  public static void debugOut(String msg)
  {
    debugOut(msg, Debug.MEDIUM);
  }


  public static void debugOut(String msg, int level)
  {
    // Messages carry this prefix so they can be told apart in the shared debug output.
    Debug.debugOut(new StringBuffer("LunaServerCollection: ").append(msg).toString(), level );
  }

}
