// Stand-in for AppLovin MAX's MaxAd (the AppLovin SDK is not served here): no ad ever loads, so none is handed out.
package com.applovin.mediation;

/**
 * Declares no methods, whereas AppLovin's MaxAd exposes the ad's unit, format and network.
 */
public interface MaxAd {
}
