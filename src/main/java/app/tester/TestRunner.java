/*
 * Drives the test suite as a state machine on the main thread. Each run call advances phase and,
 * unless it reaches completion or failure, posts a StepRunnable that carries this runner after a
 * delay. The runner switches test mode, queues every test, starts the head test and polls it until
 * it ends. It then either dequeues the test and moves on or shows a failure dialog. Dialog buttons
 * exit through exitApp, which first switches back to mode 1.
 */
package app.tester;

import tasks.StepRunnable;

import config.AppConfig;

import agent.test.AgentIdentity;
import agent.test.TestUtils;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.ActivityContext;
import com.sysaza.agent.R;

import util.BitUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executor;

public final class TestRunner implements Runnable
{
	public FrameLayout progressPanel;
	public ProgressBar progressBar;
	public TextView statusText;
	public ActivityContext context;
	public Throwable failure;

	/**
	 * Phase values in the order run moves through them; COMPLETE and FAILED end the suite.
	 */
	public static final int INIT = 1;
	public static final int RUNNING = 2;

	public static final int BUILDING = 3;
	public static final int TESTING = 4;
	public static final int COMPLETE = 6;
	public static final int FAILED = 7;

	public ArrayList queue;
	public AgentIdentity[] tests;
	public int phase;
	public AlertDialog dialog;

	public AgentIdentity currentTest;

	public final void exitApp(boolean clean)
	{
		// If switching back to mode 1 fails, a failure dialog is shown instead and the process
		// keeps running.
		try {
			TestUtils.switchMode(1);
		} catch (Exception e) {
			showFailure("Couldn't clean up", e);
			return;
		}
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		if (clean) System.exit(0);
		else System.exit(1);
	}

	public final String describeTest(AgentIdentity t)
	{
		// For the test at index 2 of 5 this gives "Test 3/5: name"; a test not in the array keeps
		// pos -1 and shows as test 0.
		int pos = -1;
		for (int i=0; i<tests.length; i++) {
			if (tests[i] == t) {
				pos = i;
				break;
			}
		}
		return String.format(Locale.getDefault(),
			"Test %d/%d: %s",
			pos + 1, tests.length, t.name);
	}

	public final void postStep(int ms)
	{
		Executor exe = TestUtils.appContext.getMainExecutor();
		exe.execute(new StepRunnable(ms, 3, this));
	}

	public final void showFailure(String prefix, Throwable cause)
	{
		this.progressPanel.setVisibility(View.GONE);
		// The dialog cannot be cancelled, so its only way out is the button that calls
		// exitApp(false).
		this.dialog = new AlertDialog.Builder(this.context)
			.setTitle(prefix)
			.setMessage(cause.getMessage())
			.setCancelable(false)
			.setPositiveButton(
				"I Acknowledge",
				new ExitClickListener(this, 0)
			)
			.show();
	}

	@Override
	public void run()
	{
		int pos;
		ArrayList q = this.queue;

		if (BitUtils.compare(this.phase, TESTING) > 0) return;

		if (BitUtils.same(this.phase, INIT)) {
			this.phase = RUNNING;
			try {
				TestUtils.switchMode(2);
			} catch (Exception e) {
				showFailure("Couldn't start tests", e);
				return;
			}
			postStep(10);
		} else if (BitUtils.same(this.phase, RUNNING)) {
			this.progressPanel.setVisibility(View.VISIBLE);
			this.progressBar.setMax(this.tests.length);
			this.progressBar.setProgress(0);
			this.statusText.setText(this.context.getString(
					R.string.system_status));
			// The queue is rebuilt from the tests array, so tests run in array order.
			q.clear();
			for (AgentIdentity t : this.tests) {
				q.add(t);
			}
			this.phase = BUILDING;
			postStep(1000);
		} else if (q.size() == 0) {
			Log.i("NWAGENT-TESTER", "Tests complete.");
			this.phase = COMPLETE;
			this.progressPanel.setVisibility(View.GONE);
			this.dialog = new AlertDialog.Builder(this.context)
				.setTitle("Completed Tests")
				.setMessage(
					String.format(
						Locale.getDefault(),
						"%d tests were successful",
						this.tests.length
					)
				)
				.setPositiveButton(
					"OK",
					new ExitClickListener(this, 1)
				)
				.show();
		} else if (BitUtils.same(this.phase, BUILDING)) {
			AgentIdentity test = (AgentIdentity)q.get(0);
			this.currentTest = test;
			this.failure = null;
			this.phase = TESTING;
			// A Random seeded with 0 is installed before each test, so every test sees the same
			// random sequence.
			TestUtils.random = new Random(0);
			try {
				TestUtils.switchMode(2);
			} catch (Exception e) {
				showFailure("Couldn't start test", e);
				return;
			}
			for (pos=0; pos<this.tests.length; pos++) {
				if (this.tests[pos] == test) break;
			}
			// Turns the index into a one-based progress value, or 0 if the test is missing; index
			// 2 gives progress 3.
			if (pos == this.tests.length) pos = -1;
			pos += 1;
			this.progressBar.setMax(this.tests.length);
			this.progressBar.setProgress(pos);
			this.statusText.setText(
				this.context.getString(
					R.string.setting_up_status,
					describeTest(test)
				)
			);
			try {
				Log.i("NWAGENT-TESTER", "Preparing test "
					+ describeTest(this.currentTest) + "...");
				Log.i("NWAGENT-TESTER", "Starting test "
					+ describeTest(this.currentTest) + "...");
				test.start();
			} catch (Throwable exc) {
				// An exception from start is only logged, and phase stays TESTING, so the polling
				// below still runs.
				AppConfig.logError("NWAGENT-TESTER", exc, null, null);
			}
		}
		if (BitUtils.same(this.phase, TESTING)) {
			// A test counts as done only when its thread has ended and its finished flag is set;
			// otherwise the runner polls again in 100 ms.
			if (!this.currentTest.isAlive()
					&& this.currentTest.finished) {
				if (this.currentTest.error != null) {
					this.failure = this.currentTest.error;
				}
				if (this.failure == null) {
					Log.i("NWAGENT-TESTER", "Passed test "
						+ describeTest(this.currentTest));
					this.statusText.setText(
						this.context.getString(
							R.string.passed_test_status,
							describeTest(this.currentTest)
						)
					);
					// The head is removed only after a pass; a failed test stays queued, and no
					// further step is posted.
					q.remove(0);
					this.phase = BUILDING;
					postStep(2000);
				} else {
					Log.e("NWAGENT-TESTER", "FAIL: "
						+ describeTest(this.currentTest) + " "
						+ AppConfig.stackTraceOf(this.failure));
					this.phase = FAILED;
					showFailure(
						describeTest(this.currentTest) + " failed.",
						this.failure
					);
				}
			} else {
				postStep(100);
			}
		}
	}
}
