/*
 * Runs an authorization test that resets the test log and requests authorization. It then posts an
 * activity-result callback to the main thread, waits eight seconds and requests authorization
 * again. Finally it parses the stored firstAuthTime and the remote authorization time text.
 */
package app.tester;

import agent.AgentMessenger;
import agent.test.AgentIdentity;
import agent.test.TestUtils;

import android.util.Log;

import callbacks.ActivityResultCallback;

import common.DateUtils;

import messaging.MessageListener;

import config.RemoteData;

public final class AuthTest extends AgentIdentity
{
	public String firstAuthTime;
	public AgentMessenger client;
	public MessageListener callback;

	@Override
	public void execute() throws Exception
	{
		Thread.sleep(100);
		TestUtils.resetTestLog();
		String label = this.logTag;
		Log.i(label, "requesting test auth...");
		TestUtils.testAuth();
		TestUtils.runOnMainThread(
			new ActivityResultCallback(5, this)
		);
		Log.i(label, "waiting 8 secs for auth....");
		// Blocks this test thread for eight seconds so the callback posted to the main thread can
		// run between the two requests.
		Thread.sleep(8000);
		Log.i(label, "authorizing again....");
		TestUtils.testAuth();
		// Both times are parsed from index 0 after the second authorization.
		DateUtils.parse(this.firstAuthTime, 0);
		DateUtils.parse(
			RemoteData.authTimeText,
			0
		);
	}

	public AuthTest(String names)
	{
		super(names);
	}
}
