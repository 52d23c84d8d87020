/*
 * Keeps two lists, one of entity types and one of entity fields, and links them together. Types
 * should be added first: addEntityField looks up the owning type by the field's type ID, and a
 * field added before its type is never attached to it. Relationships are recorded between pairs of
 * registered types, and a type is never related to itself.
 */
package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * General java Bean for accessing Metadata about an Inscribe Collection at Runtime, ie not admin time.
 */
public class EntityTypeBuilder implements Serializable
{
  static final long serialVersionUID = -4884812541193497581L;


  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }

  public static void debugOut(String s, int level)
  {
    Debug.debugOut("EntityTypeBuilder: " + s, level);
  }

  protected List entityTypes = new Vector(1);
  protected List entityFields = new Vector(1);

  public EntityTypeBuilder() { }

  public List getEntityTypes() { return this.entityTypes; }
  public List getEntityFields() { return this.entityFields; }

  public EntityType getEntityType(int entityTypeID)
  {
    // Linear scan that returns the first type whose ID matches, or null if none does.
    for (int i = 0; this.entityTypes != null && i < this.entityTypes.size(); i++)
    {
      if ((((EntityType) this.entityTypes.get(i)).getEntityTypeID() == entityTypeID))
      {
        return (EntityType) this.entityTypes.get(i);
      }
    }

    return null;
  }

  public EntityType getEntityType(EntityType et)
  {
    return getEntityType(et, false);
  }

  public EntityType getEntityType(EntityType et, boolean add)
  {
    if (et != null)
    {
      // indexOf relies on EntityType.equals, so a lookup with an equal but separate instance
      // returns the stored instance.
      int index = this.entityTypes.indexOf(et);
      if (index > -1)
      {
        return (EntityType) this.entityTypes.get(index);
      }
      else if (add)
      {
        this.entityTypes.add(et);
        return et;
      }
    }

    return null;
  }

  public void addEntityType(EntityType et)
  {
    this.getEntityType(et, true);
  }

  public void setEntityTypeRelationship(int relThis, int relThat)
  {
    // An unknown ID yields null, and the overload below then ignores the pair.
    if (relThis != relThat)
    {
      this.setEntityTypeRelationship(getEntityType(relThis), getEntityType(relThat));
    }
  }

  public void setEntityTypeRelationship(EntityType relThis, EntityType relThat)
  {
    if (relThis != null && relThat != null && !relThis.equals(relThat))
    {
      // Only relThis records the link, so relThat is left unchanged.
      relThis.addRelatedEntityType(relThat);
    }
  }

  public EntityField addEntityField(EntityField ef)
  {
    if (ef != null)
    {
      // This check stops duplicate list entries, but the type lookup below still runs, so adding
      // the same field again calls et.addEntityField again.
      if (!this.entityFields.contains(ef))
      {
        this.entityFields.add(ef);
      }

      EntityType et = this.getEntityType(ef.getEntityTypeID());
      if (et != null)
      {
        ef.setEntityType(et);
        et.addEntityField(ef);
      }
    }

    return ef;
  }
}
