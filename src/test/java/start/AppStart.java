/*
 * Reads the manifest as text and finds the launcher activity with a regular expression. If none is
 * declared or the class is not built yet, it prints why and passes. For a returning user it first
 * seeds permissions, AppPrefs and the accepted terms. Then it builds the launcher and follows each
 * newly started activity. A for-result screen gets Back, and its result is handed to the screen
 * that asked. The last screen is drawn to a PNG and its visible texts are printed.
 */
package start;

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
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import com.calldorado.Calldorado;

import core.AppPrefs;

/**
 * The README's start: starts the manifest's MAIN/LAUNCHER activity as Android does, follows the
 * activities it starts, then writes target/start.png and prints the screen's visible texts.
 * Run with: mvn -q test -Dtest=AppStart (a new user's first start: the splash waits for Start).
 * With -Dstart.returning=true the device is a returning user's: the manifest's permissions are
 * granted (the overlay with them) and the first launch is done (the app's AppPrefs and the terms
 * accepted, as the splash's Start records them), so the launch goes on to the dashboard. A screen
 * opened for an answer (the plans offer) is closed with Back, as the user declining it, and its
 * answer goes back to the screen that asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // A relative path, so the test must run from the project root, as Maven runs it.
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        // DOTALL lets a match span lines. The tempered (?!</activity>) token stops at the end of
        // the same activity, so a later activity's LAUNCHER is not credited to an earlier name.
        // Only the LAUNCHER category is looked for, not MAIN.
        Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*android.intent.category.LAUNCHER", Pattern.DOTALL).matcher(manifest);
        if (!m.find()) {
            System.out.println("START: the manifest declares no MAIN/LAUNCHER activity yet.");
            return;
        }
        // A leading dot is resolved against the app package, so ".MainActivity" becomes
        // "com.app.autocallrecorder.MainActivity".
        String name = m.group(1).startsWith(".") ? "com.app.autocallrecorder" + m.group(1) : m.group(1);
        Class<?> launcher;
        try {
            launcher = Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("START: the launcher " + name + " is not built yet.");
            return;
        }
        // Boolean.getBoolean reads the -D system property. The seeding happens before the launcher
        // is built, so its first onCreate already sees it.
        if (Boolean.getBoolean("start.returning")) {
            returningUser(manifest);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.app.autocallrecorder", name);
        Activity activity = start(launcher, intent);
        // Follow the screens that each one opens, as the system would, until none opens another.
        Activity asker = null;
        Intent question = null;
        // At most ten rounds, so screens that keep opening each other still end. A round that
        // returns a result also counts.
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The loop treats a for-result start as appearing in both queues. next gives its
            // intent, and forResult marks it as awaiting an answer. Reading both every round keeps
            // them in step.
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            // The asked screen opened nothing further and is still open, so Back is pressed, as a
            // user declining it would.
            if (next == null && question != null && !activity.isFinishing()) {
                System.out.println("START: " + activity.getClass().getName() + " asked for an answer: Back");
                activity.onBackPressed();
            }
            if (next == null && question != null && activity.isFinishing()) {
                // The finished screen's result code and data go to the asker under the original
                // intent. The loop then carries on from the asker, whose next starts are read in
                // the following round.
                shadowOf(asker).receiveResult(question, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                activity = asker;
                question = null;
                idle();
                continue;
            }
            // Stops when nothing new started or the intent is implicit, such as a browser view,
            // which has no component to build.
            if (next == null || next.getComponent() == null) break;
            // A negative request code means startActivityForResult expects no answer, so such a
            // start is followed like a plain one.
            if (forResult != null && forResult.requestCode >= 0) {
                asker = activity;
                question = next;
            }
            activity = start(Class.forName(next.getComponent().getClassName()), next);
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the last screen must have been laid
        // out. Its size follows the @Config display.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ must already exist, as it does in a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: " + activity.getClass().getName() + " (screenshot: target/start.png)");
        printTexts(root);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> cls, Intent intent) {
        // setup() runs create, start and resume. The idle that follows lets the screen's delayed
        // work, such as a splash timer, start the next activity.
        Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Ten seconds of the main thread, enough for the splash's timeouts. */
    private static void idle() {
        // 50 steps of 200 ms make ten seconds. Stepping lets callbacks that post further delayed
        // work run in turn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    /** The state that a returning user's device holds: permissions granted, first launch done. */
    private static void returningUser(String manifest) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Only matches android:name written right after "<uses-permission " with a single space.
        // Other attribute orders are skipped.
        Matcher m = Pattern.compile("<uses-permission android:name=\"([^\"]+)\"").matcher(manifest);
        while (m.find()) {
            shadowOf(app).grantPermissions(m.group(1));
            // The overlay is not a runtime permission, so granting it does not change
            // Settings.canDrawOverlays. The shadow setting is set separately.
            if (m.group(1).equals("android.permission.SYSTEM_ALERT_WINDOW")) ShadowSettings.setCanDrawOverlays(true);
        }
        AppPrefs prefs = new AppPrefs(app);
        prefs.setFirstLaunch(false);
        prefs.setFirstLaunchValue("false");
        prefs.markLaunched(true);
        HashMap<Calldorado.Condition, Boolean> terms = new HashMap<>();
        terms.put(Calldorado.Condition.EULA, true);
        terms.put(Calldorado.Condition.PRIVACY_POLICY, true);
        // Calldorado.a stores the accepted terms, which the splash then reads back.
        Calldorado.a(app, terms);
    }

    private static void printTexts(View view) {
        // Hidden views and views with no on-screen area are skipped along with their whole
        // subtree. getGlobalVisibleRect returns false when a view is fully clipped.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        // Walks depth-first in child order and skips empty texts, so lines print top-down in
        // view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
