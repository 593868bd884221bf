/*
 * Runs when a progress animation ends and hides the bar only if the last value that
 * ProgressUpdateListener wrote into the configurator's progress was 100.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides a configurator's progress bar when its animation ends at 100: mode 0 WebViewConfigurator, 1 WebViewConfigurator2. */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object configurator;

    public ProgressAnimatorListener(int mode, Object configurator) {
        this.mode = mode;
        this.configurator = configurator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mode == 0) {
            WebViewConfigurator system = (WebViewConfigurator) configurator;
            // An animation that ends lower, for example cancelled at 60 by a newer one, leaves the
            // bar visible.
            if (system.progress == 100) {
                system.progressBar.setVisibility(View.GONE);
            }
        } else {
            // The configurator must match the mode, or this cast throws.
            WebViewConfigurator2 x5 = (WebViewConfigurator2) configurator;
            if (x5.progress == 100) {
                x5.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
