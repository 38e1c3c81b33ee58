/*
 * Lists the hosted tools; each constant's name is the value passed in the extra.
 */
package tools;

/**
 * The tools that ShowFragmentToolsActivity hosts, passed by name in the extra "type".
 */
public enum ToolType {
    FAQ, BACKUP, MOBILE_LOCATOR, VOICERECORDING, CALLBLOCKER
}
