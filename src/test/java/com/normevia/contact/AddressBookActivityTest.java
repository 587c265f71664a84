/*
 * Runs the contact picker against a stubbed contacts provider that holds phone and SIM entries,
 * and waits until the picker's loading thread finishes and the main looper drains. Tests read rows
 * straight from the list adapters, drive the side letter bar with touch events and type into the
 * search field. They also check the result intent the picker sets when a contact is chosen.
 */
package com.normevia.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressBookActivityTest
{
	private AddressBookActivity activity;
	private ListView listView;

	@Before
	public void setUp() throws Exception
	{
		// The phone rows include a spaced number, a +86 number with dashes, an empty number and an
		// empty name. The SIM rows are merged into the same sorted list.
		TestContactsProvider.register(new String[][] { { "张三", "138 0013 8000" }, { "李四", "+86 139-0000-1111" },
				{ "Bob", "15000000000" }, { "艾伦", "13100000001" }, { "无号码", "" }, { "", "18612345678" } },
				new String[][] { { "阿明", "13700000002" }, { "周七", "13700000007" }, { "赵六", "13700000006" } });
		activity = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		// The contacts are read on the activity's own thread. Joining that thread and then idling
		// the main looper lets any work it hands to the main thread run before the tests read the
		// list.
		activity.thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		listView = (ListView) activity.findViewById(R.id.listview);
	}

	private String text(View row, int id)
	{
		TextView view = (TextView) row.findViewById(id);
		// A hidden view reads as "-". A letter tag shown only on the first row of its group
		// therefore appears as "-" on the other rows of that group.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
	}

	@Test
	public void loadsPhoneAndSimContactsSortedByPinyinUnderLetterHeaders()
	{
		// Each row is written as tag, name and number joined by spaces and ended by "|". The Z
		// group lists 张三, 赵六 and 周七 in pinyin order zhang, zhao, zhou, mixing phone and SIM
		// entries.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
		{
			View row = listView.getAdapter().getView(i, null, listView);
			rows.append(text(row, R.id.tv_lv_item_tag)).append(' ').append(text(row, R.id.tv_lv_item_name)).append(' ')
					.append(text(row, R.id.tv_lv_item_num)).append('|');
		}
		// no number: skipped; no name: listed under its first digit; +86 and separators dropped
		assertEquals("1 1 18612345678|A 艾伦 13100000001|- 阿明 13700000002|B Bob 15000000000|L 李四 13900001111|"
				+ "Z 张三 13800138000|- 赵六 13700000006|- 周七 13700000007|", rows.toString());
	}

	@Test
	public void touchingSideBarLetterJumpsToItsFirstContactAndShowsBubble()
	{
		SideBar sideBar = (SideBar) activity.findViewById(R.id.sidebar);
		TextView bubble = (TextView) activity.findViewById(R.id.dialog);
		// One slot is height / letters.length, so 11.5 slots down is the centre of the twelfth
		// letter, which the bubble shows as L.
		float letterL = (11 + 0.5f) * sideBar.getHeight() / SideBar.letters.length;
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterL, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("L", bubble.getText().toString());
		// Position 4 is 李四, the first L row, after the digit row, the two A rows and the B row.
		assertEquals(4, listView.getFirstVisiblePosition());
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, letterL, 0));
		assertEquals(View.INVISIBLE, bubble.getVisibility());
	}

	@Test
	public void searchListsNameMatchesShowsNoContactsRowAndEmptyFieldHidesIt()
	{
		EditText search = (EditText) activity.findViewById(R.id.f_search);
		ListView searchList = (ListView) activity.findViewById(R.id.search_list);
		search.setText("三");
		assertEquals(View.VISIBLE, searchList.getVisibility());
		assertEquals(1, searchList.getAdapter().getCount());
		View row = searchList.getAdapter().getView(0, null, searchList);
		assertEquals("- 张三 13800138000", text(row, R.id.tv_lv_item_tag) + " " + text(row, R.id.tv_lv_item_name) + " "
				+ text(row, R.id.tv_lv_item_num));
		search.setText("王");
		assertEquals(1, searchList.getAdapter().getCount());
		row = searchList.getAdapter().getView(0, null, searchList);
		assertEquals("没有找到联系人", ((TextView) row).getText().toString());
		// The no-match row can be clicked, but clicking it must not finish the picker.
		searchList.performItemClick(row, 0, 0);
		assertTrue(!activity.isFinishing());
		search.setText("");
		assertEquals(View.GONE, searchList.getVisibility());
	}

	@Test
	public void tappingContactReturnsItsNumberAndName()
	{
		// Position 3 comes after the digit row and the two A rows, so it is Bob.
		listView.performItemClick(null, 3, 3);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("15000000000", result.getStringExtra("phoneNum"));
		assertEquals("Bob", result.getStringExtra("name"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingSearchResultReturnsItsNumberAndName()
	{
		((EditText) activity.findViewById(R.id.f_search)).setText("李");
		((ListView) activity.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The returned number is normalised, without the +86 and the dashes.
		assertEquals("13900001111", shadowOf(activity).getResultIntent().getStringExtra("phoneNum"));
		assertEquals("李四", shadowOf(activity).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void backClosesTheScreen()
	{
		activity.findViewById(R.id.addressbook_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sideBarHidesWhileKeyboardIsUp()
	{
		// the window resizes its content for the keyboard (adjustResize)
		View content = activity.findViewById(android.R.id.content);
		View sideBar = activity.findViewById(R.id.sidebar);
		int top = content.getTop();
		int bottom = content.getBottom();
		// Halving the content height and firing a global layout makes the activity see the
		// keyboard open. Restoring the height brings the side bar back.
		content.layout(content.getLeft(), top, content.getRight(), top + (bottom - top) / 2);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.INVISIBLE, sideBar.getVisibility());
		content.layout(content.getLeft(), top, content.getRight(), bottom);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, sideBar.getVisibility());
	}
}
