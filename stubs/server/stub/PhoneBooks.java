/*
 * Part of the stand-in server (see StubServer): the phone-book backup, upload (c=1) and paged download (c=2).
 */
package stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.Accounts.Account;
import stub.StubServer.Reply;

final class PhoneBooks {
    static final int RECORD = 6;
    /** Records per download page. */
    static final int PAGE = 50;

    /** Per account code: the stored records, each {group, number, name}, in the order they came. */
    static final Map<String, List<String[]>> BOOKS = new ConcurrentHashMap<>();

    static void install() {
        StubServer.route(RECORD, "1", r -> Accounts.signedIn(r, a -> upload(r, a)));
        StubServer.route(RECORD, "2", r -> Accounts.signedIn(r, a -> download(r, a)));
    }

    /**
     * a = "g,tel,name,g,tel,name,...", one batch. s1 = 0: the phone's numbers replace the stored ones
     * of the same name; s1 = 1: a name already stored keeps its numbers and only new names are added.
     */
    private static Reply upload(Request request, Account account) {
        String[] a = request.list("a");
        if (a.length % 3 != 0) {
            return Reply.refuse("上传的电话簿格式错误。");
        }
        boolean phoneWins = !"1".equals(request.get("s1"));
        synchronized (BOOKS) {
            List<String[]> book = BOOKS.computeIfAbsent(account.code, k -> new ArrayList<>());
            Set<String> stored = new HashSet<>();
            Set<String> sent = new HashSet<>();
            for (String[] record : book) {
                stored.add(record[2]);
            }
            for (int i = 0; i < a.length; i += 3) {
                sent.add(a[i + 2]);
            }
            if (phoneWins) {
                book.removeIf(record -> sent.contains(record[2]));
            }
            for (int i = 0; i < a.length; i += 3) {
                String[] record = {a[i], a[i + 1], a[i + 2]};
                if ((phoneWins || !stored.contains(record[2])) && !has(book, record)) {
                    book.add(record);
                }
            }
            return Reply.ok("电话簿已保存，共" + book.size() + "条记录。");
        }
    }

    private static boolean has(List<String[]> book, String[] record) {
        for (String[] r : book) {
            if (r[1].equals(record[1]) && r[2].equals(record[2])) {
                return true;
            }
        }
        return false;
    }

    /** q = the page, from 1: [page count, page, (g, tel, name) × up to PAGE]. */
    private static Reply download(Request request, Account account) {
        synchronized (BOOKS) {
            List<String[]> book = BOOKS.getOrDefault(account.code, new ArrayList<>());
            if (book.isEmpty()) {
                return Reply.refuse("您还没有上传过电话簿。");
            }
            int pages = (book.size() + PAGE - 1) / PAGE;
            int page = Integer.parseInt(request.get("q"));
            if (page < 1 || page > pages) {
                return Reply.refuse("没有第" + page + "页。");
            }
            List<String> fields = new ArrayList<>(List.of(String.valueOf(pages), String.valueOf(page)));
            for (String[] record : book.subList((page - 1) * PAGE, Math.min(book.size(), page * PAGE))) {
                fields.addAll(List.of(record));
            }
            return Reply.ok("", fields.toArray(new String[0]));
        }
    }
}
