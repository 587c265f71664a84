/*
 * Shows a share banner at the top of the screen that does not dim the content behind it and does
 * not block touches outside it; the back key and outside touches do not cancel it. It closes when
 * a timer started by each show runs out after 4000 ms, when it is swiped up past half its height,
 * or when a caller dismisses it. Tapping the share view notifies the registered listener.
 * onDestory cancels any pending timer and drops the handler, after which show no longer schedules
 * an auto-dismiss.
 */
package com.beltanex.screenshot.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.beltanex.screenshotlibrary.R;

/**
 * 截屏顶部分享对话框
 * 
 */
public class ScreenshotShareTopDialog extends ScreenShotDialog implements View.OnClickListener
{
	/** 设置分享图片的地址 **/
	private String shareImagePath;
	private View shareView;
	private View view;
	
	/** 记录向上滑动的变量 **/
	private float startY;
	/**
	 * Distance of the latest move step, positive when the finger moved up; it is kept after the
	 * gesture so ACTION_UP can check the direction of the last step.
	 */
	private float moveY = 0;
	private TopShareClickListener topShareClickListener;
	/**
	 * Bound to the main looper so the dismiss timer runs on the UI thread; onDestory sets it to
	 * null.
	 */
	private Handler handler;
	/**
	 * The dismiss timer that is currently scheduled, if any.
	 */
	private Runnable dismissRunnale;

	public void setShareImagePath(String imagePath)
	{
		shareImagePath = imagePath;
	}
	
	public String getShareImagePath()
	{
		return shareImagePath;
	}

	public ScreenshotShareTopDialog(Context context)
	{
		super(context, R.style.ShareTopDialog);
		setContentView(R.layout.screenshot_share_top_layout);
		InitWindow();
		handler = new Handler(Looper.getMainLooper());
		InitView();
	}

	private void InitWindow()
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.TOP);
		// Lets touches outside the banner reach the windows behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private void InitView()
	{
		view = findViewById(R.id.ll_root);
		
		shareView = findViewById(R.id.share_view);
		shareView.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveY = startY - event.getY();
			Log.e("CXL", "startY=="+startY);
			Log.e("CXL", "ev.getY=="+event.getY());
			Log.e("CXL", "moveY=="+moveY);
			view.scrollBy(0, (int) moveY);
			startY = event.getY();
			if (view.getScrollY() < 0)
			{
				view.scrollTo(0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// It dismisses only if the content is scrolled past half of the banner's height and
			// the last move was not downward.
			if (view.getScrollY() > view.getHeight() / 2 && moveY >= 0)
			{
				// For example, with a 120 px banner a scrollY of 70 is more than 60, and if the
				// last step moved up the banner closes.
				dismiss();
			}
			// Runs in every case, so a banner that is not dismissed snaps back into place.
			view.scrollTo(0, 0);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(shareView))
		{
			if(topShareClickListener!=null)
			{
				topShareClickListener.onTopShareClick();
			}
		}
	}

	@Override
	public void show()
	{
		if (handler != null)
		{
			// cancel the auto-dismiss still pending from an earlier show
			if (dismissRunnale != null)
			{
				handler.removeCallbacks(dismissRunnale);
			}
			dismissRunnale = new Runnable()
			{
				@Override
				public void run()
				{
					if (isShowing())
					{
						try
						{
							dismiss();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			};
			handler.postDelayed(dismissRunnale, 4000);
		}
		super.show();
	}

	public void setOnTopShareClickListener(TopShareClickListener listener)
	{
		topShareClickListener = listener;
	}
	
	/**
	 * After this call handler is null, so show still displays the banner but no longer closes it
	 * automatically.
	 */
	public void onDestory()
	{
		if(handler!=null)
		{
			handler.removeCallbacks(dismissRunnale);
			handler=null;
		}
	}
	
	public interface TopShareClickListener
	{
		public void onTopShareClick();
	}
}
