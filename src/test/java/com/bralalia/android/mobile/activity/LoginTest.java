/*
 * Robolectric tests that drive sign-in from SplashActivity into BralaliaLoginActivity and check
 * the results on both sides: the app's UserSession and UserPreferences, and the JSON state of a
 * BackendServer that TestSupport.reset returns fresh for each test. setUp makes login mandatory,
 * so the splash always routes to the login screen. The helpers build on each other: startLogin
 * opens the screen, requestCode asks for a code, enterCode types the code the server stored, and
 * phoneLogin chains them up to the profile step. PhoneBook is a query-only contacts provider that
 * one test registers so the profile step has a contact to sync.
 */
package com.bralalia.android.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.mobile.util.UserSession;
import com.facebook.FacebookActivity;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Both fields are replaced in every setUp, so no state carries over between tests through
     * them.
     */
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() {
        // The server handle returned by reset is the one the user, code and event lookups below
        // read from.
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.reset(app);
        // Without this the splash would not route to BralaliaLoginActivity, and startLogin's
        // assertions would fail.
        UserPreferences.getInstance(app).setLoginMandatory(true);
    }

    @After
    public void tearDown() {
        // Called after every test, as the counterpart of the reset in setUp.
        TestSupport.stopRequests();
    }

    /** The login screen as the app's start opens it (login mandatory, nobody logged in). */
    private BralaliaLoginActivity startLogin() {
        // The splash decides the route: its next started intent must target the login screen with
        // first_login_fragment set to common_login_fragment, and the splash itself must be
        // finishing.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BralaliaLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("common_login_fragment", next.getStringExtra("first_login_fragment"));
        assertTrue(splash.isFinishing());
        // The login screen is built from the splash's own intent, so it receives the same
        // first_login_fragment extra the app would pass.
        return Robolectric.buildActivity(BralaliaLoginActivity.class, next).setup().get();
    }

    /**
     * Clicks the view with the given id in the activity's current layout; an id that is not
     * inflated yet gives a NullPointerException here.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, with no key events, which is enough for the screen's validation and
     * requests that read the field.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Linear scan of the server's users array that returns the first entry whose field, read as a
     * string, equals value; entries lacking the field are skipped, and null is returned when
     * nothing matches.
     */
    private JsonObject user(String field, String value) {
        for (JsonElement element : server.data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** Opens the code step of the chosen way (phone or e-mail) and asks for a code for the address. */
    private BralaliaLoginActivity requestCode(int way, String address) {
        BralaliaLoginActivity login = startLogin();
        click(login, way);
        // Runs the main looper's pending work so the code step's address field exists before it is
        // typed into.
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.edt_email_otp_address, address);
        click(login, R.id.txt_email_otp_send_button);
        // The code field's wrapper only shows after the send request has been answered, so this
        // also waits for the server to create the code.
        TestSupport.waitFor(() -> login.findViewById(R.id.lyt_email_otp_code_wrapper).isShown());
        return login;
    }

    /** Enters the code the server sent to the address (the user reads it from their mail or messages). */
    private void enterCode(BralaliaLoginActivity login, String address) {
        // The code is read from the server's otp object keyed by the exact address, so requestCode
        // must have run for that address first.
        type(login, R.id.edt_email_otp_code, server.data().getAsJsonObject("otp").get(address).getAsString());
        click(login, R.id.txt_email_otp_verify_button);
    }

    /** Logs in with the phone number's code and waits for the profile step's prefill (API 86). */
    private BralaliaLoginActivity phoneLogin(String phone) {
        // Phone and e-mail share the same otp layout ids; only the option clicked on the first
        // screen differs.
        BralaliaLoginActivity login = requestCode(R.id.txt_common_login_phone, phone);
        enterCode(login, phone);
        // A non-empty phone field on the profile step shows that verification succeeded and the
        // prefill arrived.
        TestSupport.waitFor(() -> login.findViewById(R.id.edt_edit_profile_input_phone_number) != null
                && ((EditText) login.findViewById(R.id.edt_edit_profile_input_phone_number)).getText().length() > 0);
        return login;
    }

    @Test
    public void loginOptionsFollowThePreferencesAndBackFinishes() {
        // With the phone option switched off, the phone button is GONE while Facebook stays
        // visible.
        UserPreferences.getInstance(app).setShowPhoneLogin(false);
        BralaliaLoginActivity login = startLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.txt_common_login_facebook).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.txt_common_login_phone).getVisibility());
        click(login, R.id.txt_common_login_email);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.edt_email_otp_address).isShown());
        // Back from the e-mail step finishes the whole activity rather than returning to the
        // option list.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookLoginRegistersTheFacebookUser() {
        BralaliaLoginActivity login = startLogin();
        click(login, R.id.txt_common_login_facebook);
        // Facebook login is started for a result, so the test captures that intent and answers it
        // below.
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // A successful answer carries user_id and access_token extras; the registration below uses
        // user_id fb-2002.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-2002").putExtra("access_token", "token"));
        TestSupport.waitFor(login::isFinishing);
        // The backend assigns this Facebook user app user id 2.
        assertEquals("2", UserSession.getInstance(app).getAppUserId());
        assertEquals("login_type_fb", UserSession.getInstance(app).getLoginType());
        assertTrue(UserPreferences.getInstance(app).isFacebookLoggedIn());
        // The registration event is recorded on the server after the screen finishes, so the
        // events array is waited for before its first entry is read.
        TestSupport.waitFor(() -> server.data().has("events"));
        JsonObject event = server.data().getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("FACEBOOK_REGISTRATION", event.get("event").getAsString());
        assertEquals("fb-2002", event.get("fb_user_id").getAsString());
    }

    @Test
    public void emailCodeLogsInAndTheProfileStepCompletesAsEmailLogin() {
        // A new e-mail address; the server creates the user that the user() lookup below finds by
        // email.
        BralaliaLoginActivity login = requestCode(R.id.txt_common_login_email, "new.user@example.com");
        enterCode(login, "new.user@example.com");
        TestSupport.waitFor(() -> login.findViewById(R.id.edt_edit_profile_input_email) != null
                && ((EditText) login.findViewById(R.id.edt_edit_profile_input_email)).getText().length() > 0);
        JsonObject user = user("email", "new.user@example.com");
        assertEquals(user.get("api_key").getAsString(), UserSession.getInstance(app).getApiKey());
        // The contact-sync checkbox is not shown on the profile step of an e-mail login.
        assertFalse(login.findViewById(R.id.chk_edit_profile_sync_contact).isShown());
        type(login, R.id.edt_edit_profile_input_first_name, "Nina");
        click(login, R.id.txt_edit_profile_continue_button);
        TestSupport.waitFor(login::isFinishing);
        // The name typed on the profile step ends up as first_name on the server's user entry.
        assertEquals("Nina", user.get("first_name").getAsString());
        assertEquals("login_type_email", UserSession.getInstance(app).getLoginType());
    }

    @Test
    public void phoneProfileStepSavesPictureAndPhoneBook() throws Exception {
        // Registers PhoneBook under the contacts authority and grants READ_CONTACTS, so the sync
        // on the profile step can query it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // This number belongs to a server user whose stored first name Asha is prefilled on the
        // profile step.
        BralaliaLoginActivity login = phoneLogin("+919800000001");
        assertEquals("Asha", ((EditText) login.findViewById(R.id.edt_edit_profile_input_first_name)).getText().toString());
        // Gallery pick: storage permission granted (122), then the chooser's answer (202).
        File picture = new File(app.getCacheDir(), "me.jpg");
        // Four known bytes, so the uploaded picture can be compared byte for byte at the end.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The permission callback is invoked directly with request code 122; on a grant the
        // activity starts a pick for result with request code 202.
        login.onRequestPermissionsResult(122, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(202, pick.requestCode);
        // A file URI as the pick result is resolved to its path, which becomes selectedImagePath.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getPath(), login.selectedImagePath);
        ((CheckBox) login.findViewById(R.id.chk_edit_profile_sync_contact)).setChecked(true);
        click(login, R.id.txt_edit_profile_continue_button);
        TestSupport.waitFor(login::isFinishing);
        // The upload progress reads 100 once the screen has finished.
        assertEquals(100, ((DonutProgress) login.findViewById(R.id.donut_progress_edit_profile)).getProgress(), 0);
        // phone_friends is written after finishing, so the test waits for it on user 1 before
        // reading the saved fields.
        TestSupport.waitFor(() -> user("app_user_id", "1").has("phone_friends"));
        JsonObject user = user("app_user_id", "1");
        // The stored profile_pic_url is opened, and its content must be exactly the bytes written
        // above.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, new URL(user.get("profile_pic_url").getAsString()).openStream().readAllBytes());
        // The single synced friend is Ravi's mobile number as PhoneBook returns it.
        assertEquals("+15550100", user.getAsJsonArray("phone_friends").get(0).getAsJsonObject().get("phone_number").getAsString());
        assertEquals("US", user.get("region").getAsString());
        assertEquals("login_type_phone_number", UserSession.getInstance(app).getLoginType());
    }

    @Test
    public void completeLoginStoresTheSessionAndTokenAndOpensLanding() {
        // Allowing the skip shows the skip button on the profile step.
        UserPreferences.getInstance(app).setEditProfileAllowSkip(true);
        BralaliaLoginActivity login = phoneLogin("+15550199");
        // Skip finishes the screen synchronously: isFinishing is checked with no wait, and the
        // landing screen is the next activity started.
        click(login, R.id.txt_edit_profile_skip_button);
        assertTrue(login.isFinishing());
        assertTrue(UserPreferences.getInstance(app).isAppLoggedIn());
        assertEquals("login_type_phone_number", UserSession.getInstance(app).getLoginType());
        assertEquals("Login successful. \uD83D\uDE0A", ShadowToast.getTextOfLatestToast());
        assertEquals(LandingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The push token is sent to the server later, so the test waits for gcm_regid and compares
        // it with Firebase's token.
        String token = FirebaseInstanceId.getInstance().getToken();
        TestSupport.waitFor(() -> user("phone", "+15550199").has("gcm_regid"));
        assertEquals(token, user("phone", "+15550199").get("gcm_regid").getAsString());
        // No first_name on the server confirms that skipping sent no profile data.
        assertNull(user("phone", "+15550199").get("first_name"));
    }

    @Test
    public void termsOpenInTheWebView() {
        BralaliaLoginActivity login = startLogin();
        click(login, R.id.terms_conditions);
        Intent terms = shadowOf(login).getNextStartedActivity();
        // The terms click starts an intent that is built into TeleTangoWebViewActivity, and the
        // URL its WebView loads is checked against the terms link resource.
        Activity page = Robolectric.buildActivity(TeleTangoWebViewActivity.class, terms).setup().get();
        assertEquals(app.getString(R.string.terms_n_conditions_link),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void refusedInputsDoNotLogIn() {
        // A JSON array holding one allowed domain, so addresses at any other domain, such as
        // example.com, are refused.
        UserPreferences.getInstance(app).setAllowedEmailLogin("[\"example.org\"]");
        BralaliaLoginActivity login = startLogin();
        click(login, R.id.txt_common_login_email);
        shadowOf(Looper.getMainLooper()).idle();
        EditText email = (EditText) login.findViewById(R.id.edt_email_otp_address);
        // Three refusals in order: empty field, no at sign, and a domain not on the allowed list;
        // each sets an error on the field.
        click(login, R.id.txt_email_otp_send_button);
        assertEquals("Please enter email", email.getError().toString());
        type(login, R.id.edt_email_otp_address, "no-at-sign.org");
        click(login, R.id.txt_email_otp_send_button);
        assertEquals("Please enter a valid email", email.getError().toString());
        type(login, R.id.edt_email_otp_address, "someone@example.com");
        click(login, R.id.txt_email_otp_send_button);
        assertEquals("This email is not allowed to login", email.getError().toString());
        // No otp object on the server shows that none of the refused addresses reached the send
        // request.
        assertFalse(server.data().has("otp"));

        // Typing someone's phone number is not enough: a wrong code is refused by the server.
        BralaliaLoginActivity phone = requestCode(R.id.txt_common_login_phone, "+919800000001");
        String code = server.data().getAsJsonObject("otp").get("+919800000001").getAsString();
        // Chooses a code that is certain to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(phone, R.id.edt_email_otp_code, code.equals("000000") ? "111111" : "000000");
        click(phone, R.id.txt_email_otp_verify_button);
        TestSupport.waitFor(() -> "Wrong code, please check it and try again".equals(ShadowToast.getTextOfLatestToast()));
        // An empty app user id means no session was stored.
        assertEquals("", UserSession.getInstance(app).getAppUserId());
        assertFalse(phone.isFinishing());

        // A cancelled Facebook login ends the screen without logging in.
        BralaliaLoginActivity second = startLogin();
        click(second, R.id.txt_common_login_facebook);
        // A cancelled Facebook result arrives with no data intent.
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("You cancelled the login process. \uD83D\uDE14", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
        // A Facebook login that fails (no user) says so and ends the screen.
        BralaliaLoginActivity third = startLogin();
        click(third, R.id.txt_common_login_facebook);
        // RESULT_OK with an empty intent has no user_id, which the screen treats as a failure.
        shadowOf(third).receiveResult(shadowOf(third).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("Oh snap! Something went wrong, please try login again. \uD83D\uDE14", ShadowToast.getTextOfLatestToast());
        assertTrue(third.isFinishing());
        // None of the three failures logged the app in.
        assertFalse(UserPreferences.getInstance(app).isAppLoggedIn());
    }

    /** The device's phone book: one contact with one number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[]{"7", "Ravi", "1"});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            if ("7".equals(selectionArgs[0])) {
                phones.addRow(new Object[]{ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "+15550100"});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
