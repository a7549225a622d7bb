/*
 * Robolectric tests for the device detail screen, reached through the device component the way
 * callers reach it. A logged-in rule supplies a stub server whose state and routes the tests read
 * and replace. open launches a screen through the component and waits for the device name to show.
 * edit drives one row's editor through save and result delivery, and the tests then compare both
 * the shown text and the server's stored record. Route handlers are swapped to make saves fail,
 * and a local content provider answers the image picker's queries for the head picture.
 */
package cn.zalvotec.device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerRule.await;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.ui.DeviceContactActivity;
import cn.zalvotec.device.ui.DeviceIconActivity;
import cn.zalvotec.device.ui.DeviceInfoActivity;
import cn.zalvotec.device.ui.DeviceInfoShouHuActivity;
import cn.zalvotec.device.ui.DeviceNameEditActivity;
import cn.zalvotec.device.ui.DeviceRemarkActivity;
import cn.zalvotec.device.ui.DeviceTraficCardEditActivity;
import cn.zalvotec.device.ui.DeviceVINActivity;
import cn.zalvotec.imagepicker.ui.ImageGridActivity;

import com.billy.cc.core.component.CC;
import com.bumptech.glide.request.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiException;
import stubserver.Handler;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    /**
     * Seed device the stub server already holds; the detail assertions and server() both key on
     * it.
     */
    private static final long IMEI = 868120000000101L;
    @Rule
    public LoggedInRule rule = new LoggedInRule("agent01");

    /**
     * Opens a screen for the seed device under its seed name, so the name wait in the longer
     * overload matches what the server also holds.
     */
    private Activity open(String action) throws Exception {
        return open(action, IMEI, "DL-01-AB-1234");
    }

    /**
     * Launches a screen by calling the device component with a hand-built Device carrying the
     * given name and the GSM and LOT values, then rebuilds whatever activity the component
     * started. The name is both put on the Device and awaited in the name field, so callers must
     * pass the name the screen will show.
     */
    private Activity open(String action, long imei, String name) throws Exception {
        Device device = new Device(imei);
        device.TN = name;
        device.GSM = 20;
        device.LOT = 4;
        CC.obtainBuilder("component_device").setActionName(action).addParam("map_key_selected_device", device)
                .setContext(RuntimeEnvironment.getApplication()).build().callAsyncCallbackOnMainThread((cc, result) -> { });
        // The component starts its activity from a main-looper task; idling runs that task so the
        // started intent is recorded before it is read.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen issues its loads before the wait
        // below.
        Activity info = Robolectric.buildActivity(screen, intent).setup().get();
        await(() -> text(info, R.id.tv_device_name).equals(name));
        return info;
    }

    private static String text(Activity activity, int id) {
        // Reuses the TextView reading helper of the list tests.
        return DeviceListActivityTest.text(activity, id);
    }

    /**
     * Reads the server's stored record for the seed device, which is what saves are checked
     * against.
     */
    private State.Device server() {
        return rule.server.state.device(IMEI);
    }

    /** Opens the row's edit screen, enters value, saves and hands the result back. */
    private void edit(Activity info, int row, Class<? extends Activity> screen, String value, int shownIn) throws Exception {
        // The row starts its editor for a result; the shadow records that intent instead of
        // starting it, so the test builds the editor itself.
        info.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_device_name)).setText(value);
        // tv_clear_msg is the save button on every editor; the wait below relies on the editor
        // finishing once its save has gone through.
        edit.findViewById(R.id.tv_clear_msg).performClick();
        await(edit::isFinishing);
        // The result is handed back by hand because the finished editor's result does not reach
        // the caller on its own here; without it the detail row would never update.
        shadowOf(info).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        await(() -> text(info, shownIn).equals(value));
    }

    @Test
    public void detailsShowAndEachEditIsSavedAndShown() throws Exception {
        Activity info = open("device_open_device_info");
        // Customer name, VIN, number and type are not set on the Device passed to open, so these
        // values come from the server's seed record.
        assertEquals("Rajesh Kumar", text(info, R.id.tv_device_customer_name));
        assertEquals("MA3ERLF1S00123456", text(info, R.id.tv_device_vin));
        assertEquals("+919810000101", text(info, R.id.tv_device_number));
        assertEquals("OBD22", text(info, R.id.tv_device_type));
        assertEquals("Yes", text(info, R.id.tv_device_imei_login));
        assertEquals("Cell tower", text(info, R.id.tv_location_details_location_type));
        // The signal icon is checked by the resource its drawable was created from.
        assertEquals(R.mipmap.gsm60, shadowOf(((ImageView) info.findViewById(R.id.iv_location_details_signal)).getDrawable()).getCreatedFromResId());

        // The contact editor serves three different rows, and the shown field may differ from the
        // row, as the traffic card edit shows in tv_device_number.
        edit(info, R.id.rl_device_name, DeviceNameEditActivity.class, "Fleet Van 1", R.id.tv_device_name);
        edit(info, R.id.rl_device_remark, DeviceRemarkActivity.class, "Night shift", R.id.tv_device_remark);
        edit(info, R.id.rl_device_customer_name, DeviceContactActivity.class, "Ravi Verma", R.id.tv_device_customer_name);
        edit(info, R.id.rl_device_contact_num, DeviceContactActivity.class, "9876543210", R.id.tv_device_contact_num);
        edit(info, R.id.rl_device_car_plate, DeviceContactActivity.class, "DL02XY9999", R.id.tv_device_car_plate);
        edit(info, R.id.rl_device_traffic_card, DeviceTraficCardEditActivity.class, "+919999900000", R.id.tv_device_number);
        edit(info, R.id.rl_device_vin, DeviceVINActivity.class, "MA3EWB12345678901", R.id.tv_device_vin);
        // All seven values are checked together on the server, joined in the order the edits ran:
        // name, remark, customer name, contact number, plate, SIM number and VIN.
        State.Device d = server();
        assertEquals("Fleet Van 1|Night shift|Ravi Verma|9876543210|DL02XY9999|+919999900000|MA3EWB12345678901",
                String.join("|", d.TN, d.RK, d.ORN, d.OP, d.PN, d.TMB, d.VIN));

        info.findViewById(R.id.rl_device_icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        Activity icon = Robolectric.buildActivity(DeviceIconActivity.class, started.intent).setup().get();
        // The icon editor opens with the car type selected for the seed device.
        assertTrue(((android.widget.RadioButton) icon.findViewById(R.id.rb_device_type_car)).isChecked());
        icon.findViewById(R.id.rb_device_type_truck).performClick();
        icon.findViewById(R.id.tv_clear_msg).performClick();
        await(icon::isFinishing);
        // The icon is already saved on the server before the result reaches the detail screen, so
        // this check needs no result delivery.
        assertEquals("truck", server().Icon);
        // The icon editor's result carries no data intent; the detail screen still switches to the
        // moving-truck picture.
        shadowOf(info).receiveResult(started.intent, shadowOf(icon).getResultCode(), null);
        ImageView iconView = info.findViewById(R.id.iv_device_icon);
        await(() -> shadowOf(iconView.getDrawable()).getCreatedFromResId() == R.mipmap.icon_truck_move);
    }

    @Test
    public void aSaveTheServerRefusedIsSentAgainOnTheNextTap() throws Exception {
        // Both save routes are swapped for a handler that counts calls and throws, then restored,
        // to show that a refused save leaves its editor able to send again.
        Activity info = open("device_open_device_info");
        String car = "TerminalService/v1.0/Terminal/SaveCarInfo", ter = "TerminalService/v1.0/Terminal/SaveTerInfo";
        Handler saveCar = rule.server.routes.get(car), saveTer = rule.server.routes.get(ter);
        // One-element array so the lambda can increment a captured counter.
        int[] refused = {0};
        Handler busy = r -> {
            refused[0]++;
            throw new ApiException(0, "Busy");
        };
        rule.server.register(car, busy);
        rule.server.register(ter, busy);
        int[] rows = {R.id.rl_device_customer_name, R.id.rl_device_name, R.id.rl_device_icon};
        List<Class<? extends Activity>> screens = Arrays.asList(DeviceContactActivity.class, DeviceNameEditActivity.class, DeviceIconActivity.class);
        // All three editors are opened before any save, so each keeps its own refused entry.
        Activity[] edits = new Activity[3];
        for (int i = 0; i < 3; i++) {
            info.findViewById(rows[i]).performClick();
            edits[i] = Robolectric.buildActivity(screens.get(i), shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        }
        ((EditText) edits[0].findViewById(R.id.et_device_name)).setText("Ravi Verma");
        ((EditText) edits[1].findViewById(R.id.et_device_name)).setText("Fleet Van 1");
        edits[2].findViewById(R.id.rb_device_type_truck).performClick();
        // Each save waits until the count equals its own number, so a save that retried by itself
        // would push the count past n and fail the wait.
        for (int i = 0; i < 3; i++) {
            // n copies i + 1 because the lambda can only capture effectively final locals.
            int n = i + 1;
            edits[i].findViewById(R.id.tv_clear_msg).performClick();
            await(() -> refused[0] == n);
        }

        // Restoring the original handlers lets the second tap on each editor succeed and close it.
        rule.server.register(car, saveCar);
        rule.server.register(ter, saveTer);
        for (Activity edit : edits) {
            edit.findViewById(R.id.tv_clear_msg).performClick();
            await(edit::isFinishing);
        }
        State.Device d = server();
        // Every field holding the value sent on the retry shows the refused saves were not lost.
        assertEquals("Ravi Verma|Fleet Van 1|truck", String.join("|", d.ORN, d.TN, d.Icon));
    }

    /**
     * Answers every query with a single row whose image data column holds the static path,
     * whatever URI or selection is asked. Registered under the media store authority, it makes the
     * picker see exactly one image; writes are ignored.
     */
    public static class Images extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: insert returns no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the head picture and returns the choices offered. */
    private static ListView headChoices(Activity info) {
        // Every call opens a new dialog, so callers that only look must dismiss it.
        info.findViewById(R.id.rl_head_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The choices list is the first child of the dialog's content frame.
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theHeadPictureIsReplacedFromThePickerAndResetToTheDefault() throws Exception {
        // A small temp file gives the provider's path something on disk for the picker to find.
        File picture = File.createTempFile("head", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Images.path = picture.getPath();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = MediaStore.AUTHORITY;
        // Registering the provider under MediaStore.AUTHORITY makes media queries from the picker
        // reach Images.
        Robolectric.buildContentProvider(Images.class).create(provider);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity info = open("device_open_device_info");
        ListView choices = headChoices(info);
        // Without a custom head picture two choices are offered; index 1 opens the picker.
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        Activity grid = Robolectric.buildActivity(ImageGridActivity.class, started.intent).setup().get();
        GridView images = grid.findViewById(R.id.gv_images);
        assertEquals(1, images.getAdapter().getCount());
        // Tapping the only image finishes the grid at once with its result set.
        images.performItemClick(null, 0, 0);
        assertTrue(grid.isFinishing());
        shadowOf(info).receiveResult(started.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // The upload ends with the server holding a head picture URL named after the IMEI.
        await(() -> server().HPU.equals("http://webapi.example/HeadPic/868120000000101-7.jpg"));
        // Once a picture is set a third choice appears; each probe opens a dialog, which is
        // dismissed so the next probe reads a fresh one.
        await(() -> {
            ListView offered = headChoices(info);
            ShadowDialog.getLatestDialog().dismiss();
            return offered.getAdapter().getCount() == 3;
        });
        // The picture's load (the stand-in serves no pictures) ends before the reset, which it would undo.
        ImageView head = info.findViewById(R.id.iv_head_icon);
        // Glide keeps its Request in the view's tag, so the wait ends once that request has
        // finished, either way.
        await(() -> head.getTag() instanceof Request && (((Request) head.getTag()).isComplete() || ((Request) head.getTag()).isFailed()));

        // Index 2 is the third choice, which clears the picture: the server's URL becomes empty
        // and the view falls back to the stopped-car circle.
        headChoices(info).performItemClick(null, 2, 2);
        await(() -> server().HPU.isEmpty());
        await(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() == R.mipmap.car_stop_circle);
    }

    @Test
    public void theContactEditorRefusesAnEmptyEntry() throws Exception {
        // Clearing the field and saving must show a toast and keep the editor open, leaving the
        // server's customer name untouched.
        Activity info = open("device_open_device_info");
        info.findViewById(R.id.rl_device_customer_name).performClick();
        Activity edit = Robolectric.buildActivity(DeviceContactActivity.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Rajesh Kuma", ((EditText) edit.findViewById(R.id.et_device_name)).getText().toString());
        edit.findViewById(R.id.iv_device_name_clean).performClick();
        edit.findViewById(R.id.tv_clear_msg).performClick();
        assertEquals("Please enter Customer name", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Rajesh Kumar", server().ORN);
    }

    @Test
    public void aWatchsDetailsShowItsServiceDates() throws Exception {
        // A seed watch opened under its own IMEI and name; its service dates come from the server
        // record.
        Activity info = open("device_open_device_info", 868120000000017L, "Care Watch");
        State.Device watch = rule.server.state.device(868120000000017L);
        // The screen shows the server's times with the T separator replaced by a space.
        await(() -> text(info, R.id.tv_device_service_end_time).equals(watch.ET.replace('T', ' ')));
        assertEquals(watch.INT.replace('T', ' '), text(info, R.id.tv_device_service_start_time));
    }

    @Test
    public void theGuardianVariantShowsTheDevice() throws Exception {
        // The guardian action opens DeviceInfoShouHuActivity, which open accepts because it takes
        // the class from the started intent.
        Activity info = open("device_open_device_info_shouhu");
        assertTrue(info instanceof DeviceInfoShouHuActivity);
        assertEquals("Rajesh Kumar", text(info, R.id.tv_device_customer_name));
    }
}
