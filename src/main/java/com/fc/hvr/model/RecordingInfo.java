package com.fc.hvr.model;

// One recording file of the list, with its saved title.
public class RecordingInfo {
	public long recordId;
	public String fileName;
	public String filePath;
	public String title;
	public String dateText;
	public String timeText;
	public String sizeText;
	public long sizeKb;
}
