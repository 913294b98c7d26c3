/*
 * Shows long toasts through a caller's context, or single replaceable toasts through the
 * application context. The showToast overloads cancel the previous toast before showing a new one,
 * so rapid calls replace each other instead of queueing.
 */
package com.elmera.ewater.utils;

import android.content.Context;
import android.widget.Toast;

import com.elmera.ewater.application.MyApplication;

public class ToastUtil {
	private static Toast toast;
	/**
	 * Captured once when the class loads, so MyApplication.CONTEXT must already be set by then.
	 */
	private static Context context =  MyApplication.CONTEXT;

	public static void show(Context mContext, String msg) {

		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	public static void show(Context mContext, int resid) {

		Toast.makeText(mContext, resid, Toast.LENGTH_LONG).show();
	}



	public static void showToast(String msg, int time) {

		if (toast != null) {

			toast.cancel();

		}

		// Any time value other than LENGTH_SHORT, including arbitrary integers, produces a long
		// toast.
		if (time == Toast.LENGTH_SHORT) {

			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

		} else {

			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

		}

		toast.show();

	}

	public static void showToast(int msg, int time) {

		if (toast != null) {

			toast.cancel();

		}

		if (time == Toast.LENGTH_SHORT) {

			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

		} else {

			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

		}

		toast.show();

	}
	public static void  showerror(Context mContext,int rCode){

	}
}
