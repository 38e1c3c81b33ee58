/*
 * Holds one eagerly built instance whose final fields name the ad slot of each placement. Callers
 * read them through getInstance.
 */
package config;

/**
 * The ad configuration: the ad unit of each slot. No config server here, so these built-in
 * values are the configuration.
 */
public final class AdConfig {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AdConfig instance = new AdConfig();

    public final String appOpenId = "app_open_launch";
    public final String bannerId = "banner";
    public final String nativeId = "native";
    public final String fullAdsId = "full_ads";

    public static AdConfig getInstance() {
        return instance;
    }
}
