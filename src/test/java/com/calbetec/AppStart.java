package com.calbetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.xlwtech.util.Robot;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as Android does it, under Robolectric: Robolectric creates the manifest's
 * application, WJDApp; this opens the activity that the manifest names MAIN/LAUNCHER, with the
 * robot stand-in on loopback, and prints what the main screen's name label shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.calbetec");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, main).setup().get();
    }

    /** Runs what other threads posted to the main thread until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        try (Robot robot = new Robot("ACCF23A1B2C3", "127.0.0.1")) {
            Activity main = launch();
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("main screen: " + ((TextView) main.findViewById(R.id.main_name)).getText());
        }
    }
}
