package com.bridetra.platform.download.mode;

/**
 * A game whose download state is asked for (PackageHelper.queryPackageStatus); the answer is
 * keyed by this object.
 */
public class QueryInput {

	public String gameId;
	public String packageName;
	public String version;
	public int versionCode;
	public String downloadUrl;
}
