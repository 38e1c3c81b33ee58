/*
 * Each broadcast is reduced to one of three TelephonyManager states plus an optional number.
 * onCallStateChanged then compares it with the stored previous state to choose which subclass hook
 * to call. The three statics carry one call across receiver instances and are reset when the call
 * goes idle, so they describe one call at a time.
 */
package callstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Turns the phone-state broadcasts (and the outgoing-call broadcast, which brings the dialled
 * number first on older systems) into the calls of one call: ringing, answered, ended or missed
 * for an incoming call; started and ended for an outgoing one. A new receiver is made for each
 * broadcast, so the call's state is kept in statics. Since Android 9 each state is broadcast
 * twice, once with the number (for an app that holds READ_CALL_LOG) and once without: a repeat
 * of ringing or of an outgoing call counts only when it brings a number not known yet.
 */
public abstract class CallStateReceiver extends BroadcastReceiver {
    public static int lastState = TelephonyManager.CALL_STATE_IDLE;
    public static boolean isIncoming;
    public static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The outgoing broadcast only records the number. The offhook state that follows picks it
        // up from savedNumber.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String stateText = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Any other state text, including a missing one, is treated as idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        onCallStateChanged(context, state, number);
    }

    public void onCallStateChanged(Context context, int state, String number) {
        // Example of a double broadcast: ringing with null, then ringing with 555. The first calls
        // onIncomingCallReceived with null and saves null. The second brings a new number, so it
        // passes this check and the hook runs again with 555. A third ringing, with 555 or with
        // null, is dropped, and a repeated idle is always dropped.
        if (state == lastState && (state == TelephonyManager.CALL_STATE_IDLE
                || number == null || number.equals(savedNumber))) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                savedNumber = number;
                onIncomingCallReceived(context, number);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Offhook straight after ringing is an answer. The number from this broadcast is
                // used if present, otherwise the one saved while ringing.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, number != null ? number : savedNumber);
                } else if (!isIncoming) {
                    if (number != null) {
                        savedNumber = number;
                    }
                    onOutgoingCallStarted(context, savedNumber);
                }
                break;
            default:
                // Going idle straight from ringing means the call was never answered.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber);
                } else {
                    onOutgoingCallEnded(context, savedNumber);
                }
                // Cleared so the next call starts as not incoming and with no number, while
                // lastState becomes idle below.
                isIncoming = false;
                savedNumber = null;
                break;
        }
        lastState = state;
    }

    public abstract void onIncomingCallReceived(Context context, String number);

    public abstract void onIncomingCallAnswered(Context context, String number);

    public abstract void onIncomingCallEnded(Context context, String number);

    public abstract void onOutgoingCallStarted(Context context, String number);

    public abstract void onOutgoingCallEnded(Context context, String number);

    public abstract void onMissedCall(Context context, String number);
}
