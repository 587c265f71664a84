/*
 * Runs the invite picker over three stubbed contacts, which opens in multi-select mode with a
 * bottom bar counting the chosen friends. Tests toggle single rows and select-all, press invite
 * and check the list of numbers the activity returns. Cancel switches to a full list in which each
 * row has its own invite button, and back returns to that list instead of closing.
 */
package com.normevia.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareAddressBookActivityTest
{
	private ShareAddressBookActivity activity;
	private ListView listView;
	private TextView inviteNum;

	@Before
	public void setUp() throws Exception
	{
		// Sorted by pinyin, the rows read Bob, 李四, 张三, so positions 0, 1 and 2 hold 15000000000,
		// 13900001111 and 13800138000.
		TestContactsProvider.register(new String[][] { { "张三", "13800138000" }, { "李四", "13900001111" } },
				new String[][] { { "Bob", "15000000000" } });
		activity = Robolectric.buildActivity(ShareAddressBookActivity.class).setup().get();
		activity.thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		listView = (ListView) activity.findViewById(R.id.listview);
		inviteNum = (TextView) activity.findViewById(R.id.invite_num);
	}

	private ArrayList<String> chosenNumbers()
	{
		// -1 is Activity.RESULT_OK. The numbers are sorted so that the checks do not depend on the
		// order the activity lists them in.
		assertEquals(-1, shadowOf(activity).getResultCode());
		ArrayList<String> numbers = shadowOf(activity).getResultIntent().getStringArrayListExtra("ContactList");
		Collections.sort(numbers);
		return numbers;
	}

	@Test
	public void opensInMultiSelectWhereRowsToggleAndCountFollows()
	{
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_invite).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.plentyinvite).getVisibility());
		assertEquals(3, listView.getAdapter().getCount());
		// Choosing rows 0 and 2 and then dropping row 2 leaves only Bob. The count falls from 2 to
		// 1, and invite returns only his number.
		listView.performItemClick(null, 0, 0);
		listView.performItemClick(null, 2, 2);
		assertEquals("已选中2个朋友", inviteNum.getText().toString());
		assertTrue(listView.getAdapter().getView(2, null, listView).findViewById(R.id.view_head).isSelected());
		listView.performItemClick(null, 2, 2);
		assertEquals("已选中1个朋友", inviteNum.getText().toString());
		assertFalse(listView.getAdapter().getView(2, null, listView).findViewById(R.id.view_head).isSelected());
		activity.findViewById(R.id.invite).performClick();
		assertEquals(Arrays.asList("15000000000"), chosenNumbers());
	}

	@Test
	public void selectAllTogglesEveryRow()
	{
		View selectAll = activity.findViewById(R.id.selectAll);
		selectAll.performClick();
		assertEquals("已选中3个朋友", inviteNum.getText().toString());
		assertTrue(selectAll.isSelected());
		selectAll.performClick();
		// With nothing chosen, the count text is hidden rather than showing zero. The third click
		// below selects all rows again for the invite.
		assertEquals(View.INVISIBLE, inviteNum.getVisibility());
		assertFalse(selectAll.isSelected());
		selectAll.performClick();
		activity.findViewById(R.id.invite).performClick();
		assertEquals(Arrays.asList("13800138000", "13900001111", "15000000000"), chosenNumbers());
	}

	@Test
	public void inviteWithNoneChosenAsksToChoose()
	{
		activity.findViewById(R.id.invite).performClick();
		assertEquals("请选择想邀请的好友", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cancelOrBackShowsFullListWithPerRowInvite()
	{
		activity.findViewById(R.id.cancel).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.plentyinvite).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ly_invite).getVisibility());
		// Reopening multi-select and then pressing back leaves the activity open. It returns to
		// the per-row mode, where the head views are disabled.
		activity.findViewById(R.id.plentyinvite).performClick();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(R.id.ly_invite).getVisibility());
		View row = listView.getAdapter().getView(1, null, listView);
		assertFalse(row.findViewById(R.id.view_head).isEnabled());
		// Row 1 is 李四. Its invite button returns that single number and finishes the activity.
		row.findViewById(R.id.view_invite).performClick();
		assertEquals(Arrays.asList("13900001111"), chosenNumbers());
		assertTrue(activity.isFinishing());
	}
}
