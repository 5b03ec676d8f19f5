/* Stand-in for the Flutter engine's view that takes part in autofill: a platform View. */
package ui;

import android.content.Context;
import android.view.View;

public class AutofillView extends View {
    public AutofillView(Context context) {
        super(context);
    }
}
