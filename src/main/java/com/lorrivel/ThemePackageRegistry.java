/*
 * Keeps a fixed, in-memory catalogue of particle theme packages and visualizer add-ons behind one
 * lazily created instance. The private constructor builds each package and fills the paid list,
 * the free list and the key-to-packages map. It then calls loadVisualizerAddons to fill the add-on
 * list and its key map. Callers get the instance through getInstance, then read copies of the
 * lists, look packages up by index or id, or turn unlock keys into packages with
 * getPackagesForKeys. Outside the constructor and loadVisualizerAddons, no method here changes the
 * collections.
 */
package com.lorrivel;

import com.belmenix.wallpaper.R;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Class managing theme and addons packages
 */
public class ThemePackageRegistry {

	/** Theme Package registry instance */
	private static ThemePackageRegistry instance;

	/** List of packages */
	private LinkedList<ThemePackage> packages;

	/** Free package */
	private LinkedList<ThemePackage> freePackages;

	/** Contains pairs of particlesKey to list of packages */
	private HashMap<String, ThemePackage[]> packagesByKey;

	/**
	 * Add-ons in the order loadVisualizerAddons appended them; getVisualizerAddonById searches
	 * this list.
	 */
	private LinkedList<StorePackage> visualizerAddons;

	/**
	 * Maps an add-on's package key to an array holding that add-on.
	 */
	private HashMap<String, StorePackage[]> addonsByKey;

	/** Creates new instance */
	private ThemePackageRegistry() {
		packages = new LinkedList<ThemePackage>();
		freePackages = new LinkedList<ThemePackage>();
		packagesByKey = new HashMap<String, ThemePackage[]>();
		visualizerAddons = new LinkedList<StorePackage>();
		addonsByKey = new HashMap<String, StorePackage[]>();

		packages.clear();
		// Bubble items are fetched by string resource id through ParticleStyles.forId, and the
		// array order is the order getBubbles returns them in.
		ThemePackage winter1 = new ThemePackage("Winter pack", true, "particles_package_winter_1", "winter_pack1");
		winter1.setBubbles(new BubbleItem[] { ParticleStyles.forId(R.string.pref_appearance_theme_bubble_snowflake_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_snowflake2_key), ParticleStyles.forId(R.string.pref_appearance_theme_bubble_snowflake3_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_snowman_key), ParticleStyles.forId(R.string.pref_appearance_theme_bubble_xmastree_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_xstar_key), ParticleStyles.forId(R.string.pref_appearance_theme_bubble_xangel_key) });
		winter1.setIconRes(R.drawable.winter_pack);
		packages.add(winter1);

		// The free package goes only into freePackages, so getPackageCount, getPackage and
		// getPackageById never see it; getPackageById("free1") returns null.
		ThemePackage free = new ThemePackage("FreePackage", false, "", "free1");
		free.setBubbles(new BubbleItem[] { ParticleStyles.forId(R.string.pref_appearance_theme_bubble_ring_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_hexagon_key), ParticleStyles.forId(R.string.pref_appearance_theme_bubble_hairy_key) });
		freePackages.add(free);

		ThemePackage paid1 = new ThemePackage("Addon pack 1", true, "particles_package_1", "paid1");
		paid1.setBubbles(new BubbleItem[] { ParticleStyles.forId(R.string.pref_appearance_theme_bubble_bokeh_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_flower_key), ParticleStyles.forId(R.string.pref_appearance_theme_bubble_skull_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_rectangle_key) });
		paid1.setIconRes(R.drawable.icon_pack1);
		packages.add(paid1);
		ThemePackage paid2 = new ThemePackage("Addon pack 2", true, "particles_package_2", "paid2");
		paid2.setBubbles(new BubbleItem[] { ParticleStyles.forId(R.string.pref_appearance_theme_bubble_quadro_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_bubble2_key), ParticleStyles.forId(R.string.pref_appearance_theme_bubble_line_blur_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_milk_key) });
		paid2.setIconRes(R.drawable.icon_pack2);
		packages.add(paid2);
		ThemePackage paid3 = new ThemePackage("Addon pack 3", true, "particles_package_3", "paid3");
		paid3.setBubbles(new BubbleItem[] { ParticleStyles.forId(R.string.pref_appearance_theme_bubble_hexagon_blur_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_pentagon_key), ParticleStyles.forId(R.string.pref_appearance_theme_bubble_star_blur_key),
				ParticleStyles.forId(R.string.pref_appearance_theme_bubble_dandelion_key) });
		paid3.setIconRes(R.drawable.icon_pack3);
		packages.add(paid3);

		// One key can unlock several packages: "visualizer_pro_normal" maps to both paid1 and
		// paid2, while each particles key maps to its own single package. The free package has no
		// entry.
		packagesByKey.put("visualizer_pro_normal", new ThemePackage[] { paid1, paid2 });
		packagesByKey.put("particles_package_1", new ThemePackage[] { paid1 });
		packagesByKey.put("particles_package_2", new ThemePackage[] { paid2 });
		packagesByKey.put("particles_package_3", new ThemePackage[] { paid3 });
		packagesByKey.put("particles_package_winter_1", new ThemePackage[] { winter1 });

		// Runs last, after the add-on collections above have been created, because it appends to
		// them.
		loadVisualizerAddons();
	}

	/**
	 * Gets instance of package list.
	 * 
	 * @return instance of package list
	 */
	public static ThemePackageRegistry getInstance() {
		// Created on the first call and returned unchanged on every later call.
		if (instance == null) {
			instance = new ThemePackageRegistry();
		}

		return instance;
	}

	/**
	 * Gets the number of packages.
	 * 
	 * @return Number of packages
	 */
	public int getPackageCount() {
		// Counts only the entries in packages, four after construction (winter, pack 1, pack 2,
		// pack 3); the free package is not included.
		return packages.size();
	}

	/**
	 * Returns list of free packages.
	 * 
	 * @return List of free packages
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<ThemePackage> getFreePackages() {
		// LinkedList.clone makes a shallow copy, so callers can reorder or remove entries in the
		// result without touching the registry, but the ThemePackage objects themselves are
		// shared.
		return (LinkedList<ThemePackage>) freePackages.clone();
	}

	/**
	 * Returns list of packages.
	 * 
	 * @return List of packages
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<ThemePackage> getPackages() {
		return (LinkedList<ThemePackage>) packages.clone();
	}

	/**
	 * Gets package.
	 * 
	 * @param i
	 *            Index of package
	 * 
	 * @return Package
	 */
	public ThemePackage getPackage(int i) {
		// Indexes follow insertion order: 0 winter, 1 pack 1, 2 pack 2, 3 pack 3. An index outside
		// 0..3 makes LinkedList.get throw IndexOutOfBoundsException.
		return packages.get(i);
	}

	/**
	 * Gets package.
	 * 
	 * @param id
	 *            Id of package
	 * 
	 * @return Package, or null if not found
	 */
	public ThemePackage getPackageById(String id) {
		ThemePackage pack = null;

		// Returns the first package whose id equals the argument, or null when none matches; free
		// packages are not searched.
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i).getId().equals(id)) {
				pack = packages.get(i);
				break;
			}
		}

		return pack;
	}

	/**
	 * Gets list of packages registered for the given keys.
	 * 
	 * @return List of packages
	 */
	public LinkedList<ThemePackage> getPackagesForKeys(String[] keys) {
		LinkedList<ThemePackage> resultList = new LinkedList<ThemePackage>();

		for (int i = 0; i < keys.length; i++) {
			// Keys with no map entry give null and are skipped.
			ThemePackage[] packs = packagesByKey.get(keys[i]);

			if (packs != null) {
				for (ThemePackage p : packs) {
					// contains uses ThemePackage.equals, which compares ids, so a package reached
					// through two keys is added once. Example: {"visualizer_pro_normal",
					// "particles_package_2"} gives [paid1, paid2], with paid2 not repeated.
					if (!resultList.contains(p)) {
						resultList.add(p);
					}
				}
			}
		}

		return resultList;
	}

	/** Loads visualizer addons */
	public void loadVisualizerAddons() {
		// Each call appends a new add-on object and replaces the map entry for its key; the
		// constructor makes the first call.
		StorePackage addon1 = new StorePackage("LINE ADDON", "visualzier_line", true, "visualization_package_1");
		visualizerAddons.add(addon1);
		addonsByKey.put(addon1.getPackageKey(), new StorePackage[] { addon1 });

	}

	/**
	 * Gets visualizer addons list
	 * 
	 * @return visualizerAddons list
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<StorePackage> getVisualizerAddons() {
		return (LinkedList<StorePackage>) visualizerAddons.clone();
	}

	/**
	 * Gets visualizer addon.
	 * 
	 * @return Visualizer Addon
	 */
	public StorePackage getVisualizerAddonById(String id) {
		StorePackage pack = null;

		// Same first-match search as getPackageById, run over the add-ons; returns null when no id
		// matches.
		for (int i = 0; i < visualizerAddons.size(); i++) {
			if (visualizerAddons.get(i).getId().equals(id)) {
				pack = visualizerAddons.get(i);
				break;
			}
		}

		return pack;
	}

}
