/*
 * Drives TrailReplayActivity under Robolectric against a per-test stub server. Each test opens the
 * activity through the component_map call or a direct intent, waits for the PlainMapView to hold a
 * track line, and then checks points, segment colours, markers, panel text and toasts. The main
 * looper is advanced by hand with idle, but confirm and filter first sleep real time, because
 * their throttle counts wall-clock time that looper idling does not advance. recentTrack rewrites
 * the server's seed timestamps before opening, so that ranges counted back from now find the
 * track.
 */
package cn.zalvotec.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.map.Others;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.plain.PlainMapView;

import com.billy.cc.core.component.CC;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

import stubserver.ServerRule;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class TrailReplayActivityTest {
    /**
     * Id of the seed device used in every test: it is looked up in the server state, and the last
     * test passes it as the IMEI extra.
     */
    private static final long MY_CAR = 868120000000201L;
    /**
     * Segment colours expected in line.colors, compared as ints, so a change here must match the
     * palette the activity draws with.
     */
    private static final int BLUE = Color.parseColor("#409fff"), RED = Color.parseColor("#ea0101"), GREEN = Color.parseColor("#02be02");

    /**
     * Starts a fresh stub server for each test; its state is mutable, which recentTrack and the
     * server-side checks rely on.
     */
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Built on the server for user01 in setUp and closed in tearDown, so each test starts from a
     * fresh login.
     */
    private Others others;

    @Before
    public void setUp() throws Exception {
        others = new Others(server, "user01");
    }

    @After
    public void tearDown() {
        others.close();
    }

    /** Opens playback as the Location tab's menu does, with an optional preset mode. */
    private TrailReplayActivity open(Integer mode) throws Exception {
        // The CC call only starts the activity; with a null mode the tests expect the range
        // selection panel to show instead of a loaded track.
        CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                .addParam("map_key_selected_device", others.device(MY_CAR)).addParam("map_key_trail_model", mode).build().call();
        // Robolectric records the started intent rather than launching it, so the intent is taken
        // here and fed to buildActivity with the extras the component set.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TrailReplayActivity activity = others.start(Robolectric.buildActivity(TrailReplayActivity.class, intent));
        // Gives work the activity posted while starting 100 ms of looper time before the caller
        // inspects it.
        idle(100);
        return activity;
    }

    /** confirm() drops a second query within 500 ms (of real time). */
    private static void confirm(TrailReplayActivity activity) throws InterruptedException {
        // Sleeping 510 ms clears the 500 ms window even right after a previous query; idling the
        // looper alone would not, since the window is measured in wall time.
        Thread.sleep(510);
        activity.findViewById(R.id.btn_playback_confirm).performClick();
    }

    private static void idle(long ms) {
        // Advances only the main looper's clock; server answers come from other threads, which is
        // why Others.await is used for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static PlainMapView.Line track(PlainMapView map) throws Exception {
        // Polls until the map holds any line and returns the first, as each screen here draws a
        // single track line.
        Others.await(() -> !map.lines.isEmpty());
        return map.lines.values().iterator().next();
    }

    private static String text(TrailReplayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Moves the seed track so that it ends an hour ago. */
    private void recentTrack() {
        // withNano(0) keeps fractional seconds out of the time strings written back into the seed
        // track.
        LocalDateTime end = LocalDateTime.now(ZoneOffset.UTC).minusHours(1).withNano(0);
        List<State.TrackPoint> points = server.server.state.device(MY_CAR).Track;
        // The last point is the anchor, and each point keeps its distance from it; for example, a
        // point 10 minutes before the last becomes end minus 10 minutes.
        LocalDateTime last = LocalDateTime.parse(points.get(points.size() - 1).LT);
        // Shifting every point by the same offset keeps the gaps between them, so only the dates
        // move relative to now.
        for (State.TrackPoint p : points) p.LT = end.minus(Duration.between(LocalDateTime.parse(p.LT), last)).toString();
    }

    @Test
    public void theLastTripsDrawASpeedColouredTrackWithItsStopAndAlarm() throws Exception {
        // With a preset mode the track loads at once and the selection panel stays hidden, as
        // asserted below.
        TrailReplayActivity activity = open(10182);
        PlainMapView map = Others.map(activity.getWindow().getDecorView());
        PlainMapView.Line line = track(map);
        // the default filter (satellite + wifi) leaves out the base station point
        assertEquals(9, line.points.size());
        // Eight colours for nine points, one for each segment between consecutive points.
        assertEquals(Arrays.asList(BLUE, RED, GREEN, GREEN, BLUE, BLUE, BLUE, BLUE), line.colors);
        // marker ids are places in the reversed trip list: trip, stop, trip
        assertEquals("1", ((TextView) Others.marker(map, 2).view).getText().toString());
        // A marker at -2 must exist; the one at -1 is tapped below and opens the alarm's info
        // window.
        assertNotNull(Others.marker(map, -2));
        assertEquals(View.GONE, activity.findViewById(R.id.include_trail_replay_select).getVisibility());
        assertEquals("00:55", text(activity, R.id.tv_route_duration));

        Others.marker(map, -1).view.performClick();
        // The address is filled in asynchronously, so the wait covers both the window appearing
        // and its address text arriving.
        Others.await(() -> map.infoWindow != null && !text(map.infoWindow, R.id.tv_info_address).isEmpty());
        assertEquals("Alarm", ((TextView) map.infoWindow.findViewById(R.id.tv_info_title)).getText().toString());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void playPauseStepSeekAndSpeedMoveTheMarkerAndThePanel() throws Exception {
        // With this preset, the four-point track starts playing without a tap.
        TrailReplayActivity activity = open(10181);
        PlainMapView map = Others.map(activity.getWindow().getDecorView());
        assertEquals(4, track(map).points.size());
        idle(100);
        assertEquals(0, map.animIndex);
        idle(500);
        // The first step falls between 100 and 600 ms of looper time after the track arrives: the
        // index is still 0 after 100 ms and 1 after another 500.
        assertEquals(1, map.animIndex);
        assertEquals("42.5km/h", text(activity, R.id.tv_playback_player_control_and_show_speed));

        // The play button toggles; while paused, two seconds pass and the index stays at 1.
        activity.findViewById(R.id.iv_play_button).performClick();
        idle(2000);
        assertEquals(1, map.animIndex);
        // Stepping takes effect at once, with no idling, and also updates the time text.
        activity.findViewById(R.id.iv_next_button).performClick();
        assertEquals(2, map.animIndex);
        assertEquals(java.time.LocalDate.now() + " 08:20:00", text(activity, R.id.tv_playback_player_control_and_show_time));
        activity.findViewById(R.id.iv_previous_button).performClick();
        activity.findViewById(R.id.iv_previous_button).performClick();
        assertEquals(0, map.animIndex);

        SeekBar seekBar = activity.findViewById(R.id.sb_play_progress);
        // The listener is called directly in the order a real drag produces: start, a change with
        // fromUser true, then stop.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seek.onProgressChanged(seekBar, 2, true);
        seek.onStopTrackingTouch(seekBar);
        assertEquals(2, map.animIndex);
        assertEquals("38.0km/h", text(activity, R.id.tv_playback_player_control_and_show_speed));

        // One tap on the speed control gives 2x; at that speed a step comes within 250 ms, so play
        // moves from 2 to 3 and the seek bar follows.
        activity.findViewById(R.id.ll_playback_play_speed).performClick();
        assertEquals("2x", text(activity, R.id.tv_playback_play_speed));
        activity.findViewById(R.id.iv_play_button).performClick();
        idle(250);
        assertEquals(3, map.animIndex);
        assertEquals(3, seekBar.getProgress());
    }

    @Test
    public void theSelectionPanelQueriesTheChosenRange() throws Exception {
        // The range options count back from now, so the seed track is first moved to end an hour
        // ago.
        recentTrack();
        TrailReplayActivity activity = open(null);
        PlainMapView map = Others.map(activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_trail_replay_select).getVisibility());
        // Confirming the default choice gives a four-point track.
        confirm(activity);
        assertEquals(4, track(map).points.size());

        idle(600);
        activity.findViewById(R.id.ll_playback_play_reset).performClick();
        // The 24-hour option covers the whole moved track, so all nine filtered points come back.
        activity.findViewById(R.id.radiobutton_24_route).performClick();
        confirm(activity);
        Others.await(() -> track(map).points.size() == 9);
        idle(600);

        // a custom range through the pickers (local time): from 37 minutes before the end of the track
        LocalDateTime from = LocalDateTime.parse(server.server.state.device(MY_CAR).Track.get(9).LT).minusMinutes(37)
                .atOffset(ZoneOffset.UTC).atZoneSameInstant(java.time.ZoneId.systemDefault()).toLocalDateTime();
        activity.findViewById(R.id.ll_playback_play_reset).performClick();
        activity.findViewById(R.id.tv_playback_start_time).performClick();
        // The date dialog opens first; after its positive button, a short idle lets the time
        // dialog appear as the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(from.getHour(), from.getMinute());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Picking a start time through the dialogs switches the choice to custom by itself.
        assertTrue(((RadioButton) activity.findViewById(R.id.radiobutton_custom_route)).isChecked());
        confirm(activity);
        // Starting 37 minutes before that point leaves six drawn points.
        Others.await(() -> track(map).points.size() == 6);
    }

    @Test
    public void aStartAfterTheEndOrMoreThan90DaysBackIsRefused() throws Exception {
        // With no preset the panel is shown, and the time fields are set directly, bypassing the
        // pickers.
        TrailReplayActivity activity = open(null);
        PlainMapView map = Others.map(activity.getWindow().getDecorView());
        activity.findViewById(R.id.radiobutton_custom_route).performClick();
        ((TextView) activity.findViewById(R.id.tv_playback_start_time)).setText("2030-01-02 00:00");
        ((TextView) activity.findViewById(R.id.tv_playback_end_time)).setText("2030-01-01 00:00");
        // A start a day after the end is refused with its toast.
        confirm(activity);
        assertEquals(activity.getString(R.string.starttime_not_greater_endtime), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.tv_playback_start_time)).setText("2024-05-20 00:00");
        ((TextView) activity.findViewById(R.id.tv_playback_end_time)).setText("2024-05-21 00:00");
        // The order is now valid, but the start is more than 90 days before the current date, so
        // the limit toast is shown instead.
        confirm(activity);
        assertEquals(activity.getString(R.string.beyond_the_limit_of_time), ShadowToast.getTextOfLatestToast());
        // Real sleep plus idling gives time for any query that did go out to come back and draw;
        // the map must stay empty.
        Thread.sleep(300);
        idle(100);
        assertTrue(map.lines.isEmpty());
    }

    /** The 9-point track, then filtered to satellite and base-station fixes, which draw it orange. */
    private TrailReplayActivity openFiltered() throws Exception {
        TrailReplayActivity activity = open(10182);
        PlainMapView map = Others.map(activity.getWindow().getDecorView());
        assertEquals(9, track(map).points.size());
        idle(600);
        // Satellite and base station checked, Wi-Fi unchecked; the orange awaited next appears
        // only once the base-station fixes come back.
        filter(activity, true, true, false);
        Others.await(() -> track(map).colors.contains(Color.parseColor("#ff8000")));
        return activity;
    }

    @Test
    public void theLocateTypeFilterQueriesAgainAndNamesWhatFoundNothing() throws Exception {
        TrailReplayActivity activity = openFiltered();
        // The filter label joins the checked types with a plus.
        assertEquals("Satellite+Base station", text(activity, R.id.tv_filter_type));
        idle(600);

        // Wi-Fi alone finds nothing in this range: a toast says so, the label still shows the new
        // choice, and a dialog is left showing.
        filter(activity, false, false, true);
        Others.await(() -> activity.getString(R.string.map_not_trail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wi-Fi", text(activity, R.id.tv_filter_type));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRangeThatFindsNothingAfterAFilterReopensTheRangePanel() throws Exception {
        TrailReplayActivity activity = openFiltered();
        idle(600);

        activity.findViewById(R.id.ll_playback_play_reset).performClick();
        activity.findViewById(R.id.radiobutton_custom_route).performClick();
        // Eighty days back stays inside the 90-day limit, but the seed track has no points on that
        // day.
        LocalDateTime day = LocalDateTime.now().minusDays(80);
        ((TextView) activity.findViewById(R.id.tv_playback_start_time)).setText(day.toString().substring(0, 10) + " 00:00");
        ((TextView) activity.findViewById(R.id.tv_playback_end_time)).setText(day.toString().substring(0, 10) + " 23:00");
        confirm(activity);
        Others.await(() -> activity.getString(R.string.map_not_trail).equals(ShadowToast.getTextOfLatestToast()));
        // After the empty result the range panel is shown again and no dialog stays open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_trail_replay_select).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyAgentsGetTheRoutesButton() throws Exception {
        // user01 is not an agent, so the routes button in the header stays hidden.
        assertEquals(View.GONE, open(null).findViewById(R.id.iv_head_right).getVisibility());
    }

    @Test
    public void aTrackPlaysWhenOnlyTheImeiAndIconAreGiven() throws Exception {
        recentTrack();
        // Only the IMEI, the icon and the mode are put in the intent, without the device object
        // the CC call adds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrailReplayActivity.class)
                .putExtra("IMEI", MY_CAR).putExtra("Icon", others.device(MY_CAR).Icon).putExtra("map_key_trail_model", 10183);
        TrailReplayActivity activity = others.start(Robolectric.buildActivity(TrailReplayActivity.class, intent));
        PlainMapView map = Others.map(activity.getWindow().getDecorView());
        assertEquals(9, track(map).points.size());
        idle(600);
        // Only the unit is checked, so the speed of whichever point is current does not matter.
        assertTrue(text(activity, R.id.tv_playback_player_control_and_show_speed).endsWith("km/h"));
    }

    private static void filter(TrailReplayActivity activity, boolean satellite, boolean station, boolean wifi) throws InterruptedException {
        // The same real-time wait as confirm, since applying the filter queries again.
        Thread.sleep(510);
        activity.findViewById(R.id.tv_filter_type).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.tv_filter_type_weixing)).setChecked(satellite);
        ((CheckBox) dialog.findViewById(R.id.tv_filter_type_jizhan)).setChecked(station);
        ((CheckBox) dialog.findViewById(R.id.tv_filter_type_wifi)).setChecked(wifi);
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The confirm tap must close the dialog in the same click.
        assertFalse(dialog.isShowing());
    }
}
