/*
 * Part of the stand-in server (see StubServer): call-back calls on the account service.
 */
package stub;

import java.util.ArrayList;
import java.util.List;

import stub.Accounts.Account;
import stub.StubServer.Reply;

final class Calls {
    static final int ACCOUNT = 1;
    /** What one call-back to one number costs, in fen. */
    static final int FEE = 10;

    static void install() {
        StubServer.route(ACCOUNT, "0", r -> Accounts.signedIn(r, a -> call(r, a)));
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
