/*
 * Abstract chat record with uid, name and message accessors; subclasses must supply all of them
 * plus their own equals and hashCode.
 */
package com.google.android.gms.model;

public abstract class AbstractChat {

    public abstract String getUid();

    public abstract void setUid(String mUid);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getMessage();

    public abstract void setMessage(String message);

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

}
