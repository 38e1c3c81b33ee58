/*
 * Names the ad formats, grouped by ad network, that other code can switch on.
 */
package p7;

public enum AdType {
    APP_OPEN_ADS_APPLOVIN,
    ADS_FACEBOOK,
    FULL_ADS_FACEBOOK
}
