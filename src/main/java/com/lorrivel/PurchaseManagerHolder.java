package com.lorrivel;

/**
 * The Singleton will be loaded to the memory
 * only when PurchaseManager.getInstance() is first called
 */
class PurchaseManagerHolder {
        //The INSTANCE field is instantiated when the class loads
        static final PurchaseManager INSTANCE = new PurchaseManager();
}
