/*
 * Stand-in for the store library's XML API (lib.app.store, http://store-api.example/xml/): pages of
 * a tab's apps (entries.php), one app with its screenshots (entry.php), an app's direct link that
 * redirects to its market link (go.php) and the placeholder images (image.php), from store.xml and
 * the store_*.png files beside this file. GET and POST alike.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class StoreApi {

    private final List<Element> mApps = new ArrayList<>();

    private StoreApi() throws Exception {
        NodeList apps = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(StandInServer.DIR, "store.xml")).getElementsByTagName("app");
        for (int i = 0; i < apps.getLength(); i++) {
            mApps.add((Element) apps.item(i));
        }
    }

    static void register(StandInServer server) throws Exception {
        StoreApi api = new StoreApi();
        server.route("store-api.example", "/xml/entries.php", api::entries);
        server.route("/xml/entry.php", api::entry);
        server.route("/xml/go.php", api::go);
        server.route("/xml/image.php", exchange -> {
            String name = params(exchange).containsKey("screenshot") ? "store_screenshot.png" : "store_poster.png";
            StandInServer.send(exchange, 200, "image/png", Files.readAllBytes(new File(StandInServer.DIR, name).toPath()));
        });
    }

    /** The query's parameters and, for a POST, the form body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(StandInServer.params(StandInServer.body(exchange)));
        }
        return params;
    }

    /** One page of the tab's apps: cat, page (from 0) and page_size. */
    private void entries(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        int pageSize = Integer.parseInt(params.getOrDefault("page_size", "10"));
        int first = Integer.parseInt(params.getOrDefault("page", "0")) * pageSize;
        Document doc = newDocument();
        Element entries = add(doc, doc, "entries", null);
        List<Element> tab = new ArrayList<>();
        for (Element app : mApps) {
            if (app.getAttribute("tab").equals(params.get("cat"))) {
                tab.add(app);
            }
        }
        for (Element app : tab.subList(Math.min(first, tab.size()), Math.min(first + pageSize, tab.size()))) {
            Element entry = add(doc, entries, "entry", null);
            add(doc, entry, "id", app.getAttribute("id"));
            add(doc, entry, "name", text(app, "name"));
            add(doc, entry, "desc", text(app, "desc"));
            add(doc, entry, "category", text(app, "category"));
            add(doc, entry, "posterUrl", base(exchange) + "image.php?poster=" + app.getAttribute("id"));
            add(doc, entry, "directUrl", base(exchange) + "go.php?id=" + app.getAttribute("id"));
            add(doc, entry, "gpRating", app.getAttribute("rating"));
            add(doc, entry, "downloads", app.getAttribute("downloads"));
            add(doc, entry, "size", app.getAttribute("size"));
        }
        sendXml(exchange, doc);
    }

    /** One app by id, with its screenshots (links without '&', so each is one text node). */
    private void entry(HttpExchange exchange) throws IOException {
        Element app = find(exchange);
        if (app == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such app");
            return;
        }
        Document doc = newDocument();
        Element entry = add(doc, doc, "entry", null);
        add(doc, entry, "title", text(app, "name"));
        add(doc, entry, "description", text(app, "desc"));
        add(doc, entry, "category", text(app, "category"));
        add(doc, entry, "poster", base(exchange) + "image.php?poster=" + app.getAttribute("id"));
        add(doc, entry, "direct_url", base(exchange) + "go.php?id=" + app.getAttribute("id"));
        add(doc, entry, "gp_rating", app.getAttribute("rating"));
        add(doc, entry, "downloads", app.getAttribute("downloads"));
        add(doc, entry, "file_size", app.getAttribute("size"));
        Element screenshots = add(doc, entry, "screenshots", null);
        int count = Integer.parseInt(app.getAttribute("screenshots"));
        for (int i = 0; i < count; i++) {
            add(doc, screenshots, "screenshot", base(exchange) + "image.php?screenshot=" + app.getAttribute("id") + "-" + i);
        }
        sendXml(exchange, doc);
    }

    /** The app's direct link: a redirect to its market link. */
    private void go(HttpExchange exchange) throws IOException {
        Element app = find(exchange);
        if (app == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such app");
            return;
        }
        exchange.getResponseHeaders().set("Location", "market://details?id=" + app.getAttribute("package"));
        StandInServer.send(exchange, 302, "text/plain", "");
    }

    private Element find(HttpExchange exchange) throws IOException {
        String id = params(exchange).get("id");
        for (Element app : mApps) {
            if (app.getAttribute("id").equals(id)) {
                return app;
            }
        }
        return null;
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/xml/";
    }

    private static String text(Element app, String tag) {
        return app.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static Document newDocument() throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Element add(Document doc, org.w3c.dom.Node parent, String tag, String text) {
        Element element = doc.createElement(tag);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    private static void sendXml(HttpExchange exchange, Document doc) throws IOException {
        StringWriter out = new StringWriter();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServer.send(exchange, 200, "text/xml; charset=utf-8", out.toString());
    }
}
