/*
 * Runs as a single Robolectric test. start does the whole walk in order, using find to locate the
 * first VideoView in the launcher's window and dump to print the view tree of whichever screen
 * ends up shown. The order matters: the service must be running before the launcher is set up, and
 * the clip's end and a looper drain must come before the next started activity is read.
 */
package com.zenlafen.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import standin.ContentService;

/**
 * The start: Robolectric is the host. Starts the content service's stand-in with the sample catalog
 * (stubs/catalog.json), launches the activity the manifest names as launcher, plays the
 * host's part where the app waits on it (the intro clip ends), then prints the screen then shown
 * (activity, visible views' ids and texts) and, where Robolectric can draw, saves it as target/start.png.
 * Run by build/start.sh, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ContentService.start(Paths.get("stubs/catalog.json"));
        android.content.Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity that the manifest marks as the MAIN
        // launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name in the intent is loaded by reflection, so the launcher can change without
        // changing this code.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + activity.getClass().getName());

        VideoView clip = find(activity.getWindow().getDecorView(), VideoView.class);
        if (clip != null) {
            System.out.println("the intro clip ends");
            // Robolectric's VideoView plays nothing, so the end of the clip is simulated by
            // calling the completion listener the app registered. The listener gets a null
            // MediaPlayer.
            shadowOf(clip).getOnCompletionListener().onCompletion(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric, startActivity only records the intent. The next screen has to be
        // built from that intent by hand, with its extras passed through.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        dump(root);
        // The PNG is drawn only in NATIVE graphics mode. In other modes only the text dump is
        // printed.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // Bitmap.createBitmap rejects a zero width or height, so each side is raised to at
            // least 1 pixel for a view that was never laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png.getAbsolutePath());
        } else {
            System.out.println("no PNG: Robolectric draws only in NATIVE graphics mode (x86_64 here)");
        }
    }

    /**
     * Depth-first search of the view tree. It returns the first view of the given type, which may
     * be the root itself, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void dump(View view) {
        // A hidden view is skipped together with its whole subtree, since children of a hidden
        // parent are not on screen either.
        if (!view.isShown()) return;
        // App resource ids carry package id 0x7f in their top byte. This test prints only views
        // with the app's own ids, skipping framework views and views with no id, though their
        // children are still visited.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i));
        }
    }
}
