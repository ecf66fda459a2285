/*
 * Part of the stand-in server (see StubServer): the account jobs on the user service (free credit,
 * log-in, PIN change, password retrieval, caller number) and the balance on the account service.
 */
package stub;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import stub.Accounts.Account;
import stub.StubServer.Reply;

final class Users {
    static final int USER = 4;
    /** Caller-number changes waiting for their code, by account code: {new number, verification code}. */
    static final Map<String, String[]> PENDING = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    static void install() {
        StubServer.route(USER, "1", Users::freeCredit);
        StubServer.route(USER, "2", r -> Accounts.signedIn(r, a -> logIn(r, a)));
        StubServer.route(USER, "8", r -> Accounts.signedIn(r, a -> changePin(r, a)));
        StubServer.route(USER, "9", r -> retrieve(r.get("n"), false));
        StubServer.route(USER, "10", r -> retrieve(Request.hex(r.get("n")), true));
        StubServer.route(USER, "12", r -> Accounts.signedIn(r, a -> Reply.ok("您现在的主叫号码是" + a.phone
                + "，请输入新的主叫号码，验证码将以短信发送到新号码。")));
        StubServer.route(USER, "13", r -> Accounts.signedIn(r, a -> sendCode(r, a)));
        StubServer.route(USER, "14", r -> Accounts.signedIn(r, a -> changePhone(r, a)));
        StubServer.route(Calls.ACCOUNT, "2", r -> Accounts.signedIn(r, a -> Reply.ok("您的账号" + a.code + "当前余额为"
                + Accounts.yuan(a.balance) + "。")));
    }

    /** n = hex(this phone). A phone without an account gets one with free credit and a trial call. */
    private static Reply freeCredit(Request request) {
        String phone = Request.hex(request.get("n"));
        if (!phone.matches("\\d{7,16}")) {
            return Reply.refuse("请输入正确的手机号码！");
        }
        if (Accounts.byPhone(phone) != null) {
            return Reply.refuse("####本机号码" + phone + "已经领取过免费话费，请用已有账号登录。");
        }
        Account a = Accounts.open(phone);
        return Reply.ok("恭喜您获赠话费" + Accounts.yuan(a.balance) + "！您的账号：" + a.code + "，密码：" + a.pin + "。",
                a.code, a.pin, "0", String.valueOf(Math.min(6, a.balance / 100)), "0", "0", "0", "0",
                "输入对方号码后按呼叫，系统将回拨本机" + phone + "，接听后为您接通对方。");
    }

    /** p = code, PIN as typed; n = the phone this account is now used on. */
    private static Reply logIn(Request request, Account account) {
        account.phone = request.get("n");
        return Reply.ok("账号设置成功！账号" + account.code + "已绑定本机号码" + account.phone + "，余额"
                + Accounts.yuan(account.balance) + "。");
    }

    /** p = code, old PIN, new PIN. */
    private static Reply changePin(Request request, Account account) {
        String[] p = request.payload();
        if (p.length < 3 || !p[2].matches("\\d{1,8}")) {
            return Reply.refuse("新密码只能是1到8位数字！");
        }
        account.pin = p[2];
        return Reply.ok("密码修改成功，请牢记您的新密码。");
    }

    /** c=9 asks to confirm the phone, c=10 sends the account and PIN to it (the reply shows the message). */
    private static Reply retrieve(String phone, boolean send) {
        Account account = Accounts.byPhone(phone);
        if (account == null) {
            return Reply.refuse("号码" + phone + "没有注册账号，请先领取免费话费。");
        }
        if (!send) {
            return Reply.ok("账号和密码将以短信发送到" + phone + "，确认发送吗？");
        }
        return Reply.ok("已发送到" + phone + "。短信内容：您的账号" + account.code + "，密码" + account.pin + "。");
    }

    /** z = the new caller number; a code is kept for it (the reply shows the message). */
    private static Reply sendCode(Request request, Account account) {
        String number = request.get("z");
        if (!number.matches("\\d{7,16}")) {
            return Reply.refuse("请输入正确的主叫号码！");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        PENDING.put(account.code, new String[] {number, code});
        return Reply.ok("验证码已发送到" + number + "。短信内容：验证码" + code + "。");
    }

    /** z = number*code; the number becomes the account's when both match the code sent. */
    private static Reply changePhone(Request request, Account account) {
        String[] pending = PENDING.get(account.code);
        if (pending == null || !request.get("z").equals(pending[0] + "*" + pending[1])) {
            return Reply.refuse("验证码错误，请重新输入。");
        }
        PENDING.remove(account.code);
        account.phone = pending[0];
        return Reply.ok("主叫号码已更改为" + account.phone + "。");
    }
}
