/* Stand-in for androidx's ResourcesCompat.FontCallback: told when a typeface is ready. */
package widget;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypefaceReady(Typeface typeface);
}
