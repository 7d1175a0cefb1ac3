/*
 * Maps actID to a live BaseActivity. BaseActivity adds itself in onCreate and removes itself in
 * onDestroy, and MainService looks up the target of a task result here. Every method is
 * synchronized on the single instance.
 */
package com.landedor.manager;

import com.landedor.ui.base.BaseActivity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 存活的界面，按 actID 登记
 */
public class ActivityManager {

	private static ActivityManager instance = new ActivityManager();
	private Map<Integer, BaseActivity> activities = new LinkedHashMap<Integer, BaseActivity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public synchronized void add(int actID, BaseActivity activity) {
		activities.put(actID, activity);
	}

	public synchronized void remove(int actID) {
		activities.remove(actID);
	}

	public synchronized BaseActivity getActivity(int actID) {
		return activities.get(actID);
	}

	/**
	 * 返回副本，遍历时界面可以注销
	 */
	public synchronized Set<Integer> getActivityKeySet() {
		// The copy is a HashSet, so the map's insertion order is not kept.
		return new HashSet<Integer>(activities.keySet());
	}
}
