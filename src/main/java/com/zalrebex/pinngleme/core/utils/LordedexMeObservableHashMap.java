/*
 * HashMap wrapper that notifies its own observers after every put and remove, passing the replaced
 * or removed value as the argument. When built with watchValueChanged, it also subscribes to each
 * Observable value it stores and relays that value's notifications through update. Reads never
 * notify.
 */
package com.zalrebex.pinngleme.core.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class LordedexMeObservableHashMap<K, V> extends LordedexMeObservableObject implements Observer {
	private final HashMap<K, V> mHashMap;
	private final boolean mWatchValueChanged;
	
	public LordedexMeObservableHashMap(boolean watchValueChanged) {
		mHashMap = new HashMap<K, V>();
		mWatchValueChanged = watchValueChanged;
	}

	/**
	 * A null value is ignored: nothing is stored, no notification is sent, and the existing
	 * mapping stays. The old value is detached before the new one is attached, so putting the same
	 * object again leaves it observed once.
	 */
	public V put(K key, V value) {
		if (null == value) {
			return null;
		}
		
		V oldValue = mHashMap.put(key, value);
		if (mWatchValueChanged && (oldValue instanceof Observable)) {
			((Observable) oldValue).deleteObserver(this);
		}
		if (mWatchValueChanged && (value instanceof Observable)) {
			((Observable) value).addObserver(this);
		}
		super.setChangedAndNotifyObservers(oldValue);
		return oldValue;
	}
	
	public V get(K key) {
		return mHashMap.get(key);
	}
	
	/**
	 * Walks HashMap iteration order, which is not insertion order and can change after puts; an
	 * index that is negative or too large returns null.
	 */
	public V getAt(int index) {
		int i = 0;
		Set<Map.Entry<K, V>> entrySet = mHashMap.entrySet();
		for (Map.Entry<K, V> entry : entrySet) {
			if (i == index) {
				return entry.getValue();
			} else {
				i++;
			}
		}
		
		return null;
	}
	
	/**
	 * Live HashMap view; changes made through it do not notify observers.
	 */
	public Collection<V> values() {
		return mHashMap.values();
	}

	/**
	 * Notifies even when the key was absent, with a null argument.
	 */
	public V remove(K key) {
		V oldValue = mHashMap.remove(key);
		if (mWatchValueChanged && null != oldValue && oldValue instanceof Observable) {
			((Observable) oldValue).deleteObserver(this);
		}
		super.setChangedAndNotifyObservers(oldValue);
		return oldValue;
	}

	public boolean isEmpty() {
		return mHashMap.isEmpty();
	}

	public boolean containsKey(K key) {
		return mHashMap.containsKey(key);
	}

	/**
	 * Live view; removing through it skips both notification and observer detachment.
	 */
	public Set<Map.Entry<K, V>> entrySet() {
		return mHashMap.entrySet();
	}

	public int size() {
		return mHashMap.size();
	}

	/**
	 * Forwards a watched value's notification argument unchanged to this map's own observers.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.setChangedAndNotifyObservers(data);
	}
}
