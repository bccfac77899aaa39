/*
 * Callback for listing FutureTaskManager tasks, removing unfinished ones by id, and reporting
 * download errors.
 */
package com.bridetra.platform.store;

import com.bridetra.platform.download.work.FutureTaskManager;

import java.util.List;

public interface DownloadTaskListener {
	List<FutureTaskManager.TaskMode> getTasks();

	void removeTasks(List<Long> unFinishedDownTaks);

	void notifyTaskError(int reason, String reasonHumanReadable);
}
