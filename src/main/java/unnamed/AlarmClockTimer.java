/*
 * Wraps a listener with a Timer, its TimerTask and a Handler; any message the Handler receives
 * calls the listener, and cancel tears down the task and timer.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * <p>Description: 定时器,到时的回调</p>
 *
 */
public class AlarmClockTimer {
	
	public interface OnAlarmClockListener{
		public void onAlarmClock();
	};
	
	private boolean enabled;
	private TimerTask timerTask;
	private Timer timer;
	private OnAlarmClockListener listener;
	private int requestCode;
	
	/**
	 * Built with no Looper argument, this Handler binds to the creating thread's Looper, so the
	 * listener runs on that thread.
	 */
	private Handler handler= new Handler(){
		@Override
		public synchronized void handleMessage(Message msg) {
			if(listener != null){
				listener.onAlarmClock();
			}
		};
	};
	
	public AlarmClockTimer(OnAlarmClockListener onAlarmClockListener,int requestCode){
		this.listener = onAlarmClockListener;
		this.requestCode = requestCode;
	}
	
	/**
	 * Clears the flag first, then cancels and nulls task and timer, so a repeated call skips both.
	 */
	public void cancel() {
		setEnabled(false);
		if(this.timerTask != null){
			this.timerTask.cancel();
			this.timerTask = null;
		}
		
		if(this.timer != null){
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		}
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

}
