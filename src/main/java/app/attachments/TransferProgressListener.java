/*
 * Reports one in-app transfer as text on the activity's loading view, and on completion or error
 * re-enables start and disables cancel. The activity comes from the ActionClickListener's target,
 * which must be a WebViewActivity or the cast throws.
 */
package app.attachments;

import android.widget.TextView;

import app.boot.WebViewActivity;
import app.browser.R;
import app.task.ActionClickListener;

import transfer.TransferListener;
import transfer.TransferTask;

/** Shows an in-app transfer on the activity's loading view and frees its buttons when it ends. */
public final class TransferProgressListener implements TransferListener {
    public final ActionClickListener source;

    public TransferProgressListener(ActionClickListener source) {
        this.source = source;
    }

    private WebViewActivity activity() {
        return (WebViewActivity) source.target;
    }

    private TextView text() {
        return activity().loadingView.findViewById(R.id.transfer_text);
    }

    @Override
    public void onProgress(TransferTask task, long done, long total) {
        // Known size gives a percent: done 512 of total 2048 is 51200 / 2048 = 25%; a total of 0
        // or less shows the raw count, such as "512 B".
        text().setText(total > 0 ? (100 * done / total) + "%" : done + " B");
    }

    @Override
    public void onCompleted(TransferTask task) {
        text().setText(R.string.transfer_done);
        reset();
    }

    @Override
    public void onError(TransferTask task, Throwable error) {
        text().setText(R.string.transfer_failed);
        reset();
    }

    private void reset() {
        activity().startButton.setEnabled(true);
        activity().cancelButton.setEnabled(false);
    }
}
