/*
 * A plain holder of public fields with no logic: the strings stay null and has_offer stays false
 * until filled.
 */
package billing;

/**
 * One plan of the plans list.
 */
public class BillingData {
    public String billing_type;
    public String image_url;
    public String product_price;
    public String iap_product_trial_des;
    public String product_offer_sub_text;
    public String product_offer_text;
    public boolean has_offer;
}
