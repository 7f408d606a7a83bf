/*
 * Immutable pair of an item number and an item name, both set by the constructor and only read
 * afterwards.
 */
package net.dalrilin.qrcard.pojo;

public class UrgentItem {

    private String itemNumber;
    private String itemName;

    public UrgentItem(String itemNumber, String itemName) {
        this.itemNumber = itemNumber;
        this.itemName = itemName;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public String getItemName() {
        return itemName;
    }
}
