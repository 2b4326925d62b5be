/*
 * Robolectric tests for the landing activity's upload screens: channel choice, file picking, form
 * validation, the inline profile editor, and classified listings. They are checked against the
 * lists a local BackendServer stores. start sets the brand name before the activity launches, and
 * that brand decides which form the tests reach. Helpers fill the form, and they pick files by
 * answering the picker's result request with a Uri to a file in the cache directory. They also tap
 * RecyclerView rows with real touch events. Failures are caused with a wrong API key or a logout,
 * then checked through toasts and server lists that stay unchanged.
 */
package com.bralalia.android.mobile.upload;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.services.UploadFileService;
import com.bralalia.android.mobile.util.ChannelViewHolder;
import com.bralalia.android.mobile.util.ProgressHelper;
import com.bralalia.android.mobile.util.UserSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Centre-pixel colours expected on the Save label. GREEN follows a successful save; RED marks
     * unsaved edits or a failed save.
     */
    static final int GREEN = 0xFF2E7D32, RED = 0xFFC62828;
    Application app;
    BackendServer server;
    LandingActivity landing;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.reset(app);
        // Logs in as the seed's first user, so "users" entry 0 is the record that
        // editsTheProfileInline updates.
        TestSupport.login(app, firstUserId());
        // Granted up front, so the storage-permission step in pick already has the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** Channel list, file pick, valid post, the service publishing it, one upload at a time. */
    @Test
    public void uploadsTalentThroughTheService() throws IOException {
        // The seed's uploadable ids with parents before children, the order in which the channel
        // list is expected to show them.
        List<String> uploadable = uploadableChannelIds();
        start("FILMY FUN");
        // Making the second uploadable channel the lounge filter should make row 1 start out
        // checked.
        landing.AppPreferences.setLoungeFilterChannelId(uploadable.get(1));
        openUpload();
        RecyclerView list = landing.findViewById(R.id.rcl_add_classified_channels);
        assertEquals(uploadable.size(), list.getAdapter().getItemCount());
        assertTrue(row(list, 1).selectCheckBox.isChecked());
        // Selection is single: checking row 0 must clear row 1.
        tap(list, 0);
        assertTrue(row(list, 0).selectCheckBox.isChecked());
        assertFalse(row(list, 1).selectCheckBox.isChecked());

        // The image cell must request its pick with code 203.
        pick(R.id.lyt_add_classified_add_image, 203, "talent.jpg");
        assertEquals(View.VISIBLE, landing.findViewById(R.id.img_add_classified_file_preview).getVisibility());
        fillForm("My song", "9876543210", "asha@example.com", "A song I wrote");
        landing.findViewById(R.id.btn_classified_post_button).performClick();
        // Posting only shows this toast and starts UploadFileService. The upload itself happens
        // once the service is driven below.
        assertTrue(ShadowToast.showedToast("Your uploaded content will be visible in app after verification."));
        // opened from the landing grid, the form goes back to the grid
        shadowOf(landing.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of idling, the panel has collapsed and the wrapper no longer holds a
        // fragment.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, landing.slidingPanel.getPanelState());
        assertNull(landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper));

        // Robolectric records a started service without running it, so the recorded intent is used
        // to build and start the service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadFileService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1.
        ServiceController<UploadFileService> service = Robolectric.buildService(UploadFileService.class, started).create().startCommand(0, 1);
        // The stored upload carries row 0's channel, the entered title, the pending_verification
        // status and a file.
        TestSupport.waitFor(() -> server.list("uploads").size() == 1);
        JsonObject upload = server.list("uploads").get(0).getAsJsonObject();
        assertEquals(uploadable.get(0), upload.get("channel_id").getAsString());
        assertEquals("My song", upload.get("program_name").getAsString());
        assertEquals("pending_verification", upload.get("status").getAsString());
        assertTrue(upload.has("file"));
        // The service's progress notification is posted under id 100.
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("Uploading your file", progress.extras.getString(Notification.EXTRA_TITLE));

        // While the service is still alive, reopening the upload screen is refused with a custom
        // toast, whose text sits in textView1.
        landing.showUploadFragment();
        assertEquals("File upload in progress.\nPlease try after this upload this complete.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString());
        service.destroy();
        // isRunning follows the service lifecycle, so after destroy it is false.
        assertFalse(UploadFileService.isRunning());

        // a refused upload is told to the user
        UserSession.getInstance(app).setApiKey("wrong-key");
        // The same intent with start id 2. Under the wrong key the server refuses the upload, so
        // the count stays at 1.
        service = Robolectric.buildService(UploadFileService.class, started).create().startCommand(0, 2);
        TestSupport.waitFor(() -> "Oh! Snap \uD83D\uDE14 Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.list("uploads").size());
        service.destroy();
    }

    /** The picture picker asks for images, profile prefilled from API 86, edits marked unsaved, Save
     * through API 85, the unsaved prompt. */
    @Test
    public void editsTheProfileInline() throws IOException {
        start("FILMY FUN");
        openUpload();
        landing.findViewById(R.id.img_upload_talent_profile_image).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picture = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(201, picture.requestCode);
        assertEquals("image/*", ((Intent) picture.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        EditText firstName = landing.findViewById(R.id.edt_upload_talent_person_first_name);
        // A non-empty first name makes the prefill check below meaningful.
        assertFalse(landing.profileResponse.getFirst_name().isEmpty());
        assertEquals(landing.profileResponse.getFirst_name(), firstName.getText().toString());

        TextView save = landing.findViewById(R.id.txt_upload_talent_save_profile);
        // The section is expanded before editing. The edit alone turns Save RED.
        landing.findViewById(R.id.img_upload_talent_personal_info_expand_button).performClick();
        firstName.setText("Asha K");
        assertEquals(RED, color(save));
        save.performClick();
        // A successful save collapses the section, turns the label GREEN and updates the first
        // user on the server.
        TestSupport.waitFor(() -> landing.findViewById(R.id.lyt_upload_talent_personal_info_wrapper).getVisibility() == View.GONE);
        assertEquals(GREEN, color(save));
        assertEquals("Asha K", server.list("users").get(0).getAsJsonObject().get("first_name").getAsString());

        landing.findViewById(R.id.img_upload_talent_personal_info_expand_button).performClick();
        // With a wrong key the save fails, a toast reports it, and the label stays RED.
        UserSession.getInstance(app).setApiKey("wrong-key");
        firstName.setText("Asha R");
        save.performClick();
        TestSupport.waitFor(() -> "Oops! Something went wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(RED, color(save));

        pick(R.id.lyt_add_classified_add_image, 203, "talent.jpg");
        fillForm("My song", "9876543210", "asha@example.com", "A song I wrote");
        landing.findViewById(R.id.btn_classified_post_button).performClick();
        // The profile is still unsaved, so posting first asks whether to continue, save or cancel.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Save", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Continue goes ahead without saving. Idling lets the posted work run, and the service
        // starts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(landing.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    /** Without feature 2013 the classified form sends API 52 under a progress notification. */
    @Test
    public void addsAClassifiedListing() {
        start("JUST LOCAL");
        landing.showUploadFragment();
        // Idling lets the classified form attach before its fields are looked up.
        shadowOf(landing.getMainLooper()).idle();
        ((EditText) landing.findViewById(R.id.edt_add_classified_title)).setText("Bike for sale");
        ((EditText) landing.findViewById(R.id.edt_add_classified_summary)).setText("Red, 2015");
        ((EditText) landing.findViewById(R.id.edt_add_classified_phone)).setText("9876543210");
        landing.findViewById(R.id.btn_classified_post_button).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is checked straight away, before waiting for the response.
        assertEquals("File upload in progress", shadowOf(notifications).getNotification(ProgressHelper.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE));

        // On success the toast appears, title and summary are stored as program_name and synopsis,
        // and the notification is cleared.
        TestSupport.waitFor(() -> "Your content has been uploaded\uD83D\uDE0A".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject listing = server.list("listings").get(0).getAsJsonObject();
        assertEquals("Bike for sale", listing.get("program_name").getAsString());
        assertEquals("Red, 2015", listing.get("synopsis").getAsString());
        assertNull(shadowOf(notifications).getNotification(ProgressHelper.NOTIFICATION_ID));

        // After logout, a direct submitListing call fails with a toast and stores no second
        // listing.
        landing.ApiClient.logoutUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("program_name", "Bike for sale");
        landing.submitListing(params);
        TestSupport.waitFor(() -> "Oh! Snap \uD83D\uDE14 Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.list("listings").size());
    }

    /** The upload form refuses the first missing or wrong field, in order, and never starts the service. */
    @Test
    public void validationRefusesTheFirstBadField() throws IOException {
        start("FILMY FUN");
        openUpload();
        View post = landing.findViewById(R.id.btn_classified_post_button);
        TextView error = landing.findViewById(R.id.txt_add_classified_error_text);
        // Each row is title, phone, email, synopsis and the expected toast. Only one field is bad
        // in each row: an empty title, a space in the phone, an email without a dotted domain, a
        // blank synopsis.
        String[][] steps = {
                {"", "9876543210", "a@b.com", "s", "Please enter title"},
                {"t", "98765 43210", "a@b.com", "s", "Please enter phone number"},
                {"t", "9876543210", "a@b", "s", "Please enter email"},
                {"t", "9876543210", "a@b.com", " ", "Please enter synopsis"}};
        for (String[] step : steps) {
            fillForm(step[0], step[1], step[2], step[3]);
            post.performClick();
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        // With every field valid but no file, the error appears in the text view, not in a toast.
        fillForm("t", "9876543210", "a@b.com", "s");
        post.performClick();
        assertEquals("Please add a file to upload.", error.getText().toString());
        // A PDF picked through the file cell with code 204 is refused with an allowed-formats
        // message.
        pick(R.id.lyt_add_classified_add_file, 204, "notes.pdf");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString().startsWith("Allowed format are"));
        post.performClick();
        // No valid post happened in this test, so no service was recorded.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The brand must be set before startLanding for the activity to start with it.
     */
    void start(String brand) {
        UserSession.getInstance(app).setBrandName(brand);
        landing = TestSupport.startLanding();
    }

    void openUpload() {
        landing.showUploadFragment();
        // Waits for the profile response, because the form prefills from it.
        TestSupport.waitFor(() -> landing.profileResponse != null);
        // lets the sliding panel finish expanding
        shadowOf(landing.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Picks a file through the cell's storage-permission and picker flow, as the user would. */
    void pick(int cell, int requestCode, String name) throws IOException {
        // Writes a small real file, so the returned Uri points at existing content.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("content".getBytes());
        }
        landing.findViewById(cell).performClick();
        // The cell's click must have started an activity for result, and its request code must
        // match the caller's.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        // Answers with RESULT_OK and the file Uri, then idles so the activity handles the result.
        shadowOf(landing).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(landing.getMainLooper()).idle();
    }

    void fillForm(String title, String phone, String email, String synopsis) {
        ((EditText) landing.findViewById(R.id.edt_add_classified_title)).setText(title);
        ((EditText) landing.findViewById(R.id.edt_upload_talent_number)).setText(phone);
        ((EditText) landing.findViewById(R.id.edt_upload_talent_email)).setText(email);
        // Taps the add-summary button before setting the summary text, in the order a user would.
        landing.findViewById(R.id.txt_add_classified_add_summary_button).performClick();
        ((EditText) landing.findViewById(R.id.edt_add_classified_summary)).setText(synopsis);
    }

    static ChannelViewHolder row(RecyclerView list, int position) {
        // Null if the row at position is not laid out.
        return (ChannelViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    void tap(RecyclerView list, int position) {
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // coordinates.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and, 50 ms later, an up event at the same point, which the list handles as
        // a tap on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(landing.getMainLooper()).idle();
    }

    static int color(View view) {
        // Reads the centre pixel of the bitmap background. This throws if the background is not a
        // BitmapDrawable.
        Bitmap background = ((BitmapDrawable) view.getBackground()).getBitmap();
        return background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
    }

    String firstUserId() {
        // The first seed user's app_user_id, used for login in setUp.
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("app_user_id").getAsString();
    }

    /** The seed's user-uploadable channels, three levels deep, parents before children. */
    List<String> uploadableChannelIds() {
        List<String> ids = new ArrayList<>();
        collect(server.data().getAsJsonArray("channels"), ids, 3);
        return ids;
    }

    /**
     * depth counts levels still to visit. 3 covers channels, their subChannels and theirs, and a
     * null array or a depth of 0 stops the walk. A channel without the "1" flag is skipped but its
     * children are still visited, so an uploadable parent A with an uploadable child B gives [A,
     * B].
     */
    static void collect(JsonArray channels, List<String> ids, int depth) {
        if (channels == null || depth == 0) {
            return;
        }
        for (JsonElement element : channels) {
            JsonObject channel = element.getAsJsonObject();
            if (channel.has("user_uploadable") && "1".equals(channel.get("user_uploadable").getAsString())) {
                ids.add(channel.get("id").getAsString());
            }
            collect(channel.getAsJsonArray("subChannels"), ids, depth - 1);
        }
    }
}
