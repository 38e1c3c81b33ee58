/*
 * Hands out the fixed event-name prefix "AN" through one shared instance.
 */
package app.analytics;

/**
 * The analytics settings (a Kotlin object): every event name starts with the prefix.
 */
public final class AnalyticsConfig {
    public static final AnalyticsConfig INSTANCE = new AnalyticsConfig();

    public final String getEventPrefix() {
        return "AN";
    }
}
