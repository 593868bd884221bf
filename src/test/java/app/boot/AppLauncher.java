/*
 * Launches WebViewActivity the way the launcher does and reports on it instead of asserting. It
 * loads the settings, lets system properties override the home URL and engine, and prints the
 * active view's class, the URL the engine last loaded and the address field. It then draws the
 * whole window into screen.png in the working directory; native graphics mode is what lets the
 * draw produce real pixels.
 */
package app.boot;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import app.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as the launcher would (README: mvn test -Dtest=AppLauncher);
 * -Dhome.url and -Dengine=x5|system override the settings file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        AppConfig.prepare(RuntimeEnvironment.getApplication());
        // Each property falls back to the value just loaded, so an absent property keeps the
        // shipped setting.
        AppConfig.homeUrl = System.getProperty("home.url", AppConfig.homeUrl);
        // Only the exact value "x5" picks the X5 engine; any other value picks the system view.
        AppConfig.useX5 = "x5".equals(System.getProperty("engine", AppConfig.useX5 ? "x5" : "system"));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // For X5 the shadow that records loads is reached through the system view inside it.
        WebView engine = AppConfig.useX5 ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
        System.out.println("Engine: " + activity.activeView.getClass().getSimpleName());
        System.out.println("Loaded URL: " + shadowOf(engine).getLastLoadedUrl());
        System.out.println("Address field: " + activity.urlEditText.getText());

        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view as laid out by setup. ARGB_8888 keeps full colour
        // for the PNG, whose quality argument the PNG format ignores.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
