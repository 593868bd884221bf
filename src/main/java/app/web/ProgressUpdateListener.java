/*
 * Copies each animated value into the configurator's progress field and its bar, so
 * ProgressAnimatorListener can read the final value later.
 */
package app.web;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

/** Moves a configurator's progress bar with the animation: mode 0 WebViewConfigurator, 1 WebViewConfigurator2. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object configurator;

    public ProgressUpdateListener(int mode, Object configurator) {
        this.mode = mode;
        this.configurator = configurator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; float values
        // would throw ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        ProgressBar bar;
        if (mode == 0) {
            WebViewConfigurator system = (WebViewConfigurator) configurator;
            // Stored before the bar is set, so the field always holds the last value drawn.
            system.progress = value;
            bar = system.progressBar;
        } else {
            WebViewConfigurator2 x5 = (WebViewConfigurator2) configurator;
            x5.progress = value;
            bar = x5.progressBar;
        }
        bar.setProgress(value);
    }
}
