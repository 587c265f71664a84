/*
 * Shows an indeterminate loading dialog with a text label and an animated view on a transparent,
 * undimmed window shifted up from the screen center. The message is kept in a field, and each show
 * inflates a fresh layout, binds the label and animation to it and starts the animation. cancel
 * and dismiss stop the animation, and UpdateText changes the label only once show has created it.
 */
package uu.planet.uurobot.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvirel.view.AnimView;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.R;
import uu.planet.uurobot.util.DensityUtil;
import uu.planet.uurobot.util.Utility;

public class BaseProgressDialog extends ProgressDialog {

	BaseApplication mApplication = null;
	Context context;
	
	private AnimView mAnimView;
	TextView mTextView = null;
	String text = null;
	
	public BaseProgressDialog(Context context, String text) {
		super(context);
		this.context = context;
		mApplication = Utility.getBaseApplication(context);
		this.text = text;
		InitView();
	}

	private void InitView() {
		setIndeterminate(true);
	}
	
	@Override
	public void show() {
		try {
			// The content view is set after super.show, and a new layout is inflated each time, so
			// mTextView and mAnimView always point at the view currently on screen.
			super.show();
			View mView = getView();
			setContentView(mView);
			if (mAnimView != null) {
				mAnimView.StartAnim();
			}
			Window mWindow = getWindow();
			if(mWindow != null) {
				mWindow.setBackgroundDrawableResource(R.color.transparent);
				WindowManager.LayoutParams params = mWindow.getAttributes();
				WindowManager winManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				winManager.getDefaultDisplay().getMetrics(metrics);
				int windowHeight = metrics.heightPixels;
				// Example: with a 1920 px tall screen and 70 dp giving 210 px, 0.3928036 * 1920 =
				// 754.18 and 1920/2 - 210/2 = 855 (integer division). The result is -100.8, which
				// truncates to -100, so the centered window moves up by 100 px.
				int yOffst = (int)(0.3928036 * windowHeight - (windowHeight / 2 - DensityUtil.dip2px(context, 70) / 2));
				params.gravity = Gravity.CENTER;
				params.y = yOffst;
				params.dimAmount = 0;
				mWindow.setAttributes(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private View getView() {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_basedialog, null);
		mTextView = (TextView)v.findViewById(R.id.loading_text);
		mTextView.setText(text);
		mAnimView = (AnimView)v.findViewById(R.id.animview);
		return v;
	}
	
	
	public void UpdateText(String text) {
		this.text = text;
		// Before the first show there is no label; the stored text is applied when show inflates
		// the layout.
		if(mTextView!=null) {
			if(TextUtils.isEmpty(this.text)) {
				this.text = "";
			}
			mTextView.setText(text);
		}else {
			Log.i("BaseProgressDialog","UpdateText 里面 mTextView =null");
		}		
	}
	
	@Override
	public void cancel() {
		try {
			if (mAnimView != null) {
				mAnimView.StopAnim();
			}	
		}catch(Exception e) {
			e.printStackTrace();
		}
		// This call is outside the try, so a failure here still reaches the caller, unlike in
		// dismiss.
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
			if (mAnimView != null) {
				mAnimView.StopAnim();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
