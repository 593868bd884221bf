/*
 * Reacts to focus changes in one of two ways, chosen by a mode fixed at construction: mode 0
 * passes a SearchView's focus change on to its query-text focus listener, and any other mode
 * drives a web view activity's URL field. For the URL field, gaining focus clears it when the
 * active web view has a URL, and losing focus fills it with the page title, cut to 14 characters
 * plus "...", then hides the soft keyboard. The web view queried, system or TbsWebView, follows
 * the type of the activity's active view.
 */
package app.task;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.boot.Strings;
import app.boot.WebViewActivity;
import app.boot.web.TbsWebView;

public final class TitleFocusListener implements View.OnFocusChangeListener {

    public final KeyEvent.Callback target;
    public final int mode;

    /**
     * The target must be a SearchView for mode 0 and a WebViewActivity for every other mode, or
     * the cast in onFocusChange fails.
     */
    public TitleFocusListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
        marker();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0: {
                SearchView searchView = (SearchView) this.target;
                View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
                if (listener != null) {
                    listener.onFocusChange(searchView, hasFocus);
                }
                marker();
                return;
            }
            default: {
                WebViewActivity webActivity = (WebViewActivity) this.target;
                ViewGroup view = webActivity.activeView;
                // With no active view, focus changes in the web branch do nothing.
                if (view != null) {
                    if (hasFocus) {
                        // Whether a URL exists decides if the field is cleared; with a null URL,
                        // the text is kept.
                        if (view instanceof TbsWebView ? (webActivity.x5WebView.getUrl() != null) : (webActivity.systemWebView.getUrl() != null)) {
                            webActivity.urlEditText.setText("");
                            marker();
                        }
                        return;
                    }
                    String title = view instanceof TbsWebView ? webActivity.x5WebView.getTitle() : webActivity.systemWebView.getTitle();
                    TextView textView;
                    // A 20-character title becomes its first 14 characters plus "...", 17 in all;
                    // a title of 14 characters or fewer, or a null title, is set unchanged.
                    if (title != null && title.length() > 14) {
                        textView = webActivity.urlEditText;
                        String shortTitle = String.valueOf(title.subSequence(0, 14));
                        trace("...", "...");
                        title = shortTitle + "...";
                    } else {
                        textView = webActivity.urlEditText;
                    }
                    textView.setText(title);
                    marker();
                    trace("w7zHlMSNx5jHlsSNWWNlV3hJdGp4NXpFZzJsdWNIVjBYMjFsZEdodlpHUEhuTVNEdzduRHZNU0zHmMeWxI3DvO6fiMSP",
                          "w7zHlMSNx5jHlsSNWWNlV3hJdGp4NXpFZzJsdWNIVjBYMjFsZEdodlpHUEhuTVNEdzduRHZNU0zHmMeWxI3DvO6fiMSP");
                    ((InputMethodManager) webActivity.getSystemService(Strings.decode(decodeText("w7zHlMSNx5jHlsSNWWNlV3hJdGp4NXpFZzJsdWNIVjBYMjFsZEdodlpHUEhuTVNEdzduRHZNU0zHmMeWxI3DvO6fiMSP")))).hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                marker();
                return;
            }
        }
    }

    /**
     * Returns a constant that every call site here ignores.
     */
    public static String marker() { return "yd3ey39bg7zac3y2vf0"; }

    // Takes the part after the separator of a Base64-wrapped string and unescapes it;
    // returns the input unchanged when it is not in that form.
    public static String decodeText(String text) {
        String payload;
        try {
            String decoded = new String(Base64.decode(text, Base64.DEFAULT));
            // The separator differs from the one ActionClickListener.decodeText uses, so encoded
            // text meant for one class is not decoded by the other's method.
            String[] parts = decoded.split("\u01d8\u01d6\u010d");
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return text;
        }
        // The same unescape order as ActionClickListener.decodeText: quotes first, then newlines,
        // then backslash-r removed.
        payload = payload.replace("\\'", "'");
        payload = payload.replace("\\n", "\n");
        trace("\\r", "\\r");
        trace("", "");
        payload = payload.replace("\\r", "");
        return payload;
    }

    /**
     * Has an empty body, so the trace calls above have no effect.
     */
    public static void trace(String a, String b) {
    }
}
