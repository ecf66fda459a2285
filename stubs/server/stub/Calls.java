/*
 * Part of the stand-in server (see StubServer): call-back calls and family numbers on the account
 * service.
 */
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.Accounts.Account;
import stub.StubServer.Reply;

final class Calls {
    static final int ACCOUNT = 1;
    /** What one call-back to one number costs, in fen. */
    static final int FEE = 10;
    /** How the app marks an empty family slot. */
    static final String EMPTY = "00000000000";
    /** The five family numbers of each account, by account code. */
    static final Map<String, String[]> FAMILY = new ConcurrentHashMap<>();

    static void install() {
        StubServer.route(ACCOUNT, "0", r -> Accounts.signedIn(r, a -> call(r, a)));
        StubServer.route(ACCOUNT, "3", r -> Accounts.signedIn(r, a -> Reply.ok("", family(a))));
        StubServer.route(ACCOUNT, "4", r -> Accounts.signedIn(r, a -> saveFamily(r, a)));
    }

    private static String[] family(Account account) {
        return FAMILY.computeIfAbsent(account.code, c -> new String[] {EMPTY, EMPTY, EMPTY, EMPTY, EMPTY});
    }

    /** z = the five numbers, raw and comma-joined; an empty one clears its slot. */
    private static Reply saveFamily(Request request, Account account) {
        String[] z = request.list("z");
        if (z.length != 5) {
            return Reply.refuse("亲情号码须为5个，请重新设置。");
        }
        List<String> set = new ArrayList<>();
        for (String number : z) {
            if (!number.isEmpty() && !number.matches("1\\d{10,15}")) {
                return Reply.refuse("亲情号码" + number + "不正确，请重新输入。");
            }
            if (!number.isEmpty()) {
                set.add(number);
            }
        }
        String[] slots = family(account);
        for (int i = 0; i < 5; i++) {
            slots[i] = z[i].isEmpty() ? EMPTY : z[i];
        }
        return Reply.ok(set.isEmpty() ? "亲情号码已清空。" : "亲情号码设置成功：" + String.join("、", set) + "。");
    }

    /** p = code, PIN, this phone, then the numbers to call back. */
    private static Reply call(Request request, Account account) {
        String[] p = request.payload();
        List<String> numbers = new ArrayList<>();
        for (int i = 3; i < p.length; i++) {
            if (!p[i].trim().isEmpty()) {
                numbers.add(p[i].trim());
            }
        }
        if (numbers.isEmpty()) {
            return Reply.refuse("请输入被叫号码！");
        }
        for (String number : numbers) {
            if (!number.matches("\\d{3,20}")) {
                return Reply.refuse("被叫号码" + number + "不正确，请重新输入。");
            }
        }
        int cost = FEE * numbers.size();
        if (account.balance < cost) {
            return Reply.refuse("您的余额" + Accounts.yuan(account.balance) + "不足，请充值后再呼叫。");
        }
        account.balance -= cost;
        account.calls.addAll(numbers);
        String level = String.valueOf(Math.min(6, account.balance / 100));
        return Reply.ok("正在为您回拨" + String.join("、", numbers) + "，请稍候接听来电。", level,
                "您的余额：" + Accounts.yuan(account.balance), "0", "0");
    }
}
