/*
 * Holds a named, ordered list of FormElement fields and provides lookups, value reads, change
 * tracking and reset over that list. validate hands the form to a new FormValidation and returns
 * it after processForm has run. Name lookups ignore case and return the first match. A missing
 * element yields null, 0 or false instead of throwing.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.server.Debug;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Form {
   protected List formElements = new Vector();
   protected String formName = "Form";

   public Form(String name) {
      this.setName(name);
   }

   /**
    * Each call builds and processes a fresh FormValidation; no result is kept on the form.
    */
   public FormValidation validate() {
      FormValidation fv = new FormValidation(this);
      fv.processForm();
      return fv;
   }

   public String toString() {
      return "Form [\"" + this.getName() + "\"; " + this.formElements.size() + " element(s)]";
   }

   /**
    * Writes one CRLF-ended line per element in list order; a checkbox shows checked or not checked
    * in place of its value, e.g. "Agree: checked\r\n".
    */
   public String dumpContents() {
      StringBuffer dump = new StringBuffer(500);

      for(int i = 0; i < this.formElements.size(); ++i) {
         FormElement element = (FormElement)this.formElements.get(i);
         dump.append(element.getDisplayName());
         dump.append(": ");
         if (element instanceof FormCheckBox) {
            FormCheckBox checkBox = (FormCheckBox)element;
            if (checkBox.isChecked()) {
               dump.append("checked");
            } else {
               dump.append("not checked");
            }
         } else {
            dump.append(element.getValue());
         }

         dump.append("\r\n");
      }

      return dump.toString();
   }

   public void setName(String s) {
      this.formName = s;
   }

   public String getName() {
      return this.formName;
   }

   public Iterator getElements() {
      return this.formElements.iterator();
   }

   /**
    * Appends without checking for duplicates, so an earlier element with the same name hides this
    * one from name lookups.
    */
   public void add(FormElement field) {
      this.formElements.add(field);
   }

   /**
    * A name that matches nothing gives null, which the overload below ignores.
    */
   public void removeElement(String name) {
      this.removeElement(this.getElement(name));
   }

   public void removeElement(FormElement element) {
      if (element != null) {
         // Removes the first element equal to the given one.
         this.formElements.remove(element);
      }

   }

   /**
    * Gives null for any index outside the list instead of throwing.
    */
   public FormElement getElement(int index) {
      return index >= 0 && index < this.formElements.size() ? (FormElement)this.formElements.get(index) : null;
   }

   /**
    * Case-insensitive match, so "Title" and "TITLE" find the same element.
    */
   public FormElement getElement(String name) {
      for(int i = 0; i < this.formElements.size(); ++i) {
         FormElement element = (FormElement)this.formElements.get(i);
         if (element.getName().equalsIgnoreCase(name)) {
            return element;
         }
      }

      return null;
   }

   /**
    * The overload is chosen by static type: a String argument goes to the name lookup, and any
    * other object is compared against each element's key with equals.
    */
   public FormElement getElement(Object key) {
      for(int i = 0; i < this.formElements.size(); ++i) {
         FormElement element = (FormElement)this.formElements.get(i);
         if (element.getKey().equals(key)) {
            return element;
         }
      }

      return null;
   }

   public String getValue(String name) {
      FormElement element = this.getElement(name);
      return element != null ? element.getValue() : null;
   }

   /**
    * A missing element reads as 0, the same as an element whose value is 0.
    */
   public int getIntegerValue(String name) {
      FormElement element = this.getElement(name);
      return element != null ? element.getIntegerValue() : 0;
   }

   public boolean getCheckedValue(String name) {
      FormElement element = this.getElement(name);
      // Returns false for a missing element and for an element that is not a checkbox.
      if (element != null && element instanceof FormCheckBox) {
         FormCheckBox checkBox = (FormCheckBox)element;
         return checkBox.isChecked();
      } else {
         return false;
      }
   }

   /**
    * Puts every element back to its starting value, which presumably clears their changed state as
    * well.
    */
   public void reset() {
      for(int i = 0; i < this.formElements.size(); ++i) {
         FormElement element = (FormElement)this.formElements.get(i);
         element.setValue(element.getStartingValue());
      }

   }

   /**
    * Stops at the first changed element found.
    */
   public boolean isChanged() {
      for(int i = 0; i < this.formElements.size(); ++i) {
         FormElement element = (FormElement)this.formElements.get(i);
         if (element.isChanged()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Builds a new list on each call, keeping form order.
    */
   public List getChangedElements() {
      List elements = new Vector();

      for(int i = 0; i < this.formElements.size(); ++i) {
         FormElement element = (FormElement)this.formElements.get(i);
         if (element.isChanged()) {
            elements.add(element);
         }
      }

      return elements;
   }

   public static void debugOut(String message) {
      debugOut(message, Debug.MEDIUM);
   }

   public static void debugOut(String message, int debugLevel) {
      Debug.debugOut("Form: " + message, debugLevel);
   }
}
