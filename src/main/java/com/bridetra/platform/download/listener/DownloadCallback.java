package com.bridetra.platform.download.listener;

/**
 * Answers of the download requests of PackageHelper: whether the download was taken, with the
 * game id, the download's id and the URI of its record (query); errno is null on success.
 */
public interface DownloadCallback {

	public void onResumeDownloadResult(String gameId, boolean result, Integer errno);

	public void onRestartDownloadResult(String gameId, String query, boolean result,
			Integer errno);

	public void onDownloadResult(String gameId, boolean result, long taskid, String query,
			Integer errno);
}
