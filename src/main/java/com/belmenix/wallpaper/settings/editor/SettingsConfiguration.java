/*
 * Describes one wallpaper theme: its particle, color, visualizer and misc parts, a uuid, a name,
 * timestamps and a paid, free or custom kind. Identity is the uuid alone, compared without case,
 * so equals and hashCode ignore every other field and a clone equals its source. The randomize
 * methods fill the parts with random values, using PurchaseManager's purchased SKUs and
 * ThemePackageRegistry to limit choices to owned or free content. compareTo orders themes, and
 * isChanged tells whether two themes differ in the settings it lists.
 */
package com.belmenix.wallpaper.settings.editor;

import android.graphics.Color;
import android.util.Log;

import com.lorrivel.BubbleItem;
import com.lorrivel.PurchaseManager;
import com.lorrivel.ThemePackage;
import com.lorrivel.ThemePackageRegistry;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class SettingsConfiguration implements Serializable, Cloneable,
		Comparable<SettingsConfiguration> {

	private static final long serialVersionUID = -403250971215465050L;

	public final Particle particle;
	public final ColorsConfiguration colors;
	public long createTime;
	public long lastModifiedTime;
	/**
	 * Neither paid flag is serialized because both are transient, so after deserialization both
	 * are false until set again; compareTo reads these fields, not the isVisualizerPaid() method.
	 */
	public transient boolean isPaid;
	public String uuid;
	public String name;
	public final VisualizationConfiguration visualizationConfiguration;
	public final MiscConfiguration miscConfiguration;
	public transient boolean isVisualizerPaid;

	static public final int TYPE_PAID = 0;
	static public final int TYPE_FREE = 1;
	static public final int TYPE_CUSTOM = 2;
	/**
	 * The field initializer applies under both constructors, so every new instance starts as
	 * TYPE_CUSTOM.
	 */
	public int mType = TYPE_CUSTOM;

	public String mIconSrc;
	public int drawableId;

	/**
	 * Starts a fresh theme with empty parts, a new random uuid and drawableId -1.
	 */
	public SettingsConfiguration() {
		particle = new Particle();
		colors = new ColorsConfiguration();
		visualizationConfiguration = new VisualizationConfiguration();
		miscConfiguration = new MiscConfiguration();
		uuid = UUID.randomUUID().toString();
		drawableId = -1;
	}

	@Override
	public String toString() {
		return "Name: " + name + "size: " + particle.getParticleSize() + "amount: "
				+ particle.getParticleAmount();
	}

	/**
	 * Stores the given parts without copying them; unlike the no-argument constructor it neither
	 * creates a uuid nor sets drawableId, which stays 0.
	 */
	public SettingsConfiguration(String name, long createTime, String uuid,
			Particle particle, ColorsConfiguration colors, VisualizationConfiguration visualizationConfiguration,
			MiscConfiguration miscConfiguration) {
		super();
		this.name = name;
		this.createTime = createTime;
		this.uuid = uuid;
		this.particle = particle;
		this.colors = colors;
		this.visualizationConfiguration = visualizationConfiguration;
		this.miscConfiguration = miscConfiguration;
	}

	@Override
	public Object clone() {
		// Each part is cloned so edits to the copy leave this theme alone; the uuid is shared, so
		// the copy equals the original.
		SettingsConfiguration clone = new SettingsConfiguration(name, createTime, uuid,
				(Particle)particle.clone(), (ColorsConfiguration)colors.clone(),
				(VisualizationConfiguration)visualizationConfiguration.clone(),
				(MiscConfiguration)miscConfiguration.clone());
		// The constructor takes none of these, so without these lines the clone would keep
		// TYPE_CUSTOM, 0, null and 0.
		clone.mType = mType;
		clone.drawableId = drawableId;
		clone.mIconSrc = mIconSrc;
		clone.lastModifiedTime = lastModifiedTime;
		return clone;
	}

	@Override
	public int compareTo(SettingsConfiguration another) {
		// Two custom themes order by the number after the first space in the name. For "Theme 3"
		// against "Theme 7", 3 < 7 gives 1, so higher numbers sort first. With no space, indexOf
		// is -1 and the whole name is parsed. Null, equal or non-numeric names compare as 0.
		if (mType == TYPE_CUSTOM && another.mType == TYPE_CUSTOM) {
			if (this.name != null && another.name != null && !this.name.equals(another.name)) {
				int nameIndex1 = this.name.indexOf(" ");
				String substring1 = this.name.substring(nameIndex1 + 1);
				int nameIndex2 = another.name.indexOf(" ");
				String substring2 = another.name.substring(nameIndex2 + 1);
				try {
					int n1 = Integer.parseInt(substring1);
					int n2 = Integer.parseInt(substring2);
					return Integer.compare(n2, n1);
				} catch (NumberFormatException e) {
				}
			}
			return 0;
		} else {
			// Free themes sort before paid ones, and themes in the same paid state sort by
			// ascending createTime; a free theme created at 200 precedes a paid one created at
			// 100.
			boolean paid1 = isPaid || isVisualizerPaid;
			boolean paid2 = another.isPaid || another.isVisualizerPaid;
			Log.d("TAG", "THEME: " + this.name + ", vs: " + another.name + ", paid1: " + paid1 + " , paid2: " + paid2);
			if (paid1 && paid2 || !paid1 && !paid2) {
				if (this.createTime > another.createTime)
					return 1;
				else if (this.createTime == another.createTime)
					return 0;
				else if (this.createTime < another.createTime)
					return -1;
			} else if (!paid1 && paid2) {
				return -1;
			} else if (paid1 && !paid2) {
				return 1;
			} else {
				Log.e("TAG", "Compare unknown?: " + this.name + ", " + another.name);
			}
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SettingsConfiguration) {
			// The uuid match ignores case; hashCode lowercases with Locale.ROOT, so themes equal
			// here also hash alike.
			return ((SettingsConfiguration) o).uuid.equalsIgnoreCase(uuid);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return uuid.toLowerCase(Locale.ROOT).hashCode();
	}

	/**
	 * True when particle pulse is on, a visualizer other than TYPE_NONE is chosen, or song info is
	 * enabled.
	 */
	public boolean isMusicTheme() {
		return particle.isPulseEnable() ||
				visualizationConfiguration.mVisializerType != VisualizationConfiguration.TYPE_NONE ||
				miscConfiguration.mSongInfoEnable;
	}

	/**
	 * Each step seeds its own Random from the current time, so steps run in the same millisecond
	 * share a sequence.
	 */
	public void randomizeConfiguration(){
		randomizeColor();
		randomizeParticles();
		randomizeVizualizerStyle();
	}

	public String generateNewUUID() {
		return UUID.randomUUID().toString();
	}

	public void randomizeColor() {
		int mask = 0xff000000;
		Random rand = new Random(System.currentTimeMillis());
		int tmpLeft = rand.nextInt() | mask;
		int tmpMid = rand.nextInt() | mask;
		int tmpRight = rand.nextInt() | mask;
		float hsv[] = new float[3];
		Color.colorToHSV(tmpLeft, hsv);
		// Raises saturation and value by 0.3, snapping to 1 once the sum reaches 0.99; for
		// example, 0.5 becomes 0.8 and 0.7 becomes 1.
		hsv[1] = hsv[1] + 0.3f >= 0.99f ? 1f : hsv[1] + 0.3f;
		hsv[2] = hsv[2] + 0.3f >= 0.99f ? 1f : hsv[2] + 0.3f;
		int left = Color.HSVToColor(0xFF000000, hsv);

		hsv = new float[3];
		Color.colorToHSV(tmpMid, hsv);
		hsv[1] = hsv[1] + 0.3f >= 0.99f ? 1f : hsv[1] + 0.3f;
		hsv[2] = hsv[2] + 0.3f >= 0.99f ? 1f : hsv[2] + 0.3f;
		int mid = Color.HSVToColor(0xFF000000, hsv);

		hsv = new float[3];
		Color.colorToHSV(tmpRight, hsv);
		hsv[1] = hsv[1] + 0.3f >= 0.99f ? 1f : hsv[1] + 0.3f;
		hsv[2] = hsv[2] + 0.3f >= 0.99f ? 1f : hsv[2] + 0.3f;
		int right = Color.HSVToColor(0xFF000000, hsv);

		// The mask forces full alpha, so the stored left, middle and right colors are opaque.
		colors.mLeft = left | mask;
		colors.mMiddle = mid | mask;
		colors.mRight = right | mask;
	}

	public void randomizeParticles() {
		Random rand = new Random(System.currentTimeMillis());
		particle.setPulseEnable(rand.nextBoolean());

		// The candidates are the bubbles of packages for purchased SKUs plus the free packages; a
		// bubble listed in several packages appears once per package, which raises its odds.
		String[] purchasedKeys = PurchaseManager.getInstance().getPurchasedSkus().toArray(new String[0]);
		List<ThemePackage> ownedThemePackages = ThemePackageRegistry.getInstance().getPackagesForKeys(purchasedKeys);
		ownedThemePackages.addAll(ThemePackageRegistry.getInstance().getFreePackages());

		List<BubbleItem> allAvailableBubbles = new LinkedList<BubbleItem>();
		for (ThemePackage themePackage : ownedThemePackages) {
			BubbleItem[] bubbleItems = themePackage.getBubbles();
			for (int i = 0; i < bubbleItems.length; i ++) {
				allAvailableBubbles.add(bubbleItems[i]);
			}
		}
		// Makes a uniform pick over the gathered list; if the list is empty, nextInt(0) throws
		// IllegalArgumentException.
		int bubbleId = allAvailableBubbles.get(rand.nextInt(allAvailableBubbles.size())).id;
		particle.setParticleStyle(bubbleId);
		// amount between 5 and 94, size shrinks as amount grows
		int amount = rand.nextInt(90) + 5;
		// Size is (100 - amount) / 3, so an amount of 5 gives about 31.67 and an amount of 94
		// gives 2.0.
		particle.setParticleSize((100 - amount) * 1.0f / 3.0f);
		particle.setParticleAmount(amount);
	}

	public void randomizeVizualizerStyle() {
		Random rand = new Random(System.currentTimeMillis());
		// nextInt(3) yields 0, 1 or 2, which matches TYPE_NONE, TYPE_LINE and TYPE_BARS.
		visualizationConfiguration.mVisializerType = rand.nextInt(3);
		if (visualizationConfiguration.mVisializerType == VisualizationConfiguration.TYPE_LINE &&
				!PurchaseManager.getInstance().getPurchasedSkus().contains("visualization_package_1")) {
			// The line visualizer needs the visualization_package_1 SKU; without it the choice
			// falls back to none or bars with even odds.
			visualizationConfiguration.mVisializerType = new Random(System.currentTimeMillis()).nextBoolean()
					? VisualizationConfiguration.TYPE_NONE
					: VisualizationConfiguration.TYPE_BARS;
		}
	}

	/**
	 * Searches the registry packages, then the free ones, and returns the first that contains the
	 * current particle style, or null.
	 */
	public ThemePackage getParticlePackage() {
		ThemePackageRegistry themePackageRegistry = ThemePackageRegistry.getInstance();
		List<ThemePackage> allPackages = themePackageRegistry.getPackages();
		allPackages.addAll(themePackageRegistry.getFreePackages());

		int itemId = particle.getParticleStyle();
		ThemePackage particlePackage = null;

		for (ThemePackage aPackage : allPackages) {
			if (aPackage.containsBubble(itemId)) {
				particlePackage = aPackage;
				break;
			}
		}
		return particlePackage;
	}

	/**
	 * Returns the first package that is neither purchased nor free and that contains the current
	 * style, or null when the style is owned or found nowhere; removeAll matches packages with
	 * equals.
	 */
	public ThemePackage getParticlePackageIfNotPurchase() {
		ThemePackageRegistry themePackageRegistry = ThemePackageRegistry.getInstance();
		List<ThemePackage> packages = themePackageRegistry.getPackagesForKeys(
				PurchaseManager.getInstance().getPurchasedSkus().toArray(new String[0]));
		packages.addAll(themePackageRegistry.getFreePackages());
		List<ThemePackage> allPackages = themePackageRegistry.getPackages();
		allPackages.removeAll(packages);
		int itemId = particle.getParticleStyle();
		ThemePackage particlePackage = null;

		for (ThemePackage aPackage : allPackages) {
			if (aPackage.containsBubble(itemId)) {
				particlePackage = aPackage;
				break;
			}
		}
		return particlePackage;
	}

	/**
	 * True only for the line visualizer without its SKU; this is computed live, unlike the
	 * transient field of the same name.
	 */
	public boolean isVisualizerPaid() {
		return visualizationConfiguration.mVisializerType == VisualizationConfiguration.TYPE_LINE
				&& !PurchaseManager.getInstance().getPurchasedSkus().contains("visualization_package_1");
	}

	public boolean isChanged(SettingsConfiguration sc) {
		// Covers type, name (null-safe), particle values, the three colors, visualizer type and
		// five misc fields; uuid, timestamps, icon and drawableId are ignored, and size uses exact
		// float inequality.
		return mType != sc.mType
				|| (name == null ? sc.name != null : !name.equals(sc.name))
				|| particle.getParticleAmount() != sc.particle.getParticleAmount()
				|| particle.getParticleSize() != sc.particle.getParticleSize()
				|| particle.getParticleStyle() != sc.particle.getParticleStyle()
				|| particle.isPulseEnable() != sc.particle.isPulseEnable()
				|| colors.mMiddle != sc.colors.mMiddle
				|| colors.mLeft != sc.colors.mLeft
				|| colors.mRight != sc.colors.mRight
				|| visualizationConfiguration.mVisializerType != sc.visualizationConfiguration.mVisializerType
				|| miscConfiguration.mClockEnable != sc.miscConfiguration.mClockEnable
				|| miscConfiguration.mSongInfoEnable != sc.miscConfiguration.mSongInfoEnable
				|| miscConfiguration.mPositionBars != sc.miscConfiguration.mPositionBars
				|| miscConfiguration.mPositionMetadata != sc.miscConfiguration.mPositionMetadata
				|| miscConfiguration.mBackgroundLight != sc.miscConfiguration.mBackgroundLight;
	}
}
