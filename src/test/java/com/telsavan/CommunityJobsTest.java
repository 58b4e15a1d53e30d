/*
 * Tests the community screens end to end under Robolectric, against a local server that is started
 * once for the whole class and reached through Phone. Each test logs in through the real screens,
 * waits until the list load settles, then works the UI with clicks, typed text and touch events
 * dispatched to the window. It checks the result both on screen and in what the server answers.
 * UserCache keeps a static per-tab "updating" flag that waitLoaded polls, so each test clears it
 * first. Accounts and texts carry System.nanoTime() so state left by earlier tests cannot match.
 */
package com.telsavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavan.community.Annotation;
import com.telsavan.community.AnnotationView;
import com.telsavan.community.CommBaseFragment;
import com.telsavan.community.CommMainActivity;
import com.telsavan.community.PhotoCommentDetailsActivity;
import com.telsavan.community.PhotoEditActivity;
import com.telsavan.community.PhotoCommentsView;
import com.telsavan.community.PhotoListItem;
import com.telsavan.community.RefreshableView;
import com.telsavan.community.UserCache;
import com.telsavan.community.Utils;
import com.telsavan.util.GetUrl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	/**
	 * One server serves every test, so tests that change likes, photos or comments work on fresh
	 * accounts; alice's fixed data is only read.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Phone.startServer();
	}

	/** Each test is a new start of the app, but Robolectric keeps static state: no load left marked running. */
	@Before
	public void freshStart() {
		// Clears every tab's flag, because waitLoaded returns false while any tab is marked
		// updating and would otherwise wait on a load an earlier test left unfinished.
		for (CommBaseFragment.CommFragment type : CommBaseFragment.CommFragment.values())
			UserCache.getInstance().setUserTypeUpdate(type, false);
	}

	@Test
	public void tabsSwitchBetweenNewestHottestAndMine() throws Exception {
		CommMainActivity comm = openCommunity("alice", "alice123");
		assertEquals(View.VISIBLE, Phone.view(comm, "comm_newest_divider").getVisibility());
		// The list must hold exactly the IDs, in order, that the server gives for user 1's newest
		// page.
		assertEquals(ids(Phone.get("PhotoShow/GetPhotoListNewest/1")), ids(comm));
		Phone.click(comm, "comm_hottest_module");
		waitLoaded(comm);
		assertEquals(View.INVISIBLE, Phone.view(comm, "comm_newest_divider").getVisibility());
		assertEquals(View.VISIBLE, Phone.view(comm, "comm_hottest_divider").getVisibility());
		assertEquals(ids(Phone.get("PhotoShow/GetPhotoListHot/1")), ids(comm));
		Phone.click(comm, "comm_mine_module");
		waitLoaded(comm);
		assertEquals(View.VISIBLE, Phone.view(comm, "comm_mine_divider").getVisibility());
		assertEquals(ids(Phone.get("PhotoShow/GetPhotoList/1")), ids(comm));
		// No wait follows this click, so the newest tab's list must already be shown when the tab
		// is switched back.
		Phone.click(comm, "comm_newest_module");
		assertEquals(ids(Phone.get("PhotoShow/GetPhotoListNewest/1")), ids(comm));
		Phone.click(comm, "comm_btn_back");
		assertTrue(comm.isFinishing());
	}

	@Test
	public void rowsShowOwnerPhotoLikesAndCommentBubbles() throws Exception {
		// another user with an avatar posts a photo, as the app's uploads do
		String owner = newAccount();
		// The new account's numeric ID is needed for the avatar file name and the userID form
		// field.
		int ownerId = Phone.userId(owner, "pw");
		byte[] png = new URL(Phone.HOST + "images/any.png").openStream().readAllBytes();
		// The avatar part's file name is "<userId>.png".
		upload("User/UploadAvatar/", ownerId + ".png", png);
		upload("PhotoShow/AddPhoto/", "/x.jpg", png, "userID", String.valueOf(ownerId), "title", "t" + owner);
		// A new account has only this one photo, so the first ID in its list is the one just
		// added.
		long photoId = ids(Phone.get("PhotoShow/GetPhotoList/" + ownerId)).get(0);
		CommMainActivity comm = openCommunity("alice", "alice123");
		View theirs = row(comm, photoId);
		assertEquals(owner, text(theirs, "user_name"));
		assertEquals("t" + owner, text(theirs, "photo_title"));
		assertEquals("0", text(theirs, "tv_praise"));
		// Both the avatar and the photo load with a delay, so loads advances the clock between
		// checks.
		loads(() -> loaded(theirs, "user_icon") && loaded(theirs, "photo_image"));
		// the row that shows the owner's avatar, reused for alice's photo (she has none), drops it
		listView(comm).getAdapter().getView(ids(comm).indexOf(1L), theirs, listView(comm));
		// Lets any late image reach the reused row, so the check below would catch the owner's
		// avatar landing on alice's row.
		Phone.idleFor(100);
		assertFalse(loaded(theirs, "user_icon"));
		assertEquals(R.drawable.icon, Phone.imageRes(theirs, "user_icon"));
		View alices = row(comm, 1);
		assertEquals("alice", text(alices, "user_name"));
		assertEquals("2024年01月06日", text(alices, "photo_date"));
		assertTrue("default avatar", shows(alices, "user_icon"));
		// The like count is read from the server, not fixed, because other tests add likes to
		// alice's photos.
		assertEquals(String.valueOf(likes(1)), text(alices, "tv_praise"));
		Phone.waitFor(() -> Phone.texts(alices).contains("加油！"));
	}

	@Test
	public void pullToRefreshReloadsTheList() throws Exception {
		CommMainActivity comm = openCommunity(newAccount(), "pw");
		// Position 0 is the top of the newest list, the row the pull gesture will refresh.
		long top = item(comm, 0).getID();
		String before = text(listView(comm).getChildAt(0), "tv_praise");
		int other = Phone.userId(newAccount(), "pw");
		// The like comes from a second account, straight to the server, so the count shown only
		// changes through a reload.
		Phone.get("PhotoShow/AddLike/" + other + "," + top);
		View list = listView(comm);
		// A plain drag from 20 px below the list top, straight down by 400 px, with no long press.
		drag(comm, list, list.getWidth() / 2, 20, 0, 400, false);
		RefreshableView pull = (RefreshableView) Phone.view(comm, "refreshable_view");
		// For example, "3" before the pull must become "4" once the reload lands.
		Phone.waitFor(() -> text(listView(comm).getChildAt(0), "tv_praise").equals(String.valueOf(Integer.parseInt(before) + 1)));
		assertFalse(pull.isPull());
	}

	@Test
	public void likeCountsUpOnceThenTellsAlreadyLiked() throws Exception {
		CommMainActivity comm = openCommunity(newAccount(), "pw");
		View row = listView(comm).getChildAt(0);
		int count = Integer.parseInt(text(row, "tv_praise"));
		row.findViewById(Phone.id("tv_praise")).performClick();
		Phone.waitFor(() -> text(row, "tv_praise").equals(String.valueOf(count + 1)));
		// the "+1" rose from the button
		int[] button = new int[2], content = new int[2];
		row.findViewById(Phone.id("tv_praise")).getLocationOnScreen(button);
		Phone.view(comm, "comm_content").getLocationOnScreen(content);
		ViewGroup.MarginLayoutParams plus = (ViewGroup.MarginLayoutParams) Phone.view(comm, "praise_animotion").getLayoutParams();
		// The "+1" is placed at the button: its left margin is the button's screen x, and its top
		// margin is the button's y measured from comm_content's top. For example, a button at
		// (600, 900) with content at y 200 gives margins 600 and 700.
		assertEquals(button[0], plus.leftMargin);
		assertEquals(button[1] - content[1], plus.topMargin);
		// A second like from the same account must give the dialog, not a second count.
		row.findViewById(Phone.id("tv_praise")).performClick();
		Phone.waitFor(() -> Phone.dialogText().contains("你已经赞过这张照片了"));
		ShadowDialog.getLatestDialog().findViewById(Phone.id("enter_bt")).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The refused like leaves the count at one above the start.
		assertEquals(String.valueOf(count + 1), text(row, "tv_praise"));
	}

	@Test
	public void tapOnPhotoHidesAndShowsBubbles() throws Exception {
		CommMainActivity comm = openCommunity("alice", "alice123");
		View row = row(comm, 1);
		Phone.waitFor(() -> bubbles(row).size() > 0);
		View photo = row.findViewById(Phone.id("photo_comments"));
		// The first tap hides every bubble but keeps the photo itself visible; the second tap
		// brings the bubbles back.
		photo.performClick();
		for (View b : bubbles(row))
			assertEquals(View.INVISIBLE, b.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(Phone.id("photo_image")).getVisibility());
		photo.performClick();
		for (View b : bubbles(row))
			assertEquals(View.VISIBLE, b.getVisibility());
	}

	@Test
	public void commentPinnedToPointIsSentAndShown() throws Exception {
		CommMainActivity comm = openCommunity(newAccount(), "pw");
		View row = listView(comm).getChildAt(0);
		long photoId = item(comm, 0).getID();
		PhotoCommentsView photo = row.findViewById(Phone.id("photo_comments"));
		// the row's comments have come, as a person sees before commenting (a later answer replaces the bubbles)
		Phone.waitFor(() -> photo.getAnnotations() != null);
		// Long press at (40, 40) in the photo, dragged by (100, 60), so the finger lifts at (140,
		// 100).
		drag(comm, photo, 40, 40, 100, 60, true);
		// Peeking leaves the started intent queued.
		Intent started = shadowOf(comm).peekNextStartedActivityForResult().intent;
		assertEquals(PhotoEditActivity.class.getName(), started.getComponent().getClassName());
		// The extras carry the lift point in view pixels: 40 + 100 and 40 + 60.
		assertEquals(140, started.getIntExtra("commnet_x", 0));
		assertEquals(100, started.getIntExtra("comment_y", 0));
		// The unique text lets comment() find this comment among earlier runs' comments.
		String text = "nice " + System.nanoTime();
		Activity edit = Phone.next(comm);
		Phone.type(edit, "edit_comment", text);
		Phone.click(edit, "bt_send");
		Phone.waitFor(edit::isFinishing);
		// Robolectric does not pass the editor's result back on its own, so it is handed to the
		// community screen here.
		shadowOf(comm).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Phone.waitFor(() -> Phone.texts(photo).contains(text));
		row.findViewById(Phone.id("tv_details")).performClick();
		assertTrue(Phone.texts(Phone.view(Phone.next(comm), "photo_comments_list")).contains(text));
		JSONObject stored = comment(photoId, text);
		// The server keeps coordinates scaled to a 320-wide photo, computed as value * 320 / photo
		// size with integer division. For example, with a photo size of 640, x 140 is stored as
		// 70.
		assertEquals(140 * 320 / Utils.getPhotoSize(), stored.getInt("corrdinateX"));
		assertEquals(100 * 320 / Utils.getPhotoSize(), stored.getInt("corrdinateY"));
	}

	@Test
	public void commentEditorRefusesTooLongAndClosesOnEmpty() throws Exception {
		CommMainActivity comm = openCommunity(newAccount(), "pw");
		long photoId = item(comm, 0).getID();
		// A long press with no move opens the editor at the press point.
		drag(comm, listView(comm).getChildAt(0).findViewById(Phone.id("photo_comments")), 40, 40, 0, 0, true);
		Activity edit = Phone.next(comm);
		// "long", a nanoTime number and 400 'x' characters make the text well over 400 characters.
		String text = "long" + System.nanoTime() + new String(new char[400]).replace('\0', 'x');
		Phone.type(edit, "edit_comment", text);
		Phone.click(edit, "bt_send");
		Phone.waitFor(() -> "评论太长，无法显示".equals(ShadowToast.getTextOfLatestToast()));
		// A refused send keeps the editor open, with send enabled, and posts nothing.
		assertFalse(edit.isFinishing());
		assertTrue(Phone.view(edit, "bt_send").isEnabled());
		assertNull(comment(photoId, text));
		Phone.type(edit, "edit_comment", "");
		// Sending empty text closes the editor as cancelled rather than posting.
		Phone.click(edit, "bt_send");
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}

	@Test
	public void detailsShowPhotoAndCommentsWithNamesDatesAvatars() throws Exception {
		CommMainActivity comm = openCommunity("alice", "alice123");
		View row = row(comm, 1);
		Phone.waitFor(() -> bubbles(row).size() > 0);
		row.findViewById(Phone.id("tv_details")).performClick();
		Activity details = Phone.next(comm);
		assertTrue(details instanceof PhotoCommentDetailsActivity);
		assertEquals(String.valueOf(likes(1)), Phone.text(details, "tv_praise"));
		ListView comments = (ListView) Phone.view(details, "photo_comments_list");
		// The first comment row's avatar and the large photo load with a delay.
		loads(() -> comments.getChildCount() > 0 && shows(comments.getChildAt(0), "icon")
				&& loaded(details.getWindow().getDecorView(), "photo_image"));
		View first = comments.getChildAt(0);
		// These values are the server's stored first comment on alice's photo 1.
		assertEquals("bob", text(first, "name"));
		assertEquals("2024年01月06日", text(first, "date"));
		assertEquals("加油！", text(first, "content"));
		// The comment also appears as a bubble on the details screen's photo.
		assertTrue(Phone.texts(Phone.view(details, "photo_comments")).contains("加油！"));
		Phone.click(details, "comm_btn_back");
		assertTrue(details.isFinishing());
	}

	@Test
	public void shareGoesThroughTheShareSheet() throws Exception {
		CommMainActivity comm = openCommunity("alice", "alice123");
		View row = row(comm, 2);
		row.findViewById(Phone.id("tv_share")).performClick();
		// The shared text must carry the share URL base followed by the photo's file name.
		String photo = GetUrl.GetSNSPhotoShowURL() + item(comm, ids(comm).indexOf(2L)).getPhoto();
		assertShared(shadowOf(comm).getNextStartedActivity(), photo);
		row.findViewById(Phone.id("tv_details")).performClick();
		Activity details = Phone.next(comm);
		Phone.click(details, "tv_share");
		// The details screen shares the same photo text as the list row.
		assertShared(shadowOf(details).getNextStartedActivity(), photo);
	}

	@Test
	public void newPhotoIsUploadedAndListsReload() throws Exception {
		// The take-photo screen refuses a picture while storage is unmounted, so it is mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommMainActivity comm = openCommunity(newAccount(), "pw");
		Phone.click(comm, "comm_mine_module");
		waitLoaded(comm);
		// A new account has no photos, so the mine tab shows its empty view.
		assertEquals(View.VISIBLE, Phone.view(comm, "emptView").getVisibility());
		Phone.click(comm, "comm_newest_module");
		Phone.click(comm, "comm_btn_camera");
		Activity take = Phone.next(comm);
		Phone.click(take, "comm_btn_submit");
		// Submit checks the title first, then the picture.
		assertEquals("请填写照片标题", ShadowToast.getTextOfLatestToast());
		String title = "photo " + System.nanoTime();
		Phone.type(take, "comm_edit_picture_title", title);
		Phone.click(take, "comm_btn_submit");
		assertEquals("请先拍照或从相册选择图片", ShadowToast.getTextOfLatestToast());
		Phone.click(take, "comm_btn_take_photo");
		Intent camera = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to this URI, so the crop is expected on it.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera answers with no data; the screen uses the output URI it passed.
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		crop(take, output);
		// With a picture set, the take button is hidden and the preview shows the cropped bitmap.
		assertEquals(View.INVISIBLE, Phone.view(take, "comm_btn_take_photo").getVisibility());
		assertNotNull(((ImageView) Phone.view(take, "comm_photo_display")).getDrawable());
		Phone.click(take, "comm_btn_submit");
		// Submit finishes the screen at once, and the upload's success toast comes later.
		assertTrue(take.isFinishing());
		Phone.waitFor(() -> "晒片发布成功".equals(ShadowToast.getTextOfLatestToast()));
		Phone.waitFor(() -> listView(comm).getChildCount() > 0 && title.equals(text(listView(comm).getChildAt(0), "photo_title")));
		Phone.click(comm, "comm_mine_module");
		// The mine tab must hold only the one new photo, with its title.
		Phone.waitFor(() -> ids(comm).size() == 1 && title.equals(text(listView(comm).getChildAt(0), "photo_title")));
	}

	@Test
	public void takePhotoScreenRefusesWithoutStorageOrNetwork() throws Exception {
		CommMainActivity comm = openCommunity("alice", "alice123");
		Phone.click(comm, "comm_btn_camera");
		Activity take = Phone.next(comm);
		Phone.type(take, "comm_edit_picture_title", "t");
		Phone.click(take, "comm_btn_read_picture");
		Intent pick = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A cancelled pick must not lead on to a crop request.
		shadowOf(take).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNotEquals("no crop", "com.android.camera.action.CROP", shadowOf(take).peekNextStartedActivityForResult().intent.getAction());
		// Any content URI will do, since the crop answer supplies the bitmap.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(take).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Storage is unmounted between the pick and the crop answer, so saving the cropped picture
		// fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		crop(take, picked);
		assertEquals("存储卡不可用，无法保存图片", ShadowToast.getTextOfLatestToast());
		// After the failure, the read button stays visible and submit still asks for a picture.
		assertEquals(View.VISIBLE, Phone.view(take, "comm_btn_read_picture").getVisibility());
		Phone.click(take, "comm_btn_submit");
		assertEquals("请先拍照或从相册选择图片", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Phone.click(take, "comm_btn_read_picture");
		shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(take, picked);
		// With no active network, submit shows a toast and keeps the screen open.
		shadowOf((ConnectivityManager) take.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Phone.click(take, "comm_btn_submit");
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(take.isFinishing());
		Phone.click(take, "comm_cancel_take_photo");
		assertTrue(take.isFinishing());
	}

	@Test
	public void ownerWhoseInfoFailsEndsTheLoadAndTheRowShowsNoEarlierOwner() throws Exception {
		CommMainActivity comm = openCommunity("alice", "alice123");
		View row = listView(comm).getChildAt(0);
		// Before the injected list, the row shows a real owner's name.
		assertFalse(text(row, "user_name").isEmpty());
		// the list answers with a photo whose owner the server has no info for (it answers 404)
		PhotoListItem lost = new PhotoListItem().parseFromJsonObject(new JSONObject(
				"{ID:1,userID:987654,title:t,photo:photo1.png,createTime:x,likeCounter:0}"));
		CommBaseFragment tab = (CommBaseFragment) comm.getSupportFragmentManager().findFragmentById(Phone.id("comm_content"));
		// Marks the load running, as a real load does, so the wait below sees the fragment end it
		// after the failed owner lookup.
		UserCache.getInstance().setUserTypeUpdate(CommBaseFragment.CommFragment.CommNewest, true);
		tab.onGetPhotoListSuceess(new ArrayList<>(List.of(lost)), CommBaseFragment.CommFragment.CommNewest);
		Phone.waitFor(() -> !UserCache.getInstance().isTypeUpdating(CommBaseFragment.CommFragment.CommNewest));
		// Lets any late owner answer land before checking that the row kept none.
		Phone.idleFor(100);
		assertEquals("t", text(row, "photo_title"));
		// The reused row must clear the earlier owner's name and avatar rather than keep them.
		assertEquals("", text(row, "user_name"));
		assertEquals(R.drawable.icon, Phone.imageRes(row, "user_icon"));
	}

	@Test
	public void detailsRowReusedForACommentWithoutAvatarShowsTheDefaultIcon() throws Exception {
		PhotoListItem photo = new PhotoListItem().parseFromJsonObject(
				Phone.get("PhotoShow/GetPhotoListNewest/1").getJSONArray("list").getJSONObject(0));
		// The first comment's avatar name is unique per run; the second comment has no avatar at
		// all.
		ArrayList<Annotation> comments = new ArrayList<>(List.of(
				new Annotation("c" + System.nanoTime() + ".png", "a", 40, 40), new Annotation(null, "b", 200, 200)));
		Activity details = Robolectric.buildActivity(PhotoCommentDetailsActivity.class,
				new Intent().putExtra("photo", photo).putExtra("comments", comments)).setup().get();
		ListView list = (ListView) Phone.view(details, "photo_comments_list");
		// the first row's avatar is still loading when the row is bound to the second comment
		View first = list.getChildAt(0);
		// Rebinds row 0, whose avatar load is still pending, to the second comment.
		list.getAdapter().getView(1, first, list);
		assertEquals("b", text(first, "content"));
		View bubble = bubbles(details.getWindow().getDecorView()).get(0);
		// The bubble's portrait loading shows that the image loader has delivered, so the first
		// avatar's answer has had its chance to arrive.
		loads(() -> loaded(bubble, "annotation_portrait"));
		Phone.idleFor(300);
		// The late bitmap for comment "a" must not reach a row now bound to "b".
		assertFalse(loaded(first, "icon"));
		assertEquals(R.drawable.icon, Phone.imageRes(first, "icon"));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in through the login screen and opens the community from the main screen's first tab icon. */
	private static CommMainActivity openCommunity(String name, String password) {
		Activity main = Phone.login(name, password);
		// The community opens from the main screen's home tab icon.
		Phone.tabIcon(main, "tab_home").performClick();
		CommMainActivity comm = (CommMainActivity) Phone.next(main);
		waitLoaded(comm);
		return comm;
	}

	/** Registers an account as the app does (POST User/Reg); answers its login name (password "pw"). */
	private static String newAccount() throws Exception {
		String name = "comm" + System.nanoTime();
		// Registers with name as both the login and the last argument; the password is "pw".
		return Phone.register(name, "pw", "GUID", name);
	}

	/** Posts a multipart form as the app's uploads do: text fields, then the file part. */
	private static void upload(String call, String fileName, byte[] file, String... fields) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Phone.HOST + call).openConnection();
		conn.setDoOutput(true);
		// The boundary is a fixed text, so a field or file containing "--BOUNDARY" would break the
		// form.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=BOUNDARY");
		try (OutputStream out = conn.getOutputStream()) {
			// fields are name/value pairs; an odd count throws on the missing value. For example,
			// ("userID", "7", "title", "t") writes two text parts.
			for (int i = 0; i < fields.length; i += 2)
				out.write(("--BOUNDARY\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
			// The file part is always named "file", and it comes after all the text parts.
			out.write(("--BOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write("\r\n--BOUNDARY--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code completes the request after the body is closed.
		assertEquals(200, conn.getResponseCode());
	}

	private static List<Long> ids(JSONObject answer) throws Exception {
		JSONArray list = answer.getJSONArray("list");
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++)
			ids.add(list.getJSONObject(i).getLong("ID"));
		return ids;
	}

	private static int likes(long photoId) throws Exception {
		// Counts are read from user 1's newest list, so only photos listed there can be found.
		JSONArray list = Phone.get("PhotoShow/GetPhotoListNewest/1").getJSONArray("list");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getLong("ID") == photoId)
				return list.getJSONObject(i).getInt("likeCounter");
		// An unlisted photo fails the test rather than giving a count of 0.
		throw new AssertionError("no photo " + photoId);
	}

	/** The comment with this text the server keeps for the photo, or null. */
	private static JSONObject comment(long photoId, String text) throws Exception {
		// Only page 1 of the photo's comments is searched.
		JSONArray list = Phone.get("PhotoShow/GetPhotoComments/" + photoId + ",1").getJSONArray("list");
		for (int i = 0; i < list.length(); i++)
			if (text.equals(list.getJSONObject(i).getString("content")))
				return list.getJSONObject(i);
		return null;
	}

	private static ListView listView(Activity comm) {
		return (ListView) Phone.view(comm, "listView");
	}

	/**
	 * Waits until no list load is running and the shown list has rows with their owners' names, or
	 * shows its empty view.
	 */
	private static void waitLoaded(Activity comm) {
		Phone.waitFor(() -> {
			// Any tab still loading means the shown list may still change.
			for (CommBaseFragment.CommFragment type : CommBaseFragment.CommFragment.values())
				if (UserCache.getInstance().isTypeUpdating(type))
					return false;
			ListView list = listView(comm);
			// A row without an owner name is still waiting for its owner's info.
			for (int i = 0; i < list.getChildCount(); i++)
				if (text(list.getChildAt(i), "user_name").isEmpty())
					return false;
			// A finished list shows either rows or its empty view.
			return list.getChildCount() > 0 || Phone.view(comm, "emptView").getVisibility() == View.VISIBLE;
		});
	}

	private static String text(View root, String idName) {
		return ((TextView) root.findViewById(Phone.id(idName))).getText().toString();
	}

	private static PhotoListItem item(Activity comm, int position) {
		return (PhotoListItem) listView(comm).getAdapter().getItem(position);
	}

	/** The photo IDs the shown list holds, in order. */
	private static List<Long> ids(Activity comm) {
		List<Long> ids = new ArrayList<>();
		// Uses the adapter's count, so rows scrolled off screen are included.
		for (int i = 0; i < listView(comm).getAdapter().getCount(); i++)
			ids.add(item(comm, i).getID());
		return ids;
	}

	/** Scrolls the shown list to the photo and answers its row. */
	private static View row(Activity comm, long photoId) {
		ListView list = listView(comm);
		// A position of -1 fails the assert before any scroll.
		int position = ids(comm).indexOf(photoId);
		assertTrue("photo " + photoId + " listed", position >= 0);
		list.setSelection(position);
		// Rows tag a child view with their Integer position, so the row is that child's parent;
		// the wait covers the layout pass after the scroll.
		Phone.waitFor(() -> list.findViewWithTag(position) != null);
		return (View) list.findViewWithTag(position).getParent();
	}

	/** Waits with the clock running (Volley hands out images after a delay). */
	private static void loads(BooleanSupplier condition) {
		Phone.waitFor(() -> {
			// Each poll advances the clock 100 ms, so delayed image deliveries can run.
			Phone.idleFor(100);
			return condition.getAsBoolean();
		});
	}

	/** The image view shows a bitmap loaded from the server. */
	private static boolean loaded(View root, String idName) {
		Drawable d = ((ImageView) root.findViewById(Phone.id(idName))).getDrawable();
		// Default drawables set from resources are not BitmapDrawables, so they do not count as
		// loaded.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	/** The image view shows something: a loaded bitmap or its default drawable. */
	private static boolean shows(View root, String idName) {
		Drawable d = ((ImageView) root.findViewById(Phone.id(idName))).getDrawable();
		// A missing drawable, or a BitmapDrawable with no bitmap, counts as showing nothing; any
		// other drawable counts.
		return d != null && !(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null);
	}

	private static List<View> bubbles(View row) {
		ViewGroup photo = row.findViewById(Phone.id("photo_comments"));
		List<View> out = new ArrayList<>();
		// Only AnnotationView children are bubbles; other children of the photo view are skipped.
		for (int i = 0; i < photo.getChildCount(); i++)
			if (photo.getChildAt(i) instanceof AnnotationView)
				out.add(photo.getChildAt(i));
		return out;
	}

	/**
	 * A finger put on the view at (x, y) (view pixels), held for a long press when hold, moved by (dx, dy)
	 * in steps and lifted; events go in through the window as the system sends them.
	 */
	private static void drag(Activity activity, View view, int x, int y, int dx, int dy, boolean hold) {
		int[] at = new int[2];
		// Window coordinates are needed because events enter through the decor view.
		view.getLocationInWindow(at);
		View window = activity.getWindow().getDecorView();
		// Every event shares this down time, so the view sees a single gesture.
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		if (hold) {
			// Holds still for 800 ms so a long press registers before any move.
			Phone.idleFor(800);
		}
		// Ten moves, 16 ms apart, each at i/10 of the offset with integer division. For example,
		// dx 100 and dy 60 put step 5 at +50, +30.
		for (int i = 1; i <= 10; i++) {
			Phone.idleFor(16);
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					at[0] + x + dx * i / 10, at[1] + y + dy * i / 10, 0));
		}
		if (hold) {
			// During a held press, the marker must show under the finger.
			assertEquals("marker under the finger", View.VISIBLE, activity.findViewById(Phone.id("circle_wave_view")).getVisibility());
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				at[0] + x + dx, at[1] + y + dy, 0));
		Phone.idleFor(300);
		// The marker must be gone 300 ms after the lift, for plain drags too.
		assertEquals(View.GONE, activity.findViewById(Phone.id("circle_wave_view")).getVisibility());
	}

	/** Answers the crop the screen asks for on the picture with a 360x360 bitmap. */
	private static void crop(Activity take, Uri picture) {
		// Takes, and so removes, the next intent started for a result; it must be the crop of the
		// given picture.
		Intent crop = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		Bitmap bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		// The crop answers with its bitmap in the "data" extra.
		shadowOf(take).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
	}

	private static void assertShared(Intent chooser, String photo) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text begins with alice's name, so only shares made while logged in as alice pass.
		assertTrue(text, text.startsWith("alice 在社区晒了一张健身照片") && text.contains(Phone.HOST) && text.contains(photo));
	}
}
