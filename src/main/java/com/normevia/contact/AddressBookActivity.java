/*
 * Lets the user pick a contact and returns the contact's name and number to the caller with
 * RESULT_OK. ContactsThread, started in init, delivers contacts through CallBack, which appends
 * them to data for the SortAdapter list. The side bar jumps to a letter's section through the
 * adapter. Typing in the search box filters data by name into searchBeans, which a second list
 * shows; clearing the text hides that list. A keyboard watcher hides the side bar while the
 * keyboard is up, and onDestroy stops the thread and the watcher.
 */
package com.normevia.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normevia.contact.thread.ContactsCallBack;
import com.normevia.contact.thread.ContactsThread;
import com.normevia.contact.thread.Util;
import com.normevia.contact.util.InputMethodLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends Activity implements ContactsCallBack, View.OnClickListener, SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, InputMethodLayout.onKeyboardsChangeListener
{
	private TextView titleView;
	private View back;
	private SideBar sidebar;
	private TextView dialog;
	private ListView listView;
	/**
	 * All loaded contacts; init passes it to SortAdapter, and CallBack appends to it and then
	 * notifies that adapter.
	 */
	private List<PersonBean> data;
	private SortAdapter sortadapter;
	ContactsThread	thread;
	
	private ListView searchListView;
	private EditText mSearchEditText;
	/**
	 * Current search matches; it is cleared and refilled in place on each search rather than
	 * replaced, because the search adapter reads this field.
	 */
	private List<PersonBean> searchBeans = new ArrayList<PersonBean>();
	InputMethodLayout methodLayout;
	TextWatcher mTextWatcher;
	/**
	 * Uses two row types: when there are no matches it reports a single type 0 row with the
	 * no_contacts layout, otherwise one type 1 row for each match.
	 */
	public BaseAdapter mSearchAdapter = new BaseAdapter()
	{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int type = getItemViewType(position);
			switch (type)
			{
				case 0:
					if (convertView == null)
					{
						convertView = LayoutInflater.from(AddressBookActivity.this).inflate(R.layout.no_contacts, null);
					}
					// Stretches the placeholder row to the list's full height, and resets the
					// layout params only when the heights differ.
					if(parent != null && convertView.getHeight() != parent.getHeight()) {
						AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,parent.getHeight());
						convertView.setLayoutParams(mLayoutParams);
					}
					break;
				case 1:
					// A recycled view without a tag is inflated afresh instead of being reused.
					if (convertView == null || convertView.getTag() == null)
					{
						convertView = LayoutInflater.from(AddressBookActivity.this).inflate(R.layout.list_item, null);
					}
					updateItemInfo(position, convertView);
					break;
				default:
					break;
			}
			return convertView;
		}
		
		private void updateItemInfo(int position, View convertView)
		{
			PersonBean person = searchBeans.get(position);
			TextView tv_tag = (TextView)Util.getHolderView(convertView, R.id.tv_lv_item_tag);
			tv_tag.setVisibility(View.GONE);//隐藏自己的这个view，使用排序的这个view。
			TextView tv_name = (TextView)Util.getHolderView(convertView, R.id.tv_lv_item_name);
			tv_name.setText(person.getName());
			TextView tv_num = (TextView)Util.getHolderView(convertView, R.id.tv_lv_item_num);
			tv_num.setText(person.getNum());
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position rather than the contact; the click handler reads searchBeans
			// directly.
			return position;
		}
		
		@Override
		public int getCount()
		{
			// For example, 0 matches give a count of 1 (the placeholder row) and 3 matches give 3.
			return (searchBeans == null || searchBeans.size() == 0) ? 1 : searchBeans.size();
		}
		
		@Override
		public int getItemViewType(int position)
		{
			return (searchBeans == null || searchBeans.size() == 0) ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Subclasses may override getRootID, but the layout they supply must still contain every
		// id that init looks up.
		setContentView(getRootID());
		init();
		initData();
		listView.setOnItemClickListener(AddressBookActivity.this);
	}
	
	protected int getRootID()
	{
		return R.layout.addressbook_activity;
	}
	
	protected void init()
	{
		back = findViewById(R.id.addressbook_back);
		titleView = (TextView)findViewById(R.id.title);
		
		sidebar = (SideBar)findViewById(R.id.sidebar);
		listView = (ListView)findViewById(R.id.listview);
		
		searchListView = (ListView)findViewById(R.id.search_list);
		searchListView.setAdapter(mSearchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent backIntent = new Intent();
				PersonBean mBean = null;
				try
				{
					if(position < searchBeans.size()) {
						mBean = searchBeans.get(position);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if(mBean != null) {
					backIntent.putExtra("phoneNum", mBean.getNum());
					backIntent.putExtra("name", mBean.getName());
					setResult(Activity.RESULT_OK, backIntent);
					AddressBookActivity.this.finish();
				}
			}
		});
		mSearchEditText = (EditText)findViewById(R.id.f_search);
		mTextWatcher = new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}
			
			@Override
			public void afterTextChanged(Editable mEditable)
			{
				String searchString = mEditable.toString();
				// Empty text only hides the search list; searchBeans keeps its last results.
				if(TextUtils.isEmpty(searchString)) {
					if(searchListView != null) {
						searchListView.setVisibility(View.GONE);
					}
				}else {
					StartSearch(searchString);
				}
			}
		};
		mSearchEditText.addTextChangedListener(mTextWatcher);
		
		dialog = (TextView)findViewById(R.id.dialog);
		if (back != null)
		{
			back.setOnClickListener(AddressBookActivity.this);	
		}
		else
		{
			Log.i("Finals", "back== NULL");
		}
		
		sidebar.setTextView(dialog);
		sidebar.setOnTouchingLetterChangedListener(this);
		data = new ArrayList<PersonBean>();
		sortadapter = new SortAdapter(this, data);
		listView.setAdapter(sortadapter);
		

		// Started last, after data and sortadapter exist, because CallBack uses both.
		thread = new ContactsThread(this,this);
		thread.start();
	}
	
	/**
	 * Scans every contact and keeps those whose name contains the text, matching case-sensitively;
	 * for example, "Li" matches "Li Wei" but not "lin". The list is shown even with zero matches,
	 * in which case it shows the placeholder row.
	 */
	protected void StartSearch(String searchString) {
		List<PersonBean> tmPersonBeans = new ArrayList<PersonBean>();
		for(int i = 0; i < data.size();i++) {
			PersonBean mBean = data.get(i);
			if(mBean.getName().contains(searchString)) {
				tmPersonBeans.add(mBean);
			}
		}
		if(searchListView != null && searchListView.getVisibility() != View.VISIBLE) {
			searchListView.setVisibility(View.VISIBLE);
		}
		searchBeans.clear();
		searchBeans.addAll(tmPersonBeans);
		mSearchAdapter.notifyDataSetChanged();
	}
	
	protected void initData()
	{
		String Title = getIntent().getStringExtra("title");
		// The title is set only when the extra is non-empty; otherwise the layout's own title text
		// remains.
		if(!TextUtils.isEmpty(Title)) {
			InitTitle(Title);
		}
		
		methodLayout = new InputMethodLayout(this);
		methodLayout.setOnkeyboarddStateListener(this);
	}
	
	protected void InitTitle(String Title)
	{
		if (titleView != null)
		{
			titleView.setText(Title);	
		}
		else
		{
			Log.i("Finals", "titleView== NULL");
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stops the loader thread and releases the keyboard watcher created in initData.
		if(thread!=null)
		{
			thread.StopThread();
		}
		if(methodLayout!=null) {
			methodLayout.OnDestory();
		}
	}

	@Override
	public void CallBack(List<PersonBean> resultList)
	{
		data.addAll(resultList);
		sortadapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view)
	{
		if(view.equals(back)) {
			finish();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s)
	{
		// Uses only the first character of the touched letter; -1 means no section was found, and
		// the list stays where it is.
		int position = sortadapter.getPositionForSelection(s.charAt(0));
		if (position != -1)
		{
			listView.setSelection(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
	{
		Intent backIntent = new Intent();
		backIntent.putExtra("phoneNum", data.get(position).getNum());
		backIntent.putExtra("name", data.get(position).getName());
		setResult(Activity.RESULT_OK, backIntent);
		finish();
	}

	@Override
	public void onKeyBoardStateChange(int state, int keyboardHeight, int displayHeight)
	{
		if (state == InputMethodLayout.KEYBOARD_STATE_SHOW) {
			if(sidebar!=null) {
				sidebar.setVisibility(View.INVISIBLE);
			}
		}
		else {
			if(sidebar!=null&&sidebar.getVisibility()==View.INVISIBLE) {
				sidebar.setVisibility(View.VISIBLE);
			}
		}
	}
}
