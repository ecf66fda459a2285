/*
 * Part of the stand-in server (see StubServer): the shop behind the wheel's 购物 ("21"), served as
 * server-driven pages (GAME_EXT, t=14): category and product lists, an order form, the orders
 * placed, and picture pages whose pictures it serves as PNG under /img/.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stub.Accounts.Account;
import stub.StubServer.Reply;

final class Shop {
    static final int GAME_EXT = 14;
    /** Entries on one list or picture page. */
    static final int PAGE_SIZE = 3;
    /** The shop's rows under "21" that this stand-in serves (the app's default menu codes). */
    static final String BROWSE = "17328", ORDERS_PAGE = "17329";
    /** The form's one input, and the TextField constraint it asks for (NUMERIC). */
    static final String QUANTITY = "num";
    static final int NUMERIC = 2;

    record Product(String key, String name, int price, Color color) {
    }

    record Category(String key, String name, List<Product> products) {
        String gallery() {
            return "g" + key;
        }
    }

    static final List<Category> CATEGORIES = List.of(
            new Category("c1", "手机数码", List.of(new Product("p11", "诺基亚N73", 198000, Color.BLUE),
                    new Product("p12", "摩托罗拉E6", 158000, Color.RED), new Product("p13", "三星D908", 238000, Color.GREEN),
                    new Product("p14", "索爱K790", 168000, Color.ORANGE))),
            new Category("c2", "家用电器", List.of(new Product("p21", "电饭煲", 29900, Color.CYAN),
                    new Product("p22", "电风扇", 15900, Color.MAGENTA))),
            new Category("c3", "服装鞋帽", List.of(new Product("p31", "运动鞋", 39900, Color.PINK),
                    new Product("p32", "T恤衫", 5900, Color.YELLOW))),
            new Category("c4", "食品饮料", List.of(new Product("p41", "绿茶", 2500, Color.GREEN.darker()))),
            new Category("c5", "图书音像", List.of(new Product("p51", "唐诗三百首", 1800, Color.GRAY))));

    /** Orders placed, by account code. */
    static final Map<String, List<String>> ORDERS = new ConcurrentHashMap<>();
    /** Session ids handed out, by account code; the app sends its id back as o. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();
    private static String pictureBase;

    static void install() {
        StubServer.route(GAME_EXT, "*", r -> Accounts.signedIn(r, a -> page(r, a)));
        StubServer.CONTEXTS.add(server -> {
            pictureBase = "http://localhost:" + server.getAddress().getPort() + "/img/";
            server.createContext("/img/", Shop::picture);
        });
    }

    /**
     * c2 is the chain of keys walked ("k" or "k1,k2[,k3]"); its last key names the page. c1 is the
     * page number, c3 the form's "key*value" pairs joined by "~~~~".
     */
    private static Reply page(Request request, Account account) {
        String[] chain = request.get("c2").split(",");
        String key = chain[chain.length - 1];
        int pageNo = request.has("c1") ? Math.max(1, Integer.parseInt(request.get("c1"))) : 1;
        Map<String, String> inputs = new HashMap<>();
        for (String pair : request.get("c3").split("~~~~")) {
            int star = pair.indexOf('*');
            if (star > 0) {
                inputs.put(pair.substring(0, star), pair.substring(star + 1));
            }
        }
        String session = SESSIONS.computeIfAbsent(account.code, c -> Long.toHexString(System.nanoTime()));
        if (key.equals(BROWSE)) {
            List<String[]> rows = new ArrayList<>();
            for (Category category : CATEGORIES) {
                rows.add(new String[] {category.key(), category.name()});
            }
            // flags 1: every row opens a page of its own (a category's list)
            return list(session, 1, rows, pageNo);
        }
        if (key.equals(ORDERS_PAGE)) {
            List<String> orders = ORDERS.getOrDefault(account.code, List.of());
            List<String> lines = new ArrayList<>();
            lines.add(orders.isEmpty() ? "您还没有订单。" : "您共有" + orders.size() + "笔订单：");
            for (int i = 0; i < orders.size(); i++) {
                lines.add((i + 1) + ". " + orders.get(i));
            }
            return text(session, lines);
        }
        for (Category category : CATEGORIES) {
            if (key.equals(category.key())) {
                List<String[]> rows = new ArrayList<>();
                // picture id, picture URL (none here), title, link, then the subtitle
                for (Product product : category.products()) {
                    rows.add(new String[] {product.key(), "", "", product.name(), "", "单价" + Accounts.yuan(product.price())});
                }
                rows.add(new String[] {category.gallery(), "", "", "商品图片", "", "共" + category.products().size() + "张"});
                // flags 2: a row asks for its page in place of this list (forms, pictures)
                return list(session, 2, rows, pageNo);
            }
            if (key.equals(category.gallery())) {
                return pictures(session, category, pageNo);
            }
            for (Product product : category.products()) {
                if (key.equals(product.key())) {
                    return inputs.containsKey(QUANTITY) ? order(session, account, product, inputs.get(QUANTITY))
                            : form(session, product);
                }
            }
        }
        return Reply.refuse("该栏目暂无商品，敬请期待！");
    }

    /**
     * A list page: nextCode, session, type 1, flags, then one group per row on this page. A row is
     * its key, then its values: the text alone, or picture id, URL, title, link and subtitle.
     */
    private static Reply list(String session, int flags, List<String[]> rows, int pageNo) {
        int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        pageNo = Math.min(pageNo, pages);
        List<String> fields = header("1", session, 1, flags);
        List<String[]> shown = rows.subList((pageNo - 1) * PAGE_SIZE, Math.min(rows.size(), pageNo * PAGE_SIZE));
        paging(fields, shown.size(), pageNo, pages);
        for (String[] row : shown) {
            String[][] entries = new String[row.length - 1][];
            for (int i = 1; i < row.length; i++) {
                entries[i - 1] = entry("", row[i], "", 0, 0, 0);
            }
            group(fields, 1, row[0], entries);
        }
        return Reply.ok("", fields.toArray(new String[0]));
    }

    /** The order form: the product's text, then the quantity and a note that may stay empty. */
    private static Reply form(String session, Product product) {
        List<String> fields = header("2", session, 2, 0);
        paging(fields, 3, 1, 1);
        group(fields, 2, product.name(), entry("", product.name(), "", 0, 0, 0),
                entry("", "单价：" + Accounts.yuan(product.price()), "", 0, 0, 0),
                entry("", "请输入购买数量后按确定。", "", 0, 0, 0));
        group(fields, 3, "购买信息", entry(QUANTITY, "购买数量", "", NUMERIC, 1, 3));
        group(fields, 3, "备注", entry("note", "备注", "", 0, 0, 20));
        return Reply.ok("", fields.toArray(new String[0]));
    }

    private static Reply order(String session, Account account, Product product, String quantity) {
        if (!quantity.matches("\\d{1,3}") || Integer.parseInt(quantity) == 0) {
            return Reply.refuse("购买数量不正确，请重新输入。");
        }
        int count = Integer.parseInt(quantity);
        String order = product.name() + " " + count + "件，共" + Accounts.yuan(count * product.price());
        ORDERS.computeIfAbsent(account.code, c -> new ArrayList<>()).add(order);
        return text(session, List.of("订购成功！", product.name() + "，单价" + Accounts.yuan(product.price()) + "，数量"
                + count + "件，共计" + Accounts.yuan(count * product.price()) + "。", "可在【交易查询】里查看订单。"));
    }

    /** A form page of text only, which the app shows as a message. */
    private static Reply text(String session, List<String> lines) {
        List<String> fields = header("3", session, 2, 0);
        paging(fields, 1, 1, 1);
        String[][] entries = new String[lines.size()][];
        for (int i = 0; i < lines.size(); i++) {
            entries[i] = entry("", lines.get(i), "", 0, 0, 0);
        }
        group(fields, 2, "", entries);
        return Reply.ok("", fields.toArray(new String[0]));
    }

    /** A picture page: one group per picture, values caption, picture id, absolute picture URL. */
    private static Reply pictures(String session, Category category, int pageNo) {
        List<Product> products = category.products();
        int pages = (products.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        pageNo = Math.min(pageNo, pages);
        List<Product> shown = products.subList((pageNo - 1) * PAGE_SIZE, Math.min(products.size(), pageNo * PAGE_SIZE));
        List<String> fields = header("5", session, 3, 0);
        paging(fields, shown.size(), pageNo, pages);
        for (Product product : shown) {
            String caption = category.name() + "商品图片（第" + pageNo + "/" + pages + "页）：" + product.name();
            group(fields, 4, product.key(), entry("", caption, "", 0, 0, 0),
                    entry("", product.key(), "", 0, 0, 0), entry("", pictureBase + product.key() + ".png", "", 0, 0, 0));
        }
        return Reply.ok("", fields.toArray(new String[0]));
    }

    private static List<String> header(String nextCode, String session, int pageType, int flags) {
        return new ArrayList<>(List.of(nextCode, session, String.valueOf(pageType), String.valueOf(flags)));
    }

    private static void paging(List<String> fields, int groups, int pageNo, int pages) {
        fields.add(String.valueOf(groups));
        fields.add(String.valueOf(pageNo));
        fields.add(String.valueOf(pages));
    }

    private static String[] entry(String key, String value, String hint, int kind, int required, int width) {
        return new String[] {key, value, hint, String.valueOf(kind), String.valueOf(required), String.valueOf(width)};
    }

    private static void group(List<String> fields, int type, String title, String[]... entries) {
        fields.add(String.valueOf(type));
        fields.add(title);
        fields.add(String.valueOf(entries.length));
        for (String[] entry : entries) {
            fields.addAll(List.of(entry));
        }
    }

    /** GET /img/<product key>.png: the product's picture, drawn in its colour. */
    private static void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        Product product = name.endsWith(".png") ? product(name.substring(0, name.length() - 4)) : null;
        if (product == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = PICTURES.computeIfAbsent(product.key(), k -> png(product));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static Product product(String key) {
        for (Category category : CATEGORIES) {
            for (Product product : category.products()) {
                if (product.key().equals(key)) {
                    return product;
                }
            }
        }
        return null;
    }

    private static byte[] png(Product product) {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(product.color());
        g.fillRect(0, 0, 120, 80);
        g.setColor(Color.WHITE);
        g.drawRect(4, 4, 111, 71);
        g.drawString(product.key(), 48, 45);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
