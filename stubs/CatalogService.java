// Stand-in, not part of the app: one small HTTPS server on 127.0.0.1:443 for the hosts that the app
// talks to and that can't be had here. It plays
//  - the catalogue service www.catalog-service.example: POST /vendors.php registers a site,
//    GET /vendors.tsv and /verified-catalog.tsv publish the registry and the catalogue, built from
//    the bundled snapshot (src/main/assets), stubs/catalog-updates.tsv and the registered sites;
//  - the ECB www.ecb.europa.eu: GET /stats/eurofxref/eurofxref-daily.xml, dated today (UTC);
//  - the vendors' image host img.sequence-shops.example: an image for each thumbnail URL of the catalogue.
// Run from the project's root: java stubs/CatalogService.java KEYSTORE PASSWORD
// The app's JVM reaches it through stubs/hosts (-Djdk.net.hosts.file) and a trust store that holds
// its certificate (see pom.xml).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogService {
    static final String CATALOG_HOST = "www.catalog-service.example", ECB_HOST = "www.ecb.europa.eu",
            IMAGE_HOST = "img.sequence-shops.example";
    // Units of each currency per euro, as the ECB publishes them.
    static final String[][] RATES = {{"USD", "1.0790"}, {"JPY", "162.85"}, {"GBP", "0.8395"}, {"CHF", "0.9362"},
            {"CAD", "1.4890"}, {"AUD", "1.6415"}};
    static final String NEW_VENDOR = "Aangemelde site; de catalogus wordt nog gecontroleerd.";

    final List<String[]> vendors = new ArrayList<>();
    final Map<String, String[]> products = new LinkedHashMap<>();
    String vendorHeader, productHeader;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        CatalogService service = new CatalogService();
        service.load();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) { keys.load(in, args[1].toCharArray()); }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, args[1].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try {
                service.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stand-in listening on https://127.0.0.1:443");
    }

    void load() throws IOException {
        List<String> vendorLines = Files.readAllLines(Path.of("src/main/assets/vendors.tsv"));
        vendorHeader = vendorLines.get(0);
        for (String line : vendorLines.subList(1, vendorLines.size())) vendors.add(line.split("\t", -1));
        List<String> productLines = new ArrayList<>(Files.readAllLines(Path.of("src/main/assets/verified-catalog.tsv")));
        productHeader = productLines.get(0);
        List<String> updates = Files.readAllLines(Path.of("stubs/catalog-updates.tsv"));
        productLines.addAll(updates.subList(1, updates.size()));
        // A newer row for the same vendor and product replaces the bundled one.
        for (String line : productLines.subList(1, productLines.size())) {
            String[] f = line.split("\t", -1);
            products.put(f[0] + ":" + f[1], f);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
        if (host.equals(CATALOG_HOST) && path.equals("/vendors.php") && method.equals("POST")) {
            register(exchange);
        } else if (!method.equals("GET")) {
            send(exchange, 405, "text/plain", new byte[0]);
        } else if (host.equals(CATALOG_HOST) && path.equals("/vendors.tsv")) {
            send(exchange, 200, "text/tab-separated-values", table(vendorHeader, vendorRows()));
        } else if (host.equals(CATALOG_HOST) && path.equals("/verified-catalog.tsv")) {
            send(exchange, 200, "text/tab-separated-values", table(productHeader, productRows()));
        } else if (host.equals(ECB_HOST) && path.equals("/stats/eurofxref/eurofxref-daily.xml")) {
            send(exchange, 200, "text/xml", ecb().getBytes(StandardCharsets.UTF_8));
        } else if (host.equals(IMAGE_HOST) && imageNamed("https://" + IMAGE_HOST + path)) {
            send(exchange, 200, "image/png", image(path));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    synchronized List<String[]> vendorRows() {
        return new ArrayList<>(vendors);
    }

    synchronized List<String[]> productRows() {
        return new ArrayList<>(products.values());
    }

    static byte[] table(String header, List<String[]> rows) {
        StringBuilder out = new StringBuilder(header).append('\n');
        for (String[] row : rows) out.append(String.join("\t", row)).append('\n');
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    synchronized boolean imageNamed(String url) {
        for (String[] product : products.values()) if (product[10].equals(url)) return true;
        return false;
    }

    // A plain picture, one solid colour per image path.
    static byte[] image(String path) throws IOException {
        BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.7f, 0.8f));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    /**
     * Dates the file today in UTC on every day and lists only six currencies, whereas the ECB's
     * daily file carries the date of its latest working-day reference rates and about thirty
     * currencies.
     */
    static String ecb() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<gesmes:Envelope xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\" ")
                .append("xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\">\n")
                .append("\t<gesmes:subject>Reference rates</gesmes:subject>\n")
                .append("\t<Cube>\n\t\t<Cube time='").append(LocalDate.now(ZoneOffset.UTC)).append("'>\n");
        for (String[] rate : RATES)
            xml.append("\t\t\t<Cube currency='").append(rate[0]).append("' rate='").append(rate[1]).append("'/>\n");
        return xml.append("\t\t</Cube>\n\t</Cube>\n</gesmes:Envelope>\n").toString();
    }

    void register(HttpExchange exchange) throws IOException {
        Map<String, Object> body;
        try {
            body = new Json(new String(exchange.getRequestBody().readNBytes(32_768), StandardCharsets.UTF_8)).object();
        } catch (RuntimeException e) {
            error(exchange, "Ongeldige aanvraag.");
            return;
        }
        String name = body.get("name") instanceof String ? ((String) body.get("name")).trim() : "";
        String website = body.get("website") instanceof String ? ((String) body.get("website")).trim() : "";
        String host;
        try {
            URI uri = new URI(website);
            host = "https".equals(uri.getScheme()) ? uri.getHost() : null;
        } catch (Exception e) {
            host = null;
        }
        if (name.length() < 2 || name.length() > 80 || name.matches(".*[\\t\\r\\n].*")) {
            error(exchange, "Geef een naam van 2 tot 80 tekens op.");
        } else if (host == null || website.matches(".*[\\t\\r\\n].*")) {
            error(exchange, "Geef een geldig HTTPS-adres van de website op.");
        } else if (!"vendor".equals(body.get("role")) && !"visitor".equals(body.get("role"))) {
            error(exchange, "Kies of je bezoeker of vendor bent.");
        } else if (!Boolean.TRUE.equals(body.get("sequences"))) {
            error(exchange, "Alleen sites die xLights-sequences aanbieden kunnen worden aangemeld.");
        } else {
            boolean existing = add(name, website, host.toLowerCase(Locale.ROOT).replaceFirst("^www\\.", ""));
            send(exchange, 200, "application/json", ("{\"existing\": " + existing + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    // Adds the site as a vendor without sequences, unless its host is listed already.
    synchronized boolean add(String name, String website, String host) {
        for (String[] vendor : vendors) {
            String listed = URI.create(vendor[2]).getHost().toLowerCase(Locale.ROOT).replaceFirst("^www\\.", "");
            if (listed.equals(host)) return true;
        }
        String base = host.replaceAll("[^a-z0-9]+", "-"), id = base;
        for (int n = 2; taken(id); n++) id = base + "-" + n;
        vendors.add(new String[]{id, name, website, NEW_VENDOR, "false", ""});
        return false;
    }

    boolean taken(String id) {
        for (String[] vendor : vendors) if (vendor[0].equals(id)) return true;
        return false;
    }

    static void error(HttpExchange exchange, String message) throws IOException {
        send(exchange, 400, "application/json", ("{\"error\": \"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    // Reads one flat JSON object: strings, booleans, numbers and null.
    static final class Json {
        final String text;
        int at;

        Json(String text) { this.text = text; }

        Map<String, Object> object() {
            Map<String, Object> out = new HashMap<>();
            expect('{');
            if (peek() == '}') { at++; return end(out); }
            do {
                String key = string();
                expect(':');
                out.put(key, value());
            } while (next() == ',');
            at--;
            expect('}');
            return end(out);
        }

        Map<String, Object> end(Map<String, Object> out) {
            if (peek() != 0) throw new IllegalArgumentException("trailing text");
            return out;
        }

        Object value() {
            char c = peek();
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (text.startsWith(word, at)) { at += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = at;
            while (at < text.length() && "+-.eE0123456789".indexOf(text.charAt(at)) >= 0) at++;
            if (start == at) throw new IllegalArgumentException("value expected");
            return Double.valueOf(text.substring(start, at));
        }

        String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                if (at >= text.length()) throw new IllegalArgumentException("open string");
                char c = text.charAt(at++);
                if (c == '"') return out.toString();
                if (c != '\\') { out.append(c); continue; }
                char e = text.charAt(at++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                    default: out.append(e);
                }
            }
        }

        char peek() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
            return at < text.length() ? text.charAt(at) : 0;
        }

        char next() {
            char c = peek();
            at++;
            return c;
        }

        void expect(char c) {
            if (next() != c) throw new IllegalArgumentException(c + " expected");
        }
    }
}
