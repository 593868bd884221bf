/*
 * A value object carrying one int code.
 */
package app.webview;

/** Posted on the event bus when a web view goes full screen. */
public final class WebViewEvent {
    public final int code;

    public WebViewEvent(int code) {
        this.code = code;
    }
}
