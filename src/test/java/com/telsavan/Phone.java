package com.telsavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: drives the app in Robolectric as a person would, against the server stand-in. */
public class Phone {

	/** Starts the server stand-in (stubs/server) in its own JVM once, unless it already answers. */
	public static synchronized void startServer() throws Exception {
		if (serverUp()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classes = new File("target/classes").getAbsolutePath();
		if (System.getProperty("buildDir") != null) {
			classes = new File(System.getProperty("buildDir"), "classes").getAbsolutePath();
		}
		final Process process = new ProcessBuilder(java, "-cp", classes, "server.AppServer").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 100 && !serverUp(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean serverUp() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 8002), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper's due work, then waits for the server until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			sleep(30);
		}
	}

	/** Lets the clock run on by the given time, running what falls due. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> type) {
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

	public static int id(String name) {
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
		if (!view.performClick()) {
			throw new AssertionError(idName + " takes no click");
		}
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
}
