/*
 * Draws the 27 entries of letters in equal horizontal bands and turns a touch's vertical position
 * into a band index. choose remembers the current band, so the listener and bubble update only
 * when the finger crosses into a different band. Lifting or cancelling clears choose, the
 * background and the bubble.
 */
package com.normevia.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z and # index beside the contact list. Touching or sliding over a letter reports it to the
 * listener and shows it in the bubble TextView until the finger lifts.
 */
public class SideBar extends View
{
	static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** index of the letter under the finger, -1 when not touched */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.index_txt_size));
		paint.setColor(getResources().getColor(R.color.darksetgray));
	}

	public void setTextView(TextView textDialog)
	{
		mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Each letter gets an equal band of the view's height; for example, a 540 px view gives 20
		// px per letter.
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++)
		{
			// The baseline is the band's top plus half the band plus half the text size, which
			// roughly centres the glyph vertically. x is the view's centre because the paint
			// aligns text to CENTER.
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * i + (singleHeight + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// This uses the same band mapping as onDraw: in a 540 px view, y = 205 gives 205 / 540 *
		// 27 = 10.25, truncated to 10, which is K. Because the cast truncates toward zero, a
		// finger less than one band above the top still maps to 0. Further above, or at or below
		// the bottom, gives an index that the range check below skips.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Resetting to -1 makes the next touch report its letter even if it is the same
				// letter as last time.
				choose = -1;
				setBackgroundColor(Color.TRANSPARENT);
				if (mTextDialog != null)
				{
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				// Down and move events set the pressed background on every event; the listener
				// fires only when an in-range band changes.
				setBackgroundResource(R.color.contact_item_pressed);
				if (c != choose && c >= 0 && c < letters.length)
				{
					choose = c;
					if (onTouchingLetterChangedListener != null)
					{
						onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
					}
					if (mTextDialog != null)
					{
						mTextDialog.setText(letters[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
		// Returning true keeps the view receiving the rest of the gesture's move and up events.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener)
	{
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener
	{
		void onTouchingLetterChanged(String s);
	}
}
