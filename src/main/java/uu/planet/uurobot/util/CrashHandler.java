/*
 * Once Init is called it becomes the process-wide handler for uncaught exceptions. It writes a
 * report, then passes the exception to the handler that was installed before it.
 */
package uu.planet.uurobot.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import uu.planet.uurobot.BaseApplication;

/**
 * 未捕获异常: 写入 files/crash.log 后交给系统原来的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	BaseApplication mApplication;
	Thread.UncaughtExceptionHandler mDefaultHandler;

	public CrashHandler(BaseApplication application) {
		mApplication = application;
	}

	public void Init() {
		// The earlier handler is saved before it is replaced, so its behaviour, such as ending the
		// process, still follows the log write.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		// The report starts with v<version name> <thread name>, followed by the stack trace. The
		// file is overwritten, so only the latest crash is kept.
		writer.append("v").append(DeviceUtils.getVersion(mApplication)).append(" ").append(thread.getName()).append("\n");
		ex.printStackTrace(new PrintWriter(writer));
		FileUtils.WriteStringToFile(writer.toString(), new File(mApplication.getFilesDir(), "crash.log").getPath());
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
