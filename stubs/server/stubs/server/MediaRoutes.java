package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stands in for the game server's media: every image under media/, made on request at the asked
 * size. A capture picture (media/[private/]capture/get/square/{px}/{quality}/{uuid}.jpg,
 * media/capture/get/cropped/{w}/low/{uuid}.jpg) of a capture the world holds is its uploaded JPEG
 * scaled (or a plain one coloured from its uuid when none was uploaded), sent with X-Chopshop-UUID;
 * for any other uuid, or one in {@link World#missingImages}, a grey placeholder is sent with
 * X-Chopshop-Placeholder. Timeline pictures, avatars, staff picks, marketplace cars and daily task
 * images and banners are plain pictures coloured from their name (a capture's own when the name is
 * one's uuid).
 */
final class MediaRoutes {

    private static final Pattern CAPTURE =
        Pattern.compile("media/(?:private/)?capture/get/(square|cropped)/(\\d+)/(?:low|medium|high)/([^/]+)\\.jpg");
    private static final Pattern SQUARE = Pattern.compile(
        "media/(?:(?:private/)?timeline|avatar/get/square|staffpick/(?:cropped|modified)|marketplace)/(\\d+)/(?:medium/)?([^/]+)\\.jpg");
    private static final Pattern TASK = Pattern.compile("media/dailytask/(image/[^/]+/[^/]+)\\.jpg|media/dailytask/banner/([^/]+)\\.png");
    private static final int PLACEHOLDER_GREY = 0x808080;

    private final GameServer server;
    private final Map<String, byte[]> uploaded;

    MediaRoutes(GameServer server, CaptureRoutes captures) {
        this.server = server;
        this.uploaded = captures.images;
        server.rawRoute("media/", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String format = "jpg";
        String header = null;
        String value = null;
        BufferedImage image;
        Matcher m;
        synchronized (server) {
            if ((m = CAPTURE.matcher(path)).matches()) {
                String uuid = m.group(3);
                int width = Integer.parseInt(m.group(2));
                if (held(uuid)) {
                    BufferedImage source = upload(uuid);
                    int height = source != null && m.group(1).equals("cropped") ? width * source.getHeight() / source.getWidth() : width;
                    image = source != null ? scaled(source, width, height) : solid(width, height, uuid.hashCode() & 0xffffff);
                    header = "X-Chopshop-UUID";
                    value = uuid;
                } else {
                    image = solid(width, width, PLACEHOLDER_GREY);
                    header = "X-Chopshop-Placeholder";
                    value = "1";
                }
            } else if ((m = SQUARE.matcher(path)).matches()) {
                int size = Integer.parseInt(m.group(1));
                BufferedImage source = upload(m.group(2));
                image = source != null ? scaled(source, size, size) : solid(size, size, m.group(2).hashCode() & 0xffffff);
            } else if ((m = TASK.matcher(path)).matches()) {
                boolean banner = m.group(2) != null;
                image = banner ? solid(720, 200, m.group(2).hashCode() & 0xffffff) : solid(256, 256, m.group(1).hashCode() & 0xffffff);
                format = banner ? "png" : "jpg";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ImageIO.write(image, format, body);
        exchange.getResponseHeaders().set("Content-Type", "image/" + (format.equals("png") ? "png" : "jpeg"));
        if (header != null) exchange.getResponseHeaders().set(header, value);
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }

    /** Whether a capture with this uuid is in some player's garage and the server has its picture. */
    private boolean held(String uuid) {
        if (server.world().missingImages.contains(uuid)) return false;
        for (World.Player player : server.world().players.values()) {
            for (World.Garage garage : player.garages) if (HomeRoutes.capture(garage, uuid) != null) return true;
        }
        return false;
    }

    /** The picture uploaded for a capture, or null. */
    private BufferedImage upload(String uuid) throws IOException {
        byte[] jpeg = uploaded.get(uuid);
        return jpeg == null ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
    }

    private static BufferedImage scaled(BufferedImage source, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return image;
    }

    private static BufferedImage solid(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }
}
