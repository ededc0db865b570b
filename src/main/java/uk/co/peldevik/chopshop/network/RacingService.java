/*
 * Sends paddock and race-day changes to the game server as multipart form posts. Clearing a
 * paddock, changing its tier, adding a vehicle by spec or by UUID and removing the versus vehicle
 * all go through checkPaddockStatusForAction first. That call asks the server whether the action
 * needs the player's confirmation, and only then is the real request sent. Several of these
 * methods read PaddockState and GarageState before posting, to record which garages or items will
 * be affected, and attach a second callback that invalidates them locally once the post succeeds.
 * Nitrous and tyre updates post directly with no check.
 */
package uk.co.peldevik.chopshop.network;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemRacing;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class RacingService {
    /**
     * Sent in the action field of the status check so the server knows which change is proposed;
     * the constant's name() is the wire value, so renaming a constant changes what the server
     * receives.
     */
    public enum StatusAction {
        CLEAR_PADDOCK,
        SWITCH_PADDOCK_TIER,
        SWITCH_PADDOCK_VEHICLE,
        REMOVE_VERSUS_VEHICLE
    }

    /**
     * Preflight step shared by the paddock actions: posts the caller's form plus an action field
     * to the status endpoint. A failed request passes its error code to callback.onFail. A success
     * without a confirm key goes straight to callback.onSuccess with the server data. A success
     * with one shows a dialog and leaves the outcome to the player. The context must be an
     * Activity whenever a confirmation comes back, because of the cast used to reach the UI
     * thread.
     */
    public static void checkPaddockStatusForAction(final StatusAction action, final MultipartBody.Builder formBuilder, final Context activity, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("paddock/checkPaddockStatusForAction");
        // Adds the action part to the caller's own builder, so callers build their final body
        // before calling here.
        MultipartBody body = formBuilder.addFormDataPart("action", action.name()).build();

        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean success, int errorCode, JSONObject data) {
                super.onDone(success, errorCode, data);
                if (success) {
                    // The server asks for consent by including a confirm key whose value is the
                    // text shown in the dialog.
                    if (data.has("confirm")) {
                        try {
                            // The dialog is shown on the UI thread; Confirm forwards the original
                            // status data to onSuccess, while Cancel or dismissing the dialog both
                            // report onFail with code 0.
                            final String dialogContent = data.getString("confirm");
                            ((Activity) activity).runOnUiThread(() -> {
                                (new MaterialDialog.Builder(activity))
                                        .title("Confirm Action")
                                        .content(dialogContent)
                                        .positiveText("Confirm")
                                        .negativeText(R.string.txt_cancel)
                                        .onPositive((dialog, which) -> callback.onSuccess(data))
                                        .onNegative((dialog, which) -> callback.onFail(0))
                                        .cancelListener(dialog -> callback.onFail(0))
                                        .show();
                            });
                        } catch (JSONException e) {
                            // A JSONException while reading the confirm text is reported and
                            // turned into a failure carrying the request's own error code.
                            ChopshopUtils.reportException(e);
                            callback.onFail(errorCode);
                        }
                    } else {
                        callback.onSuccess(data);
                    }
                } else {
                    callback.onFail(errorCode);
                }
            }
        }, true, true);
    }

    /**
     * Clears a paddock for the given race day once the status check passes, then invalidates the
     * garages that held its vehicles.
     */
    public static void clearPaddock(final int paddockId, final RaceDay.Name day, final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("paddock/clear");

        // A set is used so a garage holding several of the paddock's vehicles is invalidated once:
        // vehicles [A, null, B] with A and B both in garage 7 give {7}.
        final Set<Integer> invalidatedGarageIds = new HashSet<>();
        Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);

        // If the paddock is not in local state nothing is collected, and the post still goes ahead
        // with no local invalidation.
        if (paddock != null) {
            for (UUID uuid : paddock.vehicles) {
                // Null entries are empty slots and are skipped; vehicles unknown to GarageState
                // are skipped too.
                if (uuid == null) continue;
                GarageItem garageItem = GarageState.getInstance().getItem(uuid);
                if (garageItem != null) {
                    invalidatedGarageIds.add(garageItem.getGarageID());
                }
            }
        }

        // Sent alongside the caller's callback; on success it marks the children of each collected
        // garage stale, ignoring IDs no longer found.
        NetworkCurator.Callback secondaryCallback = new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                for (Integer garageId : invalidatedGarageIds) {
                    Garage garage = GarageState.getInstance().getAnyGarage(garageId);
                    if (garage != null) {
                        garage.invalidateChildren();
                    }
                }
            }
        };

        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("paddock_id", Integer.toString(paddockId))
                .addFormDataPart("day", day.name());

        // Built before checkPaddockStatusForAction adds its action part to the same builder, so
        // the clear request carries paddock_id and day only.
        MultipartBody body = formBuilder.build();

        final Request finalRequest = request.newBuilder().post(body).build();

        // The clear is sent only after a passed check (no confirm needed, or the player
        // confirmed). A failed check or a refusal calls the caller's onFail and then onDone(false,
        // code, null) directly, because the clear request is never made.
        checkPaddockStatusForAction(StatusAction.CLEAR_PADDOCK, formBuilder, context, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject success) {
                super.onSuccess(success);
                // The caller's callback and the invalidation callback are handed over together as
                // a list.
                curator.doRequestAsynchronous(finalRequest, Arrays.<NetworkCurator.Callback>asList(callback, secondaryCallback), true, true);
            }

            @Override
            public void onFail(int errorCode) {
                super.onFail(errorCode);
                callback.onFail(errorCode);
                callback.onDone(false, errorCode, null);
            }
        });
    }

    /**
     * Same flow as clearPaddock, with the target tier in the form and SWITCH_PADDOCK_TIER as the
     * checked action; garages of the paddock's current vehicles are invalidated on success.
     */
    public static void setPaddockTier(final int paddockId, final int tier, final RaceDay.Name day, final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("paddock/setTier");

        final Set<Integer> invalidatedGarageIds = new HashSet<>();
        Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);

        if (paddock != null) {
            for (UUID uuid : paddock.vehicles) {
                if (uuid == null) continue;
                GarageItem garageItem = GarageState.getInstance().getItem(uuid);
                if (garageItem != null) {
                    invalidatedGarageIds.add(garageItem.getGarageID());
                }
            }
        }

        NetworkCurator.Callback secondaryCallback = new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                for (Integer garageId : invalidatedGarageIds) {
                    Garage garage = GarageState.getInstance().getAnyGarage(garageId);
                    if (garage != null) {
                        garage.invalidateChildren();
                    }
                }
            }
        };

        // The tier is sent as a decimal string next to paddock_id and day.
        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("paddock_id", Integer.toString(paddockId))
                .addFormDataPart("tier", Integer.toString(tier))
                .addFormDataPart("day", day.name());

        MultipartBody body = formBuilder.build();

        final Request finalRequest = request.newBuilder().post(body).build();

        checkPaddockStatusForAction(StatusAction.SWITCH_PADDOCK_TIER, formBuilder, context, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject success) {
                super.onSuccess(success);
                curator.doRequestAsynchronous(finalRequest, Arrays.<NetworkCurator.Callback>asList(callback, secondaryCallback), true, true);
            }

            @Override
            public void onFail(int errorCode) {
                super.onFail(errorCode);
                callback.onFail(errorCode);
                callback.onDone(false, errorCode, null);
            }
        });
    }

    /**
     * Fills a paddock slot with a newly bought vehicle given by spec_id. It uses the same
     * addVehicle endpoint and SWITCH_PADDOCK_VEHICLE check as addVehicleToPaddock, but its form
     * sends spec_id where that method sends uuid. No local state is invalidated.
     */
    public static void purchaseVehicleForPaddock(int paddockId, int slotIndex, RaceDay.Name day, int specId, final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("paddock/addVehicle");

        MultipartBody.Builder formBuilder = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("paddock_id", Integer.toString(paddockId))
                .addFormDataPart("slot_index", Integer.toString(slotIndex))
                .addFormDataPart("spec_id", Integer.toString(specId))
                .addFormDataPart("day", day.name());

        MultipartBody body = formBuilder.build();

        final Request finalRequest = request.newBuilder().post(body).build();

        checkPaddockStatusForAction(StatusAction.SWITCH_PADDOCK_VEHICLE, formBuilder, context, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject success) {
                super.onSuccess(success);
                // Only the caller's callback is passed here, unlike the list used by the other
                // paddock actions.
                curator.doRequestAsynchronous(finalRequest, callback, true, true);
            }

            @Override
            public void onFail(int errorCode) {
                super.onFail(errorCode);
                callback.onFail(errorCode);
                callback.onDone(false, errorCode, null);
            }
        });
    }

    /**
     * Places an owned vehicle, given by its UUID, in a paddock slot; uuid must be non-null because
     * its string form goes into the form.
     */
    public static void addVehicleToPaddock(int paddockId, int slotIndex, RaceDay.Name day, final UUID uuid, final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("paddock/addVehicle");

        // Only the placed item is invalidated on success, looked up again at that moment; if
        // GarageState no longer has it nothing happens.
        NetworkCurator.Callback secondaryCallback = new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                GarageItem garageItem = GarageState.getInstance().getItem(uuid);
                if (garageItem != null) {
                    garageItem.invalidate();
                }
            }
        };


        MultipartBody.Builder formBuilder = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("paddock_id", Integer.toString(paddockId))
                .addFormDataPart("slot_index", Integer.toString(slotIndex))
                .addFormDataPart("uuid", uuid.toString())
                .addFormDataPart("day", day.name());

        MultipartBody body = formBuilder.build();

        final Request finalRequest = request.newBuilder().post(body).build();

        checkPaddockStatusForAction(StatusAction.SWITCH_PADDOCK_VEHICLE, formBuilder, context, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject success) {
                super.onSuccess(success);
                curator.doRequestAsynchronous(finalRequest, Arrays.<NetworkCurator.Callback>asList(callback, secondaryCallback), true, true);
            }

            @Override
            public void onFail(int errorCode) {
                super.onFail(errorCode);
                callback.onFail(errorCode);
                callback.onDone(false, errorCode, null);
            }
        });
    }

    /**
     * Removes the paddock's versus vehicle after a REMOVE_VERSUS_VEHICLE check and refreshes the
     * garage that owns it.
     */
    public static void remove1v1VehicleFromPaddock(int paddockId, RaceDay.Name day, final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("paddock/remove1v1Vehicle");

        Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);
        // 0 means no garage to refresh; it stays 0 when the paddock, its versus vehicle or the
        // matching item is not found locally.
        int invalidatedGarageId = 0;

        if (paddock != null) {
            UUID uuid = paddock.getVersusVehicle();
            GarageItem garageItem;
            if (uuid != null && (garageItem = GarageState.getInstance().getItem(uuid)) != null) {
                invalidatedGarageId = garageItem.getGarageID();
            }
        }

        final int finalInvalidatedGarageId = invalidatedGarageId;

        NetworkCurator.Callback secondaryCallback = new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);

                // Skips invalidation when no garage was found at call time.
                if (finalInvalidatedGarageId != 0) {
                    Garage garage = GarageState.getInstance().getAnyGarage(finalInvalidatedGarageId);
                    if (garage != null) {
                        garage.invalidateChildren();
                    }
                }
            }
        };

        MultipartBody.Builder formBuilder = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("paddock_id", Integer.toString(paddockId))
                .addFormDataPart("day", day.name());

        MultipartBody body = formBuilder.build();

        final Request finalRequest = request.newBuilder().post(body).build();

        checkPaddockStatusForAction(StatusAction.REMOVE_VERSUS_VEHICLE, formBuilder, context, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject success) {
                super.onSuccess(success);
                curator.doRequestAsynchronous(finalRequest, Arrays.<NetworkCurator.Callback>asList(callback, secondaryCallback), true, true);
            }

            @Override
            public void onFail(int errorCode) {
                super.onFail(errorCode);
                callback.onFail(errorCode);
                callback.onDone(false, errorCode, null);
            }
        });
    }

    /**
     * Posts nitrous changes for today and tomorrow in one form, with no status check. Each map
     * entry becomes a key part and a delta part, matched by position. A today map with two entries
     * gives two keys_today[] and two deltas_today[] parts, in the map's iteration order.
     */
    public static void updateAssignedNitrous(Map<String, Integer> nitrousDeltaToday, Map<String, Integer> nitrousDeltaTomorrow, final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("paddock/setNitrous");

        MultipartBody.Builder formBuilder = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM);

        // An empty map adds nothing for that day; if both maps are empty the form has no parts,
        // and OkHttp's multipart builder rejects that at build.
        for (Map.Entry<String, Integer> thisNitrousDelta : nitrousDeltaToday.entrySet()) {
            formBuilder.addFormDataPart("keys_today[]", thisNitrousDelta.getKey());
            // A null delta throws here when toString is called.
            formBuilder.addFormDataPart("deltas_today[]", thisNitrousDelta.getValue().toString());
        }

        for (Map.Entry<String, Integer> thisNitrousDelta : nitrousDeltaTomorrow.entrySet()) {
            formBuilder.addFormDataPart("keys_tomorrow[]", thisNitrousDelta.getKey());
            formBuilder.addFormDataPart("deltas_tomorrow[]", thisNitrousDelta.getValue().toString());
        }

        MultipartBody body = formBuilder.build();

        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }

    /**
     * Sets the tyre choice for one racing vehicle on a race day, sending the tyre enum's name() as
     * tyre_abbr; posted directly with no status check.
     */
    public static void setTyresForCapture(UUID currentRaceVehicleUuid, GarageItemRacing.TyreState.Tyre selectedTyre, RaceDay.Name day, final Context context, final NetworkCurator.Callback callback) {
        final NetworkCurator curator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request request = curator.getBaseAPIRequest("paddock/setTyres");

        MultipartBody body = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", currentRaceVehicleUuid.toString())
                .addFormDataPart("tyre_abbr", selectedTyre.name())
                .addFormDataPart("day", day.name())
                .build();

        curator.doRequestAsynchronous(request.newBuilder().post(body).build(), callback, true);
    }

}
