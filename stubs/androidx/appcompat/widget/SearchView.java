/*
 * Stand-in for appcompat's SearchView (androidx is not served by the registries here): only the
 * query-text focus listener that the app's focus handler forwards to.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    /**
     * Unlike appcompat's SearchView, this builds no query field or child views.
     */
    public SearchView(Context context) {
        super(context);
    }
}
