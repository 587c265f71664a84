/*
 * Shows a progress dialog on a bare Robolectric activity and checks that showing it starts its
 * spinner with the ring width and colour taken from the layout's styleable attributes, and that
 * dismissing it stops the spinner again.
 */
package com.alvirel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uu.planet.uurobot.R;
import uu.planet.uurobot.dialog.BaseProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

	@Test
	public void theLoadingDialogShowsItsTextAndSpinsTheRingFromItsStyleable() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseProgressDialog dialog = new BaseProgressDialog(activity, "加载中");
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("加载中", ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());
		AnimView spinner = (AnimView) dialog.findViewById(R.id.animview);
		assertTrue(spinner.mIndeterminate);
		assertNotNull(spinner.bigCircleAnim.getAnimator());
		// layout_basedialog: CircleImageView index 0 = 3dp ring, index 1 = orange
		assertEquals(3, spinner.CircleWidth);
		assertEquals(0xFFFF8B03, spinner.mPaint.getColor());
		// The checks below run on the same spinner after dismiss: the indeterminate flag and the
		// ring's animator must both be cleared, not just the window closed.
		dialog.dismiss();
		assertFalse(spinner.mIndeterminate);
		assertNull(spinner.bigCircleAnim.getAnimator());
	}
}
