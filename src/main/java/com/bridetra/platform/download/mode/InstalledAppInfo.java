package com.bridetra.platform.download.mode;

import android.graphics.drawable.Drawable;

/**
 * An installed app as AppUtil reads it from the package manager: package, uid, name, version,
 * install date and size, icon, the file's MD5 and the signature's, and for a game of the SDK its
 * start action (extra) and whether it needs a login.
 */
public class InstalledAppInfo {

	private String packageName;
	private int uid;
	private String name;
	private int versionInt;
	private String version;
	private long date;
	private long size;
	private Drawable drawable;
	private String extra;
	private boolean needLogin;
	private String fileMd5;
	private String sign;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersionInt(int versionInt) {
		this.versionInt = versionInt;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
