/*
 * Run once consent is settled, after which ads may be loaded.
 */
package consent;

public interface ConsentCallback {
    void onConsentReady();
}
