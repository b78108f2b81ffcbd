/*
 * Counts down a fixed number of ticks on a daemon Timer thread and reports each tick and the end
 * through a Handler bound to the thread that built the object. The timer task only bumps the
 * shared elapsed counter and posts message 0 or 1. The handler turns those into listener calls,
 * reading total and elapsed at delivery time. start may be called again, since it cancels any
 * running timer first.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 一个简单的倒计时定时器
 *
 */
public class CountdownTimer {
	private Timer timer;
	private TimerTask task;
	private boolean finished;
	private int total;
	private int elapsed;
	private Listener listener;

	public CountdownTimer(int secs){
		this.total = secs;
	}

	public void start(int period) {
		stop();
		elapsed = 0;
		timer = new Timer(true);
		task = new TimerTask() {
			@Override
			public void run() {
				elapsed++;
				// With total 3, the third tick gives 3-3=0, so the task stops the timer and posts
				// the finish instead of a tick.
				if (total - elapsed <= 0) {
					stop();
					handler.sendEmptyMessage(1);
					finished = true;
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		};
		timer.scheduleAtFixedRate(task, 1000, period);
	}

	public interface Listener {
		public void onTick(int total, int left);

		public void onFinish();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean isFinished() {
		return finished;
	}

	public void stop() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					if (listener != null) {
						listener.onTick(total, total - elapsed);
					}
					break;
				case 1:
					if (listener != null) {
						listener.onFinish();
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};
}
