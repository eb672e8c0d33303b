/*
 * Shows one fragment at a time in a container, tagging each fragment with its class name.
 * goToFragment detaches whatever the container shows, then attaches the kept instance for the
 * class, or creates one with the no-argument constructor.
 */
package com.dorlator.framework.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Fragment切换：切走的Fragment只解除视图，实例保留
 */
public class FragmentUtils {

	public static void putDefaultFragment(Activity activity, int containerId, Fragment fragment) {
		activity.getFragmentManager().beginTransaction()
				.add(containerId, fragment, fragment.getClass().getName()).commit();
	}

	public static void goToFragment(Activity activity, Class<? extends Fragment> cls, int containerId) {
		FragmentManager manager = activity.getFragmentManager();
		Fragment current = manager.findFragmentById(containerId);
		Fragment target = manager.findFragmentByTag(cls.getName());
		// Returns early when the target is already shown.
		if (current != null && current == target) {
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		if (current != null) {
			transaction.detach(current);
		}
		if (target == null) {
			try {
				transaction.add(containerId, cls.newInstance(), cls.getName());
			} catch (Exception e) {
				// Failures to create the fragment are rethrown as unchecked exceptions.
				throw new RuntimeException(e);
			}
		} else {
			transaction.attach(target);
		}
		transaction.commit();
	}
}
