/*
 * Starts the activity that the manifest's launcher intent names, lets the main looper run its
 * queued work, and then prints the text of every visible, non-empty text view in the window. If
 * the most recent dialog is still showing, it prints that dialog's views too. The print walks the
 * view tree depth-first, so output follows the order of the layout tree.
 */
package com.renvotec.todolistlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The README's start command, kept out of the tests: starts the manifest's launcher activity in
// Robolectric and prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartTodo {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no launcher entry exists, so this start
		// fails at once if the manifest has none.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		// Runs work posted during setup, so views filled by posted tasks and dialogs shown that
		// way are already present when printing starts.
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog --");
			print(dialog.getWindow().getDecorView());
		}
	}

	static void print(View view) {
		// A view that is invisible or gone ends the walk for its whole subtree, so its children
		// are never printed even if they are visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are skipped, and buttons and edit fields are printed because they are
		// text views.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
