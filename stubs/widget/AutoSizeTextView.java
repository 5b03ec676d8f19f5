/* Stand-in for androidx's auto-sizing text view (AppCompatTextView): the platform TextView. */
package widget;

import android.content.Context;
import android.widget.TextView;

public class AutoSizeTextView extends TextView {
    public AutoSizeTextView(Context context) {
        super(context);
    }
}
