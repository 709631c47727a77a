/*
 * Receives broadcasts from the push library and acts on the intent action. A registration logs the
 * registration id, and received notifications and custom messages log their text. An opened
 * notification starts CustomWebview with the whole push payload. The action strings all differ, so
 * at most one branch runs per broadcast.
 */
package com.zenvotra.nineapps.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenvotra.nineapps.app.CustomWebview;

public class JpushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush======";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG,"你好啊啊啊啊");
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
			String RegId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.w("注册id", RegId);
		}
		if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
			Log.i(TAG,
					"onReceive"
							+ bundle.getString("cn.jpush.android.ALERT")+"---"+
							bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
		}
		if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
			Log.i(TAG,
					"onReceive"
							+ bundle.getString("cn.jpush.android.MESSAGE"));
		}
		if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
			Log.i(TAG, "onReceive" + action);
			Log.i(TAG, bundle.getString("cn.jpush.android.ALERT"));
			// A receiver's context is not an activity, so the new-task flag is needed to start one
			// from here; copying every extra hands the push payload to CustomWebview.
			Intent notificationIntent = new Intent(context,
					CustomWebview.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtras(bundle);
			context.startActivity(notificationIntent);
		}
	}
}
