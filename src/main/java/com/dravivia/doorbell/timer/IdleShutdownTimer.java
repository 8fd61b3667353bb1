/*
 * Closes a live-view screen after 20 minutes without activity. start() records the latest activity
 * time, and on its first call it schedules a task that checks once a minute on the Timer's own
 * thread. cancel() stops the checks, and the next start() schedules them again.
 */
package com.dravivia.doorbell.timer;

import android.content.Context;
import android.util.Log;

import com.dravivia.doorbell.activity.LiveView;
import com.dravivia.doorbell.activity.LiveViewForAMBADevice;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;

import java.util.Timer;
import java.util.TimerTask;

public class IdleShutdownTimer {

    private Context context;
    private long lastActivity = 0;
    private Timer timer = null;
    private TimerTask task = null;

    public IdleShutdownTimer(Context context){
        this.context = context;
    }

    /**
     * A cancelled Timer accepts no new tasks, so both fields are cleared and the next start()
     * creates a fresh Timer and task.
     */
    public void cancel(){
        if(timer != null)
            timer.cancel();
        timer = null;
        task = null;
    }

    public void start() {
        lastActivity = System.currentTimeMillis();

        if(timer == null) {
            timer = new Timer();
        }

        // A TimerTask can be scheduled only once, so it is created and scheduled only on the first
        // start() after construction or cancel(). Later calls only update lastActivity.
        if(task == null) {
            task = new TimerTask() {
                public void run() {
                        Log.d("TimerShutDownHelper", " TimerShutDownHelper is running: " + context.getClass());
                        long idle = System.currentTimeMillis() - lastActivity;
                    // 20 * 60 * 1000 is 1,200,000 ms. A check 19 minutes after the last start()
                    // leaves the screen open, and one 20 or more minutes after it finishes the
                    // screen, so closing can lag by up to one minute.
                    if(idle >= (20 * 60 * 1000)){
                        // LiveViewForArgus is tested before LiveView. A context of none of the
                        // four types is never finished, and the minute checks go on until cancel()
                        // either way.
                        if(context instanceof LiveViewForArgus){
                            ((LiveViewForArgus) context).finish();
                        }else if(context instanceof LiveView) {
                            ((LiveView) context).finish();
                        }else if(context instanceof LiveViewForAMBADevice) {
                            ((LiveViewForAMBADevice) context).finish();
                        }else if(context instanceof LiveViewForTwoWayIntercom) {
                            ((LiveViewForTwoWayIntercom) context).finish();
                        }
                    }
                }
            };

            timer.schedule(task, 0, 60 * 1000);
        }
    }
}
