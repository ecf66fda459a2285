/*
 * Part of the stand-in server (see StubServer): the content channels' tree (categories under the
 * wheel's channel keys, with articles and pictures), search, comments and 我的书架, on the GAME
 * service (t=11), and the category lists of the ORDER service (t=10, c=3). Pictures are served as
 * PNG under /pic/.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stub.Accounts.Account;
import stub.StubServer.Reply;

final class Content {
    static final int ORDER = 10, GAME = 11;
    /** Rows on one list page, text lines on one article page, comments on one comment page. */
    static final int PAGE_SIZE = 3, LINES = 4, COMMENTS = 5;
    /** The app's page codes: a list, an article, a picture (CommandMenu keys "3", "1", "2"). */
    static final String LIST = "3", ARTICLE = "1", PICTURE = "2";
    static final String SEARCH = "search", SHELF = "100";

    /** An article (lines of text) or a picture (a colour); category is its list's key. */
    record Entry(String key, String category, String title, List<String> lines, Color color) {
        String text() {
            return title + "\n" + String.join("\n", lines);
        }
    }

    /** A category is a leaf of the app's menu tree (its default codes); channel is its wheel key. */
    record Category(String key, String channel, String name) {
    }

    static final List<Category> CATEGORIES = List.of(new Category("1137", "2", "今日头条"),
            new Category("112", "2", "国内焦点"), new Category("17303", "3", "微小说"),
            new Category("818", "7", "情感驿站"), new Category("829", "8", "青春校园"),
            new Category("1376", "9", "搞笑雷图"));

    static final List<Entry> ENTRIES = List.of(
            article("30001", "1137", "全国铁路迎来春运高峰", "今天是春运第十天，全国铁路发送旅客再创新高。",
                    "各地车站增开临时列车，保障旅客平安返乡。", "铁路部门提醒旅客提前购票，错峰出行。",
                    "春运期间共开行临时旅客列车三百余对。", "部分车站还开设了爱心通道。", "春运将持续到三月上旬。"),
            article("30002", "1137", "南方多地迎来降雨", "受冷空气影响，南方多地出现明显降雨。", "气象部门提醒注意出行安全。"),
            article("30003", "1137", "足球联赛新赛季开幕", "新赛季足球联赛今晚开幕，16支球队参赛。", "揭幕战在首都体育场进行。"),
            article("30004", "1137", "城市公交开通夜班线路", "本市新开通五条夜班公交线路。", "夜班车运营到凌晨两点。"),
            article("30011", "112", "多地出台惠民措施", "多个省份出台减轻群众负担的措施。", "涉及教育、医疗和住房等方面。"),
            article("30021", "17303", "等车", "他在雨里等了很久，车终于来了。", "车门打开，里面坐着的正是她。"),
            article("30031", "818", "学会倾听", "好的感情从倾听开始。", "多听少说，对方会感到被理解。"),
            article("30041", "829", "第一章 开学", "九月的校园里到处是新面孔。", "小林拖着行李走进了宿舍楼。"),
            new Entry("31001", "1376", "蓝色的海", List.of(), Color.BLUE),
            new Entry("31002", "1376", "红色的花", List.of(), Color.RED));

    /** Comments by entry key, newest first: {title, text}. */
    static final Map<String, List<String[]>> COMMENTS_BY_ENTRY = new ConcurrentHashMap<>();
    /** 我的书架: the keys of the entries each account kept. */
    static final Map<String, List<String>> SHELVES = new ConcurrentHashMap<>();
    private static String pictureBase;

    static void install() {
        StubServer.route(GAME, "*", r -> Accounts.signedIn(r, a -> game(r, a)));
        StubServer.route(ORDER, "3", r -> Accounts.signedIn(r, a -> categories(r.get("a2"))));
        StubServer.CONTEXTS.add(server -> {
            pictureBase = "http://localhost:" + server.getAddress().getPort() + "/pic/";
            server.createContext("/pic/", Content::picture);
        });
    }

    private static Entry article(String key, String category, String title, String... lines) {
        return new Entry(key, category, title, List.of(lines), null);
    }

    /** ORDER c=3: the categories under a wheel key: three unread header fields, N, N×(id, title, option, flag). */
    private static Reply categories(String channel) {
        List<String> fields = new ArrayList<>(List.of("0", "0", "0", ""));
        for (Category category : CATEGORIES) {
            if (category.channel().equals(channel)) {
                fields.addAll(List.of(category.key(), category.name(), "0", "0"));
            }
        }
        fields.set(3, String.valueOf((fields.size() - 4) / 4));
        return Reply.ok("", fields.toArray(new String[0]));
    }

    /**
     * GAME: c2 names the page, c1 is its page number, c4 what is asked (1 the page, 2 post a
     * comment, 3 the comments, 4 keep the entry in 我的书架), c3 the "key*value" pairs.
     */
    private static Reply game(Request request, Account account) {
        String key = request.get("c2");
        int pageNo = request.has("c1") ? Math.max(1, Integer.parseInt(request.get("c1"))) : 1;
        String mode = request.get("c4");
        Entry entry = entry(key);
        if (mode.equals("2") || mode.equals("3") || mode.equals("4")) {
            if (entry == null) {
                return Reply.refuse("该内容已不存在。");
            }
            if (mode.equals("2")) {
                return post(account, entry, request.get("c3"));
            }
            if (mode.equals("3")) {
                return comments(entry, pageNo);
            }
            List<String> shelf = SHELVES.computeIfAbsent(account.code, c -> new ArrayList<>());
            if (shelf.contains(key)) {
                return Reply.ok("《" + entry.title() + "》已在我的书架里。");
            }
            shelf.add(key);
            return Reply.ok("《" + entry.title() + "》已放入我的书架。");
        }
        if (entry != null) {
            return entry.color() != null ? picture(entry) : article(entry, pageNo);
        }
        List<Entry> rows = new ArrayList<>();
        if (key.equals(SEARCH)) {
            String[] pairs = request.get("c3").split(",");
            String channelName = pairs[0].substring(pairs[0].indexOf('*') + 1);
            String word = pairs.length > 1 ? pairs[1].substring(pairs[1].indexOf('*') + 1).trim() : "";
            if (word.isEmpty()) {
                return Reply.refuse("请输入搜索内容");
            }
            for (Entry e : ENTRIES) {
                if (channelName.equals(channelName(e)) && e.text().contains(word)) {
                    rows.add(e);
                }
            }
            if (rows.isEmpty()) {
                return Reply.ok("在" + channelName + "里没有找到“" + word + "”。");
            }
        } else if (key.equals(SHELF)) {
            for (String kept : SHELVES.getOrDefault(account.code, List.of())) {
                rows.add(entry(kept));
            }
            if (rows.isEmpty()) {
                return Reply.ok("书架上还没有内容，看到喜欢的可以放入我的书架。");
            }
        } else {
            for (Entry e : ENTRIES) {
                if (e.category().equals(key)) {
                    rows.add(e);
                }
            }
            if (rows.isEmpty()) {
                return Reply.ok("该栏目暂无内容，敬请期待！");
            }
        }
        int pages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        pageNo = Math.min(pageNo, pages);
        List<String> fields = head(LIST, "", List.of(), false);
        List<Entry> shown = rows.subList((pageNo - 1) * PAGE_SIZE, Math.min(rows.size(), pageNo * PAGE_SIZE));
        paging(fields, shown.size(), pageNo, pages);
        for (Entry e : shown) {
            group(fields, new String[] {e.key(), e.title()});
        }
        return Reply.ok("", fields.toArray(new String[0]));
    }

    private static Entry entry(String key) {
        for (Entry e : ENTRIES) {
            if (e.key().equals(key)) {
                return e;
            }
        }
        return null;
    }

    private static String channelName(Entry entry) {
        String channel = "";
        for (Category category : CATEGORIES) {
            if (category.key().equals(entry.category())) {
                channel = category.channel();
            }
        }
        // the search screen's categories and the wheel keys they search
        return switch (channel) {
            case "2" -> "新闻";
            case "7" -> "生活";
            case "3" -> "休闲";
            case "8" -> "书院";
            case "9" -> "图片";
            default -> "查询";
        };
    }

    /** An article page: LINES lines of its text, with the commands for comments and 我的书架. */
    private static Reply article(Entry entry, int pageNo) {
        int pages = Math.max(1, (entry.lines().size() + LINES - 1) / LINES);
        pageNo = Math.min(pageNo, pages);
        List<String> lines = entry.lines().subList((pageNo - 1) * LINES, Math.min(entry.lines().size(), pageNo * LINES));
        List<String> fields = head(ARTICLE, entry.title() + (pages > 1 ? "（" + pageNo + "/" + pages + "）" : ""),
                lines, true);
        paging(fields, 0, pageNo, pages);
        return Reply.ok("", fields.toArray(new String[0]));
    }

    /** A picture page: one group whose entry is the picture id and its absolute URL. */
    private static Reply picture(Entry entry) {
        List<String> fields = head(PICTURE, entry.title(), List.of(), false);
        paging(fields, 1, 1, 1);
        group(fields, new String[] {entry.key(), pictureBase + entry.key() + ".png"});
        return Reply.ok("", fields.toArray(new String[0]));
    }

    private static Reply comments(Entry entry, int pageNo) {
        List<String[]> all = COMMENTS_BY_ENTRY.getOrDefault(entry.key(), List.of());
        if (all.isEmpty()) {
            // no group: the app shows this text
            List<String> fields = head("0", "", List.of(), false);
            paging(fields, 0, 1, 1);
            return Reply.ok("《" + entry.title() + "》还没有评论，欢迎发表您的看法。", fields.toArray(new String[0]));
        }
        int pages = (all.size() + COMMENTS - 1) / COMMENTS;
        pageNo = Math.min(pageNo, pages);
        List<String[]> shown = all.subList((pageNo - 1) * COMMENTS, Math.min(all.size(), pageNo * COMMENTS));
        List<String> fields = head("0", "", List.of(), false);
        paging(fields, shown.size(), pageNo, pages);
        for (String[] comment : shown) {
            group(fields, new String[] {"title", comment[0]}, new String[] {"text", comment[1]});
        }
        return Reply.ok("", fields.toArray(new String[0]));
    }

    /** c3 is "entry key*text" (the text may hold commas and stars). */
    private static Reply post(Account account, Entry entry, String pairs) {
        String text = pairs.substring(pairs.indexOf('*') + 1).trim();
        if (text.isEmpty()) {
            return Reply.refuse("请输入评论内容。");
        }
        COMMENTS_BY_ENTRY.computeIfAbsent(entry.key(), k -> new ArrayList<>()).add(0,
                new String[] {"网友" + account.code, text});
        return Reply.ok("评论发表成功！");
    }

    /**
     * notice, code, message, the lines, an unread number, flags, then the commands as
     * (id, type, label): type 3 查看评论, 2 发表评论, 1 放入我的书架.
     */
    private static List<String> head(String code, String message, List<String> lines, boolean commands) {
        List<String> fields = new ArrayList<>(List.of("", code, message, String.valueOf(lines.size())));
        fields.addAll(lines);
        fields.addAll(List.of("0", "0"));
        if (commands) {
            fields.addAll(List.of("3", "c", "3", "查看评论", "p", "2", "发表评论", "s", "1", "放入书架"));
        } else {
            fields.add("0");
        }
        return fields;
    }

    private static void paging(List<String> fields, int groups, int pageNo, int pages) {
        fields.addAll(List.of(String.valueOf(groups), String.valueOf(pageNo), String.valueOf(pages)));
    }

    /** One group of type 1 whose entries are (kind, required, width, key, value). */
    private static void group(List<String> fields, String[]... entries) {
        fields.addAll(List.of("1", String.valueOf(entries.length)));
        for (String[] entry : entries) {
            fields.addAll(List.of("0", "0", "0", entry[0], entry[1]));
        }
    }

    /** GET /pic/<entry key>.png: the picture, drawn in its colour. */
    private static void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pic/".length());
        Entry entry = name.endsWith(".png") ? entry(name.substring(0, name.length() - 4)) : null;
        if (entry == null || entry.color() == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(entry.color());
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.WHITE);
            g.drawRect(8, 8, 143, 103);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, out.size());
            exchange.getResponseBody().write(out.toByteArray());
        }
        exchange.close();
    }
}
