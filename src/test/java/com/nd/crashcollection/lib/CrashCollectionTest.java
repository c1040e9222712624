/*
 * Checks crash collection as the app's start sets it up: the application is OapApplication, whose
 * start installs CrashHandler as the default uncaught-exception handler and starts
 * UploadCrashInfoService. A worker thread's uncaught exception becomes a report file in
 * CrashHandler's crash directory. Running the upload service sends the reports to the stub server
 * and deletes them, and the test reads them back over HTTP. Each test may replace the default
 * handler, so the one in place when the instance is built is put back after every test.
 */
package com.nd.crashcollection.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashCollectionTest {
    /**
     * Captured when the test instance is built; restore() puts it back so a handler set by one
     * test does not catch the next test's threads.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @BeforeClass
    public static void stand() throws Exception {
        // Needed before any test, because both the upload and the crash/list query in get() go to
        // Configuration.SERVER.
        StubServer.ensureStarted();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /** The app's start (OapApplication, SUGGESTPRODID numeric) installed the handler. */
    @Test
    public void crashIsSavedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof OapApplication);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // startedServices drains the queue of started services, so this checks the upload was
        // requested by the app's start itself, not by runUpload below.
        assertTrue(startedServices(app).contains(UploadCrashInfoService.class.getName()));

        // The exception reaches the default handler on the dying thread, and join() returns only
        // after that, so the report file exists before it is counted.
        Thread t = new Thread(() -> { throw new IllegalStateException("boom in worker"); });
        t.start();
        t.join();
        assertEquals(1, reports(app, "boom in worker"));

        // runUpload returns once the service has stopped itself, or after about 5 s; the report is
        // then gone locally and listed by the server for this app code.
        runUpload();
        assertEquals(0, reports(app, "boom in worker"));
        assertTrue(get("crash/list?appcode=" + Configuration.OAP_APPID).contains("boom in worker"));
    }

    @Test
    public void crashIsPassedOnToTheHandlerBefore() throws Exception {
        // One-element array so the lambda can store the throwable for the test thread to read
        // after join().
        final Throwable[] passedOn = new Throwable[1];
        // The lambda is installed first, then initCrashCollection installs CrashHandler over it;
        // the assertion shows CrashHandler keeps the earlier handler and passes the throwable on
        // to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        ((OapApplication) RuntimeEnvironment.getApplication()).initCrashCollection();
        Thread t = new Thread(() -> { throw new IllegalStateException("passed on"); });
        t.start();
        t.join();
        assertEquals("passed on", passedOn[0].getMessage());
    }

    /** The saved reports that tell of the text (other tests' threads may have crashed too). */
    private static int reports(Application app, String text) throws Exception {
        int n = 0;
        // Needs the crash directory to exist, since listFiles() gives null otherwise. Example: one
        // report saying "boom in worker" plus one from another test's crash gives 1.
        for (File f : CrashHandler.getCrashDir(app).listFiles()) {
            if (new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(text)) n++;
        }
        return n;
    }

    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<String>();
        // Each getNextStartedService call removes one intent from the queue, and it returns null
        // when the queue is empty, so a second call of this method returns an empty list.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void refusedReportStaysForNextStart() throws Exception {
        File dir = CrashHandler.getCrashDir(RuntimeEnvironment.getApplication());
        // mkdirs because no crash may have been written yet in this test's app.
        dir.mkdirs();
        File empty = new File(dir, "crash-1.log");
        // A zero-byte report; after the upload it must still exist, so it remains for a later
        // start.
        new FileOutputStream(empty).close();
        runUpload();
        assertTrue(empty.exists());
    }

    private static void runUpload() throws Exception {
        // create() then startCommand hands the work to the IntentService's worker thread; the loop
        // below polls up to 100 × 50 ms = 5 s for it to stop itself.
        UploadCrashInfoService service = Robolectric.buildService(UploadCrashInfoService.class).create().startCommand(0, 1).get();
        // IntentService works on its own thread; it is done when it has stopped itself
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://" + Configuration.SERVER + "/" + path).openStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
