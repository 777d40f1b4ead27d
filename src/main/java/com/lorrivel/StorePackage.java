package com.lorrivel;

/**
 * A store item that is not a particle pack, such as the line visualizer add-on.
 */
public class StorePackage {

	/** Title shown in the store */
	private String title;

	/** Codename, also the package id */
	private String codename;

	/** Store SKU, also the purchase key */
	private String sku;

	public StorePackage(String title, String codename, boolean paid, String sku) {
		this.title = title;
		this.codename = codename;
		this.sku = sku;
	}

	public String getTitle() {
		return title;
	}

	public String getCodename() {
		return codename;
	}

	public String getId() {
		return codename;
	}

	public String getSku() {
		return sku;
	}

	public String getPackageKey() {
		return sku;
	}
}
