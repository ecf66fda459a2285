package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 天气预报可选的省份、城市和天气图标。
 *
 * REGION_CITIES[i] 是 PROVINCE_NAMES[i] 的城市; 名称中不能有 "~", 它分隔定制栏标题中的省和市。
 */
public final class RegionData {

    /**
     * Index i here must match REGION_CITIES[i], so a new province needs its city list at the same
     * index.
     */
    public static final String[] PROVINCE_NAMES = {
        "北京", "天津", "上海", "重庆", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江",
        "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州",
        "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "香港", "澳门", "台湾"
    };

    public static final String[][] REGION_CITIES = {
        {"北京"}, {"天津"}, {"上海"}, {"重庆"}, {"石家庄"}, {"太原"}, {"呼和浩特"}, {"沈阳"}, {"长春"},
        {"哈尔滨"}, {"南京"}, {"杭州"}, {"合肥"}, {"福州"}, {"南昌"}, {"济南"}, {"郑州"}, {"武汉"},
        {"长沙"}, {"广州"}, {"南宁"}, {"海口"}, {"成都"}, {"贵阳"}, {"昆明"}, {"拉萨"}, {"西安"},
        {"兰州"}, {"西宁"}, {"银川"}, {"乌鲁木齐"}, {"香港"}, {"澳门"}, {"台北"}
    };

    /** 图标帧数: 服务器的图片号为 1..FRAMES */
    private static final int FRAMES = 8;

    /**
     * The weather icon strip: frames 35 px wide and 33 high side by side, the frame being the
     * server's picture number minus one. Blank until real art exists.
     */
    public static Image loadImage() {
        // Example: 8 frames give a 280 x 33 image, and server picture number 3 is frame 2,
        // starting at x = 70.
        return Image.createImage(35 * FRAMES, 33);
    }
}
