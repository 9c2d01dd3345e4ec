package com.altavan.vBook.andriod.ui;

public class ReadingProgress {

	private int pageIndex;
	private int percent, total;
	private long marker = -1;

	public ReadingProgress() {
		super();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setMarker(long marker) {
		this.marker = marker;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		if (percent < 0) {
			percent = 0;
		}
		this.percent = percent > 100 ? 100 : percent;
	}

	public long getMarker() {
		return marker;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

}
