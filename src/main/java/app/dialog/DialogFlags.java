/*
 * Two process-wide volatile flags, both starting as false.
 */
package app.dialog;

public class DialogFlags {
    public static volatile boolean floatBannerEnabled = false;
    public static volatile boolean payInProgress = false;
}
