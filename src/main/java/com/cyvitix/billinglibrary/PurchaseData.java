package com.cyvitix.billinglibrary;

/**
 * One product the game knows, filled by the game; BillingClientProxy reads only ProductName.
 */
public class PurchaseData {
    public String ProductName;
}
