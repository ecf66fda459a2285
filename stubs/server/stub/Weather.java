/*
 * Part of the stand-in server (see StubServer): the weather of the cities it knows (LOOKUP).
 */
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stub.StubServer.Reply;

final class Weather {
    static final int LOOKUP = 12;
    /** The kinds of weather; a kind's picture number is its place here plus one. */
    static final String[] KINDS = {"晴", "多云", "阴", "小雨", "中雨", "雷阵雨", "雨夹雪", "小雪"};
    static final String[] WINDS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    /** The yearly mean temperature of each city known, by "province/city". */
    static final Map<String, Integer> MEAN = new HashMap<>();

    static {
        for (String row : ("北京/北京/13 天津/天津/13 上海/上海/17 重庆/重庆/18 河北/石家庄/14 山西/太原/10 "
                + "内蒙古/呼和浩特/7 辽宁/沈阳/8 吉林/长春/6 黑龙江/哈尔滨/4 江苏/南京/16 浙江/杭州/17 安徽/合肥/16 "
                + "福建/福州/20 江西/南昌/18 山东/济南/14 河南/郑州/15 湖北/武汉/17 湖南/长沙/17 广东/广州/22 "
                + "广西/南宁/22 海南/海口/24 四川/成都/16 贵州/贵阳/15 云南/昆明/15 西藏/拉萨/8 陕西/西安/14 "
                + "甘肃/兰州/10 青海/西宁/6 宁夏/银川/9 新疆/乌鲁木齐/7 香港/香港/23 澳门/澳门/23 台湾/台北/23")
                .split(" ")) {
            String[] f = row.split("/");
            MEAN.put(f[0] + "/" + f[1], Integer.parseInt(f[2]));
        }
    }

    record Day(LocalDate date, int kind, int low, int high, String wind) {
        String when() {
            return date.getMonthValue() + "月" + date.getDayOfMonth() + "日";
        }

        String range() {
            return low + "~" + high + "℃";
        }
    }

    static void install() {
        StubServer.route(LOOKUP, "1", r -> Accounts.signedIn(r, a -> cities(r.parts("z"))));
        StubServer.route(LOOKUP, "2", r -> Accounts.signedIn(r, a -> today(r.parts("z"))));
        StubServer.route(LOOKUP, "3", r -> Accounts.signedIn(r, a -> threeDays(r.parts("z"))));
    }

    /** The weather of a city on today + offset, the same for every request that day; null for a city unknown. */
    static Day day(String province, String city, int offset) {
        Integer mean = MEAN.get(province + "/" + city);
        if (mean == null) {
            return null;
        }
        LocalDate date = LocalDate.now().plusDays(offset);
        Random random = new Random((province + city + date).hashCode());
        // Coldest in mid-January; the colder a city is, the wider its seasons swing.
        int middle = mean - (int) Math.round((32 - mean) / 2 * Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0));
        int low = middle - 3 - random.nextInt(4);
        int high = middle + 3 + random.nextInt(4);
        int kind = random.nextInt(6);
        if (high < 3 && kind >= 3) {
            kind = 6 + random.nextInt(2);
        }
        return new Day(date, kind, low, high, WINDS[random.nextInt(8)] + (1 + random.nextInt(4)) + "级");
    }

    private static Reply unknown(String city) {
        return Reply.refuse("暂无" + city + "的天气预报。");
    }

    /** z = province, city, province, city…: a picture number and a short text per city, in order. */
    private static Reply cities(String[] z) {
        List<String> fields = new ArrayList<>();
        for (int i = 0; i + 1 < z.length; i += 2) {
            Day day = day(z[i], z[i + 1], 0);
            if (day == null) {
                return unknown(z[i + 1]);
            }
            fields.add(String.valueOf(day.kind() + 1));
            fields.add(KINDS[day.kind()] + " " + day.range());
        }
        return Reply.ok("", fields.toArray(new String[0]));
    }

    /** z = province, city: today's weather as text pieces the app joins. */
    private static Reply today(String[] z) {
        Day day = z.length == 2 ? day(z[0], z[1], 0) : null;
        if (day == null) {
            return unknown(z[z.length - 1]);
        }
        return Reply.ok("", z[1] + " " + day.when() + "\n", KINDS[day.kind()] + "，" + day.range() + "\n", day.wind());
    }

    /** z = province, city: three rows (date, weather, picture number, temperatures) from today on. */
    private static Reply threeDays(String[] z) {
        List<String> fields = new ArrayList<>();
        for (int offset = 0; offset < 3; offset++) {
            Day day = z.length == 2 ? day(z[0], z[1], offset) : null;
            if (day == null) {
                return unknown(z[z.length - 1]);
            }
            fields.add(day.when() + " ");
            fields.add(KINDS[day.kind()] + " ");
            fields.add(String.valueOf(day.kind() + 1));
            fields.add(day.range());
        }
        return Reply.ok("", fields.toArray(new String[0]));
    }
}
