package com.weldalia.sweetmechat.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

/**
 * The start command (README "Start"), not a test: starts the server replacement, launches the app from
 * its launcher, prints the screen reached with its texts and writes a screenshot; then signs in as a
 * visitor and does the same for the home screen once the hosts grid has loaded. The PNGs land in
 * target/start/. The pom keeps this class out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity login = launch();
        show(login, "login");
        login.findViewById(R.id.ll_login_visiter).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = follow(login);
        RecyclerView grid = home.findViewById(R.id.rv_babys);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        show(home, "home");
    }

    /** Starts the activity of the launcher intent (as a tap on the app's icon) and the one it opens. */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        shadowOf(app).clearNextStartedActivities();
        return follow(start(launcher));
    }

    /** Starts the activity that the given one started last. */
    static Activity follow(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idleUntil(() -> true);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews under the activity's window, top to bottom. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // lets the images being loaded (Glide, off the main thread) land
        long settled = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Texts: " + String.join(" | ", texts(activity)));
        System.out.println("Screenshot: " + png.getAbsolutePath());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<String> texts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), texts);
                System.out.println("Dialog on top: " + String.join(" | ", texts));
            }
        }
    }
}
