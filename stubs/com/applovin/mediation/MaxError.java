// Stand-in for AppLovin MAX's MaxError: the "no fill" that every load reports here.
package com.applovin.mediation;

/**
 * Carries only a message. AppLovin's MaxError also reports an error code.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
