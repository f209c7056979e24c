/*
 * Exercises EnforceLawDialog under Robolectric against a local Python stub server used as the HTTP
 * proxy. Each test shows the dialog in a fresh activity, then polls the main looper until the
 * progress bar hides, which happens once the network callback has run. The tests cover a
 * successful picture load, error toasts for an unknown camera and for an unreachable proxy, the
 * cancel button, keyboard toggling from the feedback area, and the case where no camera id means
 * no request is sent.
 */
package org.dalsabex.player.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.dalsabex.player.R;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class EnforceLawDialogTest {
    private static Process server;
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub writes its listening port as the first line of stdout. Pointing http.proxyHost
        // and http.proxyPort at it routes the test JVM's HTTP requests to the stub, and the tests
        // treat cam1 as a camera the stub knows.
        server = new ProcessBuilder("python3", "stubs/capture_server.py", "0", "cam1").start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", new Scanner(server.getInputStream()).nextLine());
    }

    @AfterClass
    public static void stopServer() {
        // Kills the stub so it does not outlive the test run.
        server.destroy();
    }

    private View show(String cameraId) {
        EnforceLawDialog dialog = new EnforceLawDialog();
        dialog.setCameraId(cameraId);
        dialog.show(activity.getFragmentManager(), "law");
        // Forces the fragment to attach now so getView returns the inflated layout.
        activity.getFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    // 等回调回到主线程, 进度条隐藏即停
    private int barAfter(View root, int rounds) throws InterruptedException {
        View bar = root.findViewById(R.id.image_progress_bar);
        // Each round sleeps 50 ms and then runs what was posted to the main looper, so 200 rounds
        // wait up to about 10 s; the loop stops early once the bar is GONE.
        while (rounds-- > 0 && bar.getVisibility() != View.GONE) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return bar.getVisibility();
    }

    @Test
    public void knownCameraShowsPicture() throws Exception {
        View root = show("cam1");
        assertEquals(View.GONE, barAfter(root, 200));
        ImageView image = root.findViewById(R.id.enforce_law_image);
        // The decoded bitmap must be 8 pixels wide, which proves the stub's bytes were decoded and
        // set on the view.
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failuresHideBarAndToast() throws Exception {
        assertEquals(View.GONE, barAfter(show("cam9"), 200));
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("Unknown camera: cam9", message.getText().toString());
        // 无网络
        String port = System.getProperty("http.proxyPort");
        // Port 1 is expected to refuse the connection, so the dialog must take its network failure
        // path.
        System.setProperty("http.proxyPort", "1");
        int bar = barAfter(show("cam1"), 200);
        // Restored before asserting, so a failing assertion cannot leave the broken proxy in place
        // for later tests.
        System.setProperty("http.proxyPort", port);
        assertEquals(View.GONE, bar);
        // One toast per failure: the unknown camera and the refused connection.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelDismissesDialog() {
        show(null).findViewById(R.id.enforce_law_cancel).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // Cancel must remove the fragment, not just hide it.
        assertNull(activity.getFragmentManager().findFragmentByTag("law"));
    }

    @Test
    public void feedbackTapTogglesKeyboard() {
        View root = show(null);
        View container = root.findViewById(R.id.feedback_container);
        ShadowInputMethodManager ime = shadowOf(activity.getSystemService(InputMethodManager.class));
        // The first tap focuses the input and opens the keyboard; the second tap closes it.
        container.performClick();
        assertTrue(root.findViewById(R.id.id_feedback_input).isFocused());
        assertTrue(ime.isSoftInputVisible());
        container.performClick();
        assertFalse(ime.isSoftInputVisible());
    }

    @Test
    public void noCameraIdSendsNoRequest() throws Exception {
        // With no camera id the bar stays VISIBLE through all 20 rounds (about 1 s) and no toast
        // appears, showing that no request completed.
        assertEquals(View.VISIBLE, barAfter(show(null), 20));
        assertNull(ShadowToast.getLatestToast());
    }
}
