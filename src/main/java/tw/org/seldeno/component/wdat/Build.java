/*
 * Holds one build's number, downloaded file name and build date as a plain mutable bean; the
 * setters store values without checks, so the given Date object itself is kept.
 */
package tw.org.seldeno.component.wdat;

import java.util.Date;

/**
 * 一個套件檔代表一個構建版本
 *
 */
public class Build {
	
	/**
	 * 構建套件識別號
	 */
	private int buildNo;
	/**
	 * 套件下載完成後的檔案名稱
	 */
	private String fileName;
	/**
	 * 構建日期
	 */
	private Date buildDate;
	
	public int getBuildNo() {
		return buildNo;
	}
	public void setBuildNo(int buildNo) {
		this.buildNo = buildNo;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Date getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}

}
