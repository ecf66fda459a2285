/*
 * Stand-in for the app's HTTP server, which cannot be had here. It speaks the app's wire format
 * (ResponseParser: int result, UTF message, int n, n UTF fields) and computes every reply from the
 * request and the state it keeps in memory. Not part of the app.
 *
 * Run: java stub.StubServer [port]   (or -Dstub.port=...; default 18086, the app's default server)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public final class StubServer {
    /** Handlers by "service/command"; a handler under "service/*" takes every command of its service. */
    static final Map<String, Function<Request, Reply>> ROUTES = new HashMap<>();
    /** Contexts besides /hb that a part of the stand-in serves (e.g. pictures); start adds them. */
    static final List<Consumer<HttpServer>> CONTEXTS = new ArrayList<>();

    static {
        Accounts.install();
        Calls.install();
        Sms.install();
        PhoneBooks.install();
        Users.install();
        Client.install();
        Recharge.install();
        Forms.install();
        Weather.install();
        Updates.install();
        Content.install();
        Shop.install();
    }

    static void route(int service, String command, Function<Request, Reply> handler) {
        ROUTES.put(service + "/" + command, handler);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/hb", StubServer::handle);
        CONTEXTS.forEach(context -> context.accept(server));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "18086"));
        start(port);
        System.out.println("stand-in server on http://localhost:" + port + "/hb");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange.getRequestURI().getRawQuery(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            Function<Request, Reply> handler = ROUTES.get(request.service() + "/" + request.get("c"));
            if (handler == null) {
                handler = ROUTES.get(request.service() + "/*");
            }
            reply = handler == null ? Reply.refuse("不支持的请求") : handler.apply(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.refuse("请求格式错误");
        }
        byte[] body = reply.bytes();
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The reply: a result (0 ok, -1 refused), the message the app shows, and the fields. */
    static final class Reply {
        final int result;
        final String message;
        final String[] fields;

        Reply(int result, String message, String... fields) {
            this.result = result;
            this.message = message;
            this.fields = fields;
        }

        static Reply ok(String message, String... fields) {
            return new Reply(0, message, fields);
        }

        static Reply refuse(String message) {
            return new Reply(-1, message);
        }

        byte[] bytes() {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                out.writeInt(result);
                out.writeUTF(message);
                out.writeInt(fields.length);
                for (String field : fields) {
                    out.writeUTF(field);
                }
                return buffer.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
