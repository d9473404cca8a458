/*
 * Makes Observable's protected setChanged public, since notifyObservers notifies only after
 * setChanged has been called.
 */
package oracle.cluster.wlm.dbwlm.servicemgmt;

import java.util.Observable;

/**
 * An Observable whose changed flag can be set from outside its package.
 */
@SuppressWarnings("deprecation")
public class SubObservable extends Observable
{
    @Override
    public void setChanged()
    {
        super.setChanged();
    }
}
