package unnamed;

import javax.microedition.lcdui.Image;

/**
 * MenuScreen's images, taken from MenuManager's image pack. Selection bar, row divider and list
 * icon are the images the sibling PagedMenu draws in the same roles; the others use the pack
 * images no other screen reads.
 */
public final class Resources {

    /**
     * Static accessors only; never instantiated.
     */
    private Resources() {
    }

    /** 滚动条箭头 (only its width is used) */
    public static Image getScrollArrow() {
        // Only getWidth is read, so any image of the right width serves here.
        return MenuManager.getFlagImage();
    }

    /** 列表左侧图标 */
    public static Image getListIcon() {
        return MenuManager.getSearchImage();
    }

    /** 页面 "8" 第一行的左侧图标 */
    public static Image getListIconAlt() {
        return MenuManager.getPhoneImage();
    }

    /** 选中条 */
    public static Image getSelectionImage() {
        return MenuManager.getHeartImage();
    }

    /** 转轮焦点框 (may be null) */
    public static Image getWheelFocus() {
        return MenuManager.getMenuIcon();
    }

    /** 转轮分隔条 */
    public static Image getWheelDivider() {
        return MenuManager.getCoinImage();
    }

    /** 角标图条, 53 x 24 per frame */
    public static Image getBadgeStrip() {
        // Frame n starts at x = 53 * n; frame 2, for example, starts at x = 106.
        return MenuManager.getStarImage();
    }

    /** 行分隔线 (may be null) */
    public static Image getRowDivider() {
        return MenuManager.getBellImage();
    }
}
