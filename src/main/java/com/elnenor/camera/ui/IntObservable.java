/*
 * Holds an int and passes the new value to observers, but only on calls that actually change it.
 */
package com.elnenor.camera.ui;

import java.util.Observable;

public class IntObservable extends Observable {
    private int value = 0;

    public void setValue( int value) {
        if (this.value != value) {
            this.value = value;
            setChanged();
        }
        super.notifyObservers(value);
    }
}
