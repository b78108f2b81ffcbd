/*
 * Calls the listener's onTick every period milliseconds, starting at once, on the thread whose
 * Handler was created with the object. A daemon Timer drives it and only posts messages. start
 * cancels any running timer first, so repeated starts do not stack, and running reflects whether
 * start or stop was called last.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TickTimer {
	private Timer timer;
	private TimerTask task;
	private boolean running;
	private int period;
	private Listener listener;

	public TickTimer(Listener l, int period) {
		this.listener = l;
		this.period = period;
	}

	public void start() {
		stop();
		setRunning(true);
		timer = new Timer(true);
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer.scheduleAtFixedRate(task, 0, period);
	}

	public interface Listener {
		public void onTick();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setRunning(boolean flag) {
		this.running = flag;
	}

	public void stop() {
		setRunning(false);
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
			if (listener != null) {
				listener.onTick();
			}
		}
	};

	public boolean isRunning() {
		return running;
	}

}
