/*
 * Shows the address-book screen from the base activity inside this app's layout and app bar. init
 * wires the bar's head click to close the screen, then hands control back to the base class, which
 * later passes the title through InitTitle.
 */
package uu.planet.uurobot.contacts;

import android.os.Bundle;
import android.view.View;

import com.alvirel.view.AppBar;
import com.normevia.contact.AddressBookActivity;

import uu.planet.uurobot.R;

public class SelectContactsActivity extends AddressBookActivity {

	AppBar mAppBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getRootID() {
		return R.layout.activity_select_contacts;
	}
	
	@Override
	protected void init() {
		AppBar.onHeadViewClickListener clickListener = new AppBar.onHeadViewClickListener() {
			@Override
			public void onHeadViewClicked(int type, View view) {
				// Only head-view type 0 closes the screen; any other type is ignored.
				if(type == 0){
					finish();
				}
			}
		};
		mAppBar = (AppBar) findViewById(R.id.app_bar); 
		mAppBar.setOnHeadViewClickListener(clickListener);
		// The bar is assigned before the base init runs, so any title call that reaches InitTitle
		// from that point on finds mAppBar set.
		super.init();
	}
	
	@Override
	protected void InitTitle(String titleText) {
		this.mAppBar.setTitle(titleText);
	}
}
