/*
 * Part of the stand-in server (see StubServer): the server-defined form (USER c=6), here 投诉建议.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.Accounts.Account;
import stub.StubServer.Reply;

public final class Forms {
    static final String KEY = "suggest";
    /** Options: id, kind (2 input / 1 note), label, selected (1 numeric), 0, max length. */
    static final String[][] OPTIONS = {
        {"phone", "2", "联系电话", "1", "0", "16"},
        {"text", "2", "投诉或建议内容", "0", "0", "200"},
        {"note", "1", "请留下您的联系电话和意见，我们会尽快答复您。", "0", "0", "0"}
    };
    /** What each account has sent, by field label. */
    static final Map<String, List<Map<String, String>>> SENT = new ConcurrentHashMap<>();

    static void install() {
        StubServer.route(Recharge.USER, "6", r -> Accounts.signedIn(r, a -> form(r, a)));
    }

    /** The last form an account sent, by field label, or null; read by the tests. */
    public static Map<String, String> lastSent(String code) {
        List<Map<String, String>> list = SENT.get(code);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Without z: the form. With z = key,id*text,...: the submit. */
    private static Reply form(Request request, Account account) {
        if (!request.has("z")) {
            List<String> fields = new ArrayList<>(List.of(KEY, "投诉建议", String.valueOf(OPTIONS.length)));
            for (String[] option : OPTIONS) {
                fields.addAll(List.of(option));
            }
            return Reply.ok("", fields.toArray(new String[0]));
        }
        String[] z = request.list("z");
        if (!KEY.equals(z[0])) {
            return Reply.refuse("表单已更新，请重新打开。");
        }
        Map<String, String> sent = new LinkedHashMap<>();
        for (int i = 1; i < z.length; i++) {
            String[] pair = z[i].split("\\*", 2);
            String label = null;
            for (String[] option : OPTIONS) {
                if ("2".equals(option[1]) && option[0].equals(pair[0])) {
                    label = option[2];
                }
            }
            if (label == null || pair.length < 2 || pair[1].trim().isEmpty()) {
                return Reply.refuse("表单内容不完整，请重新填写。");
            }
            sent.put(label, pair[1]);
        }
        SENT.computeIfAbsent(account.code, k -> new ArrayList<>()).add(sent);
        return Reply.ok("感谢您的投诉建议！我们已收到您的" + String.join("、", sent.keySet()) + "，将尽快回复到"
                + sent.getOrDefault("联系电话", account.phone) + "。");
    }
}
