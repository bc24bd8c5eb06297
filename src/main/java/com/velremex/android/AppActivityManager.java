/*
 * Keeps static registries of live activities so the app can finish them all at once. It also wraps
 * starting and finishing activities in a slide-in and slide-out transition. addActivity and
 * removeActivity update both stacks together, but finishAllActivity works only on activityStack
 * and clearAllActivity only on AllActivityStack. switchMainActivity combines these calls to bring
 * up MainActivity and close the tracked screens.
 */
package com.velremex.android;

import android.app.Activity;
import android.content.Intent;

import com.velremex.android.ui.R;
import com.velremex.android.ui.tab.MainActivity;

import java.util.Stack;

public final class AppActivityManager {

	/**
	 * add does not check for duplicates, and remove drops only the first matching entry.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static Stack<Activity> AllActivityStack = new Stack<Activity>();
	
	public static void addActivity(Activity activity) {
		if (activity != null) {
			activityStack.add(activity);
			AllActivityStack.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			AllActivityStack.remove(activity);
		}
	}

	public static void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Entries are dropped here, not by the activities' own teardown; AllActivityStack keeps
		// them for clearAllActivity.
		clearAllStack();
	}
	
	public static void clearAllActivity(){
		for (Activity activity : AllActivityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		AllActivityStack.clear();
	}

	public static void clearAllStack() {
		activityStack.clear();
	}

	public static void AppExit() {
		try {
			// Any exception thrown while finishing is swallowed, so exiting never propagates an
			// error.
			finishAllActivity();
		} catch (Exception e) {
		}
	}
	
	public static void switchMainActivity(Activity activity, boolean finish) {
		switchMainActivity(activity, finish, false);
	}
	
	public static void switchMainActivity(Activity activity, boolean finish, boolean isRebootHomeActivity) {
		if (activity != null) {
			// Running with reboot: close MainActivity, finish the tracked screens and start a
			// fresh one. Running without reboot: at most finish the caller. Not running: start it,
			// then finish the tracked screens.
			if (MainActivity.isRunning()) {
				if (isRebootHomeActivity) {
					MainActivity.closeActivity();
					finishAllActivity();
					Intent intent = new Intent();
					intent.setClass(activity, MainActivity.class);
					AppActivityManager.startActivityWithAnim(activity, intent);
				}
				if(finish){
					AppActivityManager.finishWithAnim(activity);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				AppActivityManager.startActivityWithAnim(activity, intent);
				// This runs after the start call, so a registered caller is finished here even
				// when finish is false; the flag then only adds the exit animation.
				AppActivityManager.finishAllActivity();
				if (finish) {
					AppActivityManager.finishWithAnim(activity);
				}
			}
		}
	}
	
	/**
	 * 切换Activity 从右边滑入进去
	 * 
	 * @param old
	 * @param intent
	 */
	public static void startActivityWithAnim(Activity old, Intent intent){
		if(old != null && intent != null){
			old.startActivity(intent);
			old.overridePendingTransition(R.anim.push_rigth_in, R.anim.push_not_move);
		}
	}
	
	/**
	 * 切换Activity 从右边滑入进去
	 * 
	 * @param old
	 * @param intent
	 * @param requestCode
	 */
	public static void startActivityWithAnim(Activity old, Intent intent, int requestCode){
		if(old != null && intent != null){
			old.startActivityForResult(intent, requestCode);
			old.overridePendingTransition(R.anim.push_rigth_in, R.anim.push_not_move);
		}
	}
	
	/**
	 * finish一个Activity，往右边滑除页面
	 * 
	 * @param old
	 */
	public static void finishWithAnim(Activity old){
		// The activity must be non-null; overridePendingTransition right after finish applies the
		// slide-out to this exit.
		old.finish();
		old.overridePendingTransition(R.anim.push_not_move, R.anim.finish_rigth_out);
	}
	
	/**
	 * finish一个Activity，往右边滑除页面
	 * 
	 * @param old
	 * @param resultCode
	 */
	public static void finishWithAnim(Activity old, int resultCode){
		old.setResult(resultCode);
		old.finish();
		old.overridePendingTransition(R.anim.push_not_move, R.anim.finish_rigth_out);
	}
}
