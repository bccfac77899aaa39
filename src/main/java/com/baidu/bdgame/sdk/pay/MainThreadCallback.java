/*
 * Delivers pay results, progress text and a done signal to subclass hooks on the Android main
 * thread. Each post method calls its hook directly when it is already on the main thread.
 * Otherwise it wraps the arguments in a Message for a handler bound to the main looper, which
 * unpacks them and calls the same hook. Only onResult must be overridden; the other two hooks do
 * nothing by default.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MainThreadCallback<T> {

    /**
     * Codes the handler switches on; each post method sets the matching one.
     */
    private static final int MSG_MESSAGE = 1;
    private static final int MSG_DONE = 2;
    private static final int MSG_RESULT = 3;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Exceptions thrown by a hook are printed and swallowed, so they never escape the
            // handler.
            try {
                switch (msg.what) {
                case MSG_MESSAGE:
                    onMessage((String) msg.obj);
                    break;
                case MSG_DONE:
                    onDone();
                    break;
                case MSG_RESULT:
                    // postResult packs the type and the object into a two-element array in that
                    // order.
                    Object[] obj = (Object[]) msg.obj;
                    onResult((PayResultType) obj[0], (T) obj[1]);
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void onMessage(String msg) {

    }

    protected void onDone() {

    }

    protected abstract void onResult(PayResultType type, T object);

    public void postMessage(String msg) {
        // On the main thread the hook runs before this method returns; on any other thread it runs
        // later, in message-queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMessage(msg);
        } else {
            Message message = new Message();
            message.what = MSG_MESSAGE;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    public void postDone() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onDone();
        } else {
            Message message = new Message();
            message.what = MSG_DONE;
            handler.sendMessage(message);
        }
    }
    
    public void postResult(PayResultType type, T object) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(type, object);
        } else {
            Message message = new Message();
            message.what = MSG_RESULT;
            message.obj = new Object[] {type, object};
            handler.sendMessage(message);
        }
    }

}
