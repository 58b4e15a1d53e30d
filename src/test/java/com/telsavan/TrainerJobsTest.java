/*
 * Drives the ask-a-trainer screen under Robolectric against the local test server: its
 * trainer-list and my-conversations tabs, a trainer's profile, a conversation, and sending
 * questions. Accounts come from newUser, which can seed one question and two unread answers for
 * trainer 1 through message, so that the unread badge starts at 2. open logs in, waits until the
 * home tab has fetched that count into stored data, then taps the last tab icon. Most checks wait
 * on the joined text of the whole window through screen and shows, with item tapping rows and
 * idling so that fragment changes settle.
 */
package com.telsavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsavan.fragment.ClubRecommendFragment;
import com.telsavan.fragment.NormalQuestionFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Ask-a-trainer jobs: the screen and its tabs, trainer list, profile, my conversations, conversation. */
@RunWith(RobolectricTestRunner.class)
public class TrainerJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Static under BeforeClass, so the server starts once for the class.
		Phone.startServer();
	}

	@Test
	public void askScreenSwitchesTabsShowsBadgeAndGoesBack() throws Exception {
		String name = newUser(true);
		QuestionTrainerActivity qta = open(name, 2);
		View badge = Phone.view(qta, "msg_counter");
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Two unread answers from newUser(true) give a badge of 2.
		assertEquals("2", Phone.text(qta, "msg_counter"));
		shows(qta, "健身群");
		Phone.click(qta, "my_chat_framgment");
		shows(qta, "王教练");
		// My conversations lists only the trainers that were asked, with no group row.
		assertFalse(screen(qta).contains("健身群"));
		Phone.click(qta, "trainer_list_framgment");
		shows(qta, "健身群");
		item(list(qta), 1);
		shows(qta, "教练详情");
		// The first back closes the profile; only the second finishes the screen.
		qta.onBackPressed();
		Phone.idleFor(100);
		assertFalse(screen(qta).contains("教练详情"));
		assertTrue(screen(qta).contains("健身群"));
		assertFalse(qta.isFinishing());
		qta.onBackPressed();
		assertTrue(qta.isFinishing());
	}

	@Test
	public void trainerListShowsGroupRowThenTrainersWithPhotos() throws Exception {
		QuestionTrainerActivity qta = open(newUser(false), 0);
		shows(qta, "李教练");
		String rows = Phone.texts(list(qta));
		assertTrue(rows, rows.startsWith("健身群\n把问题发到群里"));
		// The group row uses the app's own icon instead of a downloaded photo.
		assertEquals(R.drawable.trainer_all_icon, Phone.imageRes(list(qta).getChildAt(0), "trainer_icon"));
		assertTrue(rows, rows.indexOf("王教练") < rows.indexOf("李教练"));
		Phone.waitFor(() -> photo(list(qta).getChildAt(1)));
		// rows built again (as when the list scrolls) take the photo from the adapter's cache at once
		((BaseAdapter) list(qta).getAdapter()).notifyDataSetChanged();
		Phone.idleFor(20);
		assertTrue(((ImageView) list(qta).getChildAt(1).findViewById(Phone.id("trainer_icon"))).getDrawable() instanceof BitmapDrawable);
		// The group row opens the question form directly.
		item(list(qta), 0);
		shows(qta, "提问");
		assertTrue(screen(qta).contains("发送"));
		qta.onBackPressed();
		Phone.idleFor(100);
		// Row 2 is the second trainer, after the group row and the first trainer.
		item(list(qta), 2);
		shows(qta, "教练详情");
		assertTrue(screen(qta).contains("李教练"));
	}

	@Test
	public void trainerProfileShowsHimAndOpensHisConversation() throws Exception {
		QuestionTrainerActivity qta = open(newUser(true), 2);
		shows(qta, "王教练");
		item(list(qta), 1);
		shows(qta, "教练详情");
		String profile = screen(qta);
		for (String s : new String[] { "王教练", "高级教练", "国家一级健身指导员", "减脂 塑形" }) {
			assertTrue(profile, profile.contains(s));
		}
		Phone.waitFor(() -> photo(Phone.view(qta, "contain_frame2")));
		// The ask button on the profile opens the conversation with that trainer, with the earlier
		// messages.
		Phone.view(qta, "contain_frame2").findViewById(Phone.id("submit_add_new_question")).performClick();
		shows(qta, "回答二");
		assertTrue(screen(qta).contains("问题一"));
	}

	@Test
	public void myConversationsListsAskedTrainersAndOpensOne() throws Exception {
		String name = newUser(false);
		int id = Phone.userId(name, "pw1");
		// Trainer id 0 is the group, so this message belongs to the group conversation.
		message(id, 0, 0, "群里问一句");
		message(id, 2, 0, "李教练你好");
		QuestionTrainerActivity qta = open(name, 0);
		Phone.click(qta, "my_chat_framgment");
		shows(qta, "李教练");
		String rows = Phone.texts(list(qta));
		// The asked trainer's row comes first, followed by the group row.
		assertTrue(rows, rows.startsWith("李教练\n教练\n") && rows.contains("健身群"));
		assertEquals(R.drawable.trainer_all_icon, Phone.imageRes(list(qta).getChildAt(1), "trainer_icon"));
		assertFalse(rows, rows.contains("王教练"));
		// Each row carries a full date and time.
		assertTrue(rows, rows.matches("(?s).*\\d{4}年\\d\\d月\\d\\d日 +\\d\\d:\\d\\d:\\d\\d.*"));
		item(list(qta), 0);
		shows(qta, "李教练你好");
		// A trainer's conversation leaves out messages sent to the group.
		assertFalse(screen(qta).contains("群里问一句"));
	}

	@Test
	public void conversationMarksAnswersReadAndSendsQuestion() throws Exception {
		String name = newUser(true);
		QuestionTrainerActivity qta = open(name, 2);
		Phone.click(qta, "my_chat_framgment");
		shows(qta, "王教练");
		item(list(qta), 0);
		shows(qta, "回答二");
		// both answers read: the badge drops by two, as the server counts
		Phone.waitFor(() -> Phone.data().getMsgCounter() == 0);
		// Padding around the text is stripped before it is shown in the conversation.
		Phone.type(qta, "et_sendmessage", "  要做热身吗？ ");
		Phone.click(qta, "btn_send");
		Phone.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Phone.text(qta, "et_sendmessage"));
		shows(qta, "要做热身吗？");
		// The server now counts no unread answers for this user.
		assertEquals("{\"result\":0}", Phone.call("Trainer/NewMessageCount/" + Phone.userId(name, "pw1"), null));
		qta.onBackPressed();
		Phone.idleFor(100);
		// With no unread answers, the badge is hidden when the list shows again.
		assertEquals(View.INVISIBLE, Phone.view(qta, "msg_counter").getVisibility());
	}

	@Test
	public void sendRefusesEmptyBusyAndOffline() throws Exception {
		QuestionTrainerActivity qta = open(newUser(false), 0);
		shows(qta, "健身群");
		item(list(qta), 0);
		shows(qta, "发送");
		Phone.type(qta, "et_sendmessage", "   ");
		Phone.click(qta, "btn_send");
		// A question of spaces only is refused before any call is made.
		assertEquals("提问不能为空。", ShadowToast.getTextOfLatestToast());
		// a second tap before the first answer comes is held back
		Phone.type(qta, "et_sendmessage", "第一问");
		View send = Phone.view(qta, "btn_send");
		send.performClick();
		send.performClick();
		assertEquals("正在发送请稍等.", ShadowToast.getTextOfLatestToast());
		Phone.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		shows(qta, "第一问");
		// Offline, the app shows the no-network dialog and keeps the typed text.
		shadowOf((ConnectivityManager) qta.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Phone.type(qta, "et_sendmessage", "第二问");
		Phone.click(qta, "btn_send");
		assertTrue(Phone.dialogText().contains("网络连接不可用"));
		assertEquals("第二问", Phone.text(qta, "et_sendmessage"));
	}

	@Test
	public void sendWithoutLoginFails() {
		// no user logged in (id -1): the server refuses the question
		QuestionTrainerActivity qta = Phone.launch(QuestionTrainerActivity.class);
		shows(qta, "健身群");
		item(list(qta), 0);
		shows(qta, "发送");
		Phone.type(qta, "et_sendmessage", "谁能回答我");
		Phone.click(qta, "btn_send");
		Phone.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed send keeps the text so it can be sent again.
		assertEquals("谁能回答我", Phone.text(qta, "et_sendmessage"));
	}

	@Test
	public void profileAndConversationComeBackWhenTheScreenIsMadeAgain() throws Exception {
		Phone.login(newUser(true), "pw1");
		// Built directly, with no intent, after a login, so the screen reads the logged-in user
		// from stored data.
		ActivityController<QuestionTrainerActivity> screen = Robolectric.buildActivity(QuestionTrainerActivity.class).setup();
		shows(screen.get(), "王教练");
		item(list(screen.get()), 1);
		shows(screen.get(), "教练详情");
		// as on a rotation: the same profile shows again, and still asks that trainer
		screen.recreate();
		shows(screen.get(), "国家一级健身指导员");
		Phone.view(screen.get(), "contain_frame2").findViewById(Phone.id("submit_add_new_question")).performClick();
		shows(screen.get(), "回答二");
		screen.recreate();
		shows(screen.get(), "回答二");
		assertTrue(screen(screen.get()).contains("问题一"));
	}

	@Test
	public void listsThatCannotLoadHideTheSpinnerAndSaySo() throws Exception {
		MainActivity main = Phone.login(newUser(false), "pw1");
		String error = main.getString(R.string.network_state_error);
		Phone.withoutServer(() -> {
			// The first list load fails, and the error toast must come with the spinner hidden.
			Phone.tabIcon(main, "tab_queston").performClick();
			QuestionTrainerActivity qta = (QuestionTrainerActivity) Phone.next(main);
			Phone.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.INVISIBLE, Phone.view(qta, "mProgress").getVisibility());
			// the group row is still there to ask in
			item(list(qta), 0);
			shows(qta, "发送");
		});
		// the questions list, under a screen with a header (nothing in the app opens it yet)
		main.replaceFragment(new ClubRecommendFragment());
		shows(main, "阳光健身会所");
		ShadowToast.reset();
		Phone.withoutServer(() -> {
			// Added into the same container, so its load runs while the server is out of reach.
			main.getSupportFragmentManager().beginTransaction().add(Phone.id("contain_frame"), new NormalQuestionFragment()).commit();
			Phone.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.INVISIBLE, Phone.view(main, "mProgress").getVisibility());
		});
	}

	// ------------------------------------------------------------ helpers

	/**
	 * A new user, registered as the app does (password "pw1"); with answers, it has asked trainer 1
	 * (王教练) one question and got two answers it has not read yet.
	 */
	private static String newUser(boolean withAnswers) throws Exception {
		// Account name prefix "tr", always with password "pw1".
		String name = Phone.newAccount("tr", "pw1");
		if (withAnswers) {
			int id = Phone.userId(name, "pw1");
			// One question (type 0), then two answers (type 1), from the same trainer.
			message(id, 1, 0, "问题一");
			message(id, 1, 1, "回答一");
			message(id, 1, 1, "回答二");
		}
		return name;
	}

	/** A message as the app's question call stores one: type 0 the user's question, 1 a trainer's answer. */
	private static void message(int userId, int trainerId, int type, String words) throws Exception {
		// Sent with ID 0 so the server stores the message as a new one.
		Phone.call("Trainer/AddAskInfo/", new JSONObject().put("ID", 0).put("userID", userId).put("trainerID", trainerId)
				.put("type", type).put("words", words).toString());
	}

	/** Logs in through the login screen, then opens the ask-a-trainer screen from the main screen's last tab icon. */
	private static QuestionTrainerActivity open(String name, int unread) {
		Activity main = Phone.login(name, "pw1");
		// the main screen's home tab asks the server for the unread count
		Phone.waitFor(() -> screen(main).contains("今日计划")
				&& Phone.data().getMsgCounter() == unread);
		Phone.tabIcon(main, "tab_queston").performClick();
		return (QuestionTrainerActivity) Phone.next(main);
	}

	private static ListView list(Activity activity) {
		return (ListView) Phone.view(activity, "trainer_list");
	}

	private static void item(ListView list, int pos) {
		// Position and id are passed as the same number.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		// Lets fragment changes and posted work settle after the tap.
		Phone.idleFor(100);
	}

	private static String screen(Activity activity) {
		// All text in the window, joined, so checks can look for words anywhere on screen.
		return Phone.texts(activity.getWindow().getDecorView());
	}

	private static void shows(Activity activity, String text) {
		Phone.waitFor(() -> screen(activity).contains(text));
	}

	/** The trainer photo under the view has come from the server (Volley hands images over 100 ms later). */
	private static boolean photo(View under) {
		// Idles first, since loaded images are handed over 100 ms later.
		Phone.idleFor(100);
		ImageView icon = (ImageView) under.findViewById(Phone.id("trainer_icon"));
		// A BitmapDrawable with a bitmap means the photo has arrived, as opposed to a placeholder.
		return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null;
	}
}
