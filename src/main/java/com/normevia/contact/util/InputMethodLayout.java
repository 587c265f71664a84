package com.normevia.contact.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes on an activity. The window resizes its content for
 * the keyboard, so the content view losing more than a quarter of its full height means the
 * keyboard is up.
 */
public class InputMethodLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	private View mContentView;
	private int mFullHeight;
	private int mState = KEYBOARD_STATE_HIDE;
	private onKeyboardsChangeListener mListener;

	public InputMethodLayout(Activity activity)
	{
		mContentView = activity.findViewById(android.R.id.content);
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onGlobalLayout()
	{
		int displayHeight = mContentView.getHeight();
		// The full height is the tallest height seen so far. If the first layout already has the
		// keyboard up, it reads as hidden until a taller layout arrives.
		mFullHeight = Math.max(mFullHeight, displayHeight);
		int keyboardHeight = mFullHeight - displayHeight;
		// For example, a full height of 1920 and a current height of 1000 give 920 > 480, so the
		// state is SHOW.
		int state = keyboardHeight > mFullHeight / 4 ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
		// Only changes are reported. Since the initial state is HIDE, a first layout without the
		// keyboard fires nothing.
		if (state != mState)
		{
			mState = state;
			if (mListener != null)
			{
				mListener.onKeyBoardStateChange(state, keyboardHeight, displayHeight);
			}
		}
	}

	public void OnDestory()
	{
		// Call this when the activity ends. Until then the view tree keeps this object and its
		// listener alive.
		mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	public interface onKeyboardsChangeListener
	{
		void onKeyBoardStateChange(int state, int keyboardHeight, int displayHeight);
	}
}
