/*
 * Drives the account screens end to end under Robolectric, acting as a user would: it types into
 * fields and clicks views found by resource name. It then checks the next started activity,
 * toasts, dialogs, the app's stored data through Phone.data(), and what the server holds, read
 * back through Phone.get. The server is started once for the class. Tests that need an account
 * make their own with newAccount or a nanoTime name, so they do not depend on each other. The bob
 * account, with password bob123, must already exist on the server. Network answers come back
 * asynchronously, so waits go through Phone.waitFor.
 */
package com.telsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.telsavan.fragment.CityPicker;
import com.telsavan.widget.WheelView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Account jobs: splash, push id, log in, register, find password, edit profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		Phone.startServer();
	}

	@Test
	public void splashOpensLoginWithoutUserAndMainWithStoredUser() {
		Welcome splash = Phone.launch(Welcome.class);
		// The splash moves on only after its delay, so the clock is run until it finishes before
		// the started activity is read.
		afterSplash(splash);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// With a stored user id and the login flag set, the same splash goes to the main screen
		// instead of the login screen.
		Phone.data().setUserId(2);
		Phone.data().setLoginState(true);
		Welcome again = Phone.launch(Welcome.class);
		afterSplash(again);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void pushClientIdIsStored() {
		Phone.launch(Welcome.class);
		// Gives the push client time to hand over its client id. The id must then be both in the
		// push_manager preferences and in the app's data as the GTUID.
		Phone.idleFor(100);
		String pushId = RuntimeEnvironment.getApplication().getSharedPreferences("push_manager", Context.MODE_PRIVATE)
				.getString("clientid", null);
		assertNotNull(pushId);
		assertEquals(pushId, Phone.data().getGTUID());
	}

	@Test
	public void loginOpensMainAndStoresUser() throws Exception {
		String name = newAccount();
		Activity login = Phone.launch(LoginActivity.class);
		Phone.type(login, "login_user_edit", name);
		Phone.type(login, "login_psw_edit", "pw");
		Phone.click(login, "login_submit_bt");
		// The login answer arrives through the request queue, so the test waits until an activity
		// start is recorded before reading it.
		Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(Phone.data().getUserId() > 0);
		assertTrue(Phone.data().getLoginState());
		assertEquals(name, Phone.data().getUserInfo().getLoginName());
		// 180 is the height newAccount registered, so this shows that login also fetched and
		// stored the full profile, not just the id.
		assertEquals(180, Phone.data().getUserInfo().getBodyHeight());
	}

	@Test
	public void loginFailsOnWrongPasswordAndWithoutNetwork() {
		Activity login = Phone.launch(LoginActivity.class);
		Phone.type(login, "login_user_edit", "bob");
		Phone.type(login, "login_psw_edit", "wrong");
		Phone.click(login, "login_submit_bt");
		// bob exists, but the wrong password brings the failure dialog and no user id is stored.
		Phone.waitFor(() -> Phone.dialogText().contains(login.getString(R.string.login_fail)));
		assertTrue(Phone.data().getUserId() <= 0);

		// With no active network the submit is refused before any request, so no wait is needed
		// and the progress view must stay hidden.
		offline();
		Phone.click(login, "login_submit_bt");
		assertTrue(Phone.dialogText().contains(login.getString(R.string.network_state_error)));
		assertFalse(Phone.view(login, "login_progress").isShown());
	}

	@Test
	public void passwordWithCommaLogsInAndStaysOffTheDevice() throws Exception {
		// Comma, plus, space and percent all need care in a URL, and the comma also separates
		// values in the server paths used here, as in User/GetInfo/id,x.
		String password = "my,pw+1 %";
		Phone.login(Phone.newAccount("comma", password), password);
		assertTrue(Phone.data().getLoginState());
		// No value in the app's telsaVan preferences may equal the password, whatever key it might
		// be stored under.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("telsaVan", Context.MODE_PRIVATE)
				.getAll().containsValue(password));
	}

	@Test
	public void loginTellsWhenTheProfileDoesNotCome() throws Exception {
		String name = newAccount();
		// the connection drops after the login answer: the profile request gets no connection
		RequestQueue queue = new RequestQueue(new NoCache(),
				new BasicNetwork(new HurlStack(url -> url.contains("User/GetInfo/") ? null : url)));
		queue.start();
		// The app's private request queue is replaced by one whose HurlStack rewriter blocks every
		// User/GetInfo/ URL. Returning null from the rewriter makes Volley fail only those
		// requests, so the login itself is answered and only the profile fetch fails.
		ReflectionHelpers.setField(ApplicationController.getInstance(), "mRequestQueue", queue);
		Activity login = Phone.launch(LoginActivity.class);
		Phone.type(login, "login_user_edit", name);
		Phone.type(login, "login_psw_edit", "pw");
		Phone.click(login, "login_submit_bt");
		Phone.waitFor(() -> login.getString(R.string.network_state_error).equals(ShadowToast.getTextOfLatestToast()));
		queue.stop();
		assertFalse(Phone.view(login, "login_progress").isShown());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The login flag stays unset, so a login whose profile never arrives counts as not logged
		// in.
		assertFalse(Phone.data().getLoginState());
	}

	@Test
	public void findPasswordLinkOpensFindPassword() {
		Activity login = Phone.launch(LoginActivity.class);
		Phone.click(login, "login_find_psw");
		// The find-password screen opens in the same activity; the title in its header shows that
		// it opened.
		assertTrue(Phone.texts(Phone.view(login, "sub_header")).contains(login.getString(R.string.find_pwd_title)));
	}

	@Test
	public void registerStoresNewAccountAndOpensMain() throws Exception {
		Welcome splash = Phone.launch(Welcome.class);
		afterSplash(splash);
		// Follows the splash to the login screen it started, so registration begins from the real
		// launch path.
		Activity login = Phone.next(splash);
		Phone.click(login, "login_register_tx");
		String name = "reg" + System.nanoTime();
		fillRegistration(login, name, "pw1", "pw1");
		// The terms click is what lets submit pass its terms check (see
		// registerChecksEachFieldInOrder). The clause link opens a dialog holding a web view,
		// which is cancelled before submitting.
		Phone.click(login, "regi2_service_term");
		Phone.click(login, "register_caluse");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(Phone.id("webview")));
		ShadowDialog.getLatestDialog().cancel();
		Phone.click(login, "register_submit_bt");
		Phone.waitFor(() -> Phone.dialogText().contains(login.getString(R.string.regist_success)));
		// Confirming the success dialog is what starts the main screen, finishes the login screen
		// and shows the login toast.
		ShadowDialog.getLatestDialog().findViewById(Phone.id("dialog_self_bt")).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());

		// Reads the account back from the server by its GUID. Every field checked below comes from
		// a choice in fillRegistration, so the registration sent each picked value, and the device
		// id equals the stored push id.
		JSONObject stored = Phone.get("User/GetInfoByGUID/" + Phone.data().getUserInfo().GUID + ",x");
		assertEquals(name, stored.getString("loginName"));
		assertEquals(Phone.data().getUserId(), stored.getInt("iD"));
		assertEquals("女", stored.getString("sex"));
		assertEquals(1990, stored.getInt("birthYear"));
		assertEquals(180, stored.getInt("bodyHeight"));
		assertEquals(75, stored.getInt("bodyWeight"));
		assertEquals(70, stored.getInt("targetWeight"));
		assertEquals("户外", stored.getString("preferencePlace"));
		assertEquals("增肌", stored.getString("aim"));
		assertEquals("高强度", stored.getString("intensity"));
		assertEquals(Phone.data().getGTUID(), stored.getString("deviceID"));
		assertEquals("户外", Phone.data().getUserInfo().getPreferenceplace());
	}

	@Test
	public void registerWorksAfterOfflineTryAndKeepsTheTypedName() {
		Activity login = Phone.launch(LoginActivity.class);
		Phone.click(login, "login_register_tx");
		// Plus and percent in the name must survive the trip to the server and come back exactly
		// as typed.
		String name = "li+wang" + System.nanoTime() + "%fit";
		fillRegistration(login, name, "pw1", "pw1");
		Phone.click(login, "regi2_service_term");
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real network info so that it can be restored after the offline attempt.
		NetworkInfo online = cm.getActiveNetworkInfo();
		offline();
		Phone.click(login, "register_submit_bt");
		assertTrue(Phone.dialogText().contains(login.getString(R.string.network_state_error)));
		assertFalse(Phone.view(login, "regist_progress").isShown());
		shadowOf(cm).setActiveNetworkInfo(online);
		Phone.click(login, "register_submit_bt");
		Phone.waitFor(() -> Phone.dialogText().contains(login.getString(R.string.regist_success)));
		// The name stored after the failed attempt is still the one typed, unchanged by that
		// attempt.
		assertEquals(name, Phone.data().getUserInfo().getLoginName());
	}

	@Test
	public void registerChecksEachFieldInOrder() {
		Activity login = Phone.launch(LoginActivity.class);
		Phone.click(login, "login_register_tx");
		Phone.type(login, "reg2_user_name", "x" + System.nanoTime());
		Phone.click(login, "register_submit_bt");
		// Each submit fills in one more thing and expects the next check's message. With only a
		// name typed, the empty password fields give regist_fail3.
		assertTrue(Phone.dialogText().contains(login.getString(R.string.regist_fail3)));
		Phone.type(login, "reg2_pwd", "a");
		Phone.type(login, "reg2_repwd", "b");
		Phone.click(login, "register_submit_bt");
		assertTrue(Phone.dialogText().contains(login.getString(R.string.regist_psw_fail)));
		Phone.type(login, "reg2_repwd", "a");
		Phone.click(login, "register_submit_bt");
		// Equal passwords with the profile pickers still unset give regist_fail3 again.
		assertTrue(Phone.dialogText().contains(login.getString(R.string.regist_fail3)));
		fillRegistration(login, "bob", "a", "a");
		Phone.click(login, "register_submit_bt");
		// Everything filled in but the terms not accepted gives regist_service_error, before any
		// request is made.
		assertTrue(Phone.dialogText().contains(login.getString(R.string.regist_service_error)));
		Phone.click(login, "regi2_service_term");
		Phone.click(login, "register_submit_bt");
		// With all local checks passed the request goes out, and the server refuses the taken name
		// bob, hence the wait.
		Phone.waitFor(() -> Phone.dialogText().contains(login.getString(R.string.regist_usrname_error)));
	}

	@Test
	public void editProfileStoresChangesOnServerAndLocally() throws Exception {
		String name = newAccount();
		MainActivity main = profileScreen(name);
		assertEquals(name, Phone.text(main, "account_name"));
		// The profile screen starts out showing the values newAccount registered.
		assertEquals("75", Phone.text(main, "update_weight_value"));
		assertEquals("70", Phone.text(main, "update_target_weight_value"));
		assertEquals("180", Phone.text(main, "update_height_value"));
		assertEquals("1990", Phone.text(main, "update_birthy_year"));
		Phone.click(main, "update_women_tv");
		// Each wheel index is the value minus an offset: 72 - 40 = 32 is the row read back below
		// as 72, and 1992 - 1935 = 57 the row read back as 1992.
		pick(main, "update_weight_value", 72 - 40);
		pick(main, "update_target_weight_value", 65 - 40);
		pick(main, "update_height_value", 175 - 120);
		pick(main, "update_birthy_year", 1992 - 1935);
		Phone.click(main, "user_upload_address_edt");
		Dialog cities = ShadowDialog.getLatestDialog();
		CityPicker picker = cities.findViewById(Phone.id("citypicker"));
		// The city picker opens on whatever its default selection is, so the test reads the three
		// parts it shows and expects the field to join them with no separator.
		String province = picker.getProvicestring(), city = picker.getCitystring(), county = picker.getcounystring();
		cities.findViewById(Phone.id("ok_bt")).performClick();
		assertEquals(province + city + county, Phone.text(main, "user_upload_address_edt"));
		Phone.click(main, "update_submit_bt");
		Phone.waitFor(() -> "更新成功。".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(72, Phone.data().getUserInfo().getBodyWeight());
		assertEquals("女", Phone.data().getUserInfo().getSex());

		// logged in again, the profile comes from the server
		MainActivity again = profileScreen(name);
		// A fresh login reloads the profile from the server, so the checks below show the update
		// was stored there and not only on the device.
		assertEquals("女", Phone.data().getUserInfo().getSex());
		assertEquals("72", Phone.text(again, "update_weight_value"));
		assertEquals("65", Phone.text(again, "update_target_weight_value"));
		assertEquals("175", Phone.text(again, "update_height_value"));
		assertEquals("1992", Phone.text(again, "update_birthy_year"));
		assertEquals(province + city + county, Phone.text(again, "user_upload_address_edt"));
	}

	@Test
	public void smsCodeNeedsFullNumberThenCountsDown() throws Exception {
		MainActivity main = profileScreen(newAccount());
		// A number of seven digits is refused with a toast before any request is made.
		Phone.type(main, "update_phone_edt", "1380013");
		Phone.click(main, "update_phone_sms_bt");
		assertEquals("请填写正确的手机号码。", ShadowToast.getTextOfLatestToast());
		Phone.type(main, "update_phone_edt", "13800138000");
		Phone.click(main, "update_phone_sms_bt");
		Phone.waitFor(() -> "短信验证码已发送。".equals(ShadowToast.getTextOfLatestToast()));
		// The button turns into a countdown that starts at 60 and ticks once a second, and it has
		// no click listener while counting.
		Phone.waitFor(() -> Phone.text(main, "update_phone_sms_bt").equals("等待60秒"));
		Phone.waitFor(() -> Phone.text(main, "update_phone_sms_bt").equals("等待59秒"));
		assertFalse(Phone.view(main, "update_phone_sms_bt").hasOnClickListeners());
	}

	@Test
	public void smsButtonComesBackAfterStopAndPhoneNeedsItsCode() throws Exception {
		MainActivity main = profileScreen(newAccount());
		int userId = Phone.data().getUserId();
		Phone.type(main, "update_phone_edt", "13800138000");
		Phone.click(main, "update_phone_sms_bt");
		Phone.waitFor(() -> Phone.text(main, "update_phone_sms_bt").equals("等待60秒"));
		// the user leaves the screen during the countdown and comes back
		Instrumentation life = new Instrumentation();
		// The countdown does not survive stop and start: after two seconds of clock the button is
		// back to its normal text and can be clicked again.
		life.callActivityOnStop(main);
		life.callActivityOnStart(main);
		Phone.idleFor(2000);
		assertEquals(main.getString(R.string.update_indentfy_sms), Phone.text(main, "update_phone_sms_bt"));
		Phone.click(main, "update_phone_sms_bt");
		Phone.waitFor(() -> Phone.text(main, "update_phone_sms_bt").equals("等待60秒"));

		Phone.click(main, "update_submit_bt");
		assertEquals("请填写正确的短信验证码。", ShadowToast.getTextOfLatestToast());
		Object profile = main.getSupportFragmentManager().findFragmentById(Phone.id("contain_frame"));
		// The code is read from the profile fragment's private mVerifyCode field, since the test
		// has no SMS to read it from. Without it, the submit above was refused with a toast.
		Phone.type(main, "update_phone_sms_chat", ReflectionHelpers.<String>getField(profile, "mVerifyCode"));
		Phone.click(main, "update_submit_bt");
		Phone.waitFor(() -> "更新成功。".equals(ShadowToast.getTextOfLatestToast()));
		// The phone number is stored on the server only once the matching code has been given.
		assertEquals("13800138000", Phone.get("User/GetInfo/" + userId + ",x").getString("phone"));
	}

	@Test
	public void failedAvatarUploadIsShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a file stands where the avatar folder belongs: the crop cannot be kept, so its upload fails
		File folder = new File(Environment.getExternalStorageDirectory(), "kuaijianshen");
		folder.getParentFile().mkdirs();
		// The file has to be newly created here, so that the spot really is taken by a file and
		// not by a folder.
		assertTrue(folder.createNewFile());
		MainActivity main = profileScreen(newAccount());
		Phone.click(main, "switch_face_rl");
		// Row 0 of the source dialog is the gallery and row 1 the camera, as the intents checked
		// in the next test show.
		chooseAvatarSource(0);
		Intent gallery = shadowOf(main).peekNextStartedActivityForResult().intent;
		// Answers the gallery request with an image URI. The app then asks for a crop, which is
		// answered with a bitmap in the data extra.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(main).peekNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)));
		Phone.waitFor(() -> "头像上传失败，请检查网络是否有问题，重新上传。".equals(ShadowToast.getTextOfLatestToast()));
		// Removes the file again so that it only affects this test.
		folder.delete();
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = profileScreen(newAccount());
		int userId = Phone.data().getUserId();
		Phone.click(main, "switch_face_rl");
		chooseAvatarSource(0);
		Intent gallery = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF336699);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Phone.waitFor(() -> "头像上传成功。".equals(ShadowToast.getTextOfLatestToast()));
		// The avatar is named after the user id and is stored both locally and on the server.
		assertEquals(userId + ".jpg", Phone.data().getAvatar());
		assertEquals(userId + ".jpg", Phone.get("User/GetInfo/" + userId + ",x").getString("avatar"));
		HttpURLConnection image = (HttpURLConnection) new URL(Phone.HOST + "images/avatar/" + userId + ".jpg").openConnection();
		// The served image keeps the fill colour, so the upload carried the cropped pixels and not
		// a placeholder.
		assertEquals(0xFF336699, BitmapFactory.decodeStream(image.getInputStream()).getPixel(5, 5));
		assertEquals(0xFF336699, shownBitmap(main, "face").getPixel(180, 180));
		// the side menu shows the new avatar rounded: a copy of the 360 x 360 crop (the served images are 160 x 160)
		assertEquals(360, shownBitmap(main, "imgUserLogo").getWidth());

		Phone.click(main, "switch_face_rl");
		chooseAvatarSource(1);
		Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with no data intent at all, and the app still goes on to a crop
		// request.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void logoutClearsUserAndOpensLogin() throws Exception {
		MainActivity main = Phone.login("bob", "bob123");
		main.getSlidingMenu().showMenu();
		AdapterView<?> menu = (AdapterView<?>) Phone.view(main, "lvList");
		// Row 7 of the side menu list is the logout row.
		menu.performItemClick(menu.getChildAt(7), 7, menu.getItemIdAtPosition(7));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertFalse(Phone.data().getLoginState());
		// The cleared data holds -1 as the user id and an empty login name.
		assertEquals(-1, Phone.data().getUserId());
		assertEquals("", Phone.data().getUserInfo().getLoginName());
	}

	/** Registers an account with a full profile, as the registration screen does; its login name (password "pw"). */
	private static String newAccount() throws Exception {
		// These values are the ones the profile tests read back, such as 180, 75, 70 and 1990. The
		// random GUID lets the account be found again by User/GetInfoByGUID.
		return Phone.newAccount("acct", "pw", "sex", "男", "birthYear", 1990, "bodyHeight", 180, "bodyWeight", 75,
				"targetWeight", 70, "preferencePlace", "户外", "aim", "增肌", "intensity", "高强度",
				"GUID", UUID.randomUUID().toString());
	}

	/** Logs in, opens the side menu and taps its header: the profile screen. */
	private MainActivity profileScreen(String name) {
		MainActivity main = Phone.login(name, "pw");
		main.getSlidingMenu().showMenu();
		Phone.click(main, "menu_user_info");
		// the stored avatar, fetched from the server, replaces the placeholder
		Phone.waitFor(() -> ((ImageView) Phone.view(main, "face")).getDrawable() instanceof BitmapDrawable);
		return main;
	}

	/**
	 * Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast throw
	 * ClassCastException.
	 */
	private static Bitmap shownBitmap(Activity activity, String idName) {
		return ((BitmapDrawable) ((ImageView) Phone.view(activity, idName)).getDrawable()).getBitmap();
	}

	private void chooseAvatarSource(int position) {
		AdapterView<?> list = ShadowDialog.getLatestDialog().findViewById(Phone.id("dialog_list_item"));
		// The position is also passed as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private void fillRegistration(Activity login, String name, String password, String again) {
		Phone.type(login, "reg2_user_name", name);
		Phone.type(login, "reg2_pwd", password);
		Phone.type(login, "reg2_repwd", again);
		// Chooses women, which the server stores as 女.
		Phone.click(login, "regist2_women_img");
		// These offsets turn values into wheel rows, as in the profile test. For example 1990 -
		// 1935 = 55 is the row that registers as birth year 1990.
		pick(login, "reg2_birthday", 1990 - 1935);
		pick(login, "reg2_height", 180 - 120);
		pick(login, "reg2_weight", 75 - 40);
		pick(login, "reg2_target_weight", 70 - 40);
		// Place, target and strength are plain positions: 2, 1 and 2 register as 户外, 增肌 and 高强度.
		pick(login, "reg2_place", 2);
		pick(login, "reg2_target", 1);
		pick(login, "reg2_strength", 2);
	}

	/** Opens a wheel picker by its field, turns the wheel to the index and confirms. */
	private void pick(Activity activity, String field, int index) {
		Phone.click(activity, field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(Phone.id("wheelview"))).setCurrentItem(index);
		// setCurrentItem sets the wheel directly without touch events, and the right button then
		// confirms the wheel's current item.
		dialog.findViewById(Phone.id("dialog_self_right_bt")).performClick();
	}

	/** Runs the clock on until the splash has started its next screen. */
	private void afterSplash(Activity splash) {
		// Each check runs half a second of clock first, so the splash delay can pass while waitFor
		// is still waiting.
		Phone.waitFor(() -> {
			Phone.idleFor(500);
			return splash.isFinishing();
		});
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's connectivity checks see no network until another
		// test step puts one back, as registerWorksAfterOfflineTryAndKeepsTheTypedName does.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
