/*
 * run() does no work itself: every call forwards the same fixed id and Bundle to the runner, so
 * running one Task twice repeats that step.
 */
package ralrora.android.bigplanettracks.util;

import android.os.Bundle;

/**
 * A Runnable that hands its id and parameters to a TaskRunner, so one runner can take several
 * posted or threaded steps.
 */
public class Task implements Runnable {

	private final int taskId;
	private final Bundle params;
	private final TaskRunner runner;

	public Task(int taskId, Bundle params, TaskRunner runner) {
		this.taskId = taskId;
		this.params = params;
		this.runner = runner;
	}

	public void run() {
		runner.runTask(taskId, params);
	}
}
