/*
 * Exercises the direction pad. Holding an arrow swaps its image while it is pressed, and the app
 * repeats frames to the Robot until release or cancel. The frames differ between net mode, which
 * goes through port 28899, and LAN mode on UDP 5001. A second test checks that the pad's images
 * shrink to fit a small screen. hold is the shared helper: it presses, waits 60 ms, releases,
 * checks both images, and then collects frames until 300 ms pass with none.
 */
package com.calbetec;

import static com.calbetec.AppStart.await;
import static com.calbetec.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.xlwtech.util.Robot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyRelativeLayoutTest {

    private static void touch(View v, int action) {
        // Only the action matters to the pad here; the event's times and coordinates are all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static int image(View v) {
        // Robolectric records the resource id that a drawable was created from, which lets the
        // arrow's image be compared with R.drawable ids.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static List<String> hold(View arrow, Robot robot, int release) throws InterruptedException {
        touch(arrow, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.mainup_fouse, image(arrow));
        Thread.sleep(60);
        touch(arrow, release);
        assertEquals(R.drawable.mainup_normal, image(arrow));
        List<String> frames = new ArrayList<>();
        // Collection ends at the first 300 ms gap, so the frames sent during the hold and the one
        // sent on release all land in the list.
        for (String f; (f = robot.heard.poll(300, TimeUnit.MILLISECONDS)) != null; )
            frames.add(f);
        return frames;
    }

    @Test
    public void heldArrowRepeatsUntilRelease() throws Exception {
        Activity main = launch();
        // The arrow is found by the numeric id 10001, not by an R.id entry; hold expects it to
        // show the mainup drawables.
        View up = main.findViewById(10001);
        WJDApp.mDeviceData.mac = "ACCF23000003";
        try (Robot robot = new Robot("ACCF23000003", "127.0.0.1")) {
            // Found on the LAN first, then online: net mode.
            await(() -> WJDApp.mDeviceData.ip.equals("127.0.0.1") && WJDApp.isNet);
            List<String> frames = hold(up, robot, MotionEvent.ACTION_UP);
            assertEquals("28899 aa010607", frames.get(0));
            assertEquals("28899 aa010b0a", frames.get(1));
            // The release frame carries the ms since the last send / 10, at least 1.
            assertTrue(frames.toString(), frames.contains("28899 aa010100") || frames.contains("28899 aa010203"));

            // Clearing isNet puts the pad in LAN mode. There, every frame of a hold, whether
            // first, repeated or on release, is the same payload on port 5001.
            WJDApp.isNet = false;
            frames = hold(up, robot, MotionEvent.ACTION_UP);
            assertEquals("5001 aa010001", frames.get(0));
            assertTrue(frames.toString(), frames.stream().allMatch(f -> f.equals("5001 aa010001")));
            // A parent that takes the gesture sends a cancel, which ends the hold as a release does.
            assertEquals("5001 aa010001", hold(up, robot, MotionEvent.ACTION_CANCEL).get(0));
        }
    }

    @Test
    public void padShrinksToFitScreen() throws Exception {
        // mid is the view with id 10002; its parent is the inner box and its grandparent is the
        // pad, whose sizes are compared below.
        View mid = launch().findViewById(10002);
        View inner = (View) mid.getParent();
        View pad = (View) inner.getParent();
        // The default screen leaves the pad 320 x 147 px; the pad's images are 256 + 200 + 200.
        await(() -> mid.getWidth() > 0 && mid.getWidth() < 256);
        assertTrue(inner.getWidth() <= pad.getWidth() && inner.getHeight() <= pad.getHeight());
        // Scaling must keep mid square.
        assertEquals(mid.getWidth(), mid.getHeight());
    }
}
