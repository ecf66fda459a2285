/*
 * Part of the stand-in server (see StubServer): the referrer and the latest offers on the client service.
 */
package stub;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubServer.Reply;

final class Client {
    static final int CLIENT = 7;
    /** The referrer each account has set, by account code. */
    static final Map<String, String> REFERRERS = new ConcurrentHashMap<>();
    /** The offers on now. */
    static final List<String> OFFERS = new CopyOnWriteArrayList<>(List.of("充值50元送5元话费", "每晚20点后回拨通话8折"));

    static void install() {
        StubServer.route(CLIENT, "1", r -> Accounts.signedIn(r, a -> Reply.ok(REFERRERS.getOrDefault(a.code, ""))));
        StubServer.route(CLIENT, "2", r -> Accounts.signedIn(r, a -> {
            String referrer = r.get("a");
            if (referrer.equals(a.code) || !Accounts.BY_CODE.containsKey(referrer)) {
                return Reply.refuse("推荐人账号" + referrer + "不正确，请重新输入。");
            }
            REFERRERS.put(a.code, referrer);
            return Reply.ok("推荐人设置成功，您的推荐人是" + referrer + "。");
        }));
        StubServer.route(CLIENT, "4", r -> Accounts.signedIn(r, a -> {
            StringBuilder text = new StringBuilder("最新优惠：");
            for (int i = 0; i < OFFERS.size(); i++) {
                text.append("\n").append(i + 1).append(". ").append(OFFERS.get(i));
            }
            return Reply.ok(text.toString());
        }));
    }
}
