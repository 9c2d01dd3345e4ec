/*
 * Result of parsing one OPF file: the manifest and spine text item lists set after parsing, the
 * directory prefix for item hrefs, and metadata created with the package, so getMetadata never
 * returns null.
 */
package com.altavan.vBook.epub;

import java.util.List;

public class OpfPackage {

	private List manifest;
	/**
	 * Null until setTextItems is called.
	 */
	private List textItems;
	private String basePath;
	private Metadata metadata = new Metadata();

	public OpfPackage() {
		super();
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public void setManifest(List manifest) {
		this.manifest = manifest;
	}

	public List getTextItems() {
		return textItems;
	}

	public void setTextItems(List textItems) {
		this.textItems = textItems;
	}

	public String getBasePath() {
		return basePath;
	}

}
