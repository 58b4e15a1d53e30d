package com.telsavan;

import android.app.Activity;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the launcher activity run in Robolectric, the host, with the server
 * stand-in up; it prints each screen that shows (its activity and visible texts).
 * -Dsteps drives it as a person would, steps split by ';':
 * type:ID=TEXT, click:ID, item:LIST_ID=POSITION, back, wait (lets the server answer).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private Activity screen;

	@Test
	public void run() throws Exception {
		Phone.startServer();
		screen = Phone.launch(Welcome.class);
		show();
		Phone.idleFor(2000);
		follow();
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			if (step.startsWith("type:")) {
				Phone.type(screen, arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (step.startsWith("click:")) {
				Phone.click(screen, arg);
			} else if (step.startsWith("item:")) {
				AdapterView<?> list = (AdapterView<?>) Phone.view(screen, arg.substring(0, arg.indexOf('=')));
				int position = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
				list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
			} else if (step.equals("back")) {
				screen.onBackPressed();
			} else if (step.equals("wait")) {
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

	private void follow() {
		if (shadowOf(screen).peekNextStartedActivity() != null) {
			screen = Phone.next(screen);
		}
		show();
	}

	private void show() {
		System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
		System.out.print(Phone.texts(screen.getWindow().getDecorView()));
		String dialog = Phone.dialogText();
		if (!dialog.isEmpty()) {
			System.out.print("-- dialog:\n" + dialog);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
