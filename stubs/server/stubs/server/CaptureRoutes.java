package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the game server's capture endpoints, which the Camera tab's jobs reach:
 * captures/upload_image (the upload queue's POST of a defined capture) keeps the image and puts
 * the capture, under the app's uuid, into the player's default garage, so the garages state sent
 * with this answer (and any later poll or setup) shows it; a full garage refuses it.
 */
final class CaptureRoutes {

    private final World world;
    /** Uploaded JPEGs by capture uuid. */
    final Map<String, byte[]> images = new LinkedHashMap<>();

    CaptureRoutes(GameServer server) {
        this.world = server.world();
        server.route("captures/upload_image", this::uploadImage, true);
    }

    private Map<String, Object> uploadImage(GameServer.Call call) {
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
}
