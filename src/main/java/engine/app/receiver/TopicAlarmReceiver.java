/*
 * On each broadcast, reads the stored topic alarm payload from AppPrefs and posts it as the body
 * of a RequestTask. Success passes through TopicRequestCallback, an ApiClient fetch and
 * TopicResponseCallback, and ends in handleResponse. There the JSON is parsed into AlarmData, and
 * a NotificationHelper is built only when status equals "0" (ignoring case) and data is non-null.
 */
package engine.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import core.AlarmData;
import core.AppPrefs;
import core.NotificationHelper;

import params.RequestParams;

import request.RequestListener;
import request.RequestTask;

public class TopicAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("response FCM topic TopicAlarmReceiver.onReceive ");
        AppPrefs appPreferences = new AppPrefs(context);
        String payload = appPreferences.getTopicAlarmPayload();
        sendAlarmRequest(context, payload);
    }

    /**
     * The payload is the request body, and the RequestParams passed to execute has nothing set
     * here.
     */
    public final void sendAlarmRequest(Context contextlocal, String payload) {
        RequestParams params = new RequestParams();
        RequestListener listener = new TopicRequestCallback(this, contextlocal);
        RequestTask requestTask = new RequestTask(contextlocal, listener, 3);
        requestTask.setBody(payload);
        requestTask.execute(params);
    }

    public final void handleResponse(Context context, String result) {
        Gson gson = new Gson();
        AlarmData alarmData = gson.fromJson(result, AlarmData.class);
        // Calling equalsIgnoreCase on the constant means a null status is simply rejected and
        // throws nothing.
        if (alarmData != null && "0".equalsIgnoreCase(alarmData.status)) {
            if (alarmData.data != null) {
                new NotificationHelper(context, alarmData);
            }
        }
    }
}
