/*
 * Task passes the id and Bundle it was built with, unchanged.
 */
package ralrora.android.bigplanettracks.util;

import android.os.Bundle;

/**
 * Receives the work of a Task: the id tells the runner which step to take.
 */
public interface TaskRunner {

	void runTask(int taskId, Bundle params);

}
