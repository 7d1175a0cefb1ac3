/*
 * Keeps one object per integer key in a synchronized HashMap so screens can hand objects over. get
 * leaves the entry in place, and add on an existing key replaces the old object.
 */
package com.landedor.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面之间传递的对象，以 actID 为键
 */
public class SendObjManager {

	private static SendObjManager instance = new SendObjManager();
	private Map<Integer, Object> objects = new HashMap<Integer, Object>();

	public static SendObjManager getInstance() {
		return instance;
	}

	public synchronized void add(int key, Object obj) {
		objects.put(key, obj);
	}

	public synchronized Object get(int key) {
		return objects.get(key);
	}
}
