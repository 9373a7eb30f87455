/*
 * Robolectric tests of the driving-track screens. `openTracks` signs in on the My tab, follows the
 * track action and waits for the first query. `pickDate` and `backOnPopup` work the date popup as
 * a user would. Tests check the list, the summary score and distance, reloads on a new range, the
 * track map and its share popup. Also covered are tracks without points, date validation and the
 * score bands of `TrackAdapter` used directly.
 */
package com.pribenix.ntfm.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.main.adapter.TrackAdapter;
import com.pribenix.ntfm.main.bean.Track;
import com.pribenix.ntfm.my.activity.DrivingTrackActivity;
import com.pribenix.ntfm.my.activity.DrivingTrackMapActivity;
import com.pribenix.ntfm.wheelView.MyDatePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: driving tracks by date range, their score bands, the track map, share and copy link. */
@RunWith(RobolectricTestRunner.class)
public class DrivingTrackTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private static DrivingTrackActivity openTracks() {
        DrivingTrackActivity screen = TestBackend.follow(TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_my),
                R.id.action_my_track, DrivingTrackActivity.class);
        // Waiting here means every test starts with the initial date range's tracks already
        // loaded.
        TestBackend.idleUntilRequestsAnswered();
        return screen;
    }

    private static View popup() {
        // Both the date picker and the share menu are popup windows, so the latest one is taken
        // from the application shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks a date in the begin or end date popup, days from today, and confirms it. */
    private static void pickDate(DrivingTrackActivity screen, int row, int days) {
        screen.findViewById(row).performClick();
        View popup = popup();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        MyDatePicker picker = (MyDatePicker) popup.findViewById(R.id.datepicker_layout);
        picker.setYear(day.get(Calendar.YEAR));
        // `Calendar` months run 0 to 11, and the picker is given 1 to 12.
        picker.setMonth(day.get(Calendar.MONTH) + 1);
        picker.setDay(day.get(Calendar.DAY_OF_MONTH));
        // Confirming runs the screen's own checks, which may toast, show a dialog or start a new
        // query.
        popup.findViewById(R.id.tv_ok).performClick();
    }

    /** Closes the popup on top as the back key or a touch outside it does. */
    private static void backOnPopup() {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tracksInTheRangeThenTheTrackMapShareAndCopyLink() {
        DrivingTrackActivity screen = openTracks();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // yesterday and today: 92, 78 and 96 points over 18.6 + 19.2 + 21.4 km
        assertEquals(3, list.getAdapter().getCount());
        // The score is the average of 92, 78 and 96: 266 / 3 = 88.67, shown as 89.
        assertEquals("89", text(screen, R.id.score));
        // 18.6 + 19.2 + 21.4 = 59.2 km, shown as 59.
        assertEquals("累计里程59km", text(screen, R.id.distance));
        // the date popup closed by back: the screen is no longer dimmed, the date no longer highlighted
        screen.findViewById(R.id.begin_ly).performClick();
        backOnPopup();
        // Opening the popup dims the window and colours the begin date; after dismissal the alpha
        // must be back to 1 and the span's colour back to `yt_text_second`.
        assertEquals(1f, screen.getWindow().getAttributes().alpha, 0f);
        TextView begin = (TextView) screen.findViewById(R.id.begin_time);
        assertEquals(ContextCompat.getColor(screen, R.color.yt_text_second),
                ((Spanned) begin.getText()).getSpans(0, begin.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        // Moving the begin date to three days ago widens the range; the reload then gives five
        // tracks.
        pickDate(screen, R.id.begin_ly, -3);
        TestBackend.idleUntilRequestsAnswered();
        assertEquals(5, list.getAdapter().getCount());

        // The row view is built from the adapter and clicked, which opens the map for the first
        // track.
        list.getAdapter().getView(0, null, list).performClick();
        DrivingTrackMapActivity map = TestBackend.startedScreen(DrivingTrackMapActivity.class);
        TestBackend.idleUntilRequestsAnswered();
        AMap aMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
        // The loaded track gives two markers and a seven-point polyline; the first marker sits at
        // latitude 22.5334.
        assertEquals(2, aMap.getMapScreenMarkers().size());
        assertEquals(7, aMap.getPolylines().get(0).getPoints().size());
        assertEquals(22.5334, aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals("78\n本次得分", text(map, R.id.score));
        assertEquals("福田区会展中心", text(map, R.id.address_from));

        map.findViewById(R.id.btn_share).performClick();
        popup().findViewById(R.id.share_wxfriend).performClick();
        // The expected toast text starts with a space.
        assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
        map.findViewById(R.id.btn_share).performClick();
        popup().findViewById(R.id.clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the share address on the clipboard, ending in the track's `shareKey`.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("drive.html?shareKey=skt102x7"));
        // the share popup closed by back: the map is no longer dimmed or covered
        map.findViewById(R.id.btn_share).performClick();
        backOnPopup();
        assertEquals(1f, map.getWindow().getAttributes().alpha, 0f);
        // The covering view must be hidden again once the share popup is dismissed.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.view).getVisibility());
    }

    @Test
    public void aTrackWithoutPointsOpensWithoutARoute() {
        // Every track gets an empty "points" array before the screen loads, so the map has no
        // route to draw.
        for (JsonElement track : backend.state().getAsJsonArray("tracks")) {
            track.getAsJsonObject().add("points", new JsonArray());
        }
        DrivingTrackActivity screen = openTracks();
        ListView list = (ListView) screen.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        DrivingTrackMapActivity map = TestBackend.startedScreen(DrivingTrackMapActivity.class);
        TestBackend.idleUntilRequestsAnswered();
        // With no points the map opens with no markers.
        assertEquals(0, ((MapView) map.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().size());
    }

    @Test
    public void dateRangeChecks() {
        DrivingTrackActivity screen = openTracks();
        // Tomorrow is refused with a toast before any query.
        pickDate(screen, R.id.end_ly, 1);
        assertEquals("不能选择今天以后的日期", ShadowToast.getTextOfLatestToast());
        // The begin date is still yesterday, so an end date two days ago lies before it and brings
        // up the failure dialog.
        pickDate(screen, R.id.end_ly, -2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("查询失败", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("您选择的结束日期大于了起始日期，请重新选择", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }

    /** Each band at its lowest score. */
    @Test
    public void scoreBands() {
        // Each score is the lowest in its band; 59 falls just below the 60 of the next band up.
        int[] scores = {95, 80, 70, 60, 59};
        String[] titles = {"五星神司机", "四星老司机", "三星牛司机", "二星好司机", "一星新司机"};
        int[] grounds = {R.drawable.bg_corner_left_yellow, R.drawable.bg_corner_left_red, R.drawable.bg_corner_left_orange,
                R.drawable.bg_corner_left_blue, R.drawable.bg_corner_left_green};
        List<Track> tracks = new ArrayList<>();
        for (int score : scores) {
            Track track = new Track();
            track.setScore(score);
            track.setStartTime(new Date());
            tracks.add(track);
        }
        TrackAdapter adapter = new TrackAdapter(RuntimeEnvironment.getApplication(), tracks);
        for (int i = 0; i < scores.length; i++) {
            // No parent is passed; the row is checked on its own for the track's title, the
            // background drawable's resource id and the score text with "分".
            View row = adapter.getView(i, null, null);
            assertEquals(titles[i], tracks.get(i).getTitle());
            assertEquals(grounds[i], shadowOf(((LinearLayout) row.findViewById(R.id.ly)).getBackground()).getCreatedFromResId());
            assertEquals(scores[i] + "分", ((TextView) row.findViewById(R.id.score)).getText().toString());
        }
    }
}
