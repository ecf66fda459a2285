package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One menu page: its key, its parent, its handler id, its entries and where the cursor stands.
 */
public final class PageState {
    // 轮盘当前选中的顶层槽位
    public static int wheelSlot;
    /**
     * The page's own key; a child page stores this value as its parentKey.
     */
    public String key;
    // 空串表示没有上级页面
    public String parentKey = "";
    // -1 表示页面没有处理器
    public int id = -1;
    public int loadState;
    public boolean dirty;
    public int total;
    public int flags;
    public int itemCount;
    public int index;
    public int cursor;
    public int offset;
    public int pageNo;
    public int pageMax;
    public String[] titles;
    public String[] subtitles;
    public String[] tokens;
    public String[] pageKeys;
    public String[] options;
    public String[] extras;
    public String[] hints;
    public String[] urls;
    public int[] codes;
    public int[] commandIds;
    public int[] sizes;
    public int[] iconFrames;
    public Image[] images;
}
