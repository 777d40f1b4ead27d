package com.lorrivel;

/**
 * A named bundle of bubble items. Equality is by id alone.
 */
public class ThemePackage {

	/** Bubble themes key */
	private BubbleItem[] bubbles;

	/** Name */
	private String name;

	/** Particles key */
	private String particlesKey;

	/** Is paid */
	private boolean paid;

	/** Id */
	private String id;

	/** Icon */
	private int iconRes;

	/**
	 * Creates new instance.
	 * 
	 * @param name
	 *            Name
	 * @param paid
	 *            Is paid
	 * @param particlesKey
	 *            Particles key
	 * @param id
	 *            Id
	 */
	public ThemePackage(String name, boolean paid, String particlesKey, String id) {
		this.name = name;
		this.paid = paid;
		this.particlesKey = particlesKey;
		this.id = id;
	}

	/**
	 * Returns true if the bubble is contained in the package.
	 * 
	 * @param theme
	 *            Key of the theme
	 * @return True if the bubble is contained in the package
	 */
	public boolean containsBubble(int theme) {
		boolean result = false;

		// bubbles must be set through setBubbles first, since iterating a null array throws
		// NullPointerException.
		for (BubbleItem k : bubbles) {
			// Matches on the item's id, a resource id.
			if (k.id == theme) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * @return the icon
	 */
	public int getIconRes() {
		return iconRes;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIconRes(int icon) {
		this.iconRes = icon;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the particlesKey
	 */
	public String getParticlesKey() {
		return particlesKey;
	}

	/**
	 * @return the bubbles
	 */
	public BubbleItem[] getBubbles() {
		return bubbles;
	}

	/**
	 * @return the package Id
	 */
	public String getId() {
		return id;
	}

	/** Sets the bubbles */
	public void setBubbles(BubbleItem[] bubbles) {
		this.bubbles = bubbles;
	}

	@Override
	public boolean equals(Object o) {
		// Compares ids only and calls equals on the other package's id, so that id must be
		// non-null. getPackagesForKeys relies on this to drop duplicates.
		return o instanceof ThemePackage && ((ThemePackage) o).id.equals(this.id);
	}

}
