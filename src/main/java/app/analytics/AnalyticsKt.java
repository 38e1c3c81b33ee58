/*
 * Sends named events to Firebase Analytics. The three entry points all go through logEventFull,
 * which prefixes the name and packs one string pair into a Bundle.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extension functions for analytics events.
 */
public final class AnalyticsKt {
    public static final void logEvent(@NotNull Context context, @Nullable final String name) {
        logEventFull(context, name, null, null);
    }

    public static final void logEventWithValue(@NotNull Context context, @Nullable final String name, @Nullable final String value) {
        logEventFull(context, name, value, null);
    }

    /**
     * A null first drops the event. Missing arguments fall back down the chain: with only first =
     * "open", the bundle maps key "open" to "open"; when second is given, it becomes the key, and
     * also the value if third is null.
     */
    public static final void logEventFull(@NotNull Context context, @Nullable String first, @Nullable String second, @Nullable String third) {
        if (first == null) {
            return;
        }
        String eventName = AnalyticsConfig.INSTANCE.getEventPrefix() + "_" + first;
        if (second == null) {
            second = first;
        }
        String key = second;
        if (third == null) {
            third = key;
        }
        Bundle bundle = new Bundle();
        bundle.putString(key, third);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);

    }
}
