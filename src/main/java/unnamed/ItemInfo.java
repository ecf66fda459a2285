/*
 * Holds one item's text fields and a count, set and read through plain accessors, and joins the
 * text fields into a comma-separated line in toString.
 */
package unnamed;

public final class ItemInfo extends BaseStub {
    /**
     * Has a setter but no getter; it is read only by toString.
     */
    private String itemId;
    private String itemName;
    private String price;
    private String iconUrl;
    private String remark;
    private String description;
    private int count;

    public final String getPrice() {
        return price;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public final String getItemName() {
        return itemName;
    }

    public final void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * The order is itemId, itemName, price, description, iconUrl, remark. count is left out, and a
     * null field appears as "null" because of StringBuffer.append.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        String separator = ",";
        buffer.append(itemId).append(separator).append(itemName).append(separator).append(price).append(separator).append(description).append(separator).append(iconUrl).append(separator)
                .append(remark);
        return buffer.toString();
    }
}
