/*
 * Sends a batch of 200 task events as CLIENT_EVENT messages through the owning EventQueueTest's
 * messenger. Each serialized event is recorded in the shared list so the test can compare what was
 * sent with what the event store reads back. Mode 0 first replaces the owner's messenger with a
 * new one, and any other mode reuses the existing one.
 */
package app.tester;

import agent.AgentMessenger;
import agent.test.TestUtils;
import agent.test.ThrowingTask;

import messaging.MessageType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventBatchTask implements ThrowingTask
{
	public final EventQueueTest owner;
	public final ArrayList events;
	public final int mode;

	@Override
	public void run() throws JSONException
	{
		switch (this.mode) {
			case 0:
				this.owner.client = new AgentMessenger(
						TestUtils.appContext, 2, this.owner);
				for (int i=0; i<200; i++) {
					JSONObject ev = TestUtils.createTaskEvent();
					String work = null;
					try {
						work = ev.toString();
					} catch (Exception e) {}
					// The event is recorded before it is sent, so list order matches send order; a
					// failed toString leaves a null entry.
					this.events.add(work);
					this.owner.client.sendMessage(
							MessageType.CLIENT_EVENT,
							work
					);
				}
				break;
			default:
				for (int i=0; i<200; i++) {
					JSONObject ev = TestUtils.createTaskEvent();
					String work = null;
					try {
						work = ev.toString();
					} catch (Exception e) {}
					this.events.add(work);
					this.owner.client.sendMessage(
							MessageType.CLIENT_EVENT,
							work
					);
				}
				break;
		}
	}

	public EventBatchTask(EventQueueTest owner, ArrayList eventList, int mode)
	{
		this.mode = mode;
		this.owner = owner;
		this.events = eventList;
	}
}
