/*
 * Thread body that works the event store from one of two sides. Mode 0 reads the whole queue 100
 * times, ignoring read exceptions. It then fails on any reported read error or on any event line
 * that has no integer order field. Any other mode enqueues 1000 new task events and ignores
 * enqueue failures.
 */
package app.tester;

import logging.ErrorLogger;

import agent.request.EventManager;
import agent.request.EventReadout;
import agent.test.ExceptionCapturingThread;
import agent.test.TestUtils;

import android.util.Log;

import org.json.JSONObject;

public final class ReadBackTest extends ExceptionCapturingThread
{
	public final int mode;

	@Override
	public void execute() throws Exception
	{
		String msg = null;
		JSONObject ev;
		EventReadout readout = null;

		switch (this.mode) {
			case 0:
				for (int i=0; i<100; i++) {
					try {
						readout = EventManager.readAll();
					} catch (Exception e) {
						Log.i("TEST-FILE-READ", "Queue bailed gracefully.");
					}
				}
				if (readout != null) {
					if (readout.errors.size() > 0) {
						for (Object e : readout.errors) {
							Log.e("READ ERROR", (String)e);
						}
						throw new Exception("There should be no read errors.");
					}
				}
				// The lines checked come from the last read that did not throw, since readout
				// keeps only that result.
				for (Object line : readout.events) {
					String txt = (String)line;
					ev = new JSONObject(txt);
					try {
						ev.getInt("order");
					} catch (Exception e) {
						throw new Exception(ErrorLogger.concat("Could not read line order: ", txt));
					}
				}
				break;
			default:
				for (int i=0; i<1000; i++) {
					ev = TestUtils.createTaskEvent();
					try { msg = ev.toString(); }
					catch (Exception e) { msg = null; }
					try {
						EventManager.enqueue(msg);
					} catch (Exception e) {
					}
				}
				break;
		}
	}

	public ReadBackTest(int which)
	{
		this.mode = which;
	}
}
