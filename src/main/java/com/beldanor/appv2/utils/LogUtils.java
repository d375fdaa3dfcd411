/*
 * Wraps Android logging so that each message is prefixed with the calling class, method, file and
 * line, and bundles toast, confirm-dialog and progress-dialog helpers. The five level methods each
 * pass a level number to one dispatcher, which fills in a default tag and builds the prefix from
 * the stack trace; finding the prefix depends on that exact call depth. Toasts use the application
 * context, while the dialogs need an Activity.
 */
package com.beldanor.appv2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.beldanor.appv2.AppContext;

public class LogUtils {

    public static void v(String tag, String msg) {
        myLog(0, tag, msg);
    }

    public static void d(String tag, String msg) {
        myLog(1, tag, msg);
    }

    public static void i(String tag, String msg) {
        myLog(2, tag, msg);
    }

    public static void w(String tag, String msg) {
        myLog(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        myLog(4, tag, msg);
    }

    /**
     * Levels 0 to 4 map to verbose, debug, info, warn and error, and any other number logs as
     * verbose. A null or blank tag becomes LOG_DEF_TAG.
     */
    private static void myLog(int level, String tag, String msg) {

        if (tag == null || tag.trim().equals("")) {
            tag = "LOG_DEF_TAG";
        }
        switch (level) {
            case 0:
                Log.v(tag, getStringBuffer(msg).toString());
                break;
            case 1:
                Log.d(tag, getStringBuffer(msg).toString());
                break;
            case 2:
                Log.i(tag, getStringBuffer(msg).toString());
                break;
            case 3:
                Log.w(tag, getStringBuffer(msg).toString());
                break;
            case 4:
                Log.e(tag, getStringBuffer(msg).toString());
                break;
            default:
                Log.v(tag, getStringBuffer(msg).toString());
                break;
        }
    }

    private static StringBuffer getStringBuffer(String msg) {
        StringBuffer strBuffer = new StringBuffer();
        // Frame 0 is this method, 1 is myLog, 2 is the public level method and 3 is its caller, so
        // the prefix names the code that logged, as in "Foo.bar(Foo.java:12): msg". Called from
        // any other depth, it would name the wrong frame.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        int stackDeep = 3;
        strBuffer
                .append(stackTrace[stackDeep].getClassName()).append(".")
                .append(stackTrace[stackDeep].getMethodName()).append("(")
                .append(stackTrace[stackDeep].getFileName()).append(":")
                .append(stackTrace[stackDeep].getLineNumber()).append(")")
                .append(": ")
                .append(msg);
        return strBuffer;
    }

    public static void printStack(Exception e) {
        e.printStackTrace();
    }

    public static void toast(String msg) {
        // Uses the application instance as context, so no Activity is needed to show it.
        Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(String msg) {
        Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Each button calls its matching callback, if a listener was given, before dismissing; a
     * dialog closed any other way calls neither callback.
     */
    public static void dialog(Activity act, String msg, String title, final DialogDismiss dd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dd != null) {
                    dd.onOK();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dd != null) {
                    dd.onCancel();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public interface DialogDismiss {
        public void onOK();

        public void onCancel();
    }

    /**
     * Returns null and shows nothing when act is null. Otherwise the dialog cannot be closed by
     * back or by outside taps, so the caller must keep the returned dialog and dismiss it.
     */
    public static ProgressDialog progressDialog(Activity act, String msg, String title) {
        ProgressDialog dialog = null;
        if (act != null) {
            dialog = new ProgressDialog(act);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(msg);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setTitle(title);
            dialog.setCancelable(false);
            dialog.show();
        }
        return dialog;
    }

}
