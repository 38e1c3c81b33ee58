/*
 * Forwards four strings as extras to a prompt screen. It is started as a plain activity, not for a
 * result, so the answer arrives only as the broadcast. Callers must listen for the same event
 * string they passed in.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;

import com.app.dashboardnew.custom_prompt.CustomPromptActivity;

/**
 * Asks for a confirmation on CustomPromptActivity; confirming sends the local broadcast
 * "custom-event-name" with "listenerEvent" set to event.
 */
public class ConfirmDialog {

    public static void showConfirm(Activity activity, String title, String message, String button, String event) {
        activity.startActivity(new Intent(activity, CustomPromptActivity.class)
                .putExtra("custom_prompt_text", title)
                .putExtra("custom_prompt_subtext", message)
                .putExtra("custom_prompt_button", button)
                .putExtra("custom_event", event));
    }
}
