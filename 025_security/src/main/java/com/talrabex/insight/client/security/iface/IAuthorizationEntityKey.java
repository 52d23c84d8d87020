package com.talrabex.insight.client.security.iface;

/**
 * Interface implemented by classes wishing to provide unique key capabilities.
 */
public interface IAuthorizationEntityKey {

    /**
     * Get the class local-unique identifier for this key.
     *
     * @return A unique identifier to be used as the key for data across a set of identical classes.
     */
    public String getUniqueIdentifier();

    /**
     * Set the class unique identifier.
     *
     * @param uniqueIdentifier
     */
    public void setUniqueIdentifier(String uniqueIdentifier);

    /**
     * Get the more user friendly presentation name for this key.
     *
     * @return The presentation name used in UI elements.
     */
    public String getPresentationName();

    /**
     * Set the presentation name to be used for this key.
     *
     * @param presentationName
     */
    public void setPresentationName(String presentationName);

    /**
     * Get the class that is keyed by this key.
     *
     * @return The class keyed by this.
     */
    public Class getKeyedClass();

}
