/*
 * Part of the stand-in server (see StubServer): the SMS service, sending and the popular templates.
 */
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.Accounts.Account;
import stub.StubServer.Reply;

final class Sms {
    static final int ITEM = 9;
    static final String[] GROUPS = {"经典短信", "爱情短信", "节日短信", "搞笑短信", "整人短信", "结婚短信", "祝福短信"};
    /** The server's own texts for each group; a sequence a picks where a set of ten starts. */
    static final String[][] TEXTS = {
        {"海内存知己，天涯若比邻。", "莫愁前路无知己，天下谁人不识君。", "但愿人长久，千里共婵娟。", "劝君更尽一杯酒，西出阳关无故人。"},
        {"遇见你是我最美的意外。", "想你的时候，风都是甜的。", "愿得一心人，白首不相离。"},
        {"佳节又至，愿你团圆美满。", "新春快乐，万事如意！", "中秋月圆，人也团圆。"},
        {"我不是胖，只是对地球的吸引力太大。", "闹钟响了三遍，梦还没做完。", "减肥从明天开始，今天先吃饱。"},
        {"你的快递到了，请到月球取件。", "回头看看，后面有人在笑你。", "别动，你肩上有只会说话的蚊子。"},
        {"新婚快乐，百年好合！", "执子之手，与子偕老。", "愿你们相亲相爱，早生贵子。"},
        {"祝你身体健康，心想事成。", "愿好运一直陪着你。", "平安喜乐，万事胜意。"},
    };
    /** The messages each account has sent: text and the recipients. */
    static final Map<String, List<String>> SENT = new ConcurrentHashMap<>();

    static void install() {
        StubServer.route(ITEM, "1", r -> Accounts.signedIn(r, a -> templates(r)));
        StubServer.route(ITEM, "11", r -> Accounts.signedIn(r, a -> send(r, a)));
    }

    /** Template i of group g for sequence a. */
    static String template(int group, int sequence, int i) {
        String[] texts = TEXTS[group];
        return texts[(sequence + i) % texts.length] + "（第" + (sequence + 1) + "期" + (i + 1) + "）";
    }

    /** z=0: all 70 templates group by group; z=1..7: the ten of group z-1. */
    private static Reply templates(Request request) {
        int z = Integer.parseInt(request.get("z"));
        int sequence = request.has("a") ? Integer.parseInt(request.get("a")) : 0;
        if (z < 0 || z > GROUPS.length || sequence < 0) {
            return Reply.refuse("没有这类短信。");
        }
        List<String> fields = new ArrayList<>();
        fields.add(z == 0 ? "流行短信" : GROUPS[z - 1]);
        for (int group = z == 0 ? 0 : z - 1; group < (z == 0 ? GROUPS.length : z); group++) {
            for (int i = 0; i < 10; i++) {
                fields.add(template(group, sequence, i));
            }
        }
        return Reply.ok("已更新" + fields.get(0) + (fields.size() - 1) + "条。", fields.toArray(new String[0]));
    }

    /** z = 1 single or 4 group send; c1 = the recipients (empty ones kept); c2 = the text. */
    private static Reply send(Request request, Account account) {
        List<String> numbers = new ArrayList<>();
        for (String number : request.get("c1").split(",")) {
            if (!number.trim().isEmpty()) {
                numbers.add(number.trim());
            }
        }
        String text = request.get("c2");
        if (numbers.isEmpty()) {
            return Reply.refuse("请输入收信人手机号码！");
        }
        if (text.trim().isEmpty()) {
            return Reply.refuse("请输入短信内容！");
        }
        for (String number : numbers) {
            if (!number.matches("\\d{3,20}")) {
                return Reply.refuse("收信人号码" + number + "不正确，请重新输入。");
            }
        }
        SENT.computeIfAbsent(account.code, k -> new ArrayList<>()).add(text + " → " + String.join(",", numbers));
        return Reply.ok("短信已发送给" + numbers.size() + "位收件人：" + String.join("、", numbers) + "。");
    }
}
