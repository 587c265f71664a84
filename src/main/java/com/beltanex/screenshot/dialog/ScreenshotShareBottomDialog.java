/*
 * Shows a full-width share panel anchored to the bottom of the window, with four share targets
 * that are each shown only when their type code is in the set given to the constructor. Visible
 * targets get this dialog as their click listener, and a click is passed to the registered
 * listener as that target's type code. The image path is only stored and returned for callers;
 * nothing in this class reads it.
 */
package com.beltanex.screenshot.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.beltanex.screenshotlibrary.R;

import java.util.Set;

/**
 * 截屏底部分享对话框
 * 
 */
public class ScreenshotShareBottomDialog extends ScreenShotDialog implements View.OnClickListener
{
	/**
	 * Optional; while it is null, clicks on the share targets do nothing.
	 */
	private OnBottomShareClickListener onBottomShareClickListener;
	private View qqView;
	private View weixinView;
	private View momentsView;
	private View groupView;
	/**
	 * Type codes from the constants in OnBottomShareClickListener; InitView calls contains on it,
	 * so it must not be null.
	 */
	private Set<Integer> shareTypeSet;
	
	private String shareImagePath;
	
	public String getShareImagePath() {
		return shareImagePath;
	}

	public void setShareImagePath(String shareImagePath) {
		this.shareImagePath = shareImagePath;
	}
	/**
	 * 
	 * @param context
	 * @param shareTypeSet	具体值参照 OnBottomShareClickListener
	 */
	public ScreenshotShareBottomDialog(Context context, Set<Integer> shareTypeSet)
	{
		super(context, R.style.ShareBottomDialog);
		// Must run before InitView, because every findViewById there resolves against this layout.
		setContentView(R.layout.screenshot_share_bottom_layout);
		this.shareTypeSet = shareTypeSet;
		InitWindow();
		InitView();
	}

	/**
	 * Stretches the window to full width, lets its height follow the content and pins it to the
	 * bottom; when there is no window the cancel settings are skipped as well.
	 */
	private void InitWindow()
	{
		Window window = getWindow();
		if (window != null)
		{
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			window.setGravity(Gravity.BOTTOM);
			setCancelable(true);
			setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * Every target follows one rule: if its code is in the set it gets a click listener and is
	 * shown, otherwise it is hidden with GONE and gets no listener. For example, the set {1, 3}
	 * shows the qq and weixin views and hides the moments and group views.
	 */
	private void InitView()
	{
		qqView = findViewById(R.id.qq_view);
		if (shareTypeSet.contains(OnBottomShareClickListener.QQ_TYPE))
		{
			qqView.setOnClickListener(this);
			qqView.setVisibility(View.VISIBLE);
		}
		else
		{
			qqView.setVisibility(View.GONE);
		}

		momentsView = findViewById(R.id.moments_view);
		if (shareTypeSet.contains(OnBottomShareClickListener.MOMENTS_TYPE))
		{
			momentsView.setOnClickListener(this);
			momentsView.setVisibility(View.VISIBLE);
		}
		else
		{
			momentsView.setVisibility(View.GONE);
		}

		weixinView = findViewById(R.id.weixin_view);
		if (shareTypeSet.contains(OnBottomShareClickListener.WEIXIN_TYPE))
		{
			weixinView.setOnClickListener(this);
			weixinView.setVisibility(View.VISIBLE);
		}
		else
		{
			weixinView.setVisibility(View.GONE);
		}
		groupView = findViewById(R.id.group_view);
		// The group view is tied to code 7, not to the next number after 3.
		if (shareTypeSet.contains(OnBottomShareClickListener.JCHAT_TYPE))
		{
			groupView.setOnClickListener(this);
			groupView.setVisibility(View.VISIBLE);
		}
		else
		{
			groupView.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onClick(View v)
	{
		if (v.equals(qqView))
		{
			if (onBottomShareClickListener != null)
			{
				onBottomShareClickListener.onBotomShareClick(OnBottomShareClickListener.QQ_TYPE);
			}
		}
		else if (v.equals(momentsView))
		{
			if (onBottomShareClickListener != null)
			{
				onBottomShareClickListener.onBotomShareClick(OnBottomShareClickListener.MOMENTS_TYPE);
			}
		}
		else if (v.equals(weixinView))
		{
			if (onBottomShareClickListener != null)
			{
				onBottomShareClickListener.onBotomShareClick(OnBottomShareClickListener.WEIXIN_TYPE);
			}
		}
		else if(v.equals(groupView))
		{
			if(onBottomShareClickListener!=null)
			{
				onBottomShareClickListener.onBotomShareClick(OnBottomShareClickListener.JCHAT_TYPE);
			}
		}
	}

	public void setOnBottomShareClickListener(OnBottomShareClickListener listener)
	{
		onBottomShareClickListener = listener;
	}

	/**
	 * These constants also serve as the values callers put into shareTypeSet; codes 4 to 6 are not
	 * used by this dialog.
	 */
	public interface OnBottomShareClickListener
	{
		int QQ_TYPE = 1;
		int MOMENTS_TYPE = 2;
		int WEIXIN_TYPE = 3;
		int JCHAT_TYPE=7;

		/**
		 * Receives one of the four constants above.
		 */
		public void onBotomShareClick(int shareType);
	}
}
