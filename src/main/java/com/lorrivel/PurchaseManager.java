/*
 * Tracks which in-app SKUs the user owns and their prices, keeping both in the private preferences
 * file "ipm". The single instance is created on the first getInstance call. It loads the JSON SKU
 * list stored under "pur_itms" and, if the pro SKU is missing, starts a store inventory query
 * through PurchaseHelper. A successful query rewrites that list from the store's purchases, saves
 * a SKU-to-price map under "pur_prices_map" and then runs the caller's listener. The other methods
 * read or extend the same keys.
 */
package com.lorrivel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belmenix.wallpaper.application.WallpaperApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PurchaseManager {
	
	/**
	 * @return
	 * A reference to the Singleton
	 */
	public static PurchaseManager getInstance() {
		// The JVM initializes the holder class on its first use, so the constructor, with its
		// preference read and possible store query, runs once, on the first call here.
		return PurchaseManagerHolder.INSTANCE;
    }
	
	static String 			TAG = "n7.inappmanager";
    /**
     * SKU strings the user owns, persisted as a JSON array under "pur_itms"; reloadPurchases
     * replaces this list rather than clearing it.
     */
    LinkedList<String> 		purchasedSkus = null;
    HashMap<String, String> prices;
    boolean loaded 	= false;
    
    public PurchaseManager(){
    	String sPurchases = "";
    	purchasedSkus = new LinkedList<String>();
    	// A missing key yields null and leaves the list empty; otherwise Gson parses a String
    	// array, e.g. ["visualizer_pro_normal"] gives one SKU.
    	sPurchases = WallpaperApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS ).getString("pur_itms", null);
    	if(null != sPurchases){
    		Gson g = new GsonBuilder().create();
    		String purchases[] = g.fromJson(sPurchases, String[].class);
    		for(String sku : purchases){
    			purchasedSkus.add(sku);
    		}
    	}
    	// Without the pro version cached locally, ask the store again
    	if(!hasProVersion()){
    		// With a null listener the query only updates stored purchases and prices, and the
    		// success path logs that the listener is null; on a fresh install nothing is found
    		// even after the reload, so this query runs.
    		queryInventory(null);
    	}
    }
    
    
    public static Object LOCK = new Object();

    /**
     * Rebuilds the list from "pur_itms" so SKUs written to preferences after the last load are
     * picked up; hasProVersion relies on this.
     */
    private void reloadPurchases(){
    	purchasedSkus = new LinkedList<String>();
    	String sPurchases = WallpaperApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS ).getString("pur_itms", null);
    	if(null != sPurchases){
    		Gson g = new GsonBuilder().create();
    		String purchases[] = g.fromJson(sPurchases, String[].class);
    		for(String sku : purchases){
    			purchasedSkus.add(sku);
    		}
    	}
    }
    /**
     * Only these six SKUs get price lookups, but the stored purchase list is rebuilt from every
     * purchase the inventory reports. The listener runs only on success, after purchases and
     * prices are saved; on failure nothing is stored and the listener is not called.
     */
    public void queryInventory( final OnCompletedListener listener){
    	final LinkedList<String> skus = new LinkedList<String>();
    	skus.add("visualizer_pro_normal");
        skus.add("particles_package_winter_1");
        skus.add("particles_package_1");
        skus.add("particles_package_2");
        skus.add("particles_package_3");
        skus.add("visualization_package_1");
        
    	PurchaseHelper.getInstance("BASE64_PUBLIC_KEY_PLACEHOLDER").queryInventory(
    			 WallpaperApplication.getAppContext(),
    			 new InventoryListener(){

					@Override
					public void onQueryInventoryFinished(PurchaseResult result, Inventory inventory) {
						if(result.isSuccess()){
			                Log.d(TAG, "Query Inventory Finished Success");
			                SharedPreferences.Editor editor = WallpaperApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS).edit();
			                editor.remove("pur_itms").commit();
				            List<Purchase> purVect = inventory.getAllPurchases();
				            purchasedSkus.clear();
				            Purchase buffer;
				            for( Object o : purVect){
				            	buffer = (Purchase)o;
				            	purchasedSkus.add(buffer.getSku());
				            }
				            Gson g = new GsonBuilder().create();
				            editor.putString("pur_itms", g.toJson(purchasedSkus));
				            //Save the purchases
				            editor.commit();
			                HashMap<String, String> pricesA =  new  HashMap<String, String> ();
			            	// SKUs without store details are logged and left out, so the price map
			            	// can lack any of these keys.
			            	for(String key : skus){
				            	 Log.e(TAG,key);
				            	SkuDetails buffPrice = inventory.getSkuDetails(key);
				            	if(null != buffPrice ){
				            		pricesA.put(key, buffPrice.getPrice() );
				            	}else{
				            		Log.e(TAG,"Error geting SkuDetails for object "+key);
				            	}
			                }
			            	if(null != pricesA){
			            		savePrices(pricesA);
			            	}
			            	getPrices();
			            	if(null != listener){
			            		listener.onCompleted();
			            	}else{
			            		Log.e(TAG,"OnCompleted Listener is null!");
			            	}
			            	
						}else{
							Log.e(TAG,"Query Inventory Finished Failed");
							Log.d(TAG,""+result.getMessage());
						}

					}
    				 
    			 }, skus
    	 );
    	
    	
    }
    
    /**
     * The field is assigned before the null check, so a null argument clears the in-memory prices
     * but leaves the stored map untouched.
     */
    private void savePrices(HashMap<String, String> aPrices){
    	prices = aPrices;
    	if(null == prices){
    		Log.e(TAG,"trying to save null prices map, abandon");
    	}else{
			Gson g = new GsonBuilder().create();
			String toSave = g.toJson(aPrices);
			Log.d(TAG,"Saving prices map "+toSave);
			WallpaperApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS).edit().putString(
					"pur_prices_map",
					toSave
			).commit();	
    	}

    }
    
    /**
     * Stored JSON wins: when it parses, it also replaces the prices field. If the key is absent or
     * parses to null, the current field is returned, possibly null. Either way the returned map is
     * the object held in prices, not a copy.
     */
    public HashMap<String, String> getPrices(){
    	HashMap<String, String> map = null;
    	
    	// retrieve
		String gsonString = WallpaperApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS).getString("pur_prices_map", null);
		if(gsonString == null) {
		    Log.d(TAG,"Red empty prices Map! Return null");
		    map = prices;
		}
		else {
		    Log.d(TAG,"Red prices map "+gsonString);
		    Gson g = new GsonBuilder().create();
		    map = g.fromJson(gsonString, new TypeToken<HashMap<String,String>>(){}.getType());
			if(null != map){
			    Log.d(TAG,"builded Hash Map prom readed map "+map.toString());
			}else{
				Log.e(TAG,"Cannot create Prices hasHMap prom deserialzed map!");
			}
		    if (map == null){
		    	map = prices;
		    }else{
		    	prices = map;		    	
		    }
		}
		return map;
    }
    
    
    /**
     * Checks the in-memory list first and, only on a miss, reloads from preferences and checks
     * again, so a pro SKU saved after this instance loaded is still seen.
     */
    public boolean hasProVersion(){
    	boolean res = false;
    	long start = System.currentTimeMillis();
    	if(null != this.purchasedSkus){
    		if(this.purchasedSkus.contains("visualizer_pro_normal")){res = true;}
    		else{
    			this.reloadPurchases();
    			if(null != this.purchasedSkus){
    				if(this.purchasedSkus.contains("visualizer_pro_normal")){res = true;}
    			}
    		}
    	}else{
    		this.reloadPurchases();
			if(null != this.purchasedSkus){
				if(this.purchasedSkus.contains("visualizer_pro_normal")){res = true;}
			}
    	}
    	
    	return res;
    }
    
    
    /**
     * Null purchases and SKUs already held are ignored; otherwise the whole list is re-serialized
     * and committed.
     */
    public void addPurchase(Purchase p){
        if( null != p  && !this.purchasedSkus.contains(p.getSku())){
        	purchasedSkus.add(p.getSku());
            SharedPreferences.Editor editor = WallpaperApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS).edit();
            editor.putString("pur_itms", ""+ new GsonBuilder().create().toJson(purchasedSkus));
            editor.commit();
        }
    }
    
    public LinkedList<String> getPurchasedSkus(){
    	// Shallow copy; the strings are immutable, so callers cannot alter this list through it.
    	return (LinkedList<String>)purchasedSkus.clone();
    }
    
    public void setLoaded(boolean isLoaded){
    	this.loaded = isLoaded;
    }
    
    public void disposeHelper(){
    	PurchaseHelper.getInstance("BASE64_PUBLIC_KEY_PLACEHOLDER").dispose();	
    }
    
}
