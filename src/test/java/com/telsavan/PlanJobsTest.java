/*
 * Drives the app's plan screens end to end under Robolectric against a local test server, checking
 * both what the screens show and what the server has stored. Each test logs in a new account
 * through logIn, which records userId so that server queries such as result and finishedOnServer
 * ask about that user. Screens are reached as a user would reach them: catalogue switches to the
 * third tab, openPlan taps a row and follows to the activity it starts, and openPlayer taps an
 * item and then puts Clock instances into the player fragment's two timers. From then on,
 * countdown, sets and rest advance one tick at a time under the test's control. Dialogs are
 * awaited by their text and answered by button id through dialog and clickDialog.
 */
package com.telsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telsavan.util.DataManger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The plan jobs (catalogue, my plans, plan items, the exercise player) from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

	/**
	 * Dialog texts that dialog() matches as substrings, so each must be a part of the text the app
	 * actually shows.
	 */
	private static final String ADD_FIRST = "你还没有添加该方案到计划中，是否现在添加？";
	private static final String START_NOW = "你要现在开始这个瘦身方案吗？";
	private static final String REFUSED = "服务器异常，未添加成功。";
	/**
	 * View ids of the app's own dialog buttons: two-button dialogs use the left (yes) and right
	 * (no) ids, and one-button dialogs use the single id.
	 */
	private static final String YES = "dialog_self_left_bt", NO = "dialog_self_right_bt", OK = "dialog_self_bt";

	/**
	 * Set by logIn at the start of each test; JUnit 4 makes a new instance for every test method,
	 * so no test sees another test's user.
	 */
	private int userId;

	@BeforeClass
	public static void server() throws Exception {
		// Static under BeforeClass, so the server starts once before any test in the class runs.
		Phone.startServer();
	}

	/** The catalogue tab under its three filters; the first-run hint shows once. */
	@Test
	public void catalogue() throws Exception {
		MainActivity main = logIn();
		ListView list = catalogue(main);
		// A new account has never dismissed the hint, so it must be showing on the first visit.
		assertTrue(Phone.view(main, "hint_fragment").isShown());
		Phone.click(main, "hint_ok_layout");
		assertFalse(Phone.view(main, "hint_fragment").isShown());
		String rows = Phone.texts(list);
		// Rows are joined by newlines, three lines each; recommendation counts can differ from run
		// to run, so only the digits are left open.
		assertTrue(rows, rows.matches("全身燃脂计划\n初级/家里/全身\n有\\d+用户推荐\n上肢力量计划\n中级/健身房/上肢\n有\\d+用户推荐\n"
				+ "腿部塑形计划\n初级/家里/下肢\n有\\d+用户推荐\n"));
		// The thumbnail arrives asynchronously, so the check polls instead of reading it at once.
		ImageView thumb = list.getChildAt(0).findViewById(Phone.id("plan_project_image"));
		// Volley's image loader hands out its answers 100 ms later
		Phone.waitFor(() -> {
			Phone.idleFor(100);
			return thumb.getDrawable() != null;
		});

		// Each filter button reloads the list, and names waits for the new adapter before reading.
		Phone.click(main, "health_project_other_bt");
		assertEquals("上肢力量计划腿部塑形计划", names(main));
		// Once dismissed, the hint stays hidden after the list is reloaded under another filter.
		assertFalse(Phone.view(main, "hint_fragment").isShown());
		Phone.click(main, "health_project_all_bt");
		assertEquals("全身燃脂计划", names(main));
		Phone.click(main, "health_project_bt");
		assertEquals("全身燃脂计划上肢力量计划腿部塑形计划", names(main));
	}

	/** A catalogue row's add icon, after its yes/no dialog: added, then already added. */
	@Test
	public void addFromCatalogue() throws Exception {
		ListView list = catalogue(logIn());
		// Answering no must close the add dialog without opening another; an empty dialogText
		// means no dialog is showing.
		addRow(list, 2, NO);
		assertEquals("", Phone.dialogText());
		addRow(list, 2, YES);
		dialog("该方案已经添加到您的健身计划中。");
		clickDialog(OK);
		// After a successful add, the row's revealed back layer is folded away again.
		assertFalse(list.getChildAt(2).findViewById(Phone.id("plan_project_back")).isShown());
		// Row index 2 is plan 3 on the server, and HasInMyPlan answers 1 once the plan is stored
		// for the user.
		assertEquals(1, result("Plan/HasInMyPlan/" + userId + ",3"));
		// Adding the same plan a second time gives the "already added" message instead of a second
		// add.
		addRow(list, 2, YES);
		dialog("您已经添加过该方案。");
	}

	/** A plan's items from its catalogue row; the note; items marked done. */
	@Test
	public void planItemsAndDone() throws Exception {
		MainActivity main = logIn();
		Activity plan = openPlan(main, 0);
		assertEquals("全身燃脂计划", Phone.text(plan, "plan_title"));
		assertEquals("初级/家里/全身", Phone.text(plan, "plan_subtitle"));
		ListView items = (ListView) Phone.view(plan, "plan_list");
		assertEquals("01\n开合跳  20次X3组\n02\n深蹲  15次X3组\n03\n平板支撑  1分钟\n", Phone.texts(items));
		assertTrue(Phone.view(plan, "hint_fragment").isShown());
		Phone.click(plan, "hint_ok_layout");
		assertFalse(Phone.view(plan, "hint_fragment").isShown());
		Phone.click(plan, "sub_botton_note");
		assertTrue(Phone.view(plan, "plan_note_layout").isShown());
		assertEquals("每天坚持，配合饮食控制。", Phone.text(plan, "note_content"));
		Phone.click(plan, "plan_note_layout");
		assertFalse(Phone.view(plan, "plan_note_layout").isShown());

		// not in my plans yet: the finish icon offers to add the plan first
		finishRow(items, 2);
		dialog(ADD_FIRST);
		clickDialog(YES);
		// Answering yes both adds the plan and goes on to mark the row that was tapped.
		Phone.waitFor(() -> finished(items, 2));
		assertFalse(finished(items, 1));
		// in my plans now: straight to the record
		finishRow(items, 3);
		Phone.waitFor(() -> finished(items, 3));
		// Server items are 0-based: item 0 is row 1, which was never finished.
		assertFalse(finishedOnServer(1, 0));
		assertTrue(finishedOnServer(1, 1) && finishedOnServer(1, 2));
		// the plan opened again shows them marked
		ListView again = (ListView) Phone.view(openPlan(main, 0), "plan_list");
		// The marks come back from the server when the screen is built again, not from the earlier
		// list's views.
		assertTrue(finished(again, 2) && finished(again, 3) && !finished(again, 1));
	}

	/** Start the whole plan: added first when asked, then the player opens on the first item, started. */
	@Test
	public void startWholePlan() throws Exception {
		Activity plan = openPlan(logIn(), 0);
		Phone.click(plan, "sub_botton_time");
		dialog(ADD_FIRST);
		clickDialog(YES);
		dialog(START_NOW);
		// The player opens on the yes button of the start dialog, so that click is the tap handed
		// to openPlayer, which then swaps in the clocks.
		Clock[] clock = openPlayer(plan, () -> ShadowDialog.getLatestDialog().findViewById(Phone.id(YES)).performClick());
		Phone.waitFor(() -> shows(plan, "plan_project_title", "开合跳"));
		assertTrue(shown(plan, "plan_project_countdown_layout"));
		// The countdown begins at 5 and stays there until the test ticks the play clock.
		assertEquals("5", Phone.text(plan, "countdown_text"));
		// While an item runs, the play button shows the pause icon.
		assertEquals(R.drawable.sub_bottom_project_pause, image(plan, "sub_bottom_project_play"));
		assertEquals(1, result("Plan/HasInMyPlan/" + userId + ",1"));
		// on to the second item, then back: the item list, with no player over it
		clock[0].ticksUntil(() -> shown(plan, "plan_project_rest_layout"));
		// Skipping the rest opens a new player fragment for the next item, so fresh clocks are
		// installed on it.
		openPlayer(plan, () -> Phone.view(plan, "no_rest_bt").performClick());
		Phone.waitFor(() -> shows(plan, "plan_project_title", "深蹲"));
		Phone.click(plan, "sub_bottom_project_back");
		Phone.waitFor(() -> shows(plan, "plan_title", "全身燃脂计划"));
		// Going back removes the player's views entirely, instead of only hiding them.
		assertNull(plan.findViewById(Phone.id("plan_project_title")));
		// the plan is in my plans now: the start dialog comes at once
		Phone.click(plan, "sub_botton_time");
		dialog(START_NOW);
		clickDialog(NO);
		assertEquals("", Phone.dialogText());
	}

	/** Details, video, countdown, sets, sounds, record, rest skipped, next item, the list again. */
	@Test
	public void player() throws Exception {
		// Row 1 is the second plan in the catalogue, whose first item is the one checked below.
		Activity plan = openPlan(logIn(), 1);
		Clock[] clock = openPlayer(plan, tapItem(plan, 0));
		Phone.waitFor(() -> shows(plan, "plan_project_title", "俯卧撑"));
		// Four labels together give count, unit, sets and set unit as one string.
		assertEquals("12次X4 组", Phone.text(plan, "plan_project_do_num") + Phone.text(plan, "plan_project_do_unit")
				+ Phone.text(plan, "plan_project_do_num2") + Phone.text(plan, "plan_project_do_num2_unit"));
		assertEquals("(共消耗28.80卡路里的热量)", Phone.text(plan, "plan_project_aim"));
		assertEquals("请稍等...", Phone.text(plan, "videoText"));
		// The video hint shows until the surface is created and the stream is known to the media
		// player.
		showVideo(plan, "pushup.mp4");
		Phone.waitFor(() -> !shown(plan, "videoText"));
		// Before play is tapped, no countdown is showing.
		assertFalse(shown(plan, "plan_project_countdown_layout"));

		play(plan);
		// Each tick is one run of the play task: the display goes 5, 4, 3, 2, 1, 0, and the tick
		// after 0 hides the countdown.
		for (String count : new String[] { "5", "4", "3", "2", "1", "0" }) {
			assertEquals(count, Phone.text(plan, "countdown_text"));
			clock[0].tick();
		}
		assertFalse(shown(plan, "plan_project_countdown_layout"));
		// 4 sets of 12, a rep every 2 s
		assertEquals(96, clock[0].ticksUntil(() -> shown(plan, "plan_project_rest_layout")));
		assertEquals("第 4 组", Phone.text(plan, "project_zu_count"));
		// 96 ticks read as 96 s, shown as 01:36.
		assertEquals("01:36", Phone.text(plan, "plan_project_do_num2_time"));
		assertEquals("在上个环节里运动了1分36秒,消耗卡路里28.80卡.休息一下.", Phone.text(plan, "rest_descrip_text"));
		ShadowSoundPool sounds = sounds(plan);
		assertEquals(4, sounds.getResourcePlaybacks(R.raw.counter1).size());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.counter2).size());
		// 48 plays of the rep sound match one per rep over 4 sets of 12.
		assertEquals(48, sounds.getResourcePlaybacks(R.raw.counter).size());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.rest).size());
		// The first item of plan 2 is marked finished on the server once its sets are done.
		Phone.waitFor(() -> finishedOnServer(2, 0));
		// The rest clock's first tick takes the 60 s rest down to 59.
		clock[1].tick();
		assertEquals("59", Phone.text(plan, "rest_time_text"));

		// rest skipped: the next item starts by itself
		clock = openPlayer(plan, () -> Phone.view(plan, "no_rest_bt").performClick());
		Phone.waitFor(() -> shows(plan, "plan_project_title", "平板支撑"));
		assertTrue(shown(plan, "plan_project_countdown_layout"));
		// 6 s countdown, then 2 sets of 1 minute
		assertEquals(126, clock[0].ticksUntil(() -> shown(plan, "plan_project_rest_layout")));
		assertTrue(Phone.text(plan, "rest_descrip_text").startsWith("在上个环节里运动了2分0秒,"));
		Phone.waitFor(() -> finishedOnServer(2, 1));
		// after the last item: the item list again, with no player over it
		Phone.click(plan, "no_rest_bt");
		Phone.waitFor(() -> shows(plan, "plan_title", "上肢力量计划"));
		assertNull(plan.findViewById(Phone.id("plan_project_title")));
	}

	/** The 60 s rest runs out by itself; after the plan's only item the item list comes back. */
	@Test
	public void restRunsOut() throws Exception {
		Activity plan = openPlan(logIn(), 2);
		Clock[] clock = openPlayer(plan, tapItem(plan, 0));
		Phone.waitFor(() -> shows(plan, "plan_project_title", "深蹲"));
		play(plan);
		clock[0].ticksUntil(() -> shown(plan, "plan_project_rest_layout"));
		// The rest display goes from 60 to 1 in 59 ticks, and one more tick ends the rest.
		assertEquals(59, clock[1].ticksUntil(() -> Phone.text(plan, "rest_time_text").equals("1")));
		clock[1].tick();
		Phone.waitFor(() -> shows(plan, "plan_title", "腿部塑形计划"));
	}

	/** The player's settings: music 1 or 2, mute, auto, each stored; they pause a running item. */
	@Test
	public void playerSettings() throws Exception {
		Activity plan = openPlan(logIn(), 0);
		Clock[] clock = openPlayer(plan, tapItem(plan, 0));
		Phone.waitFor(() -> shows(plan, "plan_project_title", "开合跳"));
		Phone.click(plan, "sub_bottom_project_settings");
		assertTrue(shown(plan, "plan_hint_fragment"));
		// Defaults for a new install: music 1 checked, mute and auto both on.
		assertEquals(R.drawable.icon_itemchecked, image(plan, "item_1_img"));
		assertEquals(R.drawable.icon_checkboxyes, image(plan, "plan_do_mute_img"));
		assertEquals(R.drawable.icon_checkboxyes, image(plan, "plan_do_auto_img"));
		// Choose music 2, then turn mute off and auto off.
		Phone.click(plan, "item_2_layout");
		Phone.click(plan, "plan_do_mute_img");
		Phone.click(plan, "plan_do_auto_img");
		// Closing the settings panel is what stores the choices read back below.
		Phone.click(plan, "plan_settings_layout");
		assertFalse(shown(plan, "plan_hint_fragment"));
		DataManger stored = Phone.data();
		assertEquals(2, stored.getPlanSttingMusicState());
		assertFalse(stored.getPlanSttingMuteState());
		assertFalse(stored.getPlanSttingAutoState());

		// music 2 loops once the item plays; the settings pause it and show what is stored
		play(plan);
		// A loop value of -1 is SoundPool's "repeat forever".
		assertEquals(-1, sounds(plan).getResourcePlaybacks(R.raw.kick).get(0).loop);
		Phone.click(plan, "sub_bottom_project_settings");
		// Opening the settings while an item runs pauses it, so the button shows the play icon
		// again.
		assertEquals(R.drawable.sub_bottom_project_play, image(plan, "sub_bottom_project_play"));
		assertEquals(R.drawable.icon_itemchecked, image(plan, "item_2_img"));
		assertEquals(R.drawable.icon_checkboxno, image(plan, "plan_do_mute_img"));

		// auto off: after the rest the next item shows its details and waits for play
		Phone.click(plan, "plan_settings_layout");
		// A fresh Clock goes into timer1 before play resumes, so the test again holds the clock
		// that the resumed run schedules on.
		ReflectionHelpers.setField(player(plan), "timer1", clock[0] = new Clock());
		Phone.click(plan, "sub_bottom_project_play");
		Phone.waitFor(() -> image(plan, "sub_bottom_project_play") == R.drawable.sub_bottom_project_pause);
		clock[0].ticksUntil(() -> shown(plan, "plan_project_rest_layout"));
		Phone.click(plan, "no_rest_bt");
		Phone.waitFor(() -> shows(plan, "plan_project_title", "深蹲"));
		// With auto off, the next item opens without a countdown and waits for a tap on play.
		assertFalse(shown(plan, "plan_project_countdown_layout"));
		assertEquals(R.drawable.sub_bottom_project_play, image(plan, "sub_bottom_project_play"));
	}

	/** My plans from the side menu: weekday toggles stored by the server, delete after yes/no. */
	@Test
	public void myPlans() throws Exception {
		MainActivity main = logIn();
		// Plans 1 and 3 are added straight through the server, so the screen loads with two rows.
		Phone.call("Plan/AddToMyPlan/" + userId + ",1", null);
		Phone.call("Plan/AddToMyPlan/" + userId + ",3", null);
		ListView menu = (ListView) Phone.view(main, "lvList");
		// The side menu's second row opens my plans.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Phone.waitFor(() -> main.findViewById(Phone.id("my_plan_list")) != null);
		ListView list = (ListView) Phone.view(main, "my_plan_list");
		Phone.waitFor(() -> list.getChildCount() == 2);
		assertEquals("全身燃脂计划", ((TextView) list.getChildAt(0).findViewById(Phone.id("my_plan_item_header_title"))).getText());
		View wednesday = list.getChildAt(0).findViewById(Phone.id("week_3"));
		// A blue background marks a day that is on; a tap turns it gray at once, before the server
		// answers.
		assertEquals(R.drawable.b_plan_blue, resId(wednesday.getBackground()));
		// The adapter is kept so the wait below can tell when the list has been rebuilt from the
		// server's answer.
		Object before = list.getAdapter();
		wednesday.performClick();
		assertEquals(R.drawable.b_plan_gray, resId(wednesday.getBackground()));
		// the list comes again once the server has stored the day
		Phone.waitFor(() -> list.getAdapter() != before && list.getChildCount() == 2);
		// The server's copy of plan 1 now has weekday3 switched off.
		assertEquals(0, new JSONArray(Phone.call("Plan/GetMyPlanList/" + userId + ",1", null)).getJSONObject(0).getInt("weekday3"));
		assertEquals(R.drawable.b_plan_gray, resId(list.getChildAt(0).findViewById(Phone.id("week_3")).getBackground()));

		// Row 1 is plan 3, the one deleted below; the first no must leave it in place.
		list.getChildAt(1).findViewById(Phone.id("my_plan_item_header_right_img")).performClick();
		assertTrue(Phone.dialogText().contains("你是否要取消该计划？"));
		clickDialog(NO);
		list.getChildAt(1).findViewById(Phone.id("my_plan_item_header_right_img")).performClick();
		clickDialog(YES);
		Phone.waitFor(() -> list.getChildCount() == 1);
		assertEquals(0, result("Plan/HasInMyPlan/" + userId + ",3"));
		assertEquals(1, result("Plan/HasInMyPlan/" + userId + ",1"));

		// From the home tab: the menu's first row brings it back with today's plans
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		MainActivity home = (MainActivity) Phone.next(main);
		ListView today = (ListView) Phone.view(home, "project_result_list");
		Phone.waitFor(() -> today.getChildCount() == 1);
		today.performItemClick(today.getChildAt(0), 0, 0);
		Activity plan = Phone.next(home);
		Phone.waitFor(() -> shows(plan, "plan_title", "全身燃脂计划"));
	}

	/** Offline, the catalogue shows the no-network dialog and no list. */
	@Test
	public void offline() throws Exception {
		MainActivity main = logIn();
		// A null active network makes the app see no connection before it loads the catalogue.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		dialog("网络连接不可用，请检查网络设置后重试。");
		clickDialog(OK);
		assertFalse(shown(main, "mProgress"));
		// No adapter means the list was never filled.
		assertNull(((ListView) Phone.view(main, "plan_list")).getAdapter());
	}

	/** Adding refused by the server (a user it does not know): the catalogue and the plan start say so. */
	@Test
	public void addRefused() throws Exception {
		MainActivity main = logIn();
		// A user id the server does not know, so it refuses the add.
		Phone.data().setUserId(Integer.MAX_VALUE);
		addRow(catalogue(main), 0, YES);
		dialog(REFUSED);
		clickDialog(OK);

		Activity plan = openPlan(main, 0);
		Phone.click(plan, "sub_botton_time");
		dialog(ADD_FIRST);
		clickDialog(YES);
		dialog(REFUSED);
		clickDialog(OK);
		// After a refused add, the player never opens.
		assertNull(plan.findViewById(Phone.id("plan_project_title")));
	}

	/** Declining to add the plan first: nothing is started, marked or stored. */
	@Test
	public void addDeclined() throws Exception {
		Activity plan = openPlan(logIn(), 0);
		Phone.click(plan, "sub_botton_time");
		dialog(ADD_FIRST);
		clickDialog(NO);
		assertEquals("", Phone.dialogText());

		ListView items = (ListView) Phone.view(plan, "plan_list");
		finishRow(items, 1);
		dialog(ADD_FIRST);
		clickDialog(NO);
		assertEquals("", Phone.dialogText());
		assertFalse(finished(items, 1));

		openPlayer(plan, tapItem(plan, 0));
		Phone.waitFor(() -> shows(plan, "plan_project_title", "开合跳"));
		Phone.click(plan, "sub_bottom_project_play");
		dialog(ADD_FIRST);
		clickDialog(NO);
		assertFalse(shown(plan, "plan_project_countdown_layout"));
		assertEquals(0, result("Plan/HasInMyPlan/" + userId + ",1"));
		assertFalse(finishedOnServer(1, 0));
	}

	/** A plan the server has no items for: an empty list, and its start button starts nothing. */
	@Test
	public void emptyPlan() throws Exception {
		logIn();
		// The server has no items for plan 99; the screen is built directly with the extras the
		// plan screen reads.
		Activity plan = Robolectric.buildActivity(MainNoSlidingMenuActivity.class,
				new Intent().putExtra("planId", 99).putExtra("remark", "")).setup().get();
		Phone.waitFor(() -> !shown(plan, "mProgress"));
		assertEquals(0, ((ListView) Phone.view(plan, "plan_list")).getChildCount());
		Phone.click(plan, "sub_botton_time");
		// With no items, the start button opens no dialog at all.
		assertEquals("", Phone.dialogText());
	}

	/** A row the list binds again, as on a scroll: an unfinished item in a finished item's row looks unfinished. */
	@Test
	public void itemRowBoundAgain() throws Exception {
		MainActivity main = logIn();
		Phone.call("Plan/AddToMyPlan/" + userId + ",1", null);
		ListView items = (ListView) Phone.view(openPlan(main, 0), "plan_list");
		finishRow(items, 2);
		Phone.waitFor(() -> finished(items, 2));
		// Binding position 0 into the view of the finished second row, as a scroll would, must
		// reset its color.
		items.getAdapter().getView(0, items.getChildAt(1), items);
		assertFalse(finished(items, 2));
		// Binding the finished item back into that view shows it finished again.
		items.getAdapter().getView(1, items.getChildAt(1), items);
		assertTrue(finished(items, 2));
	}

	/** Back during the rest: the rest ends with the player, and no item opens over the list later. */
	@Test
	public void backDuringRest() throws Exception {
		Activity plan = openPlan(logIn(), 2);
		Clock[] clock = openPlayer(plan, tapItem(plan, 0));
		Phone.waitFor(() -> shows(plan, "plan_project_title", "深蹲"));
		play(plan);
		clock[0].ticksUntil(() -> shown(plan, "plan_project_rest_layout"));
		Phone.click(plan, "sub_bottom_project_back");
		Phone.waitFor(() -> shows(plan, "plan_title", "腿部塑形计划"));
		// Ticks the rest clock at most 60 times, stopping early once cancel has cleared its task.
		for (int i = 0; i < 60 && clock[1].task != null; i++) {
			clock[1].tick();
		}
		// A rest that ran out after back was pressed would end the plan screen or open an item
		// over the list.
		assertFalse(plan.isFinishing());
		assertTrue(shows(plan, "plan_title", "腿部塑形计划"));
	}

	/** The server out of reach after earlier answers: the add and the play say so, not the earlier answer or nothing. */
	@Test
	public void serverOutOfReach() throws Exception {
		MainActivity main = logIn();
		ListView list = catalogue(main);
		addRow(list, 2, YES);
		dialog("该方案已经添加到您的健身计划中。");
		clickDialog(OK);
		Activity plan = openPlan(main, 0);
		openPlayer(plan, tapItem(plan, 0));
		Phone.waitFor(() -> shows(plan, "plan_project_title", "开合跳"));
		String error = main.getString(R.string.network_state_error);
		// Both calls got answers before, so the toasts prove the app reports the failure instead
		// of replaying an earlier answer.
		Phone.withoutServer(() -> {
			addRow(list, 2, YES);
			Phone.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", Phone.dialogText());
			ShadowToast.reset();
			Phone.click(plan, "sub_bottom_project_play");
			Phone.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(shown(plan, "plan_project_countdown_layout"));
		});
	}

	// ---------------------------------------------------------------- helpers

	/** A new user (registered as the app's registration sends it) logged in on the login screen. */
	private MainActivity logIn() throws Exception {
		// Registers an account with name prefix "p" and password "pw1", then logs in with it.
		MainActivity main = Phone.login(Phone.newAccount("p", "pw1"), "pw1");
		// Read from the app's stored data after login, so server calls use the same id the app
		// uses.
		userId = Phone.data().getUserId();
		return main;
	}

	/** Opens the third tab and waits for its list. */
	private static ListView catalogue(MainActivity main) {
		// Robolectric's TabHost keeps no tab widget to tap: this is the tap on the third tab
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Waiting on names also waits for the list adapter to be set.
		Phone.waitFor(() -> !names(main).isEmpty());
		return (ListView) Phone.view(main, "plan_list");
	}

	/** The plan names the catalogue shows, once its list has come. */
	private static String names(Activity main) {
		ListView list = (ListView) Phone.view(main, "plan_list");
		// The adapter is set only once the server's answer has arrived.
		Phone.waitFor(() -> list.getAdapter() != null);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(((TextView) list.getChildAt(i).findViewById(Phone.id("plan_project_name"))).getText());
		}
		return out.toString();
	}

	/** Reveals a catalogue row (long press), taps its add icon and answers the dialog. */
	private static void addRow(ListView list, int row, String answer) {
		// A long press reveals the row's back layer, where the add icon lives.
		list.getChildAt(row).findViewById(Phone.id("plan_project_front")).performLongClick();
		assertTrue(list.getChildAt(row).findViewById(Phone.id("plan_project_back")).isShown());
		list.getChildAt(row).findViewById(Phone.id("add_plan_img")).performClick();
		assertTrue(Phone.dialogText().contains("您是否将该方案加入到你的健身计划中"));
		clickDialog(answer);
	}

	/** Taps a catalogue row, opening the plan's item screen. */
	private static Activity openPlan(MainActivity main, int row) {
		catalogue(main).getChildAt(row).findViewById(Phone.id("plan_project_front")).performClick();
		// Follows the intent the tap started to the plan screen it opens.
		Activity plan = Phone.next(main);
		ListView items = (ListView) Phone.view(plan, "plan_list");
		// The items come from the server, so the list starts empty.
		Phone.waitFor(() -> items.getChildCount() > 0);
		return plan;
	}

	/**
	 * Returns the tap rather than doing it, so openPlayer can run it and then install its clocks.
	 */
	private static Runnable tapItem(Activity plan, int row) {
		return () -> ((ListView) Phone.view(plan, "plan_list")).getChildAt(row).findViewById(Phone.id("planitem_front")).performClick();
	}

	/** Reveals an item row (1-based) and taps its finish icon. */
	private static void finishRow(ListView items, int row) {
		// Rows are 1-based here, hence row - 1 for the child index.
		items.getChildAt(row - 1).findViewById(Phone.id("planitem_front")).performLongClick();
		items.getChildAt(row - 1).findViewById(Phone.id("finish_plan_img")).performClick();
		Phone.waitFor(() -> true);
	}

	/**
	 * A finished item is drawn with its text in the gray color, and that is the only sign checked.
	 */
	private static boolean finished(ListView items, int row) {
		TextView content = items.getChildAt(row - 1).findViewById(Phone.id("plan_date_content"));
		return content.getCurrentTextColor() == content.getResources().getColor(R.color.color_gray);
	}

	/**
	 * The item index is 0-based; errors are wrapped in AssertionError so the method can be called
	 * inside BooleanSupplier lambdas, which cannot throw checked exceptions.
	 */
	private boolean finishedOnServer(int planId, int item) {
		try {
			return new JSONArray(Phone.call("Plan/GetPlanItems_User/" + userId + "," + planId, null)).getJSONObject(item).getInt("hasFinished") > 0;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps play on a plan not yet in my plans, adds it, and waits for the countdown. */
	private static void play(Activity plan) {
		// Only for plans not yet in my plans: the add-first dialog must come, or the wait fails.
		Phone.click(plan, "sub_bottom_project_play");
		dialog(ADD_FIRST);
		clickDialog(YES);
		Phone.waitFor(() -> shown(plan, "plan_project_countdown_layout"));
	}

	/**
	 * Null-safe, because the player's views may not exist at all once it has closed.
	 */
	private static boolean shows(Activity activity, String idName, String text) {
		View view = activity.findViewById(Phone.id(idName));
		return view != null && view.isShown() && text.equals(((TextView) view).getText().toString());
	}

	private static boolean shown(Activity activity, String idName) {
		return Phone.view(activity, idName).isShown();
	}

	/**
	 * The player fragment is whatever fragment sits in contain_frame.
	 */
	private static Fragment player(Activity plan) {
		return ((FragmentActivity) plan).getSupportFragmentManager().findFragmentById(Phone.id("contain_frame"));
	}

	/**
	 * Stands in for the wall clock of the player's java.util.Timer, which Robolectric's clock does not
	 * run: each tick runs the scheduled task once, then what it posted.
	 */
	private static class Clock extends Timer {
		/**
		 * Only the latest scheduled task is kept; a second schedule replaces the first.
		 */
		private TimerTask task;

		Clock() {
			// A daemon Timer, so its background thread never keeps the JVM running.
			super(true);
		}

		@Override
		public void schedule(TimerTask task, long delay, long period) {
			this.task = task;
		}

		@Override
		public void cancel() {
			task = null;
			super.cancel();
		}

		void tick() {
			assertTrue("nothing scheduled", task != null);
			task.run();
			// Runs what the task posted to the main looper, so the UI shows the tick's result
			// before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}

		/**
		 * Returns how many ticks passed before the condition held, 0 if it already held; fails
		 * after 1000 ticks.
		 */
		int ticksUntil(BooleanSupplier condition) {
			int ticks = 0;
			for (; !condition.getAsBoolean(); ticks++) {
				assertTrue("still not after " + ticks + " ticks", ticks < 1000);
				tick();
			}
			return ticks;
		}
	}

	/** Taps what opens a player; its two timers (play, rest) run on clocks, set before its details come. */
	private static Clock[] openPlayer(Activity plan, Runnable tap) {
		tap.run();
		((FragmentActivity) plan).getSupportFragmentManager().executePendingTransactions();
		Clock[] clock = { new Clock(), new Clock() };
		// Set by reflection before the player's details arrive, so its first schedule calls land
		// on these clocks.
		ReflectionHelpers.setField(player(plan), "timer1", clock[0]);
		ReflectionHelpers.setField(player(plan), "timer2", clock[1]);
		return clock;
	}

	private static ShadowSoundPool sounds(Activity plan) {
		// The player keeps a wrapper object whose soundPool field holds the SoundPool being
		// checked.
		Object pool = ReflectionHelpers.getField(player(plan), "playSoundPool");
		return shadowOf((SoundPool) ReflectionHelpers.getField(pool, "soundPool"));
	}

	/** The system creates the video's surface when it shows; the stream is known to the media player. */
	private static void showVideo(Activity plan, String file) {
		// Registers the stream with a 5000 ms duration and no preparation delay, so the media
		// player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.sportapp.example//fit_vedio/" + file),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowSurfaceView video = Shadow.extract(Phone.view(plan, "vedioview2"));
		// Iterates over a copy, since a callback may change the holder's callback list while it
		// runs.
		for (SurfaceHolder.Callback callback : new ArrayList<>(video.getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(video.getFakeSurfaceHolder());
		}
	}

	private static int image(Activity activity, String idName) {
		// Compares drawables by the resource id they were created from.
		return resId(((ImageView) Phone.view(activity, idName)).getDrawable());
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static void dialog(String text) {
		// Waits until the latest dialog's text contains the given text.
		Phone.waitFor(() -> Phone.dialogText().contains(text));
	}

	private static void clickDialog(String idName) {
		// Clicks a button in the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(Phone.id(idName)).performClick();
		Phone.waitFor(() -> true);
	}

	private static int result(String call) throws Exception {
		// Reads the integer result field of the server's JSON answer.
		return Phone.get(call).getInt("result");
	}
}
