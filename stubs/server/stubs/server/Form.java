package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's request parsing: the query string, urlencoded bodies and
 * multipart/form-data bodies as the app's NetworkCurator sends them. Field names stay flat, as
 * sent (e.g. "fallback_auth[providers][sharedpreferences][token]", "moveUUIDs[]"); repeated names
 * keep every value in order.
 */
public final class Form {

    /** A file part of a multipart body. */
    public static final class Part {
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final Map<String, List<String>> fields = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();

    /** Reads the query, then the body (urlencoded or multipart) into one form. */
    static Form parse(String rawQuery, String contentType, byte[] body) {
        Form form = new Form();
        form.addEncoded(rawQuery);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            form.addMultipart(contentType, body);
        } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            form.addEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The first value of a field, or null. */
    public String get(String name) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a field, e.g. all("moveUUIDs[]"); empty if absent. */
    public List<String> all(String name) {
        List<String> values = fields.get(name);
        return values == null ? new ArrayList<>() : values;
    }

    /**
     * The direct children of a bracketed prefix: group("fallback_auth[providers][sharedpreferences]")
     * gives {token=..., localName=...}.
     */
    public Map<String, String> group(String prefix) {
        Map<String, String> children = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            String name = entry.getKey();
            if (!name.startsWith(prefix + "[") || !name.endsWith("]")) continue;
            String key = name.substring(prefix.length() + 1, name.length() - 1);
            if (key.indexOf('[') < 0 && key.indexOf(']') < 0) children.put(key, entry.getValue().get(0));
        }
        return children;
    }

    /**
     * The state the client piggybacks on a request: dnd[state][k]=1 gives k -> [] (a flag), and
     * dnd[state][k][i]=v gives k -> [v, ...] in index order.
     */
    public Map<String, List<String>> pushedState() {
        Map<String, List<String>> pushed = new LinkedHashMap<>();
        String prefix = "dnd[state][";
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            String name = entry.getKey();
            if (!name.startsWith(prefix)) continue;
            int close = name.indexOf(']', prefix.length());
            if (close < 0) continue;
            List<String> values = pushed.computeIfAbsent(name.substring(prefix.length(), close), k -> new ArrayList<>());
            if (close < name.length() - 1) values.addAll(entry.getValue());
        }
        return pushed;
    }

    private void add(String name, String value) {
        fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void addEncoded(String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void addMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) boundary = param.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        // ISO-8859-1 maps every byte to one char, so binary parts survive the string handling.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) break;
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = text.substring(start + 2, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String name = null, filename = null, type = null;
                for (String header : part.substring(0, headerEnd).split("\r\n")) {
                    String lower = header.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = attribute(header, "name");
                        filename = attribute(header, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = header.substring(13).trim();
                    }
                }
                byte[] data = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                if (name != null && filename != null) files.put(name, new Part(filename, type, data));
                else if (name != null) add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    /** A quoted attribute of a Content-Disposition header, with OkHttp's escapes undone. */
    private static String attribute(String header, String key) {
        String marker = "; " + key + "=\"";
        int at = header.indexOf(marker);
        if (at < 0) return null;
        int from = at + marker.length();
        int to = header.indexOf('"', from);
        String raw = new String(header.substring(from, to).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        return raw.replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
    }
}
