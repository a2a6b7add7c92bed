/*
 * String constants for the shareType values Flutter sends.
 */
package app.sharetype;

public class ShareType {
    public static String localVideoType = "localVideo";
    public static String localImageType = "localImage";
    public static String linkType = "link";
}
