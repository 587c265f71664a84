/*
 * Concrete title bar built on the base layout. InitView wires one click handler to the left and
 * right touch areas, sizes a top spacer to the status bar height, and keeps references to the
 * title, icon and text views. The setters then toggle and fill those views. Only setTitle and
 * setLeftIcon check for null, so the other setters that touch views need Init to have run.
 */
package com.alvirel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uu.planet.uurobot.R;
import uu.planet.uurobot.util.Utility;

public class AppBarBaseStyle1 extends AppBarBaseStyle {

    View title_bar_layout;
    View top_view;
    View bar_left_layout, bar_right_layout;//这个才是 左右两侧的 点击响应区域
    View bar_left_arrow_icon, bar_left_X_icon;//左侧剪头  或者 关闭   LeftType 0-> arrow  1->X
    View bar_right_icon;
    View bar_right_more;
    TextView bar_middle_text, bar_right_text;


    public AppBarBaseStyle1(Context context, AppBar appBar) {

        super(context,appBar);
    }


    @Override
    protected void InitView() {
        super.InitView();

        // One handler serves both areas. It compares the clicked view and reports 0 for left or 1
        // for right, passing that layout. It reads mHeadClickListener at click time, so a null
        // listener just drops the click.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(bar_left_layout)) {
                    if (mHeadClickListener!=null)
                        mHeadClickListener.onHeadViewClicked(0, bar_left_layout);

                } else if (v.equals(bar_right_layout)) {

                    if (mHeadClickListener != null)
                        mHeadClickListener.onHeadViewClicked(1, bar_right_layout);
                }
            }
        };

        top_view = mAppBar.findViewById(R.id.top_view);
        // Called right after top_view is found, since it resizes that view.
        UpdataStatusBar();//修改  top_view 的高度

        title_bar_layout = mAppBar.findViewById(R.id.title_bar_layout);
        bar_left_layout =mAppBar. findViewById(R.id.bar_left_layout);
        bar_left_layout.setOnClickListener(mOnClickListener);

         bar_left_arrow_icon = mAppBar.findViewById(R.id.bar_left_arrow_icon);
        bar_left_X_icon = mAppBar.findViewById(R.id.bar_left_X_icon);

        bar_middle_text = (TextView) mAppBar.findViewById(R.id.bar_middle_text);

        bar_right_layout = mAppBar.findViewById(R.id.bar_right_layout);
        bar_right_layout.setOnClickListener(mOnClickListener);
        bar_right_icon =mAppBar.findViewById(R.id.bar_right_icon);

        bar_right_text = (TextView) mAppBar.findViewById(R.id.bar_right_text);

        bar_right_more = mAppBar.findViewById(R.id.bar_right_more);


    }

    /**
     * A failure or a non-positive height leaves the layout's own height. The cast needs top_view's
     * parent to be a LinearLayout; otherwise it throws ClassCastException outside the try.
     */
    private void UpdataStatusBar() {
        int statusH=-1;

        try {
         statusH=   Utility.getStatusBarHeight(context);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (statusH>0){
            LinearLayout.LayoutParams mLayoutParams= (LinearLayout.LayoutParams) top_view.getLayoutParams();
            mLayoutParams.height=statusH;
            top_view.setLayoutParams(mLayoutParams);
        }

    }

    @Override
    public TextView getTitleTextView() {
        return bar_middle_text;
    }


    @Override
    public void setLayoutBgColor(int bgColor) {
        // Colours only title_bar_layout, not top_view.
        title_bar_layout.setBackgroundColor(bgColor);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (bar_middle_text != null) {
            bar_middle_text.setText(title);
        }
    }


    @Override
    public void setTitleTextColor(int tvColor) {
        bar_middle_text.setTextColor(tvColor);
    }

    @Override
    public void setTitleStyle(int center_style_type) {
        // The style number is ignored; the title is simply made visible.
        bar_middle_text.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLeftStyle(int left_style_type) {
        super.setLeftStyle(left_style_type);
        // 0 shows the arrow and 1 the close icon; any other value leaves both as they were.
        if (left_style_type==0){
            bar_left_arrow_icon.setVisibility(View.VISIBLE);
            bar_left_X_icon.setVisibility(View.GONE);

        }else  if (left_style_type==1){
            bar_left_arrow_icon.setVisibility(View.GONE);
            bar_left_X_icon.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void setLeftText(CharSequence text) {

    }

    @Override
    public void setLeftIcon(Drawable drawable) {
        // Only the arrow's background is replaced; the close icon keeps its own.
        if (bar_left_arrow_icon != null) {
            bar_left_arrow_icon.setBackgroundDrawable(drawable);
        }


    }

    @Override
    public void setLeftIcon(int resId) {

    }


    @Override
    public void setRightStyle(int right_style_type) {
        super.setRightStyle(right_style_type);
        // Whatever the style number, all three right-side views are hidden.
        bar_right_icon.setVisibility(View.GONE);
        bar_right_text.setVisibility(View.GONE);
        bar_right_more.setVisibility(View.GONE);

    }

    @Override
    public void setRightText(CharSequence text) {

    }

    @Override
    public void setRightIcon(Drawable drawable) {

    }

    @Override
    public void setRightIcon(int resId) {

    }

    @Override
    public View getRightView() {
        return null;
    }


    @Override
    public int getRootID() {
        return super.getRootID();
    }
}
