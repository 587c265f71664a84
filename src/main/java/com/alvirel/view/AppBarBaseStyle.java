/*
 * Base for title-bar styles attached to an AppBar. Init inflates the layout named by getRootID,
 * adds it to the bar filling both dimensions, then calls the InitView hook. Subclasses can
 * therefore look up children through the bar only from InitView onward. Left and right style
 * numbers and the click listener are stored here for subclasses, and most setters default to doing
 * nothing.
 */
package com.alvirel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import uu.planet.uurobot.R;

public abstract class AppBarBaseStyle {
    protected int LeftType,RightType;
    protected Context context;
    protected AppBar mAppBar;//直接依附在上面
    AppBar.onHeadViewClickListener mHeadClickListener;


    public AppBarBaseStyle(Context context,AppBar appBar){
        this.context=context;
        mAppBar=appBar;
    }

    public  void Init(){
       // Inflated with no parent, so the layout root's own params are dropped in favour of the
       // MATCH_PARENT ones passed to addView.
       View child= LayoutInflater.from(context).inflate(getRootID(),null);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mAppBar.addView(child,mLayoutParams);
        InitView();

    }

    protected void InitView() {

    }



    public int getRootID(){
        return R.layout.include_appbar0;
    }


    public abstract void setLeftText(CharSequence text);
    public abstract void setLeftIcon(Drawable drawable);
    public abstract void setLeftIcon(int resId);
    public abstract void setRightText(CharSequence text);
    public abstract void setRightIcon(Drawable drawable);
    public abstract void setRightIcon(int resId);

    public void setTitle(CharSequence title) {

    }

    public void setSubTitle(CharSequence title){}

    public  void setBarBackgroundResource(int barBackgroundResource){}


    public abstract  View getRightView();
    public abstract TextView getTitleTextView();

    public void setTitleTextColor(int tvColor) {}

    public void setLayoutBgColor(int bgColor) {
    }

    /**
     * 设置 中间标题的样式
     */
    public abstract void setTitleStyle(int center_style_type) ;

    /**
     * Subclass overrides call super, so LeftType and RightType match what they display.
     */
    public void setLeftStyle(int left_style_type) {
        this.LeftType=left_style_type;
    }
    public void  setRightStyle(int right_style_type){
        this.RightType=right_style_type;
    }

    public void setOnHeadViewClickListener(AppBar.onHeadViewClickListener listener) {
        this.mHeadClickListener=listener;
    }
}
