/*
 * Exercises AsyncImageView end to end against StubServer under Robolectric: setting a URL queues a
 * download on DownUtils' executor. The result lands in ImageLoaderCache and in a file under
 * DownUtils' file root, and reaches the view only after the main looper runs. Tests synchronise by
 * polling the executor's task counts or the cache, then idle the main looper so the result is on
 * screen before asserting. The cache, executor and file root are static and outlive a test, so
 * every test that loads uses a URL no other test loads.
 */
package com.nd.android.u.image.asyncImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.image.asyncimage.MaskImageProcessor;
import com.nd.stubs.StubServer;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageViewTest {
    /**
     * Runs once before any test in the class, so every download below has StubServer to reach.
     */
    @BeforeClass
    public static void stand() throws Exception {
        StubServer.ensureStarted();
    }

    @Before
    public void storage() {
        // Storage is marked mounted before each test, and the file-existence checks below look
        // under the root set on the next line.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownUtils.setFileRoot("160");
    }

    /** Sets the url, waits for its download task to end and its result to be shown. */
    private static Bitmap load(AsyncImageView view, String url) throws Exception {
        // The completed count is read before setUrl, so the loop waits for one more finished task
        // rather than an earlier one.
        long done = DownUtils.getExecutor().getCompletedTaskCount();
        view.setUrl(url);
        // Polls up to 200 times at 10 ms, about two seconds, and on timeout falls through without
        // failing; the caller's assertions then report the missing result.
        for (int i = 0; i < 200 && DownUtils.getExecutor().getCompletedTaskCount() == done; i++) Thread.sleep(10);
        // Idling runs the main-thread messages the finished task left, which is when the view's
        // drawable changes.
        shadowOf(Looper.getMainLooper()).idle();
        // Throws ClassCastException if the view shows anything but a BitmapDrawable, and
        // NullPointerException if it shows nothing.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void downloadsMasksAndShowsThenLoadsANewUrl() throws Exception {
        AsyncImageView view = new AsyncImageView(RuntimeEnvironment.getApplication());
        view.setImageProcessor(new MaskImageProcessor());
        String first = Configuration.getOAPServiceUrl() + "app/menuicon?appid=11&code=view";
        Bitmap shown = load(view, first);
        assertEquals(100, shown.getWidth()); // the 64px icon, masked to the processor's size
        // The on-disk copy is checked as well as the cache, at the path getImagePathByURL derives
        // for this URL.
        assertTrue(new File(DownUtils.getImagePathByURL(first, true)).exists());
        // assertSame proves the cache holds the very bitmap on screen, not an equal copy.
        assertSame(shown, ImageLoaderCache.getInstance().getImageCache(first));

        String second = DownImageTask.appendSid2Url("s1", OapImageSupportCom.getShowurl(20001)); // as album views do
        Bitmap next = load(view, second);
        // A different instance shows the view swapped its bitmap for the second URL.
        assertNotSame(shown, next);
        assertSame(next, ImageLoaderCache.getInstance().getImageCache(second));
    }

    @Test
    public void aNewUrlSetWhileTheOldOneLoadsIsShown() throws Exception {
        AsyncImageView view = new AsyncImageView(RuntimeEnvironment.getApplication());
        // This URL is replaced on the next line, before its download can finish.
        view.setUrl(Configuration.getOAPServiceUrl() + "app/typeicon?code=replaced");
        String second = Configuration.getOAPServiceUrl() + "app/typeicon?code=replacing";
        view.setUrl(second);
        // Waits on the cache rather than the executor count, because two tasks are in flight and
        // the count could move for the replaced one first.
        for (int i = 0; i < 200 && ImageLoaderCache.getInstance().getImageCache(second) == null; i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ImageLoaderCache.getInstance().getImageCache(second));
        // The view must show the second URL's bitmap, so a late result for the replaced URL must
        // not overwrite it.
        assertSame(ImageLoaderCache.getInstance().getImageCache(second), ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void failedDownloadKeepsDefaultAndLeavesNoFile() throws Exception {
        AsyncImageView view = new AsyncImageView(RuntimeEnvironment.getApplication());
        // A 4x4 bitmap of its own lets assertSame tell the default apart from anything downloaded.
        Bitmap def = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setDefaultImageBitmap(def);
        String missing = Configuration.getOAPServiceUrl() + "user/face?uid=424242";
        // load still returns once the failing task ends, and the view must still show the default.
        assertSame(def, load(view, missing));
        // No file is left at the path a successful download of this URL would use.
        assertFalse(new File(DownUtils.getImagePathByURL(missing, true)).exists());
    }

    @Test
    public void pausedViewStartsNoDownloadUntilResumed() throws Exception {
        AsyncImageView view = new AsyncImageView(RuntimeEnvironment.getApplication());
        view.setPaused(true);
        // getTaskCount counts submitted tasks, so an unchanged count after setUrl proves nothing
        // was queued while paused.
        long tasks = DownUtils.getExecutor().getTaskCount();
        String url = Configuration.getOAPServiceUrl() + "app/typeicon?code=paused";
        view.setUrl(url);
        assertEquals(tasks, DownUtils.getExecutor().getTaskCount());
        view.setPaused(false);
        // Unpausing submits exactly one task, for the URL set while paused.
        assertEquals(tasks + 1, DownUtils.getExecutor().getTaskCount());
        // Each round idles the main looper, since the drawable changes only once posted messages
        // run.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No processor is set here, so the icon keeps its 64px width instead of the masked 100.
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aPhotoKeepsOneFileWhateverTheSession() {
        String url = OapImageSupportCom.getShowurl(20001);
        // appendSid2Url adds a session id; the paths for sessions s1 and s2 match, so the cache
        // file name ignores the session, while photo 20004 gets a path of its own.
        String path = DownUtils.getImagePathByURL(DownImageTask.appendSid2Url("s1", url), true);
        assertEquals(path, DownUtils.getImagePathByURL(DownImageTask.appendSid2Url("s2", url), true));
        assertNotEquals(path, DownUtils.getImagePathByURL(DownImageTask.appendSid2Url("s1", OapImageSupportCom.getShowurl(20004)), true));
    }

    @Test
    public void aRecycledViewLeavesTheSharedBitmapShownElsewhere() throws Exception {
        String url = Configuration.getOAPServiceUrl() + "app/typeicon?code=shared";
        AsyncImageView one = new AsyncImageView(RuntimeEnvironment.getApplication());
        Bitmap shared = load(one, url);
        AsyncImageView other = new AsyncImageView(RuntimeEnvironment.getApplication());
        other.setUrl(url); // from the cache
        // The second view takes the same Bitmap instance straight from the cache.
        assertSame(shared, ((BitmapDrawable) other.getDrawable()).getBitmap());
        one.recycle();
        // Recycling one view must not recycle a bitmap the other view still shows.
        assertFalse(shared.isRecycled());
        // The recycled view stops showing the shared bitmap.
        assertNotSame(shared, ((BitmapDrawable) one.getDrawable()).getBitmap());
    }
}
