/*
 * Test helper that starts the local HTTP server in a child JVM and drives the app in Robolectric
 * as a person would: launching activities, following the intents they start, finding views by
 * resource name, typing, clicking and reading visible texts. waitFor joins main-looper idling with
 * real sleeps, because server answers arrive on background threads while the UI runs on
 * Robolectric's paused looper. call and get talk to the server directly; register, userId and
 * login are built on them to add data or log in before a test looks at a screen. data() gives the
 * stored state that the app's screens share.
 */
package com.telsavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telsavan.util.DataManger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: drives the app in Robolectric as a person would, against the server stand-in. */
public class Phone {

	/** The server stand-in, as the app's GetUrl names it. */
	public static final String HOST = "http://www.sportapp.example:8002/";

	/** Starts the server stand-in (stubs/server) in its own JVM once, unless it already answers. */
	public static synchronized void startServer() throws Exception {
		if (serverUp()) {
			return;
		}
		// The server runs on the same Java installation as the tests.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classes = new File("target/classes").getAbsolutePath();
		// The buildDir system property, when set, replaces target/classes as the place where the
		// server's classes are found.
		if (System.getProperty("buildDir") != null) {
			classes = new File(System.getProperty("buildDir"), "classes").getAbsolutePath();
		}
		// inheritIO sends the server's output into the test output.
		final Process process = new ProcessBuilder(java, "-cp", classes, "server.AppServer").inheritIO().start();
		// The shutdown hook ends the server process when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Polls up to 100 times at 100 ms (about 10 s); it returns after that whether or not the
		// port answers.
		for (int i = 0; i < 100 && !serverUp(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean serverUp() {
		try (Socket socket = new Socket()) {
			// The port counts as up once a TCP connect succeeds within 200 ms; any exception means
			// it is not up.
			socket.connect(new InetSocketAddress("127.0.0.1", 8002), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper's due work, then waits for the server until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 10 s of wall-clock time, after which an AssertionError ends the wait.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs callbacks that background threads posted to the main looper, so
			// the condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// The real sleep gives background threads time to receive the server's answer.
			sleep(30);
		}
	}

	/** Lets the clock run on by the given time, running what falls due. */
	public static void idleFor(long millis) {
		// Advances the paused looper's clock, running delayed messages as they fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt is rethrown unchecked so that callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> type) {
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Opens the activity that the given one last started, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The icon of a main-screen tab (Robolectric's TabHost keeps the indicators aside, not in the TabWidget). */
	public static ImageView tabIcon(Activity main, String tag) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Robolectric keeps each tab's indicator view in its spec, so the icon is found there by
		// the "imageview" id.
		return (ImageView) shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView().findViewById(id("imageview"));
	}

	/** The drawable resource the image view under root shows; 0 when it shows nothing. */
	public static int imageRes(View root, String idName) {
		Drawable image = ((ImageView) root.findViewById(id(idName))).getDrawable();
		return image == null ? 0 : shadowOf(image).getCreatedFromResId();
	}

	public static int id(String name) {
		// getIdentifier returns 0 for an unknown name; view() then finds nothing and throws with
		// that name.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.telsavan");
	}

	public static View view(Activity activity, String idName) {
		View view = activity.findViewById(id(idName));
		if (view == null) {
			throw new AssertionError("no view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	public static void click(Activity activity, String idName) {
		View view = view(activity, idName);
		// performClick returns false when the view has no click listener, and that fails the test.
		if (!view.performClick()) {
			throw new AssertionError(idName + " takes no click");
		}
		// Idling after the click runs the work the click posted before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, String idName, String text) {
		((TextView) view(activity, idName)).setText(text);
	}

	public static String text(Activity activity, String idName) {
		return ((TextView) view(activity, idName)).getText().toString();
	}

	/** The texts of the dialog that shows last, or "" when none shows. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog was shown or the latest one was dismissed.
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		return texts(dialog.getWindow().getDecorView());
	}

	/** The visible texts under a view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Subtrees that are not VISIBLE are skipped, so only what a person could see is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; each other text ends with a newline, so two labels give
		// "a\nb\n".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Runs the steps with the server out of reach: every HTTP call goes to a closed port, though the phone is online. */
	public static void withoutServer(Runnable steps) {
		// All HTTP traffic goes through a proxy on local port 9, so the calls fail; the finally
		// block clears both properties even when steps throw.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			steps.run();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** A call to the server as the app makes it (a JSON POST when a body is given, else a GET); the answer's text. */
	public static String call(String path, String jsonBodyOrNull) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(HOST + path).openConnection();
		// With a body the call is a JSON POST; without one it stays a GET.
		if (jsonBodyOrNull != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(jsonBodyOrNull.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws for an HTTP error status, so a failing server call fails the
		// caller.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A GET as the app makes it; the answer's JSON object (a list answer comes as {"list": [...]}). */
	public static JSONObject get(String path) throws Exception {
		String text = call(path, null);
		// An answer starting with "[" is wrapped as {"list": [...]} so every answer can be read as
		// an object.
		return text.startsWith("[") ? new JSONObject().put("list", new JSONArray(text)) : new JSONObject(text);
	}

	/**
	 * Registers an account as the app does (POST User/Reg): the name, the password, then any further
	 * fields as name, value pairs; the server must accept it. Answers the login name.
	 */
	public static String register(String name, String password, Object... fields) throws Exception {
		JSONObject body = new JSONObject().put("loginName", name).put("cipher", password);
		// fields are read as name, value pairs; each name must be a String, and an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2) {
			body.put((String) fields[i], fields[i + 1]);
		}
		// Only result 1 counts as accepted.
		if (new JSONObject(call("User/Reg", body.toString())).getInt("result") != 1) {
			throw new AssertionError("registration of " + name + " refused");
		}
		return name;
	}

	/** Registers a new account (see register) under a unique login name: the prefix and the time. */
	public static String newAccount(String prefix, String password, Object... fields) throws Exception {
		// The nanoTime suffix keeps the login name unique between calls.
		return register(prefix + System.nanoTime(), password, fields);
	}

	/** The user's id, as the server's MemberLogin answers it. */
	public static int userId(String name, String password) throws Exception {
		// The login answer carries the user's id in its result field.
		return get("User/MemberLogin/0," + name + "," + password + ",Android").getInt("result");
	}

	/** Logs in through the login screen; once the server has answered, the main screen it opens. */
	public static MainActivity login(String name, String password) {
		Activity login = launch(LoginActivity.class);
		type(login, "login_user_edit", name);
		type(login, "login_psw_edit", password);
		click(login, "login_submit_bt");
		// peekNextStartedActivity leaves the intent in place, so next() can still consume it to
		// build the main screen.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (MainActivity) next(login);
	}

	/** The app's stored data (user, login state, settings). */
	public static DataManger data() {
		// ApplicationController's single instance holds the DataManger that the app's screens read
		// and write.
		return ApplicationController.getInstance().getDataManger();
	}
}
