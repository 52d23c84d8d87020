/*
 * Holds a relationship name and a numeric ID; toString returns the name, so a Swing list or combo
 * holding these objects displays the name.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;

public class EntitySearchRelationship
 {

 String entityRelationshipName;
 int entityRelationshipID;

   public static void debugOut(String msg) {
     debugOut(msg, Debug.MEDIUM);
   }

   public static void debugOut(String msg, int debugLevel) {
     Debug.debugOut("EntityFormElementPanel: "+ msg, debugLevel);
   }

 public EntitySearchRelationship(String entityRelationshipName, int entityRelationshipID) {
   this.entityRelationshipName = entityRelationshipName;
   this.entityRelationshipID = entityRelationshipID;
 }

 public String toString() {
   return entityRelationshipName;
 }

 public String getName() {
   return entityRelationshipName;
 }

 public int getID() {
   return entityRelationshipID;
 }
}
