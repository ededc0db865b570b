package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stands in for the game server's capture endpoints, which the Camera tab's jobs reach:
 * captures/upload_image (the upload queue's POST of a defined capture) keeps the image and puts
 * the capture, under the app's uuid, into the player's default garage, so the garages state sent
 * with this answer (and any later poll or setup) shows it; a full garage refuses it.
 * tutorial/capture/claim gives the player the tutorial's preset capture once, and
 * tutorial/capture/get is its picture (a plain black JPEG made here).
 */
public final class CaptureRoutes {

    private final World world;
    /** Uploaded JPEGs by capture uuid. */
    final Map<String, byte[]> images = new LinkedHashMap<>();
    /** HTTP statuses for the next upload of a player, by cid. */
    private final Map<Integer, Integer> failNextUpload = new java.util.concurrent.ConcurrentHashMap<>();

    CaptureRoutes(GameServer server) {
        this.world = server.world();
        server.route("captures/upload_image", this::uploadImage, true);
        server.route("tutorial/capture/claim", this::claimTutorialCapture, true);
        server.rawRoute("tutorial/capture/get", exchange -> {
            byte[] jpeg = tutorialPicture();
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, jpeg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jpeg);
            }
        });
    }

    /** Test control: the player's next upload is answered with this HTTP status (e.g. 503) and kept nowhere. */
    public void failNextUpload(int cid, int status) {
        failNextUpload.put(cid, status);
    }

    private Map<String, Object> uploadImage(GameServer.Call call) {
        Integer failure = failNextUpload.remove(call.player.cid);
        if (failure != null) {
            call.status = failure;
            return Json.obj("error", "unavailable");
        }
        Form.Part file = call.form.files.get("file");
        String uuid = call.form.get("metadata[uuid]");
        if (file == null || uuid == null || !String.valueOf(call.player.cid).equals(call.form.get("metadata[cid]"))) {
            return Json.obj("success", false, "error", "bad upload");
        }
        World.Garage garage = call.player.defaultGarage();
        if (garage.captures.size() >= garage.capacity) return Json.obj("success", false, "error", "garage full");

        int make = Integer.parseInt(call.form.get("metadata[make]"));
        int body = Integer.parseInt(call.form.get("metadata[body]"));
        images.put(uuid, file.data);
        world.addCapture(call.player, make, body, "", null).put("uuid", uuid);
        return Json.obj("success", true);
    }

    /** The preset capture of the tutorial section (make 1, body type 1), named by its make and body type. */
    private Map<String, Object> claimTutorialCapture(GameServer.Call call) {
        if (!call.player.tutorialCaptureClaimable) return Json.obj("success", false);
        call.player.tutorialCaptureClaimable = false;
        String name = name(world.section(call.player, "makes"), 1) + " " + name(world.section(call.player, "body_types"), 1);
        world.addCapture(call.player, 1, 1, name, null);
        call.player.touch("tutorial");
        return Json.obj("success", true, "vehicle_name", name);
    }

    @SuppressWarnings("unchecked")
    private static String name(Object section, int id) {
        for (Object item : (List<Object>) section) {
            Map<String, Object> entry = (Map<String, Object>) item;
            if (((Number) entry.get("id")).intValue() == id) return (String) entry.get("name");
        }
        return null;
    }

    private static byte[] tutorialPicture() throws IOException {
        BufferedImage picture = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        return jpeg.toByteArray();
    }
}
