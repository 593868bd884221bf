/*
 * Serves as the WebViewClient for two hosts, chosen by mode: mode 0 belongs to a WebViewActivity
 * and mode 1 to a WebViewConfigurator, which is held in ownerWebView and cast inside each
 * callback. Every callback switches on mode, so one instance handles one host for its whole life.
 * In mode 0, a finished page schedules a delayed message, refreshes navigation buttons and runs
 * scripts, while link handling keeps matching web URLs in the view and sends other URLs out. In
 * mode 1, SSL errors cancel the load, URLs and titles go to the host's listener, and some URLs go
 * to other apps through an Intent. decodeBase64Payload turns stored payloads into the script text
 * and URL prefixes that these callbacks use.
 */
package app.attachments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.boot.WebViewActivity;
import app.config.AppConfig;
import app.web.WebViewConfigurator;

import java.util.Locale;

public final class BridgeWebViewClient extends WebViewClient {

	/**
	 * Mode value whose owner is a WebViewConfigurator; callbacks branch on it as case 1.
	 */
	private static final int bridgeWebViewField = 1;
	/** Selects which of the two behaviours this client uses. */
	public final int mode;
	/**
	 * Holds either a WebViewActivity (mode 0) or a WebViewConfigurator (mode 1), so the pair given
	 * to the constructor must match, or the casts in the callbacks throw ClassCastException.
	 */
	public final Object ownerWebView;
	/**
	 * Mode value whose owner is a WebViewActivity; callbacks branch on it as case 0.
	 */
	private static final int originalWebViewField = 0;

	public BridgeWebViewClient(final int mode, final Object ownerWebView) {
		this.mode = mode;
		this.ownerWebView = ownerWebView;
	}

	/**
	 * Decodes a Base64 payload and returns its second part, or the input when
	 * it cannot be decoded.
	 */
	public static String decodeBase64Payload(final String input) {
		String blob;
		try {
			Parcel.obtain();
			// Base64.decode throws IllegalArgumentException on malformed input, and the catch
			// below then returns the input unchanged.
			byte[] bytes = Base64.decode(input, Base64.DEFAULT);
			ViewConfiguration.getPressedStateDuration();
			String content = new String(bytes);
			marker();
			System.currentTimeMillis();
			String[] parts = content.split("");
			VelocityTracker.obtain();
			// Content with fewer than two parts makes this index throw, which is also caught, so
			// the raw input is returned.
			blob = parts[1];
		} catch (final Exception exception) {
			marker();
			return input;
		}
		Locale.getDefault();
		marker();
		consume("\\'", "\\'");
		marker();
		consume("'", "'");
		// Unescapes quotes, so the text a\'b becomes a'b.
		String decoded = blob.replace("\\'", "'");
		Resources.getSystem();
		marker();
		marker();
		Resources.getSystem();
		decoded = decoded.replace("", "\n");
		marker();
		consume("", "");
		marker();
		Locale.getDefault();
		decoded = decoded.replace("", "");
		System.nanoTime();
		marker();
		return decoded;
	}

	/** Returns a fixed marker; callers ignore the result. */
	public static String marker() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
	 * int, java.lang.String, java.lang.String)
	 */
	@Override
	public final void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		switch (mode) {
		default:
			super.onReceivedError(view, errorCode, description, failingUrl);
			break;
		case bridgeWebViewField:
			super.onReceivedError(view, errorCode, description, failingUrl);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView,
	 * android.webkit.SslErrorHandler, android.net.http.SslError)
	 */
	@Override
	public final void onReceivedSslError(final WebView view,
			final SslErrorHandler handler, final SslError error) {
		switch (mode) {
		default:
			super.onReceivedSslError(view, handler, error);
			break;
		case bridgeWebViewField:
			// In mode 1, every SSL error cancels the load, and the page is not shown.
			handler.cancel();
			break;
		}
	}

	/** Does nothing with its arguments. */
	public static void consume(final String parameter,
			final String parameter2) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
	 * java.lang.String)
	 */
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		switch (mode) {
		case originalWebViewField:
			super.onPageFinished(view, url);
			final WebViewActivity owner = ((WebViewActivity) ownerWebView);
			// Posts an empty message with what 0 to the activity's delayedHandler five seconds
			// after each page finishes.
			owner.delayedHandler.sendEmptyMessageDelayed(0, 5000);
			// updateNavButtons runs only on API 16 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				owner.updateNavButtons();
			}
			// The configured custom script runs only when it is not empty; the null callback
			// discards its result.
			if (!"".equals(AppConfig.customScript)) {
				owner.systemWebView
						.evaluateJavascript(AppConfig.customScript, null);
			}
			if (!AppConfig.defaultScriptDisabled) {
				owner.systemWebView
						.evaluateJavascript(
								app.boot.Strings
										.decode(decodeBase64Payload("")),
								null);
			}
			// Runs on every finished page: a script built from two decoded parts, with a third
			// decoded part placed between them only when appendExtraScript is set.
			owner.systemWebView.evaluateJavascript(
					new StringBuilder(app.boot.Strings
							.decode(decodeBase64Payload("")))
							.append(!AppConfig.appendExtraScript ? ""
									: app.boot.Strings
											.decode(decodeBase64Payload("")))
							.append(app.boot.Strings
									.decode(decodeBase64Payload("")))
							.toString(), null);
			break;
		default:
			WebView webView = view;
			final WebViewConfigurator configurator = (WebViewConfigurator) ownerWebView;
			// Hides the progress bar shown in shouldOverrideUrlLoading and reveals the view, then
			// reports the page title to the host if one is attached.
			configurator.progressBar.setVisibility(View.GONE);
			configurator.webView.setVisibility(View.VISIBLE);
			if (configurator.host != null) {
				configurator.host.onUrlEntered(webView.getTitle());
			}
			super.onPageFinished(webView, url);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.
	 * WebView, android.webkit.WebResourceRequest)
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final WebResourceRequest request) {
		switch (mode) {
		default:
			return super.shouldOverrideUrlLoading(view, request);
		case bridgeWebViewField:
			// Converts the request to its URL string so that mode 1 applies the same rules as the
			// string overload.
			return shouldOverrideUrlLoading(view, request.getUrl()
					.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.
	 * WebView, java.lang.String)
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
		switch (mode) {
		case originalWebViewField:
			WebViewActivity webViewActivity = (WebViewActivity) ownerWebView;
			// URLs that isWebUrl rejects go to openExternalUrl, and returning true keeps the view
			// from loading them.
			if (WebViewActivity.isWebUrl(webViewActivity, url.toLowerCase())) {
				final boolean isSpecificUrl;
				if (AppConfig.internalUrlPatterns.equals("")) {
					// An empty list keeps every web URL inside the view.
					isSpecificUrl = true;
				} else {
					boolean isFound = false;
					String[] strings = AppConfig.internalUrlPatterns
							.split(",");
					for (final String string : strings) {
						if (url.toLowerCase().contains(string.toLowerCase())) {
							isFound = true;
							break;
						}
					}
					if (isFound) {
						isSpecificUrl = true;
					} else {
						isSpecificUrl = false;
					}
				}
				// Returning false lets the WebView load the URL itself.
				if (isSpecificUrl) {
					return false;
				} else {
					// A web URL that matches no pattern opens in the browser instead, and true
					// stops the view from loading it.
					WebViewActivity.openInBrowser(
							webViewActivity.activity, url);
					return true;
				}
			} else {
				WebViewActivity.openExternalUrl(webViewActivity,
						url);
				return true;
			}
		default:
			// Stays true unless the URL is handed to another app below.
			boolean isInterceptUrl = true;
			Uri uri = null;
			boolean isGeo = false;
			// A URL becomes a candidate for another app only if it fails both prefix checks, does
			// not start with ftp and parses with a non-empty scheme; otherwise isInterceptUrl
			// stays true and the URL loads in the view.
			try {
				if (!url.startsWith(app.boot.Strings
						.decode(decodeBase64Payload("")))) {
					if (!url.startsWith(app.boot.Strings
							.decode(decodeBase64Payload("")))) {
						if (!url.startsWith("ftp")) {
							uri = Uri.parse(url);
							if (!TextUtils.isEmpty(uri.getScheme())) {
								isGeo = url.startsWith(app.boot.Strings
										.decode(decodeBase64Payload("")));
								isInterceptUrl = false;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception while parsing keeps the URL in the view.
				isInterceptUrl = true;
			}
			if (!isInterceptUrl) {
				final String lastPrefix = app.boot.Strings
						.decode(decodeBase64Payload(""));
				try {
					// Geo URLs skip this chain; other URLs must match one of the prefixes, or the
					// method returns true, which consumes the URL with neither a view load nor an
					// Intent.
					if (!isGeo) {
						if (!url.startsWith(app.boot.Strings
								.decode(decodeBase64Payload("")))) {
							if (!url.startsWith("")) {
								if (!url.startsWith(app.boot.Strings
										.decode(decodeBase64Payload("")))) {
									if (!url.startsWith(app.boot.Strings
											.decode(decodeBase64Payload("")))) {
										if (!url.startsWith(app.boot.Strings
												.decode(decodeBase64Payload("")))) {
											if (!url.startsWith(app.boot.Strings
													.decode(decodeBase64Payload("")))) {
												if (!url.startsWith(app.boot.Strings
														.decode(decodeBase64Payload("")))
														&& !url.startsWith(lastPrefix)) {
													if (!url.startsWith(app.boot.Strings
															.decode(decodeBase64Payload("")))) {
														return true;
													}
												}
											}
										}
									}
								}
							}
						}
					}
					final String decodeDir = app.boot.Strings
							.decode(decodeBase64Payload(""));
					// The Intent uses a decoded action and the URI parsed above; if startActivity
					// throws, for example ActivityNotFoundException, the catch falls through to
					// loading in the view.
					Intent intent = new Intent(
							decodeDir, uri);
					WebViewConfigurator configurator3 = (WebViewConfigurator) ownerWebView;
					configurator3.context.startActivity(intent);
					return true;
				} catch (Exception exception) {
					// Falls back to loading the URL in the view.
				}
			}
			WebViewConfigurator configurator2 = (WebViewConfigurator) ownerWebView;
			// Resets the progress to zero and animates it toward 95 before the WebView loads the
			// URL; onPageFinished later hides the bar.
			configurator2.progress = 0;
			configurator2.progressBar.setProgress(0);
			configurator2.progressBar.setVisibility(View.VISIBLE);
			configurator2.animateProgress(0, 95, 400);
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public final void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		switch (mode) {
		default:
			super.onPageStarted(view, url, favicon);
			break;
		case bridgeWebViewField:
			WebViewConfigurator configurator = (WebViewConfigurator) ownerWebView;
			if (configurator.host != null) {
				// Mode 1 reports the starting URL to the host without calling super;
				// onPageFinished later sends the title to the same listener.
				configurator.host.onUrlEntered(url);
			}
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public final void onLoadResource(final WebView view, final String url) {
		switch (mode) {
		default:
			super.onLoadResource(view, url);
			break;
		case bridgeWebViewField:
			super.onLoadResource(view, url);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#shouldInterceptRequest(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public final WebResourceResponse shouldInterceptRequest(final WebView view,
			final String url) {
		switch (mode) {
		default:
			final WebResourceResponse response = super.shouldInterceptRequest(
					view, url);
			return response;
		case bridgeWebViewField:
			// Mode 1 never supplies a response, so the WebView fetches every resource itself; mode
			// 0 defers to the default behaviour.
			return null;
		}
	}
}
