/*
 * Runs one of three event store scenarios chosen by the scenario number. Scenario 0 runs a writer
 * and a reader ReadBackTest at the same time and rethrows the first error found. Scenario 1 checks
 * that two single-event batch reads return the same event. Any other value checks the read-back of
 * two 200-event batches with acknowledgement, then waits for the pending file to clear and calls
 * markSent. Checked exceptions leave execute unchecked.
 */
package app.tester;

import agent.request.EventManager;
import agent.request.EventReadout;
import agent.request.FileStore;
import agent.test.AgentIdentity;
import agent.test.ExceptionCapturingThread;
import agent.test.TestUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ScenarioTest extends AgentIdentity
{
	public final int scenario;

	@Override
	public void execute()
	{
		try {
			String work;
			EventReadout readout;
			JSONObject obj;
			String event1, event2;
			ReadBackTest t1, t2;
			int last;

			switch (this.scenario) {
				case 0:
					t1 = new ReadBackTest(1);
					t1.start();
					// The writer (mode 1) starts 10 ms before the reader (mode 0).
					Thread.sleep(10);
					t2 = new ReadBackTest(0);
					t2.start();
					// poll both threads until they finished, rethrowing the first error
					waiting:
					while (true) {
						ExceptionCapturingThread[] threads = {t1, t2};
						for (int i=0; i<2; i++) {
							ExceptionCapturingThread thread = threads[i];
							// A live thread restarts the scan from the first thread, so errors are
							// examined only after both have ended, and t1's error is rethrown
							// before t2's.
							if (thread.isAlive()) {
								Thread.sleep(10);
								continue waiting;
							}
							if (thread.error != null) {
								throw thread.error;
							}
						}
						break;
					}
					Thread.sleep(3000);
					break;
				case 1:
					obj = TestUtils.createTaskEvent();
					try { work = obj.toString(); }
					catch (Exception e) { work = null; }
					EventManager.enqueue(work);
					Thread.sleep(100);
					event1 = (String)EventManager.readBatch(1).events.get(0);
					event2 = (String)EventManager.readBatch(1).events.get(0);
					// Two reads without acknowledgement must yield the same event.
					if (!event1.equals(event2)) throw new Exception("A second read gave another event.");
					break;
				default:
					TestUtils.resetTestLog();

					ArrayList sent_work = new ArrayList();
					for (int i=0; i<200; i++) {
						obj = TestUtils.createTaskEvent();
						try { work = obj.toString(); }
						catch (Exception e) { work = null; }
						sent_work.add(work);
						EventManager.enqueue(work);
						Thread.sleep(10);
					}
					Thread.sleep(500);
					readout = EventManager.readAll();
					last = -1;
					for (int i=0; i<200; i++) {
						event1 = (String)readout.events.get(i);
						work = (String)sent_work.get(i);
						last = TestUtils.readBackAfter(readout.events, work, last);
					}
					EventManager.acknowledge(readout);
					Thread.sleep(1000);

					ArrayList work_sent2 = new ArrayList();
					for (int i=0; i<200; i++) {
						obj = TestUtils.createTaskEvent();
						try { work = obj.toString(); }
						catch (Exception e) { work = null; }
						work_sent2.add(work);
						EventManager.enqueue(work);
						Thread.sleep(10);
					}
					Thread.sleep(500);
					readout = EventManager.readAll();
					last = -1;
					// After the first readout is acknowledged, the second full read is compared
					// against the second batch.
					for (int i=0; i<200; i++) {
						event1 = (String)readout.events.get(i);
						event2 = (String)work_sent2.get(i);
						work = (String)sent_work.get(i);
						last = TestUtils.readBackAfter(readout.events, event2, last);
					}
					EventManager.acknowledge(readout);

					// Polls every 500 ms until the store reports no pending file for its path.
					while (FileStore.pendingFile(EventManager.getStore().getPath()) != null) {
						Thread.sleep(500);
					}

					obj = TestUtils.createTaskEvent();
					try { work = obj.toString(); }
					catch (Exception e) { work = null; }
					EventManager.enqueue(work);
					readout = EventManager.readAll();
					work = (String)sent_work.get(sent_work.size() - 1);
					// The last event of the first batch is marked sent after one extra event is
					// enqueued, and the next read is still compared against the whole second
					// batch.
					EventManager.markSent(work);
					readout = EventManager.readAll();
					last = -1;
					for (int i=0; i<200; i++) {
						event1 = (String)readout.events.get(i);
						event2 = (String)work_sent2.get(i);
						work = (String)sent_work.get(i);
						last = TestUtils.readBackAfter(readout.events, event2, last);
					}
					break;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

	public ScenarioTest(String name, int subtest)
	{
		super(name);
		this.scenario = subtest;
	}
}
