/*
 * Only forwards the context and theme to Dialog, so each subclass sets its look through that
 * theme.
 */
package com.beltanex.screenshot.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 截屏分享对话框的基类: 用各分享对话框传入的主题创建的 Dialog
 */
public class ScreenShotDialog extends Dialog
{
	public ScreenShotDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}
}
