/*
 * Drives two screenshot share dialogs through Robolectric: a bottom sheet built from a set of
 * share-type numbers, and a top banner with one share button that closes on its own or on an
 * upward swipe. Both dialogs report clicks through listeners that append to one shared list. Each
 * test reads that list to see what was reported and in which order.
 */
package com.beltanex.screenshot.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.beltanex.screenshotlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotDialogTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> reported = new ArrayList<Integer>();

	/**
	 * The varargs become a set, so a repeated type asks for one entry only.
	 */
	private ScreenshotShareBottomDialog showBottom(Integer... types)
	{
		ScreenshotShareBottomDialog dialog = new ScreenshotShareBottomDialog(activity, new HashSet<Integer>(Arrays.asList(types)));
		dialog.setOnBottomShareClickListener(shareType -> reported.add(shareType));
		dialog.show();
		return dialog;
	}

	/**
	 * Clicks only the entries the sheet made visible, so a hidden entry never adds a type the
	 * dialog was not asked for.
	 */
	private void clickIfShown(ScreenshotShareBottomDialog dialog, int id)
	{
		View entry = dialog.findViewById(id);
		if (entry.getVisibility() == View.VISIBLE)
		{
			entry.performClick();
		}
	}

	@Test
	public void bottomSheetShowsTheAskedEntriesAndReportsTheirTypes()
	{
		int[] entries = { R.id.qq_view, R.id.moments_view, R.id.weixin_view, R.id.group_view };
		// Each of these sheets is asked for one type and shows only that entry, so together they
		// report 1, 2, 3 and 7 once each, in loop order.
		for (int type : new int[] { 1, 2, 3, 7 })
		{
			ScreenshotShareBottomDialog dialog = showBottom(type);
			for (int id : entries)
			{
				clickIfShown(dialog, id);
			}
		}
		assertEquals(Arrays.asList(1, 2, 3, 7), reported);
		reported.clear();
		ScreenshotShareBottomDialog dialog = showBottom(1, 2, 3, 7);
		for (int id : entries)
		{
			clickIfShown(dialog, id);
		}
		assertEquals(Arrays.asList(1, 2, 3, 7), reported);
	}

	private ScreenshotShareTopDialog showTop()
	{
		ScreenshotShareTopDialog dialog = new ScreenshotShareTopDialog(activity);
		dialog.setOnTopShareClickListener(() -> reported.add(0));
		dialog.show();
		// Idling runs the work that showing posts, so the banner is laid out and has a height
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** A swipe up on the banner, left of its share button, as the window hands it on. */
	private void swipeUp(ScreenshotShareTopDialog dialog, float distance)
	{
		View window = dialog.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		float y = 40;
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Moves go up in 5-pixel steps and may overshoot: for distance 12 they reach y 35, 30 and
		// 25, and then the up event lands at 28. Distance 0 sends no move at all.
		for (float moved = 0; moved < distance; moved += 5)
		{
			window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y - moved - 5, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y - distance, 0));
	}

	@Test
	public void topBannerReportsShareClickAndClosesAfterFourSeconds()
	{
		ScreenshotShareTopDialog dialog = showTop();
		assertEquals(Gravity.TOP, dialog.getWindow().getAttributes().gravity);
		dialog.findViewById(R.id.share_view).performClick();
		assertEquals(Arrays.asList(0), reported);
		// Still showing after 3900 ms and closed after 200 ms more, so the timeout falls between
		// 3.9 and 4.1 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void topBannerClosesOnlyWhenSwipedUpPastHalfItsHeight()
	{
		ScreenshotShareTopDialog dialog = showTop();
		int height = dialog.findViewById(R.id.ll_root).getHeight();
		assertTrue(height > 0);
		swipeUp(dialog, 0);
		// With a height of 100, a swipe of 45 keeps the banner open and a swipe of 55 closes it.
		// The zero-length swipe before these must not close it either.
		swipeUp(dialog, height / 2 - 5);
		assertTrue(dialog.isShowing());
		swipeUp(dialog, height / 2 + 5);
		assertFalse(dialog.isShowing());
	}
}
