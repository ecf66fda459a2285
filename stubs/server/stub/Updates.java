/*
 * Part of the stand-in server (see StubServer): the channel (menu) updates and the client's latest version.
 */
package stub;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer.Reply;

final class Updates {
    static final int CLIENT = 7, ORDER = 10;

    /** A content channel as the server has it: code, name, version, and its rows as (id, name) pairs in order. */
    record Channel(String code, String name, int version, String... rows) {
    }

    /** The app's built-in channel versions, except 书院, which the server has one version newer with two more rows. */
    static final Channel[] CHANNELS = {
        new Channel("21", "购物", 1092), new Channel("1", "百宝箱", 1074), new Channel("2", "新闻", 1082),
        new Channel("3", "休闲", 1091), new Channel("7", "生活", 1088),
        new Channel("8", "书院", 1062, "829", "青春校园", "833", "悬疑恐怖", "828", "都市言情", "826", "玄幻武侠",
                "832", "军事历史", "17510", "职场商战", "17511", "名家散文"),
        new Channel("9", "图片", 1088), new Channel("11", "游戏", 1048), new Channel("10", "软件", 1068),
        new Channel("4", "下载", 1067),
    };

    static void install() {
        StubServer.route(ORDER, "4", r -> Accounts.signedIn(r, a -> table()));
        StubServer.route(ORDER, "1", r -> Accounts.signedIn(r, a -> update(r)));
        StubServer.route(CLIENT, "5", r -> Accounts.signedIn(r, a -> version(r)));
    }

    /** The latest client version, compared with chars 2..4 of the app's (V1100 → 100); set with -Dstub.clientVersion. */
    static int latestClient() {
        return Integer.parseInt(System.getProperty("stub.clientVersion", "101"));
    }

    /** c=4: [trigger, client version, highest channel version, N, N×(code, version, description)]. */
    private static Reply table() {
        List<String> fields = new ArrayList<>();
        int highest = 0;
        for (Channel channel : CHANNELS) {
            fields.add(channel.code());
            fields.add(String.valueOf(channel.version()));
            fields.add(channel.name() + "频道：第" + channel.version() + "版");
            highest = Math.max(highest, channel.version());
        }
        fields.addAll(0, List.of("1", String.valueOf(latestClient()), String.valueOf(highest),
                String.valueOf(CHANNELS.length)));
        return Reply.ok("", fields.toArray(new String[0]));
    }

    /**
     * c=1, a2 = "code*version,…" (the client's versions): the channels the server has newer, as
     * [N, N×code, N×version, title, status, N×(rows, 1, code), rows×(code, version, id, code, name, order, mark)];
     * the app drops the channel's rows (package = code) and puts the new ones. Nothing newer: "no".
     */
    private static Reply update(Request request) {
        List<Channel> newer = new ArrayList<>();
        for (String pair : request.list("a2")) {
            String[] codeVersion = pair.split("\\*");
            for (Channel channel : CHANNELS) {
                if (channel.code().equals(codeVersion[0]) && channel.version() > Integer.parseInt(codeVersion[1])) {
                    newer.add(channel);
                }
            }
        }
        if (newer.isEmpty()) {
            return Reply.refuse("no");
        }
        List<String> fields = new ArrayList<>();
        List<String> records = new ArrayList<>();
        List<String> names = new ArrayList<>();
        fields.add(String.valueOf(newer.size()));
        newer.forEach(c -> fields.add(c.code()));
        newer.forEach(c -> fields.add(String.valueOf(c.version())));
        fields.add("频道更新");
        fields.add(String.valueOf(newer.size()));
        for (Channel channel : newer) {
            fields.addAll(List.of(String.valueOf(channel.rows().length / 2), "1", channel.code()));
            for (int i = 0; i < channel.rows().length; i += 2) {
                records.addAll(List.of(channel.code(), String.valueOf(channel.version()), channel.rows()[i],
                        channel.code(), channel.rows()[i + 1], String.valueOf(i / 2 + 1), "0"));
            }
            names.add(channel.name() + "（第" + channel.version() + "版，" + channel.rows().length / 2 + "个栏目）");
        }
        fields.addAll(records);
        return Reply.ok("已更新" + String.join("、", names) + "。", fields.toArray(new String[0]));
    }

    /** CLIENT c=5, a = the product: [latest version, address head, address tail]. */
    private static Reply version(Request request) {
        int latest = latestClient();
        return Reply.ok("", String.valueOf(latest), "http://localhost:18086/hb/download/",
                request.get("a") + "_" + latest + ".jad");
    }
}
