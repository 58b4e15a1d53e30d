package com.telsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import com.telsavan.util.DataManger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The plan jobs (catalogue, my plans, plan items, the exercise player) from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

	private static final String HOST = "http://www.sportapp.example:8002/";

	private int userId;

	@BeforeClass
	public static void server() throws Exception {
		Phone.startServer();
	}

	/** J1: the catalogue tab under its three filters; the first-run hint shows once. */
	@Test
	public void catalogue() throws Exception {
		MainActivity main = logIn();
		ListView list = catalogue(main);
		assertEquals(View.VISIBLE, Phone.view(main, "hint_fragment").getVisibility());
		Phone.click(main, "hint_ok_layout");
		assertEquals(View.INVISIBLE, Phone.view(main, "hint_fragment").getVisibility());
		String rows = Phone.texts(list);
		assertTrue(rows, rows.matches("(?s)全身燃脂计划\n初级/家里/全身\n有\\d+用户推荐\n上肢力量计划\n中级/健身房/上肢\n有\\d+用户推荐\n"
				+ "腿部塑形计划\n初级/家里/下肢\n有\\d+用户推荐\n"));
		ImageView thumb = (ImageView) list.getChildAt(0).findViewById(Phone.id("plan_project_image"));
		// Volley's image loader hands out its answers 100 ms later
		Phone.waitFor(() -> {
			Phone.idleFor(100);
			return thumb.getDrawable() != null;
		});

		Phone.click(main, "health_project_other_bt");
		assertEquals("上肢力量计划腿部塑形计划", names(main));
		assertEquals(View.INVISIBLE, Phone.view(main, "hint_fragment").getVisibility());
		Phone.click(main, "health_project_all_bt");
		assertEquals("全身燃脂计划", names(main));
		Phone.click(main, "health_project_bt");
		assertEquals("全身燃脂计划上肢力量计划腿部塑形计划", names(main));
	}

	/** J2: a catalogue row's add icon, after its yes/no dialog: added, then already added. */
	@Test
	public void addFromCatalogue() throws Exception {
		MainActivity main = logIn();
		ListView list = catalogue(main);
		String counted = Phone.texts(list.getChildAt(2));
		addRow(list, 2, "否");
		assertEquals("", Phone.dialogText());
		addRow(list, 2, "是");
		Phone.waitFor(() -> Phone.dialogText().contains("该方案已经添加到您的健身计划中。"));
		clickDialog("dialog_self_bt");
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(Phone.id("plan_project_back")).getVisibility());
		assertEquals(1, result(get("Plan/HasInMyPlan/" + userId + ",3")));
		addRow(list, 2, "是");
		Phone.waitFor(() -> Phone.dialogText().contains("您已经添加过该方案。"));
		clickDialog("dialog_self_bt");
		// the recommendations count the new member when the list comes again
		Phone.click(main, "health_project_other_bt");
		Phone.waitFor(() -> names(main).equals("上肢力量计划腿部塑形计划"));
		int before = Integer.parseInt(counted.replaceAll("(?s).*有(\\d+)用户推荐.*", "$1"));
		assertTrue(Phone.texts(main.findViewById(Phone.id("plan_list"))).contains("有" + (before + 1) + "用户推荐"));
	}

	/** J3 and J4: a plan's items from its catalogue row; the note; one item marked done. */
	@Test
	public void planItemsAndOneDone() throws Exception {
		MainActivity main = logIn();
		Activity plan = openPlan(main, 0);
		assertEquals("全身燃脂计划", Phone.text(plan, "plan_title"));
		assertEquals("初级/家里/全身", Phone.text(plan, "plan_subtitle"));
		ListView items = (ListView) Phone.view(plan, "plan_list");
		assertEquals("01\n开合跳  20次X3组\n02\n深蹲  15次X3组\n03\n平板支撑  1分钟\n", Phone.texts(items));
		assertEquals(View.VISIBLE, Phone.view(plan, "hint_fragment").getVisibility());
		Phone.click(plan, "hint_ok_layout");
		assertEquals(View.INVISIBLE, Phone.view(plan, "hint_fragment").getVisibility());
		Phone.click(plan, "sub_botton_note");
		assertEquals(View.VISIBLE, Phone.view(plan, "plan_note_layout").getVisibility());
		assertEquals("每天坚持，配合饮食控制。", Phone.text(plan, "note_content"));
		Phone.click(plan, "plan_note_layout");
		assertEquals(View.INVISIBLE, Phone.view(plan, "plan_note_layout").getVisibility());

		// not in my plans yet: the finish icon offers to add the plan first
		finishRow(items, 2);
		Phone.waitFor(() -> Phone.dialogText().contains("你还没有添加该方案到计划中，是否现在添加？"));
		clickDialog("dialog_self_left_bt");
		Phone.waitFor(() -> finished(items, 2));
		assertFalse(finished(items, 1));
		// in my plans now: straight to the record
		finishRow(items, 3);
		Phone.waitFor(() -> finished(items, 3));
		JSONArray stored = new JSONArray(get("Plan/GetPlanItems_User/" + userId + ",1"));
		assertEquals(0, stored.getJSONObject(0).getInt("hasFinished"));
		assertEquals(1, stored.getJSONObject(1).getInt("hasFinished"));
		assertEquals(1, stored.getJSONObject(2).getInt("hasFinished"));

		// the plan opened again shows the finished items marked
		ListView again = (ListView) Phone.view(openPlan(main, 0), "plan_list");
		assertTrue(finished(again, 2) && finished(again, 3) && !finished(again, 1));
	}


	/** J5: start the whole plan: added first when asked, then the player opens on the first item, started. */
	@Test
	public void startWholePlan() throws Exception {
		Activity plan = openPlan(logIn(), 0);
		Phone.click(plan, "sub_botton_time");
		Phone.waitFor(() -> Phone.dialogText().contains("你还没有添加该方案到计划中，是否现在添加？"));
		clickDialog("dialog_self_left_bt");
		Phone.waitFor(() -> Phone.dialogText().contains("你要现在开始这个瘦身方案吗？"));
		openPlayer(plan, () -> ShadowDialog.getLatestDialog().findViewById(Phone.id("dialog_self_left_bt")).performClick());
		Phone.waitFor(() -> shows(plan, "plan_project_title", "开合跳"));
		assertEquals(View.VISIBLE, Phone.view(plan, "plan_project_countdown_layout").getVisibility());
		assertEquals("5", Phone.text(plan, "countdown_text"));
		assertEquals(R.drawable.sub_bottom_project_pause, image(plan, "sub_bottom_project_play"));
		assertEquals(1, result(get("Plan/HasInMyPlan/" + userId + ",1")));
		// back on the item list, the plan is in my plans now: the start dialog comes at once
		Phone.click(plan, "sub_bottom_project_back");
		Phone.waitFor(() -> shows(plan, "plan_title", "全身燃脂计划"));
		Phone.click(plan, "sub_botton_time");
		Phone.waitFor(() -> Phone.dialogText().contains("你要现在开始这个瘦身方案吗？"));
		clickDialog("dialog_self_right_bt");
		assertEquals("", Phone.dialogText());
		assertTrue(plan.findViewById(Phone.id("plan_project_title")) == null);
	}

	/**
	 * J6: the player on a plan's first item: details and video, play after the membership check, the
	 * countdown and the sets with their sounds, the record, the rest skipped, the next item starting
	 * by itself, and the item list again after the last item.
	 */
	@Test
	public void player() throws Exception {
		Activity plan = openPlan(logIn(), 1);
		ListView items = (ListView) Phone.view(plan, "plan_list");
		Clock[] clock = openPlayer(plan, () -> items.getChildAt(0).findViewById(Phone.id("planitem_front")).performClick());
		Phone.waitFor(() -> shows(plan, "plan_project_title", "俯卧撑"));
		assertEquals("12次X4 组", Phone.text(plan, "plan_project_do_num") + Phone.text(plan, "plan_project_do_unit")
				+ Phone.text(plan, "plan_project_do_num2") + Phone.text(plan, "plan_project_do_num2_unit"));
		assertEquals("(共消耗28.80卡路里的热量)", Phone.text(plan, "plan_project_aim"));
		assertEquals("双手略宽于肩，身体挺直，屈肘下压。", Phone.text(plan, "plan_project_descrip"));
		assertEquals("请稍等...", Phone.text(plan, "videoText"));
		showVideo(plan, "pushup.mp4");
		Phone.waitFor(() -> Phone.view(plan, "videoText").getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, Phone.view(plan, "plan_project_countdown_layout").getVisibility());

		Phone.click(plan, "sub_bottom_project_play");
		Phone.waitFor(() -> Phone.dialogText().contains("你还没有添加该方案到计划中，是否现在添加？"));
		clickDialog("dialog_self_left_bt");
		Phone.waitFor(() -> Phone.view(plan, "plan_project_countdown_layout").isShown());
		for (String count : new String[] { "5", "4", "3", "2", "1", "0" }) {
			assertEquals(count, Phone.text(plan, "countdown_text"));
			clock[0].tick();
		}
		assertEquals(View.INVISIBLE, Phone.view(plan, "plan_project_countdown_layout").getVisibility());
		List<String> sets = seen(plan, "project_zu_count");
		// 4 sets of 12, a rep every 2 s
		assertEquals(96, clock[0].ticksUntil(() -> Phone.view(plan, "plan_project_rest_layout").isShown()));
		assertEquals("[第 1 组, 第 2 组, 第 3 组, 第 4 组]", sets.toString());
		assertEquals("01:36", Phone.text(plan, "plan_project_do_num2_time"));
		assertEquals("在上个环节里运动了1分36秒,消耗卡路里28.80卡.休息一下.", Phone.text(plan, "rest_descrip_text"));
		ShadowSoundPool sounds = sounds(shown(plan));
		assertEquals(4, sounds.getResourcePlaybacks(R.raw.counter1).size());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.counter2).size());
		assertEquals(48, sounds.getResourcePlaybacks(R.raw.counter).size());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.rest).size());
		Phone.waitFor(() -> finishedOnServer(2, 0));
		clock[1].tick();
		assertEquals("59", Phone.text(plan, "rest_time_text"));

		// rest skipped: the next item starts by itself
		clock = openPlayer(plan, () -> Phone.view(plan, "no_rest_bt").performClick());
		Phone.waitFor(() -> shows(plan, "plan_project_title", "平板支撑"));
		assertTrue(Phone.view(plan, "plan_project_countdown_layout").isShown());
		// 6 s countdown, then 2 sets of 1 minute
		assertEquals(126, clock[0].ticksUntil(() -> Phone.view(plan, "plan_project_rest_layout").isShown()));
		Phone.waitFor(() -> finishedOnServer(2, 1));
		// after the last item: the item list again
		Phone.click(plan, "no_rest_bt");
		Phone.waitFor(() -> shows(plan, "plan_title", "上肢力量计划"));
		assertTrue(plan.findViewById(Phone.id("plan_project_title")) == null);
	}

	/** J6: the 60 s rest runs out by itself; after the plan's only item the item list comes back. */
	@Test
	public void restRunsOut() throws Exception {
		Activity plan = openPlan(logIn(), 2);
		ListView items = (ListView) Phone.view(plan, "plan_list");
		Clock[] clock = openPlayer(plan, () -> items.getChildAt(0).findViewById(Phone.id("planitem_front")).performClick());
		Phone.waitFor(() -> shows(plan, "plan_project_title", "深蹲"));
		Phone.click(plan, "sub_bottom_project_play");
		Phone.waitFor(() -> Phone.dialogText().contains("你还没有添加该方案到计划中，是否现在添加？"));
		clickDialog("dialog_self_left_bt");
		Phone.waitFor(() -> Phone.view(plan, "plan_project_countdown_layout").isShown());
		clock[0].ticksUntil(() -> Phone.view(plan, "plan_project_rest_layout").isShown());
		assertEquals(59, clock[1].ticksUntil(() -> Phone.text(plan, "rest_time_text").equals("1")));
		clock[1].tick();
		Phone.waitFor(() -> shows(plan, "plan_title", "腿部塑形计划"));
	}

	/** J7: the player's settings: music 1 or 2, mute, auto, each stored; they pause a running item. */
	@Test
	public void playerSettings() throws Exception {
		Activity plan = openPlan(logIn(), 0);
		ListView items = (ListView) Phone.view(plan, "plan_list");
		openPlayer(plan, () -> items.getChildAt(0).findViewById(Phone.id("planitem_front")).performClick());
		Phone.waitFor(() -> shows(plan, "plan_project_title", "开合跳"));
		Phone.click(plan, "sub_bottom_project_settings");
		assertEquals(View.VISIBLE, Phone.view(plan, "plan_hint_fragment").getVisibility());
		assertEquals(R.drawable.icon_itemchecked, image(plan, "item_1_img"));
		assertEquals(R.drawable.icon_checkboxyes, image(plan, "plan_do_mute_img"));
		assertEquals(R.drawable.icon_checkboxyes, image(plan, "plan_do_auto_img"));
		Phone.click(plan, "item_2_layout");
		Phone.click(plan, "plan_do_mute_img");
		Phone.click(plan, "plan_do_auto_img");
		Phone.click(plan, "plan_settings_layout");
		assertEquals(View.INVISIBLE, Phone.view(plan, "plan_hint_fragment").getVisibility());
		DataManger stored = ApplicationController.getInstance().getDataManger();
		assertEquals(2, stored.getPlanSttingMusicState());
		assertFalse(stored.getPlanSttingMuteState());
		assertFalse(stored.getPlanSttingAutoState());

		// music 2 loops once the item plays; the settings pause it and show what is stored
		Phone.click(plan, "sub_bottom_project_play");
		Phone.waitFor(() -> Phone.dialogText().contains("你还没有添加该方案到计划中，是否现在添加？"));
		clickDialog("dialog_self_left_bt");
		Phone.waitFor(() -> Phone.view(plan, "plan_project_countdown_layout").isShown());
		assertEquals(-1, sounds(shown(plan)).getResourcePlaybacks(R.raw.kick).get(0).loop);
		Phone.click(plan, "sub_bottom_project_settings");
		assertEquals(R.drawable.sub_bottom_project_play, image(plan, "sub_bottom_project_play"));
		assertEquals(R.drawable.icon_itemchecked, image(plan, "item_2_img"));
		assertEquals(R.drawable.icon_itemuncheck, image(plan, "item_1_img"));
		assertEquals(R.drawable.icon_checkboxno, image(plan, "plan_do_mute_img"));
		assertEquals(R.drawable.icon_checkboxno, image(plan, "plan_do_auto_img"));
		Phone.click(plan, "item_1_layout");
		Phone.click(plan, "plan_do_mute_img");
		assertEquals(1, stored.getPlanSttingMusicState());
		assertTrue(stored.getPlanSttingMuteState());
	}

	/** J8: my plans from the side menu: weekday toggles stored by the server, delete after yes/no. */
	@Test
	public void myPlans() throws Exception {
		MainActivity main = logIn();
		get("Plan/AddToMyPlan/" + userId + ",1");
		get("Plan/AddToMyPlan/" + userId + ",3");
		ListView menu = (ListView) Phone.view(main, "lvList");
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Phone.waitFor(() -> main.findViewById(Phone.id("my_plan_list")) != null);
		ListView list = (ListView) Phone.view(main, "my_plan_list");
		Phone.waitFor(() -> list.getChildCount() == 2);
		assertEquals("全身燃脂计划", ((TextView) list.getChildAt(0).findViewById(Phone.id("my_plan_item_header_title"))).getText());
		View wednesday = list.getChildAt(0).findViewById(Phone.id("week_3"));
		assertEquals(R.drawable.b_plan_blue, resId(wednesday.getBackground()));
		wednesday.performClick();
		assertEquals(R.drawable.b_plan_gray, resId(wednesday.getBackground()));
		Phone.waitFor(() -> myPlan(0).optInt("weekday3") == 0);
		Phone.waitFor(() -> resId(list.getChildAt(0).findViewById(Phone.id("week_3")).getBackground()) == R.drawable.b_plan_gray);
		list.getChildAt(0).findViewById(Phone.id("week_3")).performClick();
		Phone.waitFor(() -> myPlan(0).optInt("weekday3") == 1);

		list.getChildAt(1).findViewById(Phone.id("my_plan_item_header_right_img")).performClick();
		assertTrue(Phone.dialogText().contains("你是否要取消该计划？"));
		clickDialog("dialog_self_right_bt");
		list.getChildAt(1).findViewById(Phone.id("my_plan_item_header_right_img")).performClick();
		clickDialog("dialog_self_left_bt");
		Phone.waitFor(() -> list.getChildCount() == 1);
		assertEquals(0, result(get("Plan/HasInMyPlan/" + userId + ",3")));
		assertEquals(1, result(get("Plan/HasInMyPlan/" + userId + ",1")));
	}

	// ---------------------------------------------------------------- helpers

	/** A new user (registered as the app's registration sends it) logged in on the login screen. */
	private MainActivity logIn() throws Exception {
		String name = "p" + System.nanoTime();
		post("User/Reg", "{\"loginName\":\"" + name + "\",\"cipher\":\"pw1\"}");
		Activity login = Phone.launch(LoginActivity.class);
		Phone.type(login, "login_user_edit", name);
		Phone.type(login, "login_psw_edit", "pw1");
		Phone.click(login, "login_submit_bt");
		Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		userId = ApplicationController.getInstance().getDataManger().getUserId();
		return (MainActivity) Phone.next(login);
	}

	/** Opens the third tab and waits for its list. */
	private ListView catalogue(MainActivity main) {
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps no tab widget to tap: this is the tap on the third tab
		tabs.setCurrentTab(2);
		Phone.waitFor(() -> !names(main).isEmpty());
		return (ListView) Phone.view(main, "plan_list");
	}

	/** The plan names the catalogue shows, once its list has come. */
	private static String names(Activity main) {
		ListView list = (ListView) Phone.view(main, "plan_list");
		Phone.waitFor(() -> list.getAdapter() != null);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(((TextView) list.getChildAt(i).findViewById(Phone.id("plan_project_name"))).getText());
		}
		return out.toString();
	}

	/** Reveals a catalogue row (long press), taps its add icon and answers the dialog. */
	private static void addRow(ListView list, int row, String answer) {
		list.getChildAt(row).findViewById(Phone.id("plan_project_front")).performLongClick();
		assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(Phone.id("plan_project_back")).getVisibility());
		list.getChildAt(row).findViewById(Phone.id("add_plan_img")).performClick();
		assertTrue(Phone.dialogText().contains("您是否将该方案加入到你的健身计划中"));
		clickDialog(answer.equals("是") ? "dialog_self_left_bt" : "dialog_self_right_bt");
	}

	/** Taps a catalogue row, opening the plan's item screen. */
	private Activity openPlan(MainActivity main, int row) {
		ListView list = catalogue(main);
		list.getChildAt(row).findViewById(Phone.id("plan_project_front")).performClick();
		Activity plan = Phone.next(main);
		ListView items = (ListView) Phone.view(plan, "plan_list");
		Phone.waitFor(() -> items.getChildCount() > 0);
		return plan;
	}

	/** Reveals an item row (1-based) and taps its finish icon. */
	private static void finishRow(ListView items, int row) {
		items.getChildAt(row - 1).findViewById(Phone.id("planitem_front")).performLongClick();
		items.getChildAt(row - 1).findViewById(Phone.id("finish_plan_img")).performClick();
		Phone.waitFor(() -> true);
	}

	private static boolean finished(ListView items, int row) {
		TextView content = items.getChildAt(row - 1).findViewById(Phone.id("plan_date_content"));
		return content.getCurrentTextColor() == content.getResources().getColor(R.color.color_gray);
	}

	/** Whether the view shows (and exists) with that text. */
	private static boolean shows(Activity activity, String idName, String text) {
		View view = activity.findViewById(Phone.id(idName));
		return view != null && view.isShown() && text.equals(((TextView) view).getText().toString());
	}

	/** The fragment in the plan screen's frame. */
	private static Fragment shown(Activity plan) {
		return ((FragmentActivity) plan).getSupportFragmentManager().findFragmentById(Phone.id("contain_frame"));
	}

	/**
	 * Stands in for the wall clock of the player's java.util.Timer, which Robolectric's clock does not
	 * run: each tick runs the scheduled task once, then what it posted.
	 */
	private static class Clock extends Timer {
		private TimerTask task;

		Clock() {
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
			shadowOf(Looper.getMainLooper()).idle();
		}

		int ticksUntil(BooleanSupplier condition) {
			int ticks = 0;
			while (!condition.getAsBoolean()) {
				assertTrue("still not after " + ticks + " ticks", ticks < 1000);
				tick();
				ticks++;
			}
			return ticks;
		}
	}

	/** Taps what opens a player; its two timers (play, rest) run on clocks, set before its details come. */
	private static Clock[] openPlayer(Activity plan, Runnable tap) {
		tap.run();
		((FragmentActivity) plan).getSupportFragmentManager().executePendingTransactions();
		Fragment player = shown(plan);
		Clock[] clock = { new Clock(), new Clock() };
		ReflectionHelpers.setField(player, "timer1", clock[0]);
		ReflectionHelpers.setField(player, "timer2", clock[1]);
		return clock;
	}

	private static ShadowSoundPool sounds(Fragment player) {
		return shadowOf((SoundPool) ReflectionHelpers.getField(ReflectionHelpers.getField(player, "playSoundPool"), "soundPool"));
	}

	private JSONObject myPlan(int row) {
		try {
			return new JSONArray(get("Plan/GetMyPlanList/" + userId + ",1")).getJSONObject(row);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a view is given from now on. */
	private static List<String> seen(Activity activity, String idName) {
		List<String> seen = new ArrayList<>();
		((TextView) Phone.view(activity, idName)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				seen.add(s.toString());
			}
		});
		return seen;
	}

	/** The system creates the video's surface when it shows; the stream is known to the media player. */
	private static void showVideo(Activity plan, String file) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.sportapp.example//fit_vedio/" + file),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		SurfaceView video = (SurfaceView) Phone.view(plan, "vedioview2");
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(video)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	private boolean finishedOnServer(int planId, int item) {
		try {
			return new JSONArray(get("Plan/GetPlanItems_User/" + userId + "," + planId)).getJSONObject(item).getInt("hasFinished") > 0;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static int image(Activity activity, String idName) {
		return resId(((ImageView) Phone.view(activity, idName)).getDrawable());
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static void clickDialog(String idName) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(Phone.id(idName)).performClick();
		Phone.waitFor(() -> true);
	}

	private static int result(String json) throws Exception {
		return new JSONObject(json).getInt("result");
	}

	private static String get(String call) throws Exception {
		try (InputStream in = new URL(HOST + call).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String post(String call, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(HOST + call).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		try (OutputStream os = conn.getOutputStream()) {
			os.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
