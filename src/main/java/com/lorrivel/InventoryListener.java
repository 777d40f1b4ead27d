/*
 * Callback given an inventory query's result together with the inventory.
 */
package com.lorrivel;

public interface InventoryListener {
    void onQueryInventoryFinished(PurchaseResult result, Inventory inventory);
}
