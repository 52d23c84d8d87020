package com.talrabex.insight.client.security.iface;

/**
 * Key granting a target entity write, delete and create rights on a share.
 */
public interface IShareAuthorizationKey extends IAuthorizationEntityKey {

    /**
     * The target is the user or group entity these share rights apply to.
     */
    public void setTarget(IAuthorizationEntityKey target);

    public IAuthorizationEntityKey getTarget();

    /**
     * Write, delete and create are independent flags; none implies another.
     */
    public boolean isWrite();

    public void setWrite(boolean write);

    public boolean isDelete();

    public void setDelete(boolean delete);

    public boolean isCreate();

    public void setCreate(boolean create);
}
