package com.beltanex.screenshot.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 截屏分享对话框的基类: a Dialog built with the theme that each share dialog passes.
 */
public class ScreenShotDialog extends Dialog
{
	public ScreenShotDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}
}
