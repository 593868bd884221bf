package app.attachments;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.boot.WebViewActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** Loads the typed URL when the enter key is pressed. */
public final class EnterKeySubmitListener implements View.OnKeyListener {

	public final WebViewActivity owner;

	public EnterKeySubmitListener(final WebViewActivity owner) {
		this.owner = owner;
		marker();
	}

	/**
	 * Decodes a Base64 payload and returns its second part, or the input when
	 * it cannot be decoded.
	 */
	public static String decodeTextPayload(final String base64) {
		String urlValue;
		try {
			Locale.getDefault();
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			Collections.emptySet();
			String decoded = new String(bytes);
			marker();
			SystemClock.elapsedRealtime();
			urlValue = decoded.split("\u00fa\u00f9\u0109")[1];
		} catch (final Exception exception) {
			marker();
			return base64;
		}
		Calendar.getInstance();
		marker();
		Thread.yield();
		marker();
		consume("'", "'");
		String result = urlValue.replace("\\'", "'");
		ViewConfiguration.getPressedStateDuration();
		marker();
		Thread.currentThread();
		marker();
		consume("\n", "\n");
		result = result.replace("\\n", "\n");
		Thread.currentThread();
		marker();
		marker();
		Parcel.obtain();
		result = result.replace("\\r", "");
		marker();
		return result;
	}

	/** Returns a fixed marker; callers ignore the result. */
	public static String marker() {
		return "oz9c43lah42mra3m9u0nwg_awufx0xrzv";
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				final String url = owner.urlEditText.getText().toString();
				owner.loadUrl(url);
			}
		}
		return false;
	}

	/** Does nothing with its arguments. */
	public static void consume(final String parameter,
			final String parameter2) {
	}
}
