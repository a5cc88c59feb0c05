/*
 * Writes debug and info messages under the tag "Dlog" only while HbqrApplication.DEBUG is true.
 * Each message is prefixed with the calling file and method, taken from the current thread's
 * stack.
 */
package app.android.util;

import android.util.Log;

import kr.co.cytavo.hbqr.HbqrApplication;

public abstract class DebugLog {

	private static final String DEBUG_TAG = "Dlog";

	private static String getLogInfo(String text) {

		try {

			// STEP 1. 클래스(파일명), 메서드 명 출력

			StackTraceElement[] stack = Thread.currentThread()
					.getStackTrace();

			// Frame 4 is read as the caller of debug or info, so getLogInfo must stay called
			// directly from those two methods; an extra call layer would log the wrong caller.
			StackTraceElement frame = stack[4];

			String fileName = frame.getFileName().replace(".java", "");
			String methodName = frame.getMethodName();

			// For Foo.java, method bar and text "hi", this gives "[Foo::bar] hi".
			String logMsg = "[" + fileName + "::" + methodName + "] " + text;

			return logMsg;

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		return null;

	}

	public static final void debug(String msg) {

		// 디버깅 중일때만 로그를 출력

		if (HbqrApplication.DEBUG) {
			Log.d(DEBUG_TAG, getLogInfo(msg));
		}

	}

	public static final void info(String msg) {
		// 디버깅 중일때만 로그를 출력

		if (HbqrApplication.DEBUG) {

			Log.i(DEBUG_TAG, getLogInfo(msg));

		}

	}
}
