/*
 * Runs the start test under Robolectric's runner, opening each screen with open() and polling the
 * main looper with idleFor while the network threads work. The sign-in step types into the phone
 * and password fields, clicks the button and waits for whichever comes first: a started activity,
 * the tip view becoming visible, or 15 seconds. The last screen's decor view is then drawn to a
 * bitmap and walked by printTexts.
 */
package com.pribenix.ntfm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the manifest's launcher activity (as the PackageManager resolves
 * the launch intent), against the back end named by the system property "server" (start the
 * stand-in first). Writes a picture of the screen to target/app-start.png and prints the texts on
 * it. With the system properties "phone" and "password" it signs in on that screen and shows the
 * screen the sign-in opens instead.
 * Not a test of the build: run it as a test class alone, or through main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    public static void main(String[] args) {
        // Request.method runs only start, through the class's own runner, so main gets the same
        // Robolectric setup as a test run; the exit code is 0 only if it passed.
        Result result = new JUnitCore().run(Request.method(AppRunner.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        // The server property is only printed here.
        System.out.println("started " + launch.getComponent().getClassName()
                + " against " + System.getProperty("server", "(no server property: the code's own hosts)"));

        String phone = System.getProperty("phone");
        String password = System.getProperty("password");
        if (phone != null && password != null) {
            ((EditText) activity.findViewById(R.id.phoneNumber_hostLogin)).setText(phone);
            ((EditText) activity.findViewById(R.id.et_password)).setText(password);
            activity.findViewById(R.id.btn_hostLogin).performClick();
            View tip = activity.findViewById(R.id.tv_tip);
            long end = System.currentTimeMillis() + 15000;
            // peek leaves the started intent in the queue for getNextStartedActivity below to
            // take.
            while (shadowOf(activity).peekNextStartedActivity() == null && tip.getVisibility() != View.VISIBLE
                    && System.currentTimeMillis() < end) {
                idleFor(50);
            }
            // This is null when the wait ended on the tip or the time limit; the login screen then
            // stays the one pictured.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = open(next);
                System.out.println("signed in, showing " + next.getComponent().getClassName());
            } else {
                System.out.println("not signed in");
            }
        }
        // lets the screen's requests come back
        TestBackend.idleUntilRequestsAnswered();

        View screen = activity.getWindow().getDecorView();
        // At xhdpi (2 px per dp) the 360x640 dp screen is 720x1280 px; NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "app-start.png");
        // Creates target if it is missing; the path is relative, so the file lands under the
        // working directory.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        System.out.println("texts on the screen:");
        printTexts(screen);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the intent's target class by name; setup() takes it through create, start and
        // resume and makes it visible.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void idleFor(long millis) {
        // Runs what is queued on the main looper, then sleeps in real time so background threads
        // can post their replies.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so hidden branches are skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited depth first, in child index order.
                printTexts(group.getChildAt(i));
            }
        }
    }
}
