/*
 * Observable.notifyObservers does nothing unless setChanged was called first, so this helper pairs
 * the two calls for subclasses.
 */
package com.zalrebex.pinngleme.core.utils;

import java.util.Observable;

public abstract class LordedexMeObservableObject extends Observable {
	
	protected void setChangedAndNotifyObservers(Object arg) {
		super.setChanged();
		super.notifyObservers(arg);
	}

}
