/*
 * A MedeException that keeps the EntityLock given to its constructor and returns that same
 * reference, which may be null, from getLock.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.server.inscribe.EntityLock;

public class MedeEntityLockException extends MedeException
{
    protected EntityLock lock = null;
    
    public MedeEntityLockException(EntityLock lock)
    {
        super();
        this.lock = lock;
    }

    public EntityLock getLock()
    {
        return lock;
    }
}
