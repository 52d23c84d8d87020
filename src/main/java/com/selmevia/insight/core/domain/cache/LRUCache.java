package com.selmevia.insight.core.domain.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of at most maxSize entries that drops the least recently used entry when full.
 */
public class LRUCache {

	private final LinkedHashMap<Object, Object> map;

	public LRUCache(final int maxSize) {
		// Access order: get moves an entry to the newest end, so reads count as use.
		map = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				// Checked after each put; with maxSize 0 or less, every entry is dropped at once.
				return size() > maxSize;
			}
		};
	}

	public synchronized void put(Object key, Object value) {
		map.put(key, value);
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized boolean contains(Object key) {
		return map.containsKey(key);
	}

	public synchronized void remove(Object key) {
		map.remove(key);
	}

	public synchronized int size() {
		return map.size();
	}

	/**
	 * A copy of the keys, least recently used first.
	 */
	public synchronized List<Object> getKeys() {
		return new ArrayList<Object>(map.keySet());
	}
}
