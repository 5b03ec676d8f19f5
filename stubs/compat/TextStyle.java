/* Stand-in for androidx's NotificationCompat.BigTextStyle: the long text a notification shows. */
package compat;

public final class TextStyle {
    public CharSequence bigText;

    /** kind 0 is the big-text style, the one the app uses. */
    public TextStyle(int kind) {
    }
}
