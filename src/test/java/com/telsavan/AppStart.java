/*
 * Everything hangs on one field, screen, the activity that each step acts on. After every step,
 * follow moves screen to any activity the current one started and prints what now shows. Each step
 * is split into a name and a value, dispatched by its prefix, and followed by 100 ms of clock.
 * Unknown prefixes do nothing but still run the clock and print.
 */
package com.telsavan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telsavan.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the launcher activity run in Robolectric, the host, with the server
 * stand-in up; it prints each screen that shows (its activity and visible texts).
 * -Dsteps drives it as a person would, steps split by ';':
 * type:ID=TEXT, click:ID, item:LIST_ID=POSITION, pick:ID=POSITION (a wheel picker), tab:TAG (a tab of
 * the main screen: tab_home, tab_class, tab_project, tab_queston), back,
 * wait (lets the server answer). An ID is looked up in the dialog that shows, then on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Replaced by follow whenever the current activity has started another one, so later steps act
	 * on the new screen.
	 */
	private Activity screen;

	@Test
	public void run() throws Exception {
		Phone.startServer();
		screen = Phone.launch(Welcome.class);
		show();
		// Two seconds of clock let the splash start its next screen before the first step runs.
		Phone.idleFor(2000);
		follow();
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			// Example: type:login_user_edit=bob gives the name login_user_edit and the value bob,
			// while back gives an empty argument.
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
			// With no '=' indexOf is -1, so the value is the whole argument; in click:ID the value
			// is then the ID itself and is simply unused.
			String value = arg.substring(arg.indexOf('=') + 1);
			if (step.startsWith("type:")) {
				((TextView) find(name)).setText(value);
			} else if (step.startsWith("click:")) {
				find(name).performClick();
			} else if (step.startsWith("pick:")) {
				((WheelView) find(name)).setCurrentItem(Integer.parseInt(value));
			} else if (step.startsWith("tab:")) {
				// performClick returns false when the icon has no click listener, and then the tab
				// is chosen by tag on the TabHost instead.
				if (!Phone.tabIcon(screen, name).performClick()) {
					((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag(name);
				}
			} else if (step.startsWith("item:")) {
				AdapterView<?> list = (AdapterView<?>) find(name);
				int position = Integer.parseInt(value);
				list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
			} else if (step.equals("back")) {
				screen.onBackPressed();
			} else if (step.equals("wait")) {
				// Runs the clock and real time in turns for three seconds, so answers from the
				// server threads can arrive and be handed over on the main looper.
				long end = System.currentTimeMillis() + 3000;
				while (System.currentTimeMillis() < end) {
					Phone.idleFor(100);
					Phone.sleep(50);
				}
			}
			Phone.idleFor(100);
			follow();
		}
	}

	private View find(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is searched. A dismissed dialog stays the latest one
		// and must not hide the screen's own views.
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(Phone.id(name)) : null;
		return view != null ? view : Phone.view(screen, name);
	}

	private void follow() {
		// Peeking leaves the recorded start for Phone.next to handle.
		if (shadowOf(screen).peekNextStartedActivity() != null) {
			screen = Phone.next(screen);
		}
		show();
	}

	private void show() {
		System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
		System.out.print(Phone.texts(screen.getWindow().getDecorView()));
		String dialog = Phone.dialogText();
		// The dialog and toast parts are printed only when present. The toast is the latest ever
		// shown, so an old one can repeat on later screens.
		if (!dialog.isEmpty()) {
			System.out.print("-- dialog:\n" + dialog);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
