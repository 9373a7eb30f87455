package com.pribenix.ntfm.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.home.pictureshare.PictureShareActivity;
import com.pribenix.ntfm.home.pictureshare.PictureShareMainFragment;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import server.DashcamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the dashcam's files over its Wi-Fi, and the files downloaded to the phone. */
@RunWith(RobolectricTestRunner.class)
public class DashcamFilesTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final TestBackend backend = new TestBackend();

    private DashcamServer dashcam;
    private MainActivity main;
    private PictureShareActivity share;

    @Before
    public void setUp() throws IOException {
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
    }

    private static File write(File f, int size) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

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
        TestBackend.idleUntil(() -> share.getSupportFragmentManager().findFragmentById(R.id.picture_share_main_content)
                instanceof PictureShareMainFragment);
        Fragment files = share.getSupportFragmentManager().findFragmentById(R.id.picture_share_main_content);
        for (Fragment f : files.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt(PictureShareMainFragment.DATA_TYPE, -1) == index
                    || f.getArguments() == null && index == 2) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static String name(AbsListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.picture_vedio_decr_textview))
                .getText().toString();
    }

    @Test
    public void offWifiShowsTheConnectPage() {
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        TestBackend.idleUntil(() -> share.findViewById(R.id.pic_connect_wifi) != null);
        share.findViewById(R.id.pic_connect_wifi).performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(share).getNextStartedActivity().getAction());
    }

    @Test
    public void onWifiListsTheDashcamFilesByTypeAndDownloadsTheSelected() {
        onWifi();
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        View emergency = page(0);
        final AbsListView list = (AbsListView) emergency.findViewById(R.id.pic_share_vedio_listview);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("IMG_1.jpg", name(list, 0));
        final AbsListView trip = (AbsListView) page(1).findViewById(R.id.pic_share_vedio_listview);
        TestBackend.idleUntil(() -> trip.getAdapter().getCount() == 1 && "IMG_2.jpg".equals(name(trip, 0)));
        // the video tab of the same page
        emergency.findViewById(R.id.tab_bar_right_textview).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1 && "VID_1.mp4".equals(name(list, 0)));

        // long press: batch mode; select all, download
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(View.VISIBLE, emergency.findViewById(R.id.picture_bottom_bar).getVisibility());
        emergency.findViewById(R.id.pic_select_all_btn).performClick();
        emergency.findViewById(R.id.pic_download_btn).performClick();
        final File got = new File(Environment.getExternalStorageDirectory(), "pribenix/vedio/VID_1.mp4");
        TestBackend.idleUntil(() -> ShadowToast.showedToast("下载VID_1.mp4完成"));
        TestBackend.idleUntil(() -> got.length() == 20000);
        assertEquals(View.GONE, emergency.findViewById(R.id.picture_bottom_bar).getVisibility());
    }

    @Test
    public void downloadedFilesListOpenAndDelete() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "pribenix/picture");
        final File kept = write(new File(dir, "IMG_1.jpg"), 10);
        assertTrue(kept.setLastModified(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 18, 45, 54).getTimeInMillis()));
        write(new File(dir, "empty.jpg"), 0);
        share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
        TestBackend.idleUntil(() -> share.findViewById(R.id.pic_connect_my_picture) != null);
        share.findViewById(R.id.pic_connect_my_picture).performClick();
        View locale = page(2);
        final AbsListView grid = (AbsListView) locale.findViewById(R.id.pic_share_vedio_gridview);
        TestBackend.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        TextView date = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_vedio_date_textview);
        assertEquals("12月17日 18:45", date.getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(kept.getPath(), view.getData().getPath());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        locale.findViewById(R.id.pic_select_all_btn).performClick();
        locale.findViewById(R.id.pic_delelte_btn).performClick();
        TestBackend.confirmDialog();
        TestBackend.idleUntil(() -> !kept.exists());
        final AbsListView after = (AbsListView) locale.findViewById(R.id.pic_share_vedio_gridview);
        assertEquals(0, after.getAdapter().getCount());
    }

    /**
     * A dashcam that lists a file named to leave the folder (the stand-in lists real file names, which hold no
     * "/", so this one answers in its place): the download writes nothing outside the folder.
     */
    @Test
    public void aFileNamedOutOfTheFolderIsNotWrittenThere() throws IOException {
        dashcam.stop();
        dashcam = null;
        // photos were downloaded before: the folder is there ("../" only resolves from an existing folder)
        final File folder = new File(Environment.getExternalStorageDirectory(), "pribenix/picture");
        folder.mkdirs();
        HttpServer rogue = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        rogue.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String reply = path.equals("/dirList") ? "{'code':'0','items':[{'sn':'e','type':'3'}]}"
                    : path.equals("/fileList") ? "{'code':'0','items':[{'name':'../x.jpg','sn':'e','time':'1'},"
                    + "{'name':'IMG_1.jpg','sn':'e','time':'1'}]}"
                    : path.equals("/file") ? "jpeg" : "{'code':'0','msg':'OK'}";
            byte[] bytes = reply.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        rogue.start();
        try {
            onWifi();
            share = HomeTabTest.openTile(main, 5, PictureShareActivity.class);
            View emergency = page(0);
            final AbsListView list = (AbsListView) emergency.findViewById(R.id.pic_share_vedio_listview);
            TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            emergency.findViewById(R.id.pic_select_all_btn).performClick();
            emergency.findViewById(R.id.pic_download_btn).performClick();
            TestBackend.idleUntil(() -> ShadowToast.showedToast("下载IMG_1.jpg完成"));
            TestBackend.idleUntil(() -> new File(folder, "IMG_1.jpg").length() == 4);
        } finally {
            rogue.stop(0);
        }
        assertFalse(new File(folder.getParentFile(), "x.jpg").exists());
        assertFalse(ShadowToast.showedToast("下载../x.jpg完成"));
    }
}
