/*
 * Part of the stand-in server (see StubServer): the accounts, the start-up strings and the
 * free-call registration.
 */
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import stub.StubServer.Reply;

final class Accounts {
    static final int REGISTER = 2, STARTUP = 3;
    /** Credit a new account gets, in fen: 60 minutes at 10 fen a minute. */
    static final int FREE_CREDIT = 600;

    static final class Account {
        final String code;
        String pin;
        String phone;
        int balance;
        final List<String> calls = new ArrayList<>();

        Account(String code, String pin, String phone) {
            this.code = code;
            this.pin = pin;
            this.phone = phone;
        }
    }

    static final Map<String, Account> BY_CODE = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static int lastCode = 80000000;

    static void install() {
        StubServer.route(STARTUP, "", r -> Reply.ok("", "欢迎使用", LocalDate.now().toString()));
        StubServer.route(REGISTER, "5", Accounts::register);
    }

    static Account byPhone(String phone) {
        for (Account account : BY_CODE.values()) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    static synchronized Account open(String phone) {
        Account account = new Account(String.valueOf(++lastCode), String.format("%06d", RANDOM.nextInt(1000000)),
                phone);
        account.balance = FREE_CREDIT;
        BY_CODE.put(account.code, account);
        return account;
    }

    /** Runs the handler for the account named by the code and PIN in front of p, or refuses. */
    static Reply signedIn(Request request, Function<Account, Reply> handler) {
        String[] p = request.payload();
        Account account = BY_CODE.get(p[0]);
        if (account == null || p.length < 2 || !account.pin.equals(p[1])) {
            return Reply.refuse("账号或密码错误，请到【账户】→【账号设置】里重新设置。");
        }
        return handler.apply(account);
    }

    static String yuan(int fen) {
        return String.format("%d.%02d元", fen / 100, fen % 100);
    }

    /** p = this phone, then the numbers to call. A new phone gets a new code and PIN and free credit. */
    private static Reply register(Request request) {
        String[] p = request.payload();
        String phone = p[0];
        if (!phone.matches("\\d{7,16}")) {
            return Reply.refuse("请输入正确的本机号码！");
        }
        Account account = byPhone(phone);
        if (account != null) {
            // Without a PIN in the reply the app goes on to the log-in form.
            return Reply.ok("本机号码" + phone + "已领取过免费话费，请用已有账号登录。", account.code);
        }
        account = open(phone);
        StringBuilder called = new StringBuilder();
        for (int i = 1; i < p.length; i++) {
            if (!p[i].isEmpty()) {
                account.calls.add(p[i]);
                called.append(called.length() == 0 ? "" : "、").append(p[i]);
            }
        }
        return Reply.ok("免费话费申请成功！您的账号：" + account.code + "，密码：" + account.pin + "，获赠话费"
                + yuan(account.balance) + "。" + (called.length() > 0 ? "正在为您接通" + called + "，请稍候接听来电。" : ""),
                account.code, account.pin);
    }
}
