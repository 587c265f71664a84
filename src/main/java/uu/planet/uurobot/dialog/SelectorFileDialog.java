/*
 * A bottom-anchored, full-width choice dialog with a photo button and a cancel button. Each
 * choice, and the back key, reports a code to an optional listener before the dialog closes: 1 for
 * photo, 2 for cancel or back.
 */
package uu.planet.uurobot.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import uu.planet.uurobot.R;

public class SelectorFileDialog extends Dialog{

	public SelectorFileDialog(Activity context) {
		super(context,R.style.FDialog);
		setContentView(R.layout.dialog_select_file);
		InitWindow();
		InitView();
	}
	
	private void InitWindow() {
		Window mWindow = getWindow();
		if(mWindow!=null){
			mWindow.setGravity(Gravity.BOTTOM);
			// The dim flag is needed for dimAmount below to darken the screen behind the sheet.
			mWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams p = mWindow.getAttributes();
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			p.alpha = 0.95f;// 设置透明度 
			p.dimAmount = 0.5f;//设置黑暗度
			mWindow.setAttributes(p);//设置生效
			
		}
		// Outside taps do not close it, so the dialog ends only through a button or back, and each
		// of those reports a code.
		setCanceledOnTouchOutside(false);
	}
	
	private void InitView() {
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					// The listener is optional, so every report checks for null and the dialog
					// still closes when none is set.
					if(selecterClicked!=null){
						selecterClicked.onItemFileSelected(2);
					}
					dismiss();
					break;
				case R.id.select_photo:
					if(selecterClicked!=null){
						selecterClicked.onItemFileSelected(1);
					}
					dismiss();
					break;

				default:
					break;
				}
			}
		};
		View select_photo = findViewById(R.id.select_photo);
		select_photo.setOnClickListener(clickListener);
		View cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(clickListener);

	}

	@Override
	public void onBackPressed() {
		// Back reports the same code as the cancel button, so the listener sees one result for
		// both ways of leaving.
		if(selecterClicked!=null){
			selecterClicked.onItemFileSelected(2);
		}
		super.onBackPressed();
	}
	
	/**
	 * Stays null until setItemFileClickListener is called; a later call replaces the earlier
	 * listener.
	 */
	onItemSelectFileClicked selecterClicked;
	
	public void setItemFileClickListener(onItemSelectFileClicked clickedListener){
		selecterClicked = clickedListener;
	}
	
	/** 
	 *1-选择照片的回调
	 *2-取消或返回的回调
	 */
	public interface onItemSelectFileClicked{
		public void onItemFileSelected(int type);
	}
	
}
