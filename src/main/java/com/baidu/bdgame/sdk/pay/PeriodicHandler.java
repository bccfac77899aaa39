/*
 * Calls onTick on a weakly held target every intervalMillis by reposting a message to itself. The
 * position it passes starts at tick and grows by one per call. start schedules the first tick one
 * interval later and calls onStart at once, before that tick. stop clears pending ticks and calls
 * onStop. Once the target is collected, messages are dropped and the chain ends.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 定时器
 */
public abstract class PeriodicHandler<T> extends Handler {

    private static final int MSG_TICK = 0;

    private long intervalMillis = 1000;
    protected WeakReference<T> target;
    private boolean running;
    private int tick = 0;

    public PeriodicHandler(T t) {
        target = new WeakReference<T>(t);
    }

    protected abstract void onTick(T target, int position);

    protected abstract void onStop(T target);

    protected abstract void onStart(T target);

    public void start() {
        T t = target.get();
        if (t == null) {
            return;
        }

        running = true;
        Message msg = obtainMessage();
        msg.what = MSG_TICK;
        msg.arg1 = tick;
        sendMessageDelayed(msg, intervalMillis);

        onStart(t);
    }

    public void setTick(int tick) {
        this.tick = tick;
    }

    @Override
    public void handleMessage(Message msg) {
        T t = target.get();
        if (t == null) {
            return;
        }
        if (!running) {
            return;
        }

        onTick(t, msg.arg1);
        // The reposted copy carries the incremented position, so positions run tick, tick + 1 and
        // so on. setTick affects only the next start.
        msg.arg1++;

        Message obtain = obtainMessage();
        obtain.copyFrom(msg);
        sendMessageDelayed(obtain, intervalMillis);
    }

    public void stop() {
        running = false;
        removeMessages(0);

        T t = target.get();
        if (t == null) {
            return;
        }
        onStop(t);
    }

    public void setIntervalMillis(long interval) {
        intervalMillis = interval;
    }

    public boolean isRunning() {
        return running;
    }

}
