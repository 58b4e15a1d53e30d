/*
 * Tests the fitness class tab, the clubs and favourites from the side menu, and the lesson video
 * player, all driven through the UI against Phone's server. Most tests log in a new account, open
 * a tab or menu row, wait for a list to fill and click a row. They then check the page pushed into
 * contain_frame: its loaded URL, its like icon, the favourite state as the server reports it, and
 * the text handed to the share chooser. Volley answers arrive later on the main looper, so helpers
 * wait on the queue's requests in flight, on list rows or on image drawables. They also settle
 * after every test so that no answer spills into the next one.
 */
package com.telsavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cq.videoplayer.VideoPlayerActivity;
import com.cq.videoplayer.VideoView;
import com.telsavan.community.CommMainActivity;

import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClassClubJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		Phone.startServer();
	}

	/** No answer of this test's screens may land in the next test. */
	@After
	public void settle() {
		answered();
	}

	// ------------------------------------------------------------ helpers

	private static int userId;

	/** A new user (registered as the app does), logged in through the login screen: the main screen. */
	private static MainActivity login() throws Exception {
		Phone.startServer();
		MainActivity main = Phone.login(Phone.newAccount("cl", "pw1"), "pw1");
		// Kept in a static field so the favourite checks can build IsMyFav paths; it is valid only
		// in tests that called login first.
		userId = Phone.data().getUserId();
		return main;
	}

	/** The fitness class tab, with the given sub-tab button clicked (null: the default, news). */
	private static MainActivity classTab(String button) throws Exception {
		return classTab(login(), button);
	}

	private static MainActivity classTab(MainActivity main, String button) {
		// Robolectric's TabHost keeps no indicator views: this is what the tab widget's click does
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The class fragment is attached after the tab changes, so the wait lasts until its
		// buttons exist and can be clicked.
		Phone.waitFor(() -> main.findViewById(Phone.id("health_news_bt")) != null);
		if (button != null) {
			Phone.click(main, button);
		}
		return main;
	}

	/** Opens a side menu row (2 clubs, 3 my favourites). */
	private static void menu(MainActivity main, int row) {
		main.getSlidingMenu().showMenu();
		item((ListView) Phone.view(main, "lvList"), row);
	}

	/** A view of the pushed screen (contain_frame), which lies over the hidden tabs. */
	private static View pushed(Activity main, String idName) {
		// Searching only inside contain_frame avoids a view with the same id in the hidden tab
		// underneath. For example, the pushed favourites list and the basics tab list both use
		// kownlege_list.
		return main.findViewById(Phone.id("contain_frame")).findViewById(Phone.id(idName));
	}

	/** A list of the pushed screen, else of the tab, once it shows at least the given rows. */
	private static ListView list(Activity main, String idName, int rows) {
		View pushed = pushed(main, idName);
		// Falls back to the whole activity when nothing with that id has been pushed.
		ListView list = (ListView) (pushed != null ? pushed : Phone.view(main, idName));
		// Rows exist only once the adapter is set and laid out, so the wait checks both.
		Phone.waitFor(() -> list.getAdapter() != null && list.getChildCount() >= rows);
		return list;
	}

	private static void item(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Phone.waitFor(() -> true);
	}

	private static void loaded(View row, String imageId) {
		ImageView image = (ImageView) row.findViewById(Phone.id(imageId));
		// Volley's image loader hands answers over 100 ms later: let the clock run
		Phone.waitFor(() -> {
			Phone.idleFor(50);
			return image.getDrawable() != null;
		});
	}

	private static String url(Activity main) {
		return shadowOf((WebView) pushed(main, "webview")).getLastLoadedUrl();
	}

	/** Waits until Volley has handed over every answer asked for (e.g. the page's like state). */
	private static void answered() {
		// Reads Volley's private set of requests in flight. The check holds the set's lock because
		// the queue changes the set from other threads.
		Set<?> current = ReflectionHelpers.getField(ApplicationController.getInstance().getRequestQueue(), "mCurrentRequests");
		Phone.waitFor(() -> {
			synchronized (current) {
				return current.isEmpty();
			}
		});
	}

	private static int icon(Activity main, String idName) {
		// The resource the icon was made from tells the plain like icon from the red one.
		return shadowOf(((ImageView) pushed(main, idName)).getDrawable()).getCreatedFromResId();
	}

	private static void clickPushed(Activity main, String idName) {
		assertTrue(pushed(main, idName).performClick());
		Phone.waitFor(() -> true);
	}

	/** Clicks like and waits for the toast it ends with. */
	private static String like(Activity main) {
		// Resetting first means no older toast can end the wait.
		ShadowToast.reset();
		clickPushed(main, "sub_botton_web__like");
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String shared(Activity main) {
		clickPushed(main, "sub_botton_web__share");
		// Share starts a chooser that wraps an ACTION_SEND intent, and the shared text is taken
		// from the wrapped intent.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static void surfaceCreated(Activity player) {
		SurfaceView view = (SurfaceView) Phone.view(player, "vedioview");
		// No real surface is created here, so the holder's callbacks are called by hand to let the
		// player start.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	// ------------------------------------------------------------ jobs

	/** The three sub-tabs switch the content and the selected button's look. */
	@Test
	public void classTabSwitchesItsSubTabs() throws Exception {
		MainActivity main = classTab(null);
		// The selected sub-tab's text is black and the others are not. Switching replaces the
		// list, so the old list's id is no longer found.
		assertTrue(Phone.texts(list(main, "news_list", 2)).contains("运动前要不要吃东西"));
		assertEquals(Color.BLACK, ((TextView) Phone.view(main, "health_news_bt")).getCurrentTextColor());

		Phone.click(main, "health_video_bt");
		assertTrue(Phone.texts(list(main, "video_list", 2)).contains("瑜伽入门"));
		assertEquals(Color.BLACK, ((TextView) Phone.view(main, "health_video_bt")).getCurrentTextColor());
		assertNotEquals(Color.BLACK, ((TextView) Phone.view(main, "health_news_bt")).getCurrentTextColor());
		assertNull(main.findViewById(Phone.id("news_list")));

		Phone.click(main, "health_basekownlege_bt");
		assertTrue(Phone.texts(list(main, "kownlege_list", 2)).contains("什么是BMI"));
		assertNull(main.findViewById(Phone.id("video_list")));
	}

	/** News with thumbnails; the article, its favourite toggled on the server, and shared. */
	@Test
	public void newsArticleIsFavouritedAndShared() throws Exception {
		MainActivity main = classTab(null);
		ListView news = list(main, "news_list", 2);
		// Thumbnails must load into the rows; the first row is checked.
		loaded(news.getChildAt(0), "news_icon");
		item(news, 1);
		assertEquals(Phone.HOST + "Lesson/Pages/ShowNews/2", url(main));
		// The pushed page hides the tab content beneath it until its back button is clicked.
		assertEquals(View.INVISIBLE, Phone.view(main, "main_frame").getVisibility());
		// Waits for the page's own like-state request, so the icon checked next reflects the
		// server's answer.
		answered();
		assertEquals(R.drawable.sub_web_bottom_like, icon(main, "sub_botton_web__like"));

		assertEquals("收藏成功", like(main));
		assertEquals(R.drawable.sub_web_bottom_like_red, icon(main, "sub_botton_web__like"));
		// Phone.call reads the favourite state straight from the server: 1 after the first click
		// and 0 after the second, so like toggles.
		assertEquals("{\"result\":1}", Phone.call("Lesson/IsMyFav/" + userId + ",2", null));
		assertEquals("取消收藏成功", like(main));
		assertEquals(R.drawable.sub_web_bottom_like, icon(main, "sub_botton_web__like"));
		assertEquals("{\"result\":0}", Phone.call("Lesson/IsMyFav/" + userId + ",2", null));

		// The shared text is the title, the page URL and the thumbnail address, one per line.
		assertEquals("如何坚持每天锻炼\n" + Phone.HOST + "Lesson/Pages/ShowNews/2\nhttp://www.sportapp.example:8100/img_newsThumb/news2.png",
				shared(main));

		clickPushed(main, "sub_botton_web_back");
		assertEquals(View.VISIBLE, Phone.view(main, "main_frame").getVisibility());
	}

	/** The basics list opens its article. */
	@Test
	public void basicsOpenTheirArticle() throws Exception {
		MainActivity main = classTab("health_basekownlege_bt");
		item(list(main, "kownlege_list", 2), 1);
		assertEquals(Phone.HOST + "Lesson/Pages/ShowNews/4", url(main));
	}

	/** Albums, an album's lessons, and the lesson played with play/pause and progress. */
	@Test
	public void albumLessonPlaysInThePlayer() throws Exception {
		MainActivity main = classTab("health_video_bt");
		ListView albums = list(main, "video_list", 2);
		loaded(albums.getChildAt(0), "video_icon");
		item(albums, 0);
		assertEquals("瑜伽入门", ((TextView) pushed(main, "video_list_title")).getText().toString());
		assertEquals("适合初学者的瑜伽课程。", ((TextView) pushed(main, "video_instro")).getText().toString());
		ListView lessons = list(main, "video_instro_list", 2);
		assertTrue(Phone.texts(lessons).contains("第二课 拉伸"));
		// The spinner is hidden once the lessons have loaded.
		assertEquals(View.INVISIBLE, pushed(main, "mProgress").getVisibility());
		item(lessons, 1);

		Intent intent = shadowOf(main).peekNextStartedActivity();
		String video = "http://www.sportapp.example/lesson_vedio/yoga/lesson2.mp4";
		// The lesson's video URL reaches the player through the url entry of the video_info
		// bundle.
		assertEquals(video, intent.getBundleExtra("video_info").getString("url"));
		// Registers the video with the shadow media player as 65000 ms long, with a 100 ms
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(65000, 100));
		Activity player = Phone.next(main);
		surfaceCreated(player);
		Phone.idleFor(200);
		// Once preparation is over, the spinner is hidden and playback runs without any further
		// action.
		assertEquals(View.INVISIBLE, Phone.view(player, "spinner").getVisibility());
		assertTrue(((VideoView) Phone.view(player, "vedioview")).isPlaying());
		View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// 65000 ms shows as 00:01:05; two more seconds of clock then move the played time to
		// 00:00:02.
		assertEquals("00:01:05", ((TextView) bar.findViewById(Phone.id("duration"))).getText().toString());
		Phone.idleFor(2000);
		assertEquals("00:00:02", ((TextView) bar.findViewById(Phone.id("has_played"))).getText().toString());

		ImageView play = (ImageView) bar.findViewById(Phone.id("play"));
		// The button toggles playback and shows the icon of its next action: play while paused,
		// pause while playing.
		play.performClick();
		assertFalse(((VideoView) Phone.view(player, "vedioview")).isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(((VideoView) Phone.view(player, "vedioview")).isPlaying());
		assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	/** A lesson without a video address gives its toast; a video that can't be had, the error dialog. */
	@Test
	public void playerWithoutOrWithABadVideo() throws Exception {
		// Started with no extras, the player has no address and says so with a toast.
		Activity player = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
		assertEquals("视频地址为空，请换其他的试试！", ShadowToast.getTextOfLatestToast());

		String video = "http://www.sportapp.example/lesson_vedio/yoga/gone.mp4";
		// The shadow media player throws this IOException for the address. The player must show
		// its error dialog and stay open rather than finish.
		ShadowMediaPlayer.addException(DataSource.toDataSource(player, Uri.parse(video)), new java.io.IOException("404"));
		Bundle bundle = new Bundle();
		bundle.putString("url", video);
		player = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putExtra("video_info", bundle)).setup().get();
		surfaceCreated(player);
		Phone.idleFor(100);
		String dialog = Phone.dialogText();
		assertTrue(dialog, dialog.contains("sorry") && dialog.contains("视频无法播放，请稍后再试。") && dialog.contains("知道了"));
		assertFalse(player.isFinishing());
	}

	/** A lesson played again (the player left and opened anew) goes on where it was left. */
	@Test
	public void playerGoesOnWithTheSameVideo() {
		String video = "http://www.sportapp.example/lesson_vedio/yoga/lesson1.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video)),
				new ShadowMediaPlayer.MediaInfo(65000, 100));
		Bundle bundle = new Bundle();
		bundle.putString("url", video);
		Intent intent = new Intent().putExtra("video_info", bundle);
		// The first player plays for 3.1 s and is then paused, stopped and destroyed. A second
		// player for the same URL has to resume at 3000 ms or later.
		ActivityController<VideoPlayerActivity> first = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		surfaceCreated(first.get());
		Phone.idleFor(3100);
		first.pause().stop().destroy();

		Activity again = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		surfaceCreated(again);
		Phone.idleFor(200);
		int at = ((VideoView) Phone.view(again, "vedioview")).getCurrentPosition();
		assertTrue("at " + at, at >= 3000);
	}

	/** An article favourited shows in my favourites (opened over the basics tab) and opens again. */
	@Test
	public void myFavouritesListAndOpen() throws Exception {
		MainActivity main = classTab("health_basekownlege_bt");
		item(list(main, "kownlege_list", 2), 0);
		// Waits for the like state before clicking, so a late answer cannot undo the click.
		answered();
		assertEquals(R.drawable.sub_web_bottom_like, icon(main, "sub_botton_web__like"));
		assertEquals("收藏成功", like(main));
		clickPushed(main, "sub_botton_web_back");

		menu(main, 3);
		assertTrue(Phone.texts(pushed(main, "sub_header")).contains("我的收藏"));
		ListView favs = list(main, "kownlege_list", 1);
		assertEquals("什么是BMI\n", Phone.texts(favs));
		assertEquals(View.INVISIBLE, pushed(main, "mProgress").getVisibility());
		item(favs, 0);
		// Row 0 of basics opened ShowNews/3, so the favourite opens the same article that was
		// liked.
		assertEquals(Phone.HOST + "Lesson/Pages/ShowNews/3", url(main));
	}

	/** Clubs from the side menu with thumbnails; a club's page, liked on the server, and shared. */
	@Test
	public void clubPageIsLikedAndShared() throws Exception {
		MainActivity main = login();
		menu(main, 2);
		ListView clubs = list(main, "cluds_list", 2);
		// Each club row shows its name, address and phone on separate lines.
		assertTrue(Phone.texts(clubs).startsWith("阳光健身会所\n深圳市南山区科技路1号\nTel:0755-00000001\n"));
		loaded(clubs.getChildAt(0), "club_icon");
		item(clubs, 0);
		assertEquals(Phone.HOST + "Club/Pages/ShowInfo/101", url(main));
		answered();
		assertEquals(R.drawable.sub_web_bottom_like, icon(main, "sub_botton_web__like"));

		assertEquals("收藏成功", like(main));
		answered();
		assertEquals(R.drawable.sub_web_bottom_like_red, icon(main, "sub_botton_web__like"));
		// Club favourites use the same IsMyFav check, with the club id 101.
		assertEquals("{\"result\":1}", Phone.call("Lesson/IsMyFav/" + userId + ",101", null));
		assertEquals("取消收藏成功", like(main));
		answered();
		assertEquals(R.drawable.sub_web_bottom_like, icon(main, "sub_botton_web__like"));

		assertEquals("阳光健身会所\n" + Phone.HOST + "Club/Pages/ShowInfo/101\nhttp://www.sportapp.example/thumb_club/club1.png", shared(main));
	}

	/** Clubs from the VIP page: the first tab's page (under the community screen it starts). */
	@Test
	public void clubsFromTheVipPage() throws Exception {
		MainActivity main = login();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		// Switching to tab 0 also starts the community screen. The start is only recorded, so the
		// club page stays in this activity.
		Phone.waitFor(() -> main.findViewById(Phone.id("club_recommend_bt")) != null);
		assertEquals(CommMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Phone.click(main, "club_recommend_bt");
		assertTrue(Phone.texts(list(main, "cluds_list", 2)).contains("活力健身中心"));
	}

	/** A rotation shows the pushed article, album and club page again with their entry. */
	@Test
	public void pagesComeBackAfterARotation() throws Exception {
		login();
		// login() runs first so a user is stored; then each part builds its own main screen, so
		// its controller can recreate it.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		item(list(classTab(screen.get(), null), "news_list", 2), 1);
		assertEquals(Phone.HOST + "Lesson/Pages/ShowNews/2", url(rotated(screen)));

		screen = Robolectric.buildActivity(MainActivity.class).setup();
		item(list(classTab(screen.get(), "health_video_bt"), "video_list", 2), 0);
		MainActivity main = rotated(screen);
		assertEquals("瑜伽入门", ((TextView) pushed(main, "video_list_title")).getText().toString());
		assertTrue(Phone.texts(list(main, "video_instro_list", 2)).contains("第二课 拉伸"));

		screen = Robolectric.buildActivity(MainActivity.class).setup();
		menu(screen.get(), 2);
		item(list(screen.get(), "cluds_list", 2), 0);
		assertEquals(Phone.HOST + "Club/Pages/ShowInfo/101", url(rotated(screen)));
	}

	private static MainActivity rotated(ActivityController<MainActivity> screen) {
		// Pending answers are waited for first so none lands on the destroyed instance. recreate
		// then rebuilds the activity as a rotation would, and the new instance is returned.
		answered();
		screen.recreate();
		Phone.waitFor(() -> true);
		return screen.get();
	}

	/** Requests that fail (no answer): the album's lessons and the albums hide their spinner and say so. */
	@Test
	public void failedRequestsEndTheSpinnerWithAToast() throws Exception {
		MainActivity main = classTab("health_video_bt");
		ListView albums = list(main, "video_list", 2);
		// Each step makes one request: opening an album asks for its lessons, and going back and
		// reopening the video sub-tab asks for the albums.
		Runnable[] steps = { () -> item(albums, 0), () -> {
			main.onBackPressed();
			Phone.click(main, "health_video_bt");
		} };
		Phone.withoutServer(() -> {
			for (Runnable step : steps) {
				ShadowToast.reset();
				step.run();
				Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals(main.getString(R.string.network_state_error), ShadowToast.getTextOfLatestToast());
				View pushed = pushed(main, "mProgress");
				// The spinner may belong to the pushed page or to the tab, so the pushed one is
				// tried first.
				assertEquals(View.INVISIBLE, (pushed != null ? pushed : Phone.view(main, "mProgress")).getVisibility());
			}
		});
	}

	/** Offline: the article's like and the class tab's news list give the network dialog and ask nothing. */
	@Test
	public void offlineGivesTheNetworkDialog() throws Exception {
		MainActivity main = classTab(null);
		item(list(main, "news_list", 2), 0);
		answered();
		assertEquals(R.drawable.sub_web_bottom_like, icon(main, "sub_botton_web__like"));
		// The network is dropped only after the page and its like state have loaded.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		clickPushed(main, "sub_botton_web__like");
		assertTrue(Phone.dialogText().contains("网络连接不可用"));
		// No toast and a favourite state still 0 on the server show that no request went out.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("{\"result\":0}", Phone.call("Lesson/IsMyFav/" + userId + ",1", null));

		ShadowDialog.getLatestDialog().dismiss();
		clickPushed(main, "sub_botton_web_back");
		Phone.click(main, "health_news_bt");
		assertTrue(Phone.dialogText().contains("网络连接不可用"));
		assertEquals(View.INVISIBLE, Phone.view(main, "mProgress").getVisibility());
		// With no adapter the news list never filled, and its spinner is hidden as well.
		assertNull(((ListView) Phone.view(main, "news_list")).getAdapter());
	}
}
