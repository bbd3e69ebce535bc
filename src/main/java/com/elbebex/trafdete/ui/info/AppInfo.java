/*
 * Mutable bean of descriptive text fields plus one numeric score, filled through setters and read
 * back through the matching getters, with no checks, conversion or links between fields.
 */
package com.elbebex.trafdete.ui.info;

/**
 * Has only the implicit no-argument constructor, so each String field is null and score is 0.0f
 * until its setter runs; callers reading the getters must handle those defaults.
 */
public class AppInfo {
	private String author;
	private String btnText;
	/**
	 * Kept as a String rather than a number, so whatever text the setter receives is returned
	 * unchanged.
	 */
	private String dlTimes;
	private String hid;
	private String icon;
	private String lang;
	private String locUrl;
	private String md5;
	private String packageName;
	/**
	 * The only primitive field, so it can never be null and reads 0.0f when unset.
	 */
	private float score;
	private String showType;
	private String slogan;
	private String title;
	private String version;

	public String getAuthor() {
		return author;
	}

	public String getBtnText() {
		return btnText;
	}

	public String getDlTimes() {
		return dlTimes;
	}

	public String getHid() {
		return hid;
	}

	public String getIcon() {
		return icon;
	}

	public String getLang() {
		return lang;
	}

	public String getLocUrl() {
		return locUrl;
	}

	public String getMd5() {
		return md5;
	}

	public String getPackageName() {
		return packageName;
	}

	public float getScore() {
		return score;
	}

	public String getShowType() {
		return showType;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	public void setDlTimes(String dlTimes) {
		this.dlTimes = dlTimes;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setLocUrl(String locUrl) {
		this.locUrl = locUrl;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
