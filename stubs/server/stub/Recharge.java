/*
 * Part of the stand-in server (see StubServer): recharge cards (USER c=3,4,5) and the bank transfer
 * notice (ACCOUNT_TABLE c=2..5).
 */
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.Accounts.Account;
import stub.StubServer.Reply;

public final class Recharge {
    static final int USER = 4, ACCOUNT_TABLE = 5;
    static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国建设银行", "招商银行"};

    /** A card: its password, its face value in yuan, and the account it went to once used. */
    static final class Card {
        final String password;
        final int face;
        String usedBy;

        Card(String password, int face) {
            this.password = password;
            this.face = face;
        }
    }

    /** The valid cards: numbers 130000001.., 9 digits; passwords 8 digits; 50 or 100 yuan. */
    static final Map<String, Card> CARDS = new ConcurrentHashMap<>();
    /** The shopping wallets by account code, in fen. */
    static final Map<String, Integer> WALLETS = new ConcurrentHashMap<>();
    /** The transfer notices by account code, as "bank,account,amount,kind". */
    static final Map<String, List<String>> NOTICES = new ConcurrentHashMap<>();

    /**
     * The card groups of 更多充值卡 per fill type (0 own, 1 guest): key = the number of values the form
     * sends, title, then (id, kind 2 input / 1 note, label, selected 1 numeric, 0, max length, status).
     * The first guest group has status 1 on its account field, so the app inserts the confirm field,
     * and has no note; the second brings its own confirm field and a note.
     */
    static final String[][][] GROUPS = {
        {
            {"3", "电信充值卡", "0,2,充值卡号,1,0,9,0", "1,2,充值卡密码,1,0,8,0", "2,2,充值面额,1,0,3,0",
                "3,1,支持面额50、100元的全国电信充值卡。,0,0,0,0"},
            {"3", "神州行全国卡", "0,2,充值卡号,1,0,9,0", "1,2,充值卡密码,1,0,8,0", "2,2,充值面额,1,0,3,0",
                "3,1,支持卡号9位、密码8位的神州行全国卡。,0,0,0,0"}
        },
        {
            {"4", "电信充值卡", "10,2,充值账号或手机号码,1,0,16,1", "0,2,充值卡号,1,0,9,0",
                "1,2,充值卡密码,1,0,8,0", "2,2,充值面额,1,0,3,0"},
            {"4", "神州行全国卡", "10,2,充值账号或手机号码,1,0,16,0", "11,2,确认充值账号或手机号码,1,0,16,0",
                "0,2,充值卡号,1,0,9,0", "1,2,充值卡密码,1,0,8,0", "2,2,充值面额,1,0,3,0",
                "3,1,替人充值：充值到对方账号。,0,0,0,0"}
        }
    };

    static {
        for (int i = 1; i <= 30; i++) {
            String n = String.format("%02d", i);
            CARDS.put("1300000" + n, new Card("200000" + n, i % 2 == 0 ? 100 : 50));
        }
    }

    static void install() {
        StubServer.route(USER, "3", r -> Accounts.signedIn(r, a -> groups(r, a)));
        StubServer.route(USER, "4", Recharge::order);
        StubServer.route(USER, "5", Recharge::batchOrder);
        StubServer.route(ACCOUNT_TABLE, "4", r -> Accounts.signedIn(r, a -> Reply.ok(String.join(",", BANKS))));
        for (String c : new String[] {"2", "3", "5"}) {
            StubServer.route(ACCOUNT_TABLE, c, r -> Accounts.signedIn(r, a -> notice(r, a)));
        }
    }

    /** The balance the stand-in keeps for an account, in fen (-1 for none); read by the tests. */
    public static int balance(String code) {
        Account account = Accounts.BY_CODE.get(code);
        return account == null ? -1 : account.balance;
    }

    /** The last transfer notice of an account, or null; read by the tests. */
    public static String lastNotice(String code) {
        List<String> list = NOTICES.get(code);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** a = 0 own / 1 guest; o = 1 asks only for the card-delivery text. */
    private static Reply groups(Request request, Account account) {
        String[][] groups = GROUPS["1".equals(request.get("a")) ? 1 : 0];
        if ("1".equals(request.get("o"))) {
            StringBuilder titles = new StringBuilder();
            for (String[] group : groups) {
                titles.append(titles.length() == 0 ? "" : "、").append(group[1]);
            }
            return Reply.ok("送卡上门：" + titles + "等充值卡可送到本机号码" + account.phone + "登记的地址，送达后充入账号"
                    + account.code + "。");
        }
        List<String> fields = new ArrayList<>();
        fields.add(String.valueOf(groups.length));
        for (String[] group : groups) {
            fields.add(group[0]);
            fields.add(group[1]);
            fields.add(String.valueOf(group.length - 2));
            for (int i = 2; i < group.length; i++) {
                fields.addAll(List.of(group[i].split(",", -1)));
            }
        }
        return Reply.ok("", fields.toArray(new String[0]));
    }

    /** p = code[, guest account when a=1], cardNo*face, cardPassword. */
    private static Reply order(Request request) {
        String[] p = request.payload();
        boolean guest = "1".equals(request.get("a"));
        int i = guest ? 2 : 1;
        if (p.length < i + 2 || p[i].indexOf('*') < 0) {
            return Reply.refuse("充值信息不完整，请重新输入。");
        }
        String[] card = p[i].split("\\*", 2);
        return recharge(p[0], guest ? p[1] : p[0], card[0], p[i + 1], card[1], "1".equals(request.get("o")));
    }

    /** p = code, then position*value for each input of the card form: own 0,1,2; guest 0 (account), 2,3,4. */
    private static Reply batchOrder(Request request) {
        String[] p = request.payload();
        Map<String, String> fields = new HashMap<>();
        for (int i = 1; i < p.length; i++) {
            String[] pair = p[i].split("\\*", 2);
            if (pair.length == 2) {
                fields.put(pair[0], pair[1]);
            }
        }
        boolean guest = "1".equals(request.get("a"));
        int first = guest ? 2 : 0;
        String target = guest ? fields.getOrDefault("0", "") : p[0];
        return recharge(p[0], target, fields.getOrDefault(String.valueOf(first), ""),
                fields.getOrDefault(String.valueOf(first + 1), ""), fields.getOrDefault(String.valueOf(first + 2), ""),
                "1".equals(request.get("o")));
    }

    /** o = 1 (the shopping channel's 购物钱包) credits the shopping wallet, which is kept apart from the balance. */
    private static synchronized Reply recharge(String code, String to, String cardNo, String password, String face,
            boolean wallet) {
        if (!Accounts.BY_CODE.containsKey(code)) {
            return Reply.refuse("账号不存在，请到【账户】→【账号设置】里重新设置。");
        }
        Account target = Accounts.BY_CODE.containsKey(to) ? Accounts.BY_CODE.get(to) : Accounts.byPhone(to);
        if (target == null) {
            return Reply.refuse("充值账号或手机号码" + to + "不存在，请核对后重新输入。");
        }
        Card card = CARDS.get(cardNo);
        if (card == null || !card.password.equals(password)) {
            return Reply.refuse("充值卡号或密码错误，请核对后重新输入。");
        }
        if (card.usedBy != null) {
            return Reply.refuse("充值卡" + cardNo + "已经使用过，不能再次充值。");
        }
        if (!String.valueOf(card.face).equals(face)) {
            return Reply.refuse("充值面额" + face + "元与卡面金额不一致，请重新输入。");
        }
        card.usedBy = target.code;
        if (wallet) {
            int total = WALLETS.merge(target.code, card.face * 100, Integer::sum);
            return Reply.ok("购物钱包充值成功！账号" + target.code + "的购物钱包已充入" + Accounts.yuan(card.face * 100)
                    + "，当前购物钱包余额" + Accounts.yuan(total) + "。");
        }
        target.balance += card.face * 100;
        return Reply.ok("充值成功！账号" + target.code + "已充入" + Accounts.yuan(card.face * 100) + "，当前余额"
                + Accounts.yuan(target.balance) + "。");
    }

    /** z = the index of the chosen bank in the list, c2 = the account to credit, c3 = the amount. */
    private static Reply notice(Request request, Account account) {
        String z = request.get("z");
        if (!z.matches("\\d+") || Integer.parseInt(z) >= BANKS.length) {
            return Reply.refuse("请选择转入的银行。");
        }
        String to = request.get("c2");
        if (!Accounts.BY_CODE.containsKey(to) && Accounts.byPhone(to) == null) {
            return Reply.refuse("充值账号" + to + "不存在，请核对后重新输入。");
        }
        String amount = request.get("c3");
        if (!amount.matches("\\d{1,6}(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            return Reply.refuse("转账金额" + amount + "不正确，请重新输入。");
        }
        String bank = BANKS[Integer.parseInt(z)];
        String kind = "3".equals(request.get("c")) ? "购物钱包" : "话费";
        NOTICES.computeIfAbsent(account.code, k -> new ArrayList<>()).add(bank + "," + to + "," + amount + "," + kind);
        return Reply.ok("转账通知已收到：您从" + bank + "转入" + amount + "元，核实到账后充入账号" + to + "的" + kind + "。");
    }
}
