/*
 * Robolectric tests of the main screen: each one logs in through the login screen against the
 * local HTTP server and then drives the tabs, the side menu (opened by a simulated swipe), the
 * screens pushed into contain_frame, back presses, dialogs, toasts, the unread-answer badge, the
 * splash and the home screen's timers. Every test registers its own account with newAccount, so
 * what one test stores on the server cannot change another's results. Server data such as plans,
 * workout records and trainer answers is added through Phone.call before the login or relaunch
 * that should show it. The helpers at the end read the tab fragment, the pushed fragment and the
 * last started intent.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavan.community.CommMainActivity;
import com.telsavan.fragment.AboutUsFragment;
import com.telsavan.fragment.CallUsFragment;
import com.telsavan.fragment.ClubRecommendFragment;
import com.telsavan.fragment.HealthClassFragment;
import com.telsavan.fragment.HealthProjectFragment;
import com.telsavan.fragment.MyCollectFragment;
import com.telsavan.fragment.MyPlanFragment;
import com.telsavan.fragment.PlanFragment;
import com.telsavan.fragment.UploadUserInfo;
import com.telsavan.fragment.VipHomeFragment;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// startServer returns at once when the port already answers, so running it before every
		// test class starts at most one server process.
		Phone.startServer();
	}

	@Test
	public void tabsStartOnHomeAndTheirIconsOpenCommunityAndQuestions() throws Exception {
		MainActivity main = Phone.login(newAccount(), "pw");
		FragmentTabHost tabs = tabs(main);
		// Right after login the tab host is on index 3, and the content of that tab shows the
		// weight label checked on the next line.
		assertEquals(3, tabs.getCurrentTab());
		assertTrue(Phone.texts(main.findViewById(R.id.realtabcontent)).contains("体重(kg)"));
		int[] icons = { R.drawable.tab_home_btn, R.drawable.tab_class_btn, R.drawable.tab_project_btn, R.drawable.tab_question_btn };
		String[] tags = { "tab_home", "tab_class", "tab_project", "tab_queston" };
		for (int i = 0; i < 4; i++) {
			// getCreatedFromResId checks that each icon was inflated from the expected drawable,
			// pairing icons[i] with tags[i].
			assertEquals(icons[i], shadowOf(Phone.tabIcon(main, tags[i]).getDrawable()).getCreatedFromResId());
		}
		// Tapping these two icons starts an activity; started() takes each intent off the queue,
		// so every assertion sees only the intent from its own tap.
		Phone.tabIcon(main, "tab_home").performClick();
		assertEquals(CommMainActivity.class.getName(), started(main));
		Phone.tabIcon(main, "tab_queston").performClick();
		assertEquals(QuestionTrainerActivity.class.getName(), started(main));

		tabs.setCurrentTab(1);
		// The tab change commits its fragment through the main looper, so the clock is run on
		// before the content is read.
		Phone.idleFor(100);
		assertTrue(tabContent(main) instanceof HealthClassFragment);
		tabs.setCurrentTab(2);
		Phone.idleFor(100);
		assertTrue(tabContent(main) instanceof HealthProjectFragment);
		// Both icon intents were taken by started(), so null here shows that switching to tabs 1
		// and 2 with setCurrentTab started no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backClosesPushedScreensOneByOneThenExitsOnASecondPress() throws Exception {
		String name = newAccount();
		// One stored answer gives the badge a count above zero, which is what makes it visible
		// after login.
		answer(Phone.userId(name, "pw"), "回答");
		MainActivity main = Phone.login(name, "pw");
		// The badge is filled from a server answer that arrives asynchronously, so it is polled
		// rather than read once.
		Phone.waitFor(() -> Phone.view(main, "main_msg_counter").getVisibility() == View.VISIBLE);
		// Side-menu row 2 opens the club list (the same row maps to ClubRecommendFragment in
		// sideMenuRowsOpenTheirScreensAndLogOut).
		menuItem(main, 2);
		// While a screen is pushed, both the tab frame and the badge are INVISIBLE rather than
		// GONE.
		assertEquals(View.INVISIBLE, Phone.view(main, "main_frame").getVisibility());
		assertEquals(View.INVISIBLE, Phone.view(main, "main_msg_counter").getVisibility());
		ListView clubs = (ListView) Phone.view(main, "cluds_list");
		Phone.waitFor(() -> clubs.getChildCount() > 0);
		// The first club's row pushes that club's page over the list, so the stack is two deep
		// before going back.
		clubs.performItemClick(clubs.getChildAt(0), 0, 0);
		Phone.idleFor(100);
		// back from the club's page to the club list: the tabs and badge stay hidden under it
		main.onBackPressed();
		Phone.idleFor(100);
		assertTrue(pushed(main) instanceof ClubRecommendFragment);
		assertEquals(View.INVISIBLE, Phone.view(main, "main_frame").getVisibility());
		assertEquals(View.INVISIBLE, Phone.view(main, "main_msg_counter").getVisibility());
		main.onBackPressed();
		Phone.idleFor(100);
		// The second back empties contain_frame, and only then do the tab frame and the badge show
		// again.
		assertNull(pushed(main));
		assertEquals(View.VISIBLE, Phone.view(main, "main_frame").getVisibility());
		assertEquals(View.VISIBLE, Phone.view(main, "main_msg_counter").getVisibility());

		// On the home screen, the first back press only shows the toast and keeps the activity;
		// the second press finishes it, with no clock advance in between.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineStartShowsTheNetworkDialog() throws Exception {
		// Logging in once and finishing leaves a stored user, so MainActivity can be launched
		// directly afterwards the way the splash would launch it.
		Phone.login(newAccount(), "pw").finish();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline when the main screen starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Phone.launch(MainActivity.class);
		assertTrue(Phone.dialogText().contains(main.getString(R.string.network_state_error)));
		assertTrue(Phone.dialogText().contains(main.getString(R.string.network_state_bt)));
		// each network dialog (the main screen's and its home tab's) closes with its own button
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Each shown dialog has its own dialog_self_bt, and a click on it must dismiss that
			// dialog.
			d.findViewById(R.id.dialog_self_bt).performClick();
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void swipeOpensTheSideMenuWithTheUsersHeader() throws Exception {
		String name = newAccount();
		MainActivity main = Phone.login(name, "pw");
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// swipeRight sends a real touch sequence, so the menu has to open through its own gesture
		// handling.
		swipeRight(main);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// An open menu moves the content frame to the right, so its translation is positive.
		assertTrue(main.getSlidingMenu().getContentFrame().getTranslationX() > 0);
		TextView user = (TextView) Phone.view(main, "user_name");
		assertTrue(user.isShown());
		assertEquals(name, user.getText().toString());
		// The colour for a male user is expected because newAccount registers the sex value for a
		// man.
		assertEquals(main.getResources().getColor(R.color.slidingmenu_user_name_man_color), user.getCurrentTextColor());
		// A newly registered account shows level "Level 01".
		assertEquals("Level 01", Phone.text(main, "user_level"));
		assertNotNull(((ImageView) Phone.view(main, "imgUserLogo")).getDrawable());
		ListView rows = (ListView) Phone.view(main, "lvList");
		// The menu list has 8 rows; only the first and the last row texts are checked here.
		assertEquals(8, rows.getCount());
		assertEquals("首页", rows.getItemAtPosition(0));
		assertEquals("退出登录", rows.getItemAtPosition(7));

		// The header's user-info entry pushes UploadUserInfo and closes the menu, and the account
		// name shown there matches the login name.
		Phone.click(main, "menu_user_info");
		assertTrue(pushed(main) instanceof UploadUserInfo);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals(name, Phone.text(main, "account_name"));
	}

	@Test
	public void sideMenuRowsOpenTheirScreensAndLogOut() throws Exception {
		MainActivity main = Phone.login(newAccount(), "pw");
		// Rows 1 to 5 map to screens[row - 1]; row 0 and row 7 are checked after the loop, and row
		// 6 is covered by the rate test.
		Class<?>[] screens = { MyPlanFragment.class, ClubRecommendFragment.class, MyCollectFragment.class, AboutUsFragment.class, CallUsFragment.class };
		for (int row = 1; row <= 5; row++) {
			menuItem(main, row);
			assertTrue(screens[row - 1].isInstance(pushed(main)));
			assertEquals(View.INVISIBLE, Phone.view(main, "main_frame").getVisibility());
			// Each pushed screen is popped before the next row is tried, so every row starts from
			// the home screen.
			main.onBackPressed();
			Phone.idleFor(100);
		}
		// Row 0 does not push a screen; it restarts MainActivity with CLEAR_TOP.
		menuItem(main, 0);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Row 7 logs out: it shows the toast, finishes the main screen, starts LoginActivity and
		// clears the stored login state.
		menuItem(main, 7);
		assertEquals("退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(main));
		assertFalse(Phone.data().getLoginState());
	}

	@Test
	public void badgeShowsTheUnreadAnswerCountAndHidesAtZero() throws Exception {
		String name = newAccount();
		// Two answers are stored, so the badge must read "2" once the count has arrived.
		answer(Phone.userId(name, "pw"), "回答一");
		answer(Phone.userId(name, "pw"), "回答二");
		MainActivity main = Phone.login(name, "pw");
		Phone.waitFor(() -> Phone.view(main, "main_msg_counter").getVisibility() == View.VISIBLE);
		assertEquals("2", Phone.text(main, "main_msg_counter"));
		menuItem(main, 4);
		// Row 4 pushes a screen, which hides the badge; the back press right after it shows the
		// badge again with no clock advance.
		assertEquals(View.INVISIBLE, Phone.view(main, "main_msg_counter").getVisibility());
		main.onBackPressed();
		assertEquals(View.VISIBLE, Phone.view(main, "main_msg_counter").getVisibility());

		// A new account with no answers leaves the stored counter at 0; the extra 500 ms lets the
		// screen apply that count before visibility is read.
		MainActivity fresh = Phone.login(newAccount(), "pw");
		Phone.waitFor(() -> Phone.data().getMsgCounter() == 0);
		Phone.idleFor(500);
		assertEquals(View.INVISIBLE, Phone.view(fresh, "main_msg_counter").getVisibility());
	}

	@Test
	public void homeShowsWeightsBmiTodaysPlansAndCalorieRing() throws Exception {
		Phone.login(newAccount(), "pw").finish();
		int id = Phone.data().getUserId();
		// Adds plan 1 to the new user's plans through the server; a result of 1 means the server
		// accepted it.
		assertEquals(1, new JSONObject(Phone.call("Plan/AddToMyPlan/" + id + ",1", null)).getInt("result"));
		// A workout record for plan item 101 with theGroup 3 and theNumber 20, stored so that the
		// home screen's counters have data to show.
		String record = new JSONObject().put("userID", id).put("planID", 1).put("planItemID", "101").put("myPlanID", "0")
				.put("theGroup", 3).put("theNumber", 20).put("cal", 0).toString();
		assertEquals(1, new JSONObject(Phone.call("Plan/AddUserRecord", record)).getInt("result"));
		// the main screen again, as the splash starts it for the stored user
		MainActivity main = Phone.launch(MainActivity.class);

		// Weight 80 and target 72 come from newAccount; BMI 20.0 is 80 kg / (2.00 m)² = 80 / 4,
		// using the 200 cm height registered there.
		assertEquals("80", Phone.text(main, "weight_value"));
		assertEquals("72", Phone.text(main, "weight_plan_value"));
		assertEquals("20.0", Phone.text(main, "BMI_value"));
		ListView plans = (ListView) Phone.view(main, "project_result_list");
		Phone.waitFor(() -> plans.getChildCount() == 1);
		// The single row lists the plan name and day 1 of 30, one text per line as collected by
		// Phone.texts.
		assertEquals("全身燃脂计划\n1/30天\n", Phone.texts(plans));
		// text4 and text2 reach their final values over time, so both are polled together.
		Phone.waitFor(() -> Phone.text(main, "text4").equals("71") && Phone.text(main, "text2").equals("30"));

		// Tapping the plan row starts MainNoSlidingMenuActivity; Phone.next builds it from that
		// intent so the hosted PlanFragment can be checked.
		plans.performItemClick(plans.getChildAt(0), 0, 0);
		Activity plan = Phone.next(main);
		assertTrue(plan instanceof MainNoSlidingMenuActivity);
		assertTrue(((MainNoSlidingMenuActivity) plan).getSupportFragmentManager().findFragmentById(R.id.contain_frame) instanceof PlanFragment);
	}

	@Test
	public void vipPageOpensClubsAndShowsOffersAndMessages() throws Exception {
		MainActivity main = Phone.login(newAccount(), "pw");
		// Selecting tab 0 both starts CommMainActivity and shows VipHomeFragment in the tab
		// content.
		tabs(main).setCurrentTab(0);
		Phone.idleFor(100);
		assertEquals(CommMainActivity.class.getName(), started(main));
		assertTrue(tabContent(main) instanceof VipHomeFragment);
		Phone.click(main, "new_favourable_bt");
		assertTrue(Phone.dialogText().contains("暂无优惠"));
		ShadowDialog.getLatestDialog().findViewById(Phone.id("dialog_self_bt")).performClick();
		// An empty dialogText means the latest dialog is no longer showing after its button was
		// clicked.
		assertEquals("", Phone.dialogText());
		Phone.click(main, "message_center_bt");
		assertTrue(Phone.dialogText().contains("暂无消息"));
		ShadowDialog.getLatestDialog().findViewById(Phone.id("dialog_self_bt")).performClick();
		Phone.click(main, "club_recommend_bt");
		// The club button pushes the club list, which the back press below pops before select_bt
		// is tried.
		assertTrue(pushed(main) instanceof ClubRecommendFragment);
		main.onBackPressed();
		Phone.idleFor(100);
		Phone.click(main, "select_bt");
		// select_bt restarts MainActivity with CLEAR_TOP, in the same way side-menu row 0 does.
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aboutUsShowsItsTwoTextsAndBackReturns() throws Exception {
		MainActivity main = Phone.login(newAccount(), "pw");
		menuItem(main, 4);
		// Both about texts are shown with eight leading spaces in front of the string resource.
		assertEquals("        " + main.getString(R.string.about_us_str), Phone.text(main, "about_text"));
		assertEquals("        " + main.getString(R.string.about_us_str1), Phone.text(main, "about_us_text2"));
		// The screen's own back button pops it, just as a back press would.
		Phone.click(main, "back_bt");
		assertEquals(View.VISIBLE, Phone.view(main, "main_frame").getVisibility());
		assertNull(pushed(main));
	}

	@Test
	public void contactUsSendsFeedbackAndReturnsHome() throws Exception {
		MainActivity main = Phone.login(newAccount(), "pw");
		// Row 5 pushes CallUsFragment, the feedback form.
		menuItem(main, 5);
		Phone.type(main, "submit_msg_to_us_title", "建议");
		Phone.type(main, "submit_msg_to_us", "希望增加瑜伽计划");
		Phone.click(main, "submit_question_to_us");
		// The success dialog appears only after the server answers, so it is polled for.
		Phone.waitFor(() -> Phone.dialogText().contains(main.getString(R.string.feedback_sucess)));
		// Closing the success dialog also pops the form, leaving the home screen with no pushed
		// fragment.
		ShadowDialog.getLatestDialog().findViewById(Phone.id("dialog_self_bt")).performClick();
		Phone.idleFor(100);
		assertEquals("", Phone.dialogText());
		assertEquals(View.VISIBLE, Phone.view(main, "main_frame").getVisibility());
		assertNull(pushed(main));
	}

	@Test
	public void contactUsRefusesEmptyFieldsAndToastsAFailedSend() throws Exception {
		MainActivity main = Phone.login(newAccount(), "pw");
		menuItem(main, 5);
		// With the title left empty, the send is refused at once with the failure dialog, and the
		// form stays pushed.
		Phone.type(main, "submit_msg_to_us", "内容");
		Phone.click(main, "submit_question_to_us");
		assertTrue(Phone.dialogText().contains(main.getString(R.string.feedback_fail)));
		ShadowDialog.getLatestDialog().findViewById(Phone.id("dialog_self_bt")).performClick();
		assertTrue(pushed(main) instanceof CallUsFragment);
		Phone.type(main, "submit_msg_to_us_title", "标题");
		// Content made only of spaces is refused the same way as empty content.
		Phone.type(main, "submit_msg_to_us", "  ");
		Phone.click(main, "submit_question_to_us");
		assertTrue(Phone.dialogText().contains(main.getString(R.string.feedback_fail)));
		ShadowDialog.getLatestDialog().findViewById(Phone.id("dialog_self_bt")).performClick();

		// the server no longer knows the stored user
		Phone.data().setUserId(999999);
		// The title typed earlier is still in its field, so only the content needs to be filled in
		// again.
		Phone.type(main, "submit_msg_to_us", "内容");
		Phone.click(main, "submit_question_to_us");
		// A server refusal shows this toast instead of a dialog, and the progress view is hidden
		// again afterwards.
		Phone.waitFor(() -> "提交失败，请重新提交。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, Phone.view(main, "m_progress").getVisibility());
	}

	@Test
	public void rateTheAppOpensTheMarketOrToastsWhenNoneTakesIt() throws Exception {
		MainActivity main = Phone.login(newAccount(), "pw");
		// checkActivities(true) makes startActivity throw when nothing resolves the intent, which
		// drives the app into its toast branch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menuItem(main, 6);
		assertEquals("无法连接到市场。", ShadowToast.getTextOfLatestToast());

		// Registering an activity for this market intent lets the second tap of row 6 start it.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telsavan"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, store);
		menuItem(main, 6);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.telsavan", started.getDataString());
	}

	@Test
	public void splashStartsTheNextScreenOnceAndNotAfterBack() throws Exception {
		// resumed again within the splash delay: one next screen (the splash sends its delayed message from a thread)
		ActivityController<Welcome> splash = Robolectric.buildActivity(Welcome.class).setup();
		// The splash posts its delayed message from a thread, so real sleeps surround the pause
		// and resume before the looper clock is run on.
		Phone.sleep(200);
		splash.pause().resume();
		Phone.sleep(200);
		Phone.idleFor(2000);
		assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
		// A second read returning null shows that exactly one next screen was started.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// Back during the splash: none
		ActivityController<Welcome> left = Robolectric.buildActivity(Welcome.class).setup();
		Phone.sleep(200);
		// Back is pressed and the activity is destroyed before the delay has passed, so no next
		// screen may follow once the clock runs on.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		Phone.idleFor(2000);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void homeStoppedAndStartedDuringTheCountLeavesNoTimerRunning() throws Exception {
		Phone.login(newAccount(), "pw").finish();
		int id = Phone.data().getUserId();
		assertEquals(1, new JSONObject(Phone.call("Plan/AddToMyPlan/" + id + ",1", null)).getInt("result"));
		String record = new JSONObject().put("userID", id).put("planID", 1).put("planItemID", "101").put("myPlanID", "0")
				.put("theGroup", 20).put("theNumber", 60).put("cal", 0).toString();
		assertEquals(1, new JSONObject(Phone.call("Plan/AddUserRecord", record)).getInt("result"));
		// Snapshot of the timer threads that already exist, so that only the threads this screen
		// creates are judged.
		Set<Thread> before = timers();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		Phone.waitFor(() -> Phone.text(main, "text4").equals("71"));
		// the count to 600 has begun; the screen goes away and comes back
		home.pause().stop().start().resume();
		Phone.waitFor(() -> Phone.text(main, "text2").equals("600"));
		// the count's timers, the first one too, have ended
		Phone.waitFor(() -> before.containsAll(timers()));
	}

	// ---------------------------------------------------------------- helpers

	/** The java.util.Timer threads alive now. */
	private static Set<Thread> timers() {
		// Threads are picked by the "Timer-" prefix, which java.util.Timer gives its threads by
		// default.
		Set<Thread> timers = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				timers.add(t);
			}
		}
		return timers;
	}

	/** A new account on the server, sent as the registration screen sends it; its login name. */
	private static String newAccount() throws Exception {
		// nanoTime makes the login name differ on every call, so each test gets an account of its
		// own.
		String name = "m" + System.nanoTime();
		return Phone.register(name, "pw", "sex", "男", "birthYear", 1990, "bodyHeight", 200, "bodyWeight", 80,
				"targetWeight", 72, "GUID", name);
	}

	/** A trainer's answer to the user, stored as the app's question call stores messages (type 1: an answer). */
	private static void answer(int userId, String words) throws Exception {
		// A result of 1 means the server stored the message.
		JSONObject msg = new JSONObject().put("userID", userId).put("trainerID", 1).put("type", 1).put("words", words);
		assertEquals(1, new JSONObject(Phone.call("Trainer/AddAskInfo/", msg.toString())).getInt("result"));
	}

	private static FragmentTabHost tabs(MainActivity main) {
		// The main screen's tab host uses the platform id android.R.id.tabhost.
		return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
	}


	private static Fragment tabContent(MainActivity main) {
		// realtabcontent holds the fragment of the current tab.
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static Fragment pushed(MainActivity main) {
		// contain_frame holds the screen pushed over the tabs; null when nothing is pushed.
		return main.getSupportFragmentManager().findFragmentById(R.id.contain_frame);
	}

	private static String started(Activity from) {
		// Consumes the next started intent, so a second call sees the intent after it.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** A finger drawn to the right across the content, as a person opens the side menu. */
	private static void swipeRight(MainActivity main) {
		// Events go to the decor view so the sliding menu, which wraps the content, receives them
		// first.
		View screen = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Five points 20 ms apart at y 200, from x 20 to 240: one DOWN, three MOVE, one UP.
		int[] xs = { 20, 60, 120, 180, 240 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[i], 200, 0);
			screen.dispatchTouchEvent(e);
			// recycle returns the event to MotionEvent's pool once it has been dispatched.
			e.recycle();
		}
		// Lets the menu's open animation finish before the caller checks it.
		Phone.idleFor(500);
	}

	/** Opens the side menu by a swipe and taps its row. */
	private static void menuItem(MainActivity main, int row) {
		swipeRight(main);
		ListView list = (ListView) Phone.view(main, "lvList");
		// The list has just been shown and is not scrolled, so child index and adapter position
		// are the same row.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		Phone.idleFor(300);
	}
}
