/*
 * Holds the metadata for one upload as plain fields with getters and setters. There is no
 * validation and there are no defaults beyond Java's, so strings start as null and numbers as
 * zero. HttpMultipartPost reads most of these values and sends each as a request header, so a
 * number left unset goes out as 0.
 */
package com.belrerel.android.utility;

/**
 * This POJO is used to pass file related information to the uploader
 */
public class FileDetails {

	private String username;
	/**
	 * Copied as-is into the Password header.
	 */
	private String password;
	private String filePath;
	/**
	 * Each chunk field is sent as decimal text. chunkSize is a long but chunkOffSet is an int, so
	 * an offset above 2147483647 cannot be stored here.
	 */
	private int chunkNumber;
	private int chunkTotal;
	private long chunkSize;
	private int chunkOffSet;
	private String fileHash;
	private String fileFormat;
	private String fileName;
	/**
	 * A String, so it can hold the hex text ChecksumCRC32.getCRC32 returns; a null value is sent
	 * as the literal text "null".
	 */
	private String crc32;
	/**
	 * A long sent as decimal text under the Duration header; this class fixes no unit for it.
	 */
	private long duration;
	private String appVersion;
	private String worktype;
	private String notes;
	private String site;
	private String others;

	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setChunkNumber(int chunkNumber) {
		this.chunkNumber = chunkNumber;
	}
	public int getChunkNumber() {
		return chunkNumber;
	}
	public void setChunkTotal(int chunkTotal) {
		this.chunkTotal = chunkTotal;
	}
	public int getChunkTotal() {
		return chunkTotal;
	}
	public void setChunkSize(long chunkSize) {
		this.chunkSize = chunkSize;
	}
	public long getChunkSize() {
		return chunkSize;
	}
	public void setChunkOffSet(int chunkOffSet) {
		this.chunkOffSet = chunkOffSet;
	}
	public int getChunkOffSet() {
		return chunkOffSet;
	}
	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}
	public String getFileHash() {
		return fileHash;
	}
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
	public String getFileFormat() {
		return fileFormat;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setCrc32(String crc32) {
		this.crc32 = crc32;
	}
	public String getCrc32() {
		return crc32;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public long getDuration() {
		return duration;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getWorktype() {
		return worktype;
	}
	public void setWorktype(String worktype) {
		this.worktype = worktype;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getOthers() {
		return others;
	}
	public void setOthers(String others) {
		this.others = others;
	}

}
