/*
 * Turns call-state callbacks from CallStateReceiver into starting and stopping the recording
 * service. Ringing and dialing both start CallRecordService, passing the number and a call-type
 * string as intent extras. Answered, ended and missed callbacks either check the number or stop
 * the service. On Android O and later the service is started as a foreground service, so
 * CallRecordService has to call startForeground promptly after it is created. Stopping also resets
 * a preference flag and cancels the permanent notification when that flag was set.
 */
package com.app.autocallrecorder.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.services.CallRecordService;

import callstate.CallStateReceiver;

import db.BlockListManager;

import app.callrecorder.AppLogger;
import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

public class OutgoingReceiver extends CallStateReceiver {

    /**
     * This string is sent as the call-type extra for incoming calls, and CallRecordService
     * compares against it to pick the incoming direction, so changing the value changes that check
     * as well.
     */
    public static String callTypeIncoming = "incomming";
    public static String callTypeOutgoing = "outgoing";

    public OutgoingReceiver() {
    }


    @Override
    public void onIncomingCallReceived(Context context, String number) {
        // Recording begins while the call is still ringing, before it is answered; if the call is
        // then missed, onMissedCall stops the service.
        startRecordingService(context, number, callTypeIncoming);
    }

    @Override
    public void onIncomingCallAnswered(Context context, String number) {
        // In limited mode an answered call is not checked against the block list.
        if (FileUtils.isLimitedMode()) {
            return;
        }
        BlockListManager.checkNumber(context, number);
    }

    @Override
    public void onIncomingCallEnded(Context context, String number) {
        stopRecordingService(context);
    }

    @Override
    public void onOutgoingCallStarted(Context context, String number) {
        startRecordingService(context, number, callTypeOutgoing);
        prepareCall(context, number, callTypeOutgoing);
    }

    @Override
    public void onOutgoingCallEnded(Context context, String number) {
        stopRecordingService(context);
    }

    @Override
    public void onMissedCall(Context context, String number) {
        stopRecordingService(context);
    }

    public final void prepareCall(Context context, String number, String callType) {
    }

    public final void startRecordingService(Context context, String number, String callType) {
        AppLogger.debug("OutgoingReceiver", "Hello startService number = " + number + " " + callType);
        // TextUtils.isEmpty covers both null and empty, so a call with no number starts no service
        // and goes unrecorded.
        if(TextUtils.isEmpty(number)) {
            return;
        }
        AppLogger.debug("OutgoingReceiver", "Hello startService number111 = " + number + " " + callType);
        try {
            AppLogger.debug("OutgoingReceiver", "Hello startService number222 = "+number+" "+callType);
            Intent intent = new Intent(context, CallRecordService.class);
            intent.putExtra(AppApplication.numberExtraKey, number);
            intent.putExtra(AppApplication.callTypeExtraKey, callType);
            // From Android O a background start must use startForegroundService;
            // CallRecordService.onCreate calls startForeground to meet that requirement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            AppLogger.error("OutgoingReceiver", "Test startService without permanent.." + e.getMessage());
        }
    }

    public final void stopRecordingService(Context context) {
        try {
            // The flag is read and reset before cancelling, so each setting of the flag leads to
            // one cancel. Any exception is swallowed so the service stop below still runs.
            if (Prefs.getBoolean2(context, "PREF_CALL_RECORD_WITHOUT_PERMA", false)) {
                Prefs.putBoolean(context, "PREF_CALL_RECORD_WITHOUT_PERMA", false);
                // Fills in the notification manager cached on AppApplication if it is still empty,
                // which other code then reuses.
                if (AppApplication.notificationManager == null) {
                    AppApplication.notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                AppApplication.notificationManager.cancel(AppApplication.permanentNotificationId);
            }
        } catch (Exception e) {
        }

        // Stopping the service runs CallRecordService.onDestroy, which performs the full recording
        // teardown.
        if (context != null) {
            context.stopService(new Intent(context, CallRecordService.class));
        }
    }
}
