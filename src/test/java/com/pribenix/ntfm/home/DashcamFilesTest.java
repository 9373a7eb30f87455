/*
 * Robolectric tests of the picture-share screen opened from home tile 5: listing files served at
 * the phone's Wi-Fi gateway on port 8089, downloading them to external storage, and listing,
 * opening and deleting files already on the phone. setUp writes three files into a temporary card
 * folder, serves it with DashcamServer and signs in a bound user. Tests that need hand-made
 * replies call dashcamAnswering, which puts a JDK HttpServer on the same port, and tearDown stops
 * whichever server is running. page and files find the pager's fragments through share's fragment
 * manager, so each test must assign share first.
 */
package com.pribenix.ntfm.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.home.pictureshare.PictureShareActivity;
import com.pribenix.ntfm.home.pictureshare.PictureShareMainFragment;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;

import server.DashcamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the dashcam's files over its Wi-Fi, and the files downloaded to the phone. */
@RunWith(RobolectricTestRunner.class)
public class DashcamFilesTest {
    /**
     * Holds the card folder; JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Set to null by dashcamAnswering once replaced, so tearDown skips it.
     */
    private DashcamServer dashcam;
    /**
     * Only set by dashcamAnswering; null in tests that keep the DashcamServer.
     */
    private HttpServer other;
    private MainActivity main;
    /**
     * Assigned by each test; page and files read through it.
     */
    private PictureShareActivity share;

    @Before
    public void setUp() throws IOException {
        // Three subfolders: emergency photos, emergency videos and trip photos. The video's 20000
        // bytes let the download test check that the whole file arrived.
        File card = tmp.newFolder("dashcam");
        write(new File(card, "emergency_photo/IMG_1.jpg"), 10);
        write(new File(card, "emergency_video/VID_1.mp4"), 20000);
        write(new File(card, "trip_photo/IMG_2.jpg"), 10);
        // the app reads the dashcam at its Wi-Fi gateway's port 8089: no other test may use that port
        dashcam = DashcamServer.start(8089, card);
        main = TestBackend.signInToMain(TestBackend.BOUND_USER_PHONE);
    }

    @After
    public void tearDown() {
        if (dashcam != null) {
            dashcam.stop();
        }
        // Stopping the server alone leaves the cached pool's threads alive, for example a handler
        // still blocked in reply.await, so the executor is shut down too.
        if (other != null) {
            // A delay of 0 closes the server at once, without waiting for exchanges in progress.
            other.stop(0);
            ((ExecutorService) other.getExecutor()).shutdownNow();
        }
    }

    /**
     * Creates missing parent folders and writes size zero bytes, replacing any existing file. It
     * returns f so callers can keep the File.
     */
    private static File write(File f, int size) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /**
     * Must run before the tile is opened for the screen to find Wi-Fi on its first check; the
     * gateway set here is where the app looks for port 8089.
     */
    private void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, lowest byte first
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** The view of the pager's page at index (0 紧急, 1 行程, 2 本地) once the file page is shown. */
    private View page(int index) {
        // Waits because the file page is added to share after the tile opens, not at once.
        TestBackend.idleUntil(() -> files() != null);
        // The pages are child fragments of the file page, not of the activity.
        for (Fragment f : files().getChildFragmentManager().getFragments()) {
            // && binds tighter than ||, so a fragment matches if its DATA_TYPE equals index, or if
            // it has no arguments and index is 2. The default -1 keeps a fragment without that key
            // from matching page 0 or 1.
            if (f.getArguments() != null && f.getArguments().getInt(PictureShareMainFragment.DATA_TYPE, -1) == index
                    || f.getArguments() == null && index == 2) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The screen's file page (PictureShareMainFragment), or null while there is none. */
    private Fragment files() {
        for (Fragment f : share.getSupportFragmentManager().getFragments()) {
            if (f instanceof PictureShareMainFragment) {
                return f;
            }
        }
        return null;
    }

    /** A dashcam that answers by the handler, in the stand-in's place on port 8089; the phone is on its Wi-Fi. */
    private void dashcamAnswering(HttpHandler handler) throws IOException {
        // The old server must release port 8089 before the new one can bind it.
        dashcam.stop();
        dashcam = null;
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        // Without an executor, HttpServer runs handlers on its own thread one at a time, so the
        // two blocked /fileList requests in
        // twoDirectoriesOfATypeAnsweringTogetherListBothTheirFiles could never be waiting
        // together.
        other.setExecutor(Executors.newCachedThreadPool());
        other.createContext("/", handler);
        other.start();
        onWifi();
    }

    /**
     * Replies may be written with single quotes: "{'code':'0'}" is sent as {"code":"0"}.
     * Content-Length comes from the UTF-8 byte count, not the character count, and close ends the
     * exchange.
     */
    private static void answer(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Builds a fresh row for position, with no view to reuse, and reads its name text; rows on
     * screen need not exist yet.
     */
    private static String name(AbsListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.picture_vedio_decr_textview))
                .getText().toString();
    }

    @Test
    public void offWifiShowsTheConnectPage() {
        // onWifi is not called, so the screen finds no Wi-Fi and shows the connect page.
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        TestBackend.idleUntil(() -> share.findViewById(R.id.pic_connect_wifi) != null);
        share.findViewById(R.id.pic_connect_wifi).performClick();
        // The connect button opens the system Wi-Fi settings.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(share).getNextStartedActivity().getAction());
    }

    @Test
    public void onWifiListsTheDashcamFilesByTypeAndDownloadsTheSelected() {
        onWifi();
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        View emergency = page(0);
        final AbsListView list = (AbsListView) emergency.findViewById(R.id.pic_share_vedio_listview);
        // The emergency page starts on its photo tab, so the video in emergency_video is not
        // counted yet.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("IMG_1.jpg", name(list, 0));
        final AbsListView trip = (AbsListView) page(1).findViewById(R.id.pic_share_vedio_listview);
        // Trip files come from trip_photo only.
        TestBackend.idleUntil(() -> trip.getAdapter().getCount() == 1 && "IMG_2.jpg".equals(name(trip, 0)));
        // the video tab of the same page
        emergency.findViewById(R.id.tab_bar_right_textview).performClick();
        // The same list view now holds the emergency videos.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1 && "VID_1.mp4".equals(name(list, 0)));

        // long press: batch mode; select all, download
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(View.VISIBLE, emergency.findViewById(R.id.picture_bottom_bar).getVisibility());
        emergency.findViewById(R.id.pic_select_all_btn).performClick();
        emergency.findViewById(R.id.pic_download_btn).performClick();
        // Videos are saved under pribenix/vedio in external storage.
        final File got = new File(Environment.getExternalStorageDirectory(), "pribenix/vedio/VID_1.mp4");
        TestBackend.idleUntil(() -> ShadowToast.showedToast("下载VID_1.mp4完成"));
        // The toast can come before the bytes are all on disk, so the length is checked separately
        // against the 20000 written in setUp.
        TestBackend.idleUntil(() -> got.length() == 20000);
        // Batch mode ends and the bar hides once the download finishes.
        assertEquals(View.GONE, emergency.findViewById(R.id.picture_bottom_bar).getVisibility());
    }

    @Test
    public void aDashcamErrorStatusShowsAsANetworkFailure() throws IOException {
        // A one-element array lets the handler lambda see the value the loop below changes.
        final String[] failing = {"/status"};
        // The path named in failing gets status 500, every other path gets 200. /dirList lists one
        // directory, sn e of type 3, and every other path answers with empty items.
        dashcamAnswering(exchange -> {
            String path = exchange.getRequestURI().getPath();
            answer(exchange, path.equals(failing[0]) ? 500 : 200, path.equals("/dirList")
                    ? "{'code':'0','items':[{'sn':'e','type':'3'}]}" : "{'code':'0','msg':'OK','items':[]}");
        });
        // the status: the connect page, and back closes the screen
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        // With /status failing, the screen stays on its connect page.
        TestBackend.idleUntil(() -> share.findViewById(R.id.pic_connect_wifi) != null);
        share.onBackPressed();
        assertTrue(share.isFinishing());
        // the directories, then a directory's files: the waiting dialog goes and the failure is shown
        for (String path : new String[]{"/dirList", "/fileList"}) {
            failing[0] = path;
            // Clears toasts so the previous round's failure toast cannot satisfy this round's
            // wait.
            ShadowToast.reset();
            share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
            // Waits for the file page, which shows that the status check passed.
            page(0);
            TestBackend.idleUntil(() -> ShadowToast.showedToast("网络异常，请重试"));
            // The latest dialog is the waiting dialog shown while the request ran; it must be
            // dismissed on failure too.
            TestBackend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void twoDirectoriesOfATypeAnsweringTogetherListBothTheirFiles() throws IOException {
        // asked counts the two /fileList requests in; reply holds both until released.
        final CountDownLatch asked = new CountDownLatch(2);
        final CountDownLatch reply = new CountDownLatch(1);
        dashcamAnswering(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/fileList")) {
                // The greedy .* drops everything up to the last "sn=", so a query ending "sn=a"
                // gives "a".
                String sn = exchange.getRequestURI().getQuery().replaceAll(".*sn=", "");
                asked.countDown();
                try {
                    // After 10 s the handler answers anyway, so a test that never releases reply
                    // still ends.
                    reply.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Directory a yields one file named IMG_a.jpg.
                answer(exchange, 200, "{'code':'0','items':[{'name':'IMG_" + sn + ".jpg','sn':'" + sn + "','time':'1'}]}");
            } else {
                // Every other path, /status and /dirList included, gets the same reply listing
                // directories a and b, both type 3.
                answer(exchange, 200, "{'code':'0','msg':'OK','items':[{'sn':'a','type':'3'},{'sn':'b','type':'3'}]}");
            }
        });
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        final AbsListView list = (AbsListView) page(0).findViewById(R.id.pic_share_vedio_listview);
        // Both requests have arrived before either is answered, so both are in flight together.
        TestBackend.idleUntil(() -> asked.getCount() == 0);
        // both directories answer, and both answers are read before the screen shows either
        reply.countDown();
        Dispatcher calls = OkHttpHelper.getInstance().dispatcher();
        // Polls OkHttp's dispatcher for up to 500 × 20 ms = 10 s until no call is running, so both
        // replies have been read before the list is checked.
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) {
            SystemClock.sleep(20);
        }
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Compared as sets because the order the two answers arrive in is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("IMG_a.jpg", "IMG_b.jpg")),
                new HashSet<>(Arrays.asList(name(list, 0), name(list, 1))));
    }

    @Test
    public void downloadedFilesListOpenAndDelete() throws IOException {
        // Downloaded photos live under pribenix/picture in external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "pribenix/picture");
        final File kept = write(new File(dir, "IMG_1.jpg"), 10);
        // setLastModified returns false if the time could not be set, which would make the date
        // check meaningless.
        assertTrue(kept.setLastModified(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 18, 45, 54).getTimeInMillis()));
        // A zero-byte file, which the grid is expected to leave out: the count waited for below is
        // 1.
        write(new File(dir, "empty.jpg"), 0);
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        TestBackend.idleUntil(() -> share.findViewById(R.id.pic_connect_my_picture) != null);
        // The my-pictures button opens the phone's files with no Wi-Fi set up.
        share.findViewById(R.id.pic_connect_my_picture).performClick();
        View locale = page(2);
        final AbsListView grid = (AbsListView) locale.findViewById(R.id.pic_share_vedio_gridview);
        TestBackend.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        TextView date = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_vedio_date_textview);
        // The shown date drops the timestamp's year and seconds.
        assertEquals("12月17日 18:45", date.getText().toString());

        grid.performItemClick(null, 0, 0);
        // The click starts a chooser; the view intent it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(kept.getPath(), view.getData().getPath());

        // Batch mode, select all, delete, then the confirmation dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        locale.findViewById(R.id.pic_select_all_btn).performClick();
        locale.findViewById(R.id.pic_delelte_btn).performClick();
        TestBackend.confirmDialog();
        TestBackend.idleUntil(() -> !kept.exists());
        final AbsListView after = (AbsListView) locale.findViewById(R.id.pic_share_vedio_gridview);
        // After deletion the adapter holds no files.
        assertEquals(0, after.getAdapter().getCount());
    }

    /** A cell of the phone's grid scrolled onto another file shows that file's thumbnail, not the one it showed. */
    @Test
    public void aRecycledGridCellShowsItsOwnFilesThumbnail() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "pribenix/picture");
        dir.mkdirs();
        // One thumbnail is 120×60, wider than high, and the other 60×120, so wide tells the two
        // files apart.
        ImageIO.write(new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "IMG_1.png"));
        ImageIO.write(new BufferedImage(60, 120, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "IMG_2.png"));
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        TestBackend.idleUntil(() -> share.findViewById(R.id.pic_connect_my_picture) != null);
        share.findViewById(R.id.pic_connect_my_picture).performClick();
        final AbsListView grid = (AbsListView) page(2).findViewById(R.id.pic_share_vedio_gridview);
        // Waits until both cells on screen have loaded their thumbnails.
        TestBackend.idleUntil(() -> grid.getChildCount() == 2 && wide(grid.getChildAt(0)) != null
                && wide(grid.getChildAt(1)) != null);
        // a cell scrolled in for the first file, then on to the second
        final View cell = grid.getAdapter().getView(0, null, grid);
        TestBackend.idleUntil(() -> wide(cell) != null);
        final boolean first = wide(cell);
        // The cell is passed back as convertView for the second file, as a scrolled list reuses
        // cells.
        grid.getAdapter().getView(1, cell, grid);
        // == works because wide's result is boxed by Boolean.valueOf, which returns the shared
        // TRUE or FALSE; while the cell has no thumbnail, null never equals either.
        TestBackend.idleUntil(() -> wide(cell) == Boolean.valueOf(!first));
    }

    /** Whether the cell's thumbnail is wider than high; null while it has none. */
    private static Boolean wide(View cell) {
        // Intrinsic size is the image's own size, not the view's.
        Drawable thumb = ((ImageView) cell.findViewById(R.id.picture_vedio_item_img)).getDrawable();
        return thumb == null ? null : thumb.getIntrinsicWidth() > thumb.getIntrinsicHeight();
    }

    /** Turning the phone builds the screen again: the edit button still reaches the page on show. */
    @Test
    public void editAfterTurningThePhoneSelectsOnThePageShown() {
        // Only taps the tile; the screen is built by hand below so its controller can recreate it.
        HomeTabTest.tapTile(main, 5);
        ActivityController<PictureShareActivity> screen = Robolectric.buildActivity(PictureShareActivity.class,
                TestBackend.startedIntent(PictureShareActivity.class)).setup();
        share = screen.get();
        TestBackend.idleUntil(() -> share.findViewById(R.id.pic_connect_my_picture) != null);
        share.findViewById(R.id.pic_connect_my_picture).performClick();
        page(2);
        // recreate builds a new activity and new fragments, so share is reassigned and page looks
        // them up again.
        share = screen.recreate().get();
        View locale = page(2);
        // The edit button is in the activity's title area, outside the page.
        share.findViewById(R.id.right_container).performClick();
        assertEquals(View.VISIBLE, locale.findViewById(R.id.picture_bottom_bar).getVisibility());
    }

    /**
     * A dashcam that lists a file named to leave the folder (the stand-in lists real file names, which hold no
     * "/", so this one answers in its place): the download writes nothing outside the folder.
     */
    @Test
    public void aFileNamedOutOfTheFolderIsNotWrittenThere() throws IOException {
        // photos were downloaded before: the folder is there ("../" only resolves from an existing folder)
        final File folder = new File(Environment.getExternalStorageDirectory(), "pribenix/picture");
        // mkdirs does nothing if the folder already exists.
        folder.mkdirs();
        // /fileList lists ../x.jpg and IMG_1.jpg in directory e. /file answers the four bytes
        // "jpeg" for any file, and every other path gets code 0.
        dashcamAnswering(exchange -> {
            String path = exchange.getRequestURI().getPath();
            answer(exchange, 200, path.equals("/dirList") ? "{'code':'0','items':[{'sn':'e','type':'3'}]}"
                    : path.equals("/fileList") ? "{'code':'0','items':[{'name':'../x.jpg','sn':'e','time':'1'},"
                    + "{'name':'IMG_1.jpg','sn':'e','time':'1'}]}"
                    : path.equals("/file") ? "jpeg" : "{'code':'0','msg':'OK'}");
        });
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        View emergency = page(0);
        final AbsListView list = (AbsListView) emergency.findViewById(R.id.pic_share_vedio_listview);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        emergency.findViewById(R.id.pic_select_all_btn).performClick();
        emergency.findViewById(R.id.pic_download_btn).performClick();
        // IMG_1.jpg is listed second, so its download shows it was reached after the first item.
        TestBackend.idleUntil(() -> ShadowToast.showedToast("下载IMG_1.jpg完成"));
        // 4 is the byte length of the "jpeg" body.
        TestBackend.idleUntil(() -> new File(folder, "IMG_1.jpg").length() == 4);
        // The parent of pribenix/picture is where ../x.jpg would land if the name were used as
        // given.
        assertFalse(new File(folder.getParentFile(), "x.jpg").exists());
        assertFalse(ShadowToast.showedToast("下载../x.jpg完成"));
    }
}
