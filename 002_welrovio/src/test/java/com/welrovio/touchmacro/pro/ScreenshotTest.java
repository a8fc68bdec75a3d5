/*
 * Resolves the screen to open: the launcher intent for MainActivity, or an explicit component for
 * any other class name. It adds typed extras parsed from a system property, brings the activity up
 * to visible, and runs pending looper work. It then walks the decor view, printing text, and draws
 * the same view into a bitmap only when native graphics are active.
 */
package com.welrovio.touchmacro.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * Starts the app under Robolectric as Android would, or the screen named by -Dscreen with the
 * extras given by -Dextras, prints what it shows and, with native graphics (x86), writes
 * target/screenshots/<screen>.png.
 * Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenshotTest {

    /**
     * The walk is depth first and adds two spaces of indent per level. A view that is not VISIBLE
     * is skipped together with its whole subtree, and only TextView subclasses with non-empty text
     * are printed.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void showScreen() throws Exception {
        // The default goes through the package's launch intent so that MainActivity starts with
        // the same action and category as from a launcher.
        String name = System.getProperty("screen", MainActivity.class.getName());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = name.equals(MainActivity.class.getName())
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent().setClassName(pkg, name);
        // -Dextras="name=value;...": a value holding '|' is a string array, true/false a boolean, a whole number an int
        for (String extra : System.getProperty("extras", "").split(";")) {
            // Splitting an empty property yields one empty entry, which is skipped here.
            if (extra.isEmpty()) continue;
            // Each entry needs an '='. Key and value split at the first one, so the value may
            // itself contain '='.
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            // Checks run in order: "tags=a|b" becomes String[]{"a","b"}, "on=true" becomes a
            // boolean, and "n=-5" or "n=007" becomes the int -5 or 7. Anything else stays a
            // String.
            if (value.contains("|")) intent.putExtra(key, value.split("\\|"));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().visible().get();
        // Runs work posted during setup so that the printed texts and the drawing reflect the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getTitle() + ")");
        print(root, "");
        // Without native graphics, drawing yields no real pixels, so the run ends after the text
        // dump.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        // The bitmap matches the decor view's laid-out size, which follows the qualifiers in
        // @Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file takes the simple class name, for example "x.y.MainActivity" becomes
        // MainActivity.png.
        File out = new File("target/screenshots", name.substring(name.lastIndexOf('.') + 1) + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }
}
