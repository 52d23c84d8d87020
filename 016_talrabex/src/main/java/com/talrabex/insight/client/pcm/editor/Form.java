package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.server.Debug;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This is a thin implementation of a form which contains FormElements. It
 * exposes methods to check for changes in the form elements and validate
 * the form in it's entirety.
 *
 *
 */
public class Form {


    //form elements
    protected List formElements = new Vector();

    protected String formName = "Form";



//
// CONSTRUCTORS
//

    public Form(String name) {
        // The name is only a label for toString and dumps; it is not checked for null or
        // uniqueness.
        setName(name);
    }



//
// PUBLIC METHODS
//


    /**
     * Performs the validation routines on all of the form elements and then
     * returns the results wrapped up in a FormValidation object.
     * @return FormValidation result of validation
     */
    public FormValidation validate(){

        // The whole form is handed to FormValidation, which does the per-element checks in
        // processForm.
        FormValidation formVal = new FormValidation(this);

        formVal.processForm();

        return formVal;
    }//validate



//
// OVERRIDEN METHODS
//


    public String toString() {

        return "Form [\"" + getName() + "\"; " + formElements.size() + " element(s)]";
    }


    public String dumpContents() {

        StringBuffer buf = new StringBuffer(500);

        for (int i = 0; i < formElements.size(); i++) {

            FormElement element = (FormElement)formElements.get(i);

            buf.append(element.getDisplayName()).append(": ");

            // Checkboxes are written as checked or not checked, because their string value does
            // not reflect their state.
            if (element instanceof FormCheckBox) {

                if (((FormCheckBox)element).isChecked()) {

                    buf.append("checked");
                }
                else {

                    buf.append("not checked");
                }
            }
            else {

                buf.append(element.getValue());
            }

            // Each entry ends with CRLF, so an empty form gives an empty string.
            buf.append("\r\n");
        }

        return buf.toString();
    }



//
// GETTERS AND SETTER METHODS
//


    public void setName(String name) {

        formName = name;
    }

    public String getName(){

        return formName;
    }

    public Iterator getElements(){

        return formElements.iterator();
    }

    public void add(FormElement element) {

        formElements.add(element);
    }

    public void removeElement(String elementName){

        // An unknown name resolves to null, and the overload below then does nothing.
        removeElement(getElement(elementName));
    }

    public void removeElement(FormElement element){

        if (element != null){

            formElements.remove(element);
        }
    }


    /**
     * Tries to retrieve the element at a given index. If the index is not
     * valid then the method returns null.
     * @param i int index of the element to return
     * @return FormElement object or null if index was invalid
     */
    public FormElement getElement(int i){

        if (i >= 0 && i < formElements.size()){

            return (FormElement)formElements.get(i);
        }

        return null;
    }


    public FormElement getElement(String elementName){

        for (int i=0; (i<formElements.size()); i++){

            FormElement element = (FormElement)formElements.get(i);

            // Names are matched ignoring case, and the first match wins when there are duplicates;
            // a null name on a stored element throws.
            if (element.getName().equalsIgnoreCase(elementName)){

                return element;
            }
        }

        return null;
    }


    public FormElement getElement(Object key){

        for (int i=0; (i<formElements.size()); i++){

            FormElement element = (FormElement)formElements.get(i);

            // The search key must not be null on elements, otherwise equals throws.
            if (element.getKey().equals(key)){

                return element;
            }
        }

        return null;
    }


    public String getValue(String elementName){

        FormElement element = getElement(elementName);

        if (element != null){

            return element.getValue();
        }

        return null;
    }


    public int getIntegerValue(String elementName){

        FormElement element = getElement(elementName);

        if (element != null){

            return element.getIntegerValue();
        }

        // A missing element reads as 0, the same as an element whose value really is 0.
        return 0;

    }

    public boolean getCheckedValue(String elementName) {

        FormElement element = getElement(elementName);

        if ((element != null) && (element instanceof FormCheckBox)) {

            return ((FormCheckBox)element).isChecked();
        }

        return false;
    }

    public void reset() {

        for (int i=0; (i<formElements.size()); i++){

            FormElement element = (FormElement)formElements.get(i);

            // A checkbox's starting value is set only when it started out checked, so setValue
            // restores its starting checked state.
            element.setValue(element.getStartingValue());
        }
    }


    /**
     * This will check to see if any of the Form Elements have changed
     * @return boolean
     */
    public boolean isChanged(){

        for (int i=0; (i<formElements.size()); i++){

            FormElement tmpFE = (FormElement)formElements.get(i);

            if (tmpFE.isChanged()){

                return true;
            }
        }

        return false;
    }//isChanged


    public List getChangedElements(){

        List changedElements = new Vector();

        for (int i=0; (i<formElements.size()); i++){

            FormElement tmpFE = (FormElement)formElements.get(i);

            if (tmpFE.isChanged()){

                changedElements.add(tmpFE);
            }
        }

        return changedElements;
    }


    //
    // DEBUG OUT METHODS
    //


    public static void debugOut(String message){

        debugOut(message, Debug.MEDIUM);
    }


    public static void debugOut(String message, int debugLevel){

        Debug.debugOut("Form: " + message, debugLevel);
    }

}
