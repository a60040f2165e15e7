/*
 * Base for the Robolectric tests in this package. Around each test it creates a StubServer with
 * port 0 over the stubs/server folder, puts the port it reports into stub.origin, and stops the
 * server afterwards. The main looper runs paused, so work posted to it runs only when a test idles
 * it through await or idleFor. The other helpers read the logs and toasts Robolectric recorded, or
 * preset the agreement preference.
 */
package com.selveto.yicai;

import android.os.Looper;
import android.widget.TextView;

import com.selveto.yicai.utils.SpfUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Each test gets the stand-in backend in-process, with stub.origin pointing at it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class StubTest {
    /**
     * Appid strings shared by the subclasses, which compare them with the running mini-program and
     * use them as preference and cache key prefixes.
     */
    static final String XF = "__UNI__C42D570", GF = "__UNI__BA4061D";
    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        server = new StubServer(0, Paths.get("stubs/server"));
        // stub.origin is read each time a request is made, so setting it before any activity
        // starts routes this test's requests to this server; stopServer leaves the property set.
        System.setProperty("stub.origin", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the background threads work. */
    static void await(BooleanSupplier condition) {
        // A 15-second wall-clock deadline is used because background threads run in real time, so
        // the looper is idled in 10 ms steps rather than advanced on a fake clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // In PAUSED mode, work that background threads post to the main thread runs only here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Advances the paused main looper's clock by the given time and runs the tasks due within it,
     * without waiting in real time.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Gives null when no toast was shown; otherwise it expects the toast to have a custom view
     * holding a tvToast TextView.
     */
    static String customToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /**
     * Stores the same "1" that accepting the dialog saves, so a launch behaves as after
     * acceptance; init with the application comes before the write.
     */
    static void agreementConfirmed() {
        SpfUtils.init(RuntimeEnvironment.getApplication());
        SpfUtils.setParam("confirmAgreement", "1");
    }
}
