/*
 * Holds a user's login name, name parts and three share privilege flags, and derives the display
 * name once at construction. The custom readObject repairs a deserialized object whose first or
 * last name is null.
 */
package com.talrabex.insight.server.usergroup;

import com.talrabex.insight.server.InsightUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class UserKey implements Serializable
{
    /**
     * The generated Serial Version UID
     */
    static final long serialVersionUID = -5146550349181029639L;
    private String loginName;
    private String fullName;
    private String firstName;
    private String lastName;
    private boolean shareWritePriv;
    private boolean shareDeletePriv;
    private boolean shareCreatePriv;


    /**
     * Null first or last names become empty strings, while loginName is kept as given and the
     * privilege flags start false.
     */
    public UserKey(String loginName, String firstName, String lastName){
        this.loginName = loginName;
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;

        this.fullName = createFullName();
    }


    /**
     * When firstName passes InsightUtilities.isNonEmpty, "Ann" and "Lee" give "Ann Lee"; otherwise
     * only lastName is used.
     */
    private String createFullName() {
        return(InsightUtilities.isNonEmpty(firstName) ? (firstName + " " + lastName) : lastName);
    }


    public String getLoginName() { return loginName; }

    public String getFullName() { return fullName; }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public boolean isShareCreatePriv() { return shareCreatePriv; }

    public void setShareCreatePriv(boolean shareCreatePriv) { this.shareCreatePriv = shareCreatePriv; }

    public boolean isShareDeletePriv() { return shareDeletePriv; }

    public void setShareDeletePriv(boolean shareDeletePriv) { this.shareDeletePriv = shareDeletePriv; }

    public boolean isShareWritePriv() { return shareWritePriv; }

    public void setShareWritePriv(boolean shareWritePriv) { this.shareWritePriv = shareWritePriv; }


    /**
     * If either name is null, firstName becomes "" and the whole fullName moves into lastName, so
     * a null firstName with fullName "Ann Lee" yields lastName "Ann Lee"; fullName is not rebuilt.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (firstName == null || lastName == null) {
            this.firstName = "";
            if (fullName == null) fullName = "";
            this.lastName = fullName;
        }
    }


}
