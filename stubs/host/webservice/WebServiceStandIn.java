// Stand-in for the app's web service (Constants.BASE_URL) and for the stream hosts its station URLs
// point at: serves reference data and station list from data.json, keeps reports, and serves HLS
// playlists, HTML pages holding playlist URLs, and solid-colour PNG logos. Loopback only.
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class WebServiceStandIn {
    private static final String SERVICE_PATH = "/WebServices/tvturk/";
    private static final Pattern FILE = Pattern.compile("/(live|page|embed|logos)/([\\w-]+)(/\\d+)?\\.(m3u8|ts|html|png)");

    private final HttpServer server;
    private final String root;
    private final JsonObject data;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public static WebServiceStandIn start() {
        try {
            return new WebServiceStandIn();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private WebServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (Reader r = new InputStreamReader(WebServiceStandIn.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, JsonObject.class);
        }
        // Addresses in the data file are relative to this server's root.
        for (JsonElement c : data.getAsJsonArray("configurations")) {
            if (c.getAsJsonObject().get("key").getAsString().equals("ImageUrl")) absolute(c.getAsJsonObject(), "value");
        }
        for (JsonElement s : data.getAsJsonArray("stations")) {
            for (JsonElement u : s.getAsJsonObject().getAsJsonArray("station_urls")) {
                absolute(u.getAsJsonObject(), "url");
                absolute(u.getAsJsonObject(), "staticpart");
            }
        }
        server.createContext(SERVICE_PATH + "1.1/", this::service);
        server.createContext("/", this::file);
        server.start();
    }

    public String baseUrl() {
        return root + SERVICE_PATH.substring(1);
    }

    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void absolute(JsonObject o, String key) {
        if (o.has(key) && !o.get(key).isJsonNull()) o.addProperty(key, root + o.get(key).getAsString());
    }

    private void service(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        long since = Long.parseLong(query.getOrDefault("lastsync", "0"));
        switch (name) {
            case "getreferencedata.php":
                JsonObject json = new JsonObject();
                json.add("configurations", data.get("configurations"));
                for (String key : Arrays.asList("countries", "cities", "genres")) json.add(key, changedAfter(key, since));
                send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "getstationlist.php":
                send(ex, 200, "application/json; charset=utf-8", changedAfter("stations", since).toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "reportissue.php":
            case "reportfeedback.php":
                StringBuilder report = new StringBuilder(name.replace(".php", ""));
                byte[] body = ex.getRequestBody().readAllBytes();
                form(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> report.append(' ').append(k).append('=').append(v));
                reports.add(report.toString());
                System.out.println("WebServiceStandIn: " + report);
                send(ex, 200, "text/plain", new byte[0]);
                break;
            default:
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonArray changedAfter(String key, long since) {
        JsonArray changed = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("changed").getAsLong() > since) changed.add(e);
        }
        return changed;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return fields;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return fields;
    }

    // live/NAME.m3u8: a live media playlist of two segments live/NAME/N.ts; page/NAME.html: a page
    // with the absolute playlist URL; embed/NAME.html: a page with only "NAME.m3u8" (the static part
    // supplies the rest); logos/RRGGBB.png: a logo of that colour. Anything else is 404.
    private void file(HttpExchange ex) throws IOException {
        Matcher m = FILE.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String dir = m.group(1), name = m.group(2), type = m.group(4);
        if (dir.equals("live") && type.equals("m3u8") && m.group(3) == null) {
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:6.0,\n" + name + "/0.ts\n#EXTINF:6.0,\n" + name + "/1.ts\n";
            send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        } else if (dir.equals("live") && type.equals("ts") && m.group(3) != null) {
            byte[] nullPacket = new byte[188];
            Arrays.fill(nullPacket, (byte) 0xFF);
            nullPacket[0] = 0x47;
            nullPacket[1] = 0x1F;
            nullPacket[3] = 0x10;
            send(ex, 200, "video/mp2t", nullPacket);
        } else if (dir.equals("page") && type.equals("html")) {
            String page = "<html><body><script>var player = {file: \"" + root + "live/" + name + ".m3u8\"};</script></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (dir.equals("embed") && type.equals("html")) {
            String page = "<html><body><video data-stream=\"" + name + ".m3u8\"></video></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (dir.equals("logos") && type.equals("png") && name.matches("[0-9A-Fa-f]{6}")) {
            send(ex, 200, "image/png", png(Integer.parseInt(name, 16)));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // A 48x48 RGB PNG of one colour, built by hand.
    private static byte[] png(int rgb) throws IOException {
        int size = 48;
        byte[] pixels = new byte[size * (1 + 3 * size)];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % (1 + 3 * size);
            pixels[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(pixels);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
