/*
 * A plain field holder that Gson fills by field name. Renaming a field, including the snake_case
 * ones in Data, breaks its mapping to the server's JSON.
 */
package core;

/**
 * The notification server's answer to an alarm request, as Gson reads it: status "0" means
 * success, and data holds the notification to post, if any.
 */
public class AlarmData {
    public String status;
    public Data data;

    /**
     * The notification's texts and the click extras that MapperActivity relays.
     */
    public static class Data {
        public String title;
        public String message;
        public String click_type;
        public String click_value;
    }
}
