package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.boot.WebViewActivity;
import app.boot.web.TbsWebView;
import app.config.AppConfig;
import app.browser.R;

/**
 * Custom LongClick Manager for Long clicking the WebView element
 */
public final class WebLongClickHandler implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public WebLongClickHandler(WebViewActivity activity, TbsWebView webView) {
        this.activity = activity;
        this.webView = webView;

        getToken();
    }

    @Override
    public final boolean onLongClick(View view) {
        if(!((WebViewActivity) activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult result = webView.getHitTestResult();
        // only images (5) and image links (8)
        if(result.getType() != 5 && result.getType() != 8) {
            return false;
        }

        if(!AppConfig.enabled) return true;
        AppConfig.prepare(activity);

        String[] options = new String[4];
        options[0] = activity.getString(R.string.b4);
        options[1] = activity.getString(R.string.b8);
        options[2] = activity.getString(R.string.b7);
        options[3] = activity.getString(R.string.ai);

        DialogInterface.OnClickListener listener = new ImageMenuListener(this, result);
        AlertDialog alert = new AlertDialog.Builder(activity).setSingleChoiceItems(options, 0, listener).create();
        alert.setCancelable(true);
        alert.setTitle(activity.getString(R.string.b6));
        alert.show();

        return true;
    }

    public static String getToken() {
        return "nj6o5lsxagkqxr7swn756";
    }

    public static String decodeText(final String input) {
        try {
            byte[] rawData = Base64.decode(input, Base64.DEFAULT);
            String text = new String(rawData);
            text = text.split("\u01d8e\u0105")[1];
            text = text.replace("\\'", "'");
            text = text.replace("\\n", "\n");
            text = text.replace("\\r", "");
            return text;
        } catch (Exception e) {
            return input;
        }
    }

    public static void ignore(String one, String two) {}
}
