/*
 * Process-wide singleton that sends a one-minute tick to the registered OnTimer listeners. regist
 * and unregist lock the listener list, and the first call to timer starts a Timer that calls every
 * listener right away and then every 60000 ms, on the Timer's background thread.
 */
package cn.valsania.android.pet.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContentTime {

    private static final ContentTime contentTime = new ContentTime();

    public static ContentTime getInstance() {
        return contentTime;
    }

    private ContentTime() {}

    private Timer timer;
    private List<OnTimer> timerList = new ArrayList<>(5);

    /**
     * Listeners are kept until unregist; the list is locked while the timer thread walks it.
     */
    public void regist(OnTimer onTimer) {
        // Locking the list itself matches the lock the tick task takes, so edits never overlap a
        // sweep.
        synchronized (timerList) {
            timerList.add(onTimer);
        }
    }

    public void unregist(OnTimer onTimer) {
        synchronized (timerList) {
            timerList.remove(onTimer);
        }
    }

    public void timer() {
        // Only the first call creates the Timer; later calls leave the running schedule as it is.
        if(timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Listeners run on the Timer thread while this lock is held, so regist and
                    // unregist from other threads wait for the sweep to end.
                    synchronized (timerList) {
                        Iterator<ContentTime.OnTimer> it = timerList.iterator();
                        while(it.hasNext()) {
                            OnTimer ot = it.next();
                            if(ot != null) {
                                ot.onTime();
                            } else {
                                // Null entries are removed through the iterator as the sweep finds
                                // them, which is allowed during iteration.
                                it.remove();
                            }
                        }
                    }
                }
            }, 0, 60000);
        }
    }

    public static interface OnTimer {
        void onTime();
    }
}
