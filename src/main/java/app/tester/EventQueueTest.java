/*
 * Tests that events sent through the messenger reach the event store. It sends two batches of 200
 * events on the main thread, and after each batch it pauses, reads everything back and looks up
 * every sent event in the readout. Incoming messages are only logged.
 */
package app.tester;

import core.Message;

import agent.AgentMessenger;
import agent.request.EventManager;
import agent.request.EventReadout;
import agent.test.AgentIdentity;
import agent.test.TestUtils;
import agent.test.ThrowingTask;

import android.util.Log;

import java.util.ArrayList;

import messaging.MessageListener;

public final class EventQueueTest extends AgentIdentity implements MessageListener
{
	public AgentMessenger client;
	public MessageListener callback;

	@Override
	public void onMessage(Message msg)
	{
		String pre = "message: "
			+ msg.type + " "
			+ msg.owner + " "
			+ msg.data;
		Log.i(this.logTag, pre);
	}

	@Override
	public void execute() throws Exception
	{
		TestUtils.resetTestLog();
		ThrowingTask batch;
		ArrayList sentEvents;
		EventReadout events;
		String want, got;
		int last;

		sentEvents = new ArrayList();
		// Mode 0 makes the batch create the messenger, so this batch must run before the mode 1
		// batch, which reuses it.
		batch = new EventBatchTask(this, sentEvents, 0);
		TestUtils.runOnMainThread(batch);
		Thread.sleep(2000);
		events = EventManager.readAll();
		last = -1;
		for (int i=0; i<200; i++) {
			got = (String)events.events.get(i);
			want = (String)sentEvents.get(i);
			last = TestUtils.readBackAfter(events.events, want, last);
		}

		Thread.sleep(1000);
		// Clearing the shared list makes the second comparison cover only the second batch.
		sentEvents.clear();
		batch = new EventBatchTask(this, sentEvents, 1);
		TestUtils.runOnMainThread(batch);
		Thread.sleep(2000);
		events = EventManager.readAll();
		last = -1;
		for (int i=0; i<200; i++) {
			got = (String)events.events.get(i);
			want = (String)sentEvents.get(i);
			last = TestUtils.readBackAfter(events.events, want, last);
		}
	}

	public EventQueueTest(String name)
	{
		super(name);
	}
}
