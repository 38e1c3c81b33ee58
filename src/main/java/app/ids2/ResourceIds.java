/*
 * Holds three compile-time int constants named as resource identifiers.
 */
package app.ids2;

public final class ResourceIds {

	public static final int resIdOne = 2131952130;
	public static final int resIdTwo = 2131952131;
	public static final int resIdThree = 2131952179;

}
