/*
 * Manages one server process shared by every test class in the JVM, plus helpers that step
 * Robolectric the way a device would. startServer launches the process on the port named in the
 * app's server URL and waits until it accepts connections; stopServer ends it. waitFor, next and
 * rows let tests await background work, follow the activity the app just started, and read what a
 * list shows.
 */
package com.lansafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the server replacement of stubs/ for a test class, and steps the app as the device would.
 */
final class TestSupport {

    /**
     * Null whenever no server is running, which startServer and stopServer both rely on.
     */
    private static Process server;

    /** Starts the server unless it runs already; it needs the app, so tests call it in @Before. */
    static void startServer() throws Exception {
        if (server != null) {
            return;
        }
        // Uri.getPort returns -1 if the URL names no port, in which case the connect loop below
        // can never succeed.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.pilu_server_url)).getPort();
        // Runs the stub as a single source file with the same JDK that runs the tests. Its output
        // is discarded, while its errors reach the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PiluServer.java",
                String.valueOf(port)).redirectError(ProcessBuilder.Redirect.INHERIT)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms for up to 30 seconds until a connect succeeds, and rethrows the last
        // failure if time runs out or the process has died.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) {
                    throw e;
                }
            }
        }
    }

    static void stopServer() throws InterruptedException {
        server.destroy();
        // Waits for the process to exit, so that a following start does not race the old one for
        // the port.
        server.waitFor();
        server = null;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds. The 20 ms sleeps let background threads progress, and each
        // idle runs whatever they posted to the main thread. A condition that already holds
        // returns without idling.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Creates the activity that the app started last, as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        // Pops the oldest started intent; if nothing was started it is null and getComponent
        // throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of a list's rows, as its adapter shows them. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the text read is exactly
            // what getView writes.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_text))
                    .getText().toString());
        }
        return rows;
    }
}
