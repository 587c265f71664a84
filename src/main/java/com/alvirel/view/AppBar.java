/*
 * Builds a title bar inside a FrameLayout. The two-argument constructor reads the xhead
 * attributes, creates a style object, lets it inflate and attach its layout, then pushes each
 * attribute into it. The public setters forward to that style and do nothing while it is null. It
 * stays null after the one-argument constructor, which skips InitView.
 */
package com.alvirel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import uu.planet.uurobot.R;

public class AppBar extends FrameLayout {

    int Type;
    Drawable leftIconDrawable, rightIconDrawable;

    String titleString = "", subtitleString = "", rightString = "";
    int center_style_type, left_style_type, right_style_type;

    public AppBar(@NonNull Context context) {
        super(context);
    }

    public AppBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        InitView(context, attrs);
    }

    AppBarBaseStyle mBarStyle = null;

    /**
     * Strings from getString replace the empty defaults and may be null when an attribute is
     * absent. Unset ints default to 0, which selects the arrow on the left.
     */
    private void InitView(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.xhead);
            Type = t.getInt(R.styleable.xhead_xhead_c_type, 0);
            leftIconDrawable = t.getDrawable(R.styleable.xhead_xhead_e_left_icon);
            rightIconDrawable = t.getDrawable(R.styleable.xhead_xhead_g_right_icon);

            titleString = t.getString(R.styleable.xhead_xhead_a_title);
            subtitleString = t.getString(R.styleable.xhead_xhead_b_subtitle);
            rightString = t.getString(R.styleable.xhead_xhead_i_right_text);

            center_style_type = t.getInt(R.styleable.xhead_xhead_d_center_style, 0);
            right_style_type = t.getInt(R.styleable.xhead_xhead_h_right_style, 0);
            left_style_type = t.getInt(R.styleable.xhead_xhead_f_left_style, 0);
            t.recycle();

        }

        // Both branches build AppBarBaseStyle1, so Type does not change the result.
        if (Type == 0){
            mBarStyle=new AppBarBaseStyle1(context,this);

        }else{
            mBarStyle=new AppBarBaseStyle1(context,this);

        }

        // Init must run first: it inflates the layout and finds the child views that every
        // following setter uses.
        mBarStyle.Init();
        mBarStyle.setTitleStyle(center_style_type);
        mBarStyle.setTitle(titleString);
        mBarStyle.setSubTitle(subtitleString);
        mBarStyle.setLeftStyle(left_style_type);
        mBarStyle.setLeftIcon(leftIconDrawable);
        mBarStyle.setRightStyle(right_style_type);
        mBarStyle.setRightIcon(rightIconDrawable);
        mBarStyle.setRightText(rightString);

    }

    public void setTitle(CharSequence title) {
        if (mBarStyle != null)
            mBarStyle.setTitle(title);
    }

    public void setLayoutBg(int bgColor) {
        if (mBarStyle != null)
            mBarStyle.setLayoutBgColor(bgColor);
    }

    public void setTitleTextColor(int tvColor) {
        if (mBarStyle !=null)
        mBarStyle.setTitleTextColor(tvColor);
    }

    public interface onHeadViewClickListener {
        /**
         * @param viewID 1->右边的view  0->左边的view
         * @param view
         */
        void onHeadViewClicked(int viewID, View view);
    }

    onHeadViewClickListener mClickListener = null;


    /**
     * The style reads the listener only at click time, so it can be set or replaced at any point
     * after construction.
     */
    public void setOnHeadViewClickListener(onHeadViewClickListener listener) {
        if (mBarStyle !=null)
        mBarStyle.setOnHeadViewClickListener(listener);
    }
}
