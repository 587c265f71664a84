/*
 * Draws a loading indicator: a stroked 160-degree arc and two filled dots placed symmetrically
 * near the top of the same ring, each group turned by its own RotateAnim. StartAnim sets the
 * indeterminate flag and builds both animators, and the arc animator's AnimatorSet plays the two
 * together. Only the dot animator's updates post invalidations, and draw reads the current angle
 * of both on each frame. The flag makes attach restart and detach stop the animation, and StopAnim
 * clears it.
 */
package com.alvirel.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import uu.planet.uurobot.R;
import uu.planet.uurobot.util.DensityUtil;

public class AnimView extends View {

	/**
	 * 圆环的宽度
	 */
	int CircleWidth = 12;
	int padding = 35;

	Paint mPaint;
	RotateAnim bigCircleAnim;
	RotateAnim mSmallAnim;
	boolean mIndeterminate=false;

	public AnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView(context, attrs);
	}

	/**
	 * Attributes replace the default colour and width. Padding becomes the dip2px value for 22
	 * plus half the stroke width, because a stroke is centred on the arc's bounds and half of it
	 * lies outside them.
	 */
	private void InitView(Context context, AttributeSet attrs) {
		int mColor = 0xFFFF8B03;
		if (attrs != null) {
			TypedArray t = context.obtainStyledAttributes(attrs,
					R.styleable.CircleImageView);
			mColor = t.getColor(R.styleable.CircleImageView_circle_b_border_color, 0xFFFF8B03);
			CircleWidth = t.getDimensionPixelSize(R.styleable.CircleImageView_circle_a_border_width, 4);
			padding = DensityUtil.dip2px(context, 22) + CircleWidth / 2;
			t.recycle();
		}
		mPaint = new Paint();
		mPaint.setColor(mColor);
		mPaint.setDither(true);

		bigCircleAnim = new RotateAnim(this, 1);
		mSmallAnim = new RotateAnim(this, 0);
	}
	
	public void StartAnim(){
		mIndeterminate=true;
		startInnerAnim();
	}
	public void StopAnim(){
		mIndeterminate=false;
		stopInnerAnim();
	}
	/**
	 * Init ends any earlier animator before building a new one, so calling this again restarts
	 * cleanly. PlayWith then starts both in one AnimatorSet owned by bigCircleAnim. The arc turns
	 * 720 degrees and the dots 360 per 2000 ms cycle.
	 */
	private void startInnerAnim(){
		if (bigCircleAnim != null){
			bigCircleAnim.Init(0, 720, 2000);
		}
		if (mSmallAnim != null){
			mSmallAnim.Init(0, 360, 2000);
		}

		if (bigCircleAnim != null && mSmallAnim != null){
			bigCircleAnim.PlayWith(mSmallAnim.getAnimator());
		}
	}
	
	/**
	 * mSmallAnim has no set of its own, so its onDestory only ends and drops its animator. With
	 * both animator fields null, isAnimRunning then returns false.
	 */
	private void stopInnerAnim(){
		Log.d("Finals", "AnimView StopAnim 销毁");
		if (bigCircleAnim != null) {
			bigCircleAnim.onDestory();
		}
		if (mSmallAnim != null) {
			mSmallAnim.onDestory();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		int bigDegress = 0;
		int smallDegress = 0;

		bigDegress = bigCircleAnim.degress;
		smallDegress = mSmallAnim.degress;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(CircleWidth);

		canvas.save();
		if (bigDegress != 0) {
			canvas.rotate(bigDegress, (getWidth() / 2), (getHeight() / 2));
		}

		// Arc angles run clockwise from 3 o'clock, so the 10-to-170 sweep is the lower part of the
		// ring before rotation.
		canvas.drawArc(
				new RectF(padding, padding, getWidth() - padding, getHeight()
						- padding), 10, 160, false, mPaint);

		canvas.restore();
		canvas.save();

		mPaint.setStyle(Paint.Style.FILL);

		// 两个小圆点位于圆环上 42.5 度的位置
		float offset = getWidth() / 2 - padding;
		// offset is the ring radius and the dot sits 42.5 degrees left of the top. For width 200
		// and padding 35, offset 65 gives x ≈ 100 − 43.9 = 56.1 and y ≈ 100 − 47.9 = 52.1, and the
		// mirrored dot sits at x ≈ 143.9. y also centres on the width, so this assumes a square
		// view.
		double hudu = Math.PI / 180 * 42.5;
		float x = getWidth() / 2 - (float) (offset * Math.sin(hudu));
		float y = getWidth() / 2 - (float) (offset * Math.cos(hudu));

		if (smallDegress != 0) {
			canvas.rotate(smallDegress, (getWidth() / 2), (getHeight() / 2));
		}

		// While running, the dots are half the stroke width (integer division, 12 gives 6); when
		// stopped they grow to 0.6 of it (7.2).
		if (isAnimRunning()) {
			canvas.drawCircle(x, y, CircleWidth / 2, mPaint);
			canvas.drawCircle(getWidth() - x, y, CircleWidth / 2, mPaint);
		} else {
			canvas.drawCircle(x, y, (float) (CircleWidth * 0.6), mPaint);
			canvas.drawCircle(getWidth() - x, y,
					(float) (CircleWidth * 0.6), mPaint);
		}

		canvas.restore();

	}

	public static class RotateAnim {

		public RotateAnim(View view, int type) {
			this.view = view;
			Type = type;
		}

		public View view;
		int degress = 0;

		ValueAnimator mAnimator;
		AnimatorSet animSet;
		int Type;

		/**
		 * Resets the angle and ends the old animator and set. Type 0 accelerates throughout; any
		 * other type accelerates then decelerates.
		 */
		public void Init(int start, int end, int duration) {
			degress = 0;
			onDestory();
			mAnimator = ValueAnimator.ofInt(start, end);
			mAnimator.setDuration(duration);
			if (Type == 0) {
				mAnimator.setInterpolator(new AccelerateInterpolator());
			} else {
				mAnimator
						.setInterpolator(new AccelerateDecelerateInterpolator());
			}
			// It repeats without end; only end() through onDestory stops it, with the set that
			// PlayWith started.
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAnimator.setRepeatMode(ValueAnimator.RESTART);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Only type 0 posts an invalidation; a type 1 value is picked up when the type
					// 0 animator triggers the next draw.
					degress = (Integer) animation.getAnimatedValue();
					if (Type == 0) {
						view.postInvalidate();
					}
				}
			});

		}

		public void Start() {
			mAnimator.start();
		}

		public Animator getAnimator() {
			return mAnimator;
		}

		public void PlayWith(Animator animator) {
			animSet = new AnimatorSet();
			animSet.play(mAnimator).with(animator);
			animSet.start();
		}

		public void onDestory() {
			if (animSet != null) {
				animSet.end();
				animSet = null;
			}
			if (mAnimator != null) {
				mAnimator.end();
				mAnimator = null;
			}
		}

		public void onPause() {
			if (mAnimator != null
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& mAnimator.isRunning()) {
				mAnimator.pause();
			}
		}

		public void onResume() {
			if (mAnimator != null
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& mAnimator.isPaused()) {
				mAnimator.resume();
			}
		}

		public boolean isAnimRun() {
			return mAnimator != null && mAnimator.isRunning();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mIndeterminate){
			startInnerAnim();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mIndeterminate){
			stopInnerAnim();
		}
	}

	public boolean isAnimRunning() {
		return bigCircleAnim != null && bigCircleAnim.isAnimRun();
	}

}
