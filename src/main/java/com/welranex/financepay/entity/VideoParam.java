/*
 * Holds a video's file path, a size kept as text and a thumbnail path as three string properties
 * with getters and setters, and no checks on any value.
 */
package com.welranex.financepay.entity;

public class VideoParam {
	private String path;

	private String videoSize;

	private String thumbnailPath;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
