/*
 * Keeps an ordered list of selected entity thumbnails with no duplicates, and allows wrap-around
 * stepping through it. Membership, adding and removal all go through EntityThumbnail.equals, so
 * two thumbnails with the same entity key count as one even when they are different objects, such
 * as copies.
 */
package com.talrabex.insight.inscribe.editor;

import java.util.Vector;

public class EntityThumbnailSelectionVector {
   protected Vector vector = new Vector();

   /**
    * Skips the item when an equal one is already present, which keeps the list free of duplicates.
    */
   public void add(EntityThumbnail item) {
      if (!this.vector.contains(item)) {
         this.vector.addElement(item);
      }

   }

   public void remove(EntityThumbnail item) {
      if (this.vector.contains(item)) {
         this.removeFromVector(item);
      }

   }

   /**
    * Replaces the Vector as well as clearing it, so a Vector taken earlier from getSelectionVector
    * ends up emptied and detached.
    */
   public void removeAll() {
      this.vector.removeAllElements();
      this.vector = new Vector();
   }

   public EntityThumbnail getFirstElement() {
      return !this.vector.isEmpty() ? (EntityThumbnail)this.vector.firstElement() : null;
   }

   public EntityThumbnail getLastElement() {
      return !this.vector.isEmpty() ? (EntityThumbnail)this.vector.lastElement() : null;
   }

   /**
    * Returns the live Vector; changes made through it affect this selection directly.
    */
   public Vector getSelectionVector() {
      return this.vector;
   }

   public EntityThumbnail getElementAt(int index) {
      return (EntityThumbnail)this.vector.elementAt(index);
   }

   /**
    * Wraps from last to first; e.g. with three items, the item after index 2 is index 0. A single
    * item returns itself, and an item not in the list gives null.
    */
   public EntityThumbnail nextElement(EntityThumbnail item) {
      if (this.contains(item)) {
         int indexOf = this.vector.indexOf(item);
         ++indexOf;
         if (indexOf > this.vector.size() - 1) {
            indexOf = 0;
         }

         return (EntityThumbnail)this.vector.elementAt(indexOf);
      } else {
         return null;
      }
   }

   /**
    * Wraps from first to last; e.g. with three items, the item before index 0 is index 2.
    */
   public EntityThumbnail previousElement(EntityThumbnail item) {
      if (this.contains(item)) {
         int indexOf = this.vector.indexOf(item);
         --indexOf;
         if (indexOf < 0) {
            indexOf = this.vector.size() - 1;
         }

         return (EntityThumbnail)this.vector.elementAt(indexOf);
      } else {
         return null;
      }
   }

   public boolean contains(EntityThumbnail item) {
      if (item == null) {
         return false;
      } else {
         return !this.vector.isEmpty() ? this.vector.contains(item) : false;
      }
   }

   public int size() {
      return this.vector.size();
   }

   public boolean isEmpty() {
      return this.vector.isEmpty();
   }

   /**
    * Removes only the first entry equal to the item, which is the only one because add refuses
    * duplicates.
    */
   protected void removeFromVector(EntityThumbnail item) {
      for(int i = 0; i < this.vector.size(); ++i) {
         EntityThumbnail tempItem = (EntityThumbnail)this.vector.elementAt(i);
         if (item.equals(tempItem)) {
            this.vector.removeElementAt(i);
            break;
         }
      }

   }
}
