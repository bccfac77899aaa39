package com.bridetra.platform.push;

/**
 * A push message as the push receiver parses it: its text, icon, id, the package or URL it opens,
 * its title and its type ("1" or "2" open the URL, "3" starts the package).
 */
public class PushMessage {

	private String content;
	private String iconUrl;
	private String id;
	private String packageName;
	private String title;
	private String url;
	private String type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
