/*
 * Handles the dialog button by calling TestRunner.exitApp: choice 0 exits with failure status, and
 * any other choice exits cleanly.
 */
package app.tester;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener
{
	public final int choice;
	public final TestRunner owner;

	public ExitClickListener(TestRunner owner, int choice)
	{
		this.choice = choice;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (this.choice == 0) this.owner.exitApp(false);
		else this.owner.exitApp(true);
	}
}
