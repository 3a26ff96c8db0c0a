/*
 * Static helpers that turn a number string into English words, and that ask the platform's
 * ActivityManager about running services and the foreground task.
 */
package com.dallatra.callernamespeaker.c;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class CommonUtils {

	/**
	 * Maps '0' to '9' to English words; any other character comes back as itself, so '+' gives
	 * "+".
	 */
	public static String digitToWord(char digit){

		return (digit == '9')? "nine":
			(digit == '8')? "eight":
				(digit == '7')? "seven":
					(digit == '6')? "six":
						(digit == '5')? "five":
							(digit == '4')? "four":
								(digit == '3')? "three":
									(digit == '2')? "two":
										(digit == '1')? "one":
											(digit == '0')? "zero":""+digit;
	}
	
	/**
	 * Appends each character's word plus a space, so "+12" gives "+ one two " with a trailing
	 * space, and an empty string gives an empty result.
	 */
	public static String spellOut(String num) {
		String result = "";

		for (int i = 0;i <num.length();i++) {
			result += digitToWord(num.charAt(i))+" ";
		}

		return result;
	}

	public static void startServiceIfStopped(Context context, Class service) {
		Intent intent = new Intent(context, service);

		if (!isServiceRunning(context, service.getName()))
			context.startService(intent);
	}

	/**
	 * Compares the full class name, as Class.getName() returns it, with every running service.
	 * Integer.MAX_VALUE asks for the whole list rather than a capped number.
	 */
	public static boolean isServiceRunning(Context context, String classNme) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
			if (classNme.equals(runningServiceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks first, so no stop request is sent for a service that is not running;
	 * startServiceIfStopped mirrors this for starting.
	 */
	public static void stopServiceIfRunning(Context context, Class service) {
		Intent intent = new Intent(context, service);

		if (isServiceRunning(context, service.getName()))
			context.stopService(intent);
	}

	/**
	 * Fetches only the most recent task and compares its top activity's package, ignoring case. An
	 * empty task list counts as not in the foreground.
	 */
	public static boolean isAppInForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
		if (!task.isEmpty()) {
			ComponentName componentName = task.get(0).topActivity;
			return componentName.getPackageName().equalsIgnoreCase(packageName);
		}
		return false;
	}
}
