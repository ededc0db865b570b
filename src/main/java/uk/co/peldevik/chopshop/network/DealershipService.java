/*
 * Talks to the server's dealership endpoints and turns a capture response into lists of dealership
 * entries grouped by body type. Each static request method gets the shared NetworkCurator from the
 * application context and builds a request from a base API path. It adds query parameters or a
 * multipart form, then passes the request and the caller's callback to doRequestAsynchronous, so
 * results arrive through the callback rather than as return values.
 * DealershipCaptureResponse.fromResponse reads a capture JSON object and files each model or group
 * under a main body type, an optional side body type and one catch-all body type, then orders the
 * body types as VehicleState lists them. toCacheable wraps the make, flags, body types and map
 * into DealershipCaptureResponseMapped, which holds the same list and map objects, and every
 * body-type lookup goes through the VehicleState singleton.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.fragments.left.dealership.DealershipFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.DealershipItem;
import uk.co.peldevik.chopshop.models.DealershipVehicleGroup;
import uk.co.peldevik.chopshop.models.DealershipVehicleModel;
import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.models.VehicleModel;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class DealershipService
{
    /**
     * Cache-ready view of a parsed capture: it keeps the make, the two flags, the body-type list
     * and the body-type-to-items map, and leaves out the capture's uuid, note, body id and year
     * range.
     */
    public static class DealershipCaptureResponseMapped
    {
        public int makeID;
        public boolean defaultToAllModels;
        public boolean isTutorial;
        public ArrayList<VehicleBodyType> bodyTypes;
        /**
         * Keyed by body-type id; toCacheable passes in the response's own map object, so a change
         * made through either object shows in both.
         */
        public Map<Integer, List<DealershipItem>> modelMap;

        DealershipCaptureResponseMapped(int makeID, boolean defaultToAllModels, boolean isTutorial,
                                        ArrayList<VehicleBodyType> bodyTypes, Map<Integer, List<DealershipItem>> modelMap)
        {
            this.makeID = makeID;
            this.bodyTypes = bodyTypes;
            this.modelMap = modelMap;
            this.isTutorial = isTutorial;
            this.defaultToAllModels = defaultToAllModels;
        }

        /**
         * Gives null for a body type that received no items. For example, with an empty models
         * array the catch-all type is still in bodyTypes but has no map entry, so asking for its
         * id returns null.
         */
        public List<DealershipItem> getItemsByBodyTypeID(int bodyTypeId)
        {
            return modelMap.get(bodyTypeId);
        }
    }

    /**
     * Parsed capture; only fromResponse fills these fields, and the object is otherwise left with
     * Java defaults.
     */
    public static class DealershipCaptureResponse
    {
        /**
         * One spec option of a plain model, built from one entry of that model's specs array,
         * where id, name, engine and power are all required.
         */
        public static class Spec
        {
            public int id;
            public String name;
            public String engine;
            public String power;

            public Spec(int id, String name, String engine, String power)
            {
                this.id = id;
                this.name = name;
                this.engine = engine;
                this.power = power;
            }
        }

        public UUID uuid;
        public String note;
        public int makeID;
        public int bodyTypeID;
        public int minYear;
        public int maxYear;
        public Map<Integer, List<DealershipItem>> modelMap;
        public ArrayList<VehicleBodyType> bodyTypes;
        public boolean defaultToAllModels;
        public boolean isTutorial;

        /**
         * Required keys use the throwing getters, so a missing uuid, note, make_id, body_id,
         * min_year, max_year, default_all_models or models aborts the parse with JSONException. A
         * uuid string that UUID.fromString cannot parse throws IllegalArgumentException instead.
         */
        public static DealershipCaptureResponse fromResponse(JSONObject obj) throws JSONException
        {
            DealershipCaptureResponse response = new DealershipCaptureResponse();
            response.uuid = UUID.fromString(obj.getString("uuid"));
            response.note = obj.getString("note");
            response.makeID = obj.getInt("make_id");
            response.bodyTypeID = obj.getInt("body_id");
            response.minYear = obj.getInt("min_year");
            response.maxYear = obj.getInt("max_year");

            response.modelMap = new HashMap<>();
            response.bodyTypes = new ArrayList<>();
            response.defaultToAllModels = obj.getBoolean("default_all_models");
            response.isTutorial = obj.optBoolean("is_tutorial", false);

            // Every model is also listed under this body type
            VehicleBodyType carBodyType = VehicleState.getInstance().getBodyTypeByID(8);
            JSONArray models = obj.getJSONArray("models");
            // Each entry is either a group, recognised by an items key, or a single model. Both
            // branches file into the same three kinds of list, but they differ in what they add
            // and in whether duplicates are skipped.
            for (int modelIndex = 0; modelIndex < models.length(); ++modelIndex)
            {
                JSONObject modelObj = models.getJSONObject(modelIndex);
                if (modelObj.has("items"))
                {
                    // The group itself, not its members, is what gets filed. Walking its members
                    // only decides which lists it joins, so a group whose members span several
                    // body types appears under each of them.
                    DealershipVehicleGroup group = DealershipVehicleGroup.fromServer(modelObj);
                    for (DealershipVehicleModel item : group.items)
                    {
                        VehicleModel model = item.model;
                        VehicleBodyType bodyType = null;
                        VehicleBodyType sideBodyType = null;

                        // The main type is lifted one level only: a child is replaced by its
                        // parent, but a parent's own parent is not followed. The looked-up type is
                        // dereferenced at once, so VehicleState must know every model's
                        // bodyTypeId.
                        bodyType = VehicleState.getInstance().getBodyTypeByID(model.bodyTypeId);
                        if (bodyType.parentBodyTypeId != 0) {
                            bodyType = VehicleState.getInstance().getBodyTypeByID(bodyType.parentBodyTypeId);
                        }

                        sideBodyType = VehicleState.getInstance().getBodyTypeByID(model.altBodyTypeId);
                        if (sideBodyType != null) {
                            // A side type is dropped when it equals the main type or is a direct
                            // child of it, otherwise it is lifted to its parent. Example: main 2
                            // and alt 7 whose parent is 2 gives no side type; alt 9 whose parent
                            // is 3 gives side type 3. Either way the side list is never the main
                            // list.
                            if (sideBodyType.id == bodyType.id || sideBodyType.parentBodyTypeId == bodyType.id) {
                                sideBodyType = null;
                            } else if (sideBodyType.parentBodyTypeId != 0) {
                                sideBodyType = VehicleState.getInstance().getBodyTypeByID(sideBodyType.parentBodyTypeId);
                            }
                        }

                        List<DealershipItem> bodyTypeItems = response.modelMap.get(bodyType.id);
                        if (bodyTypeItems == null)
                        {
                            bodyTypeItems = new ArrayList<>();
                            response.modelMap.put(bodyType.id, bodyTypeItems);
                        }
                        // The contains check keeps each group once per list, even though this code
                        // runs once for every member; later members with the same body types add
                        // nothing.
                        if (!bodyTypeItems.contains(group))
                        {
                            bodyTypeItems.add(group);
                        }
                        if (!response.bodyTypes.contains(bodyType))
                        {
                            response.bodyTypes.add(bodyType);
                        }

                        // Split items across two body types
                        if (sideBodyType != null) {
                            List<DealershipItem> sideBodyTypeItems = response.modelMap.get(sideBodyType.id);
                            if (sideBodyTypeItems == null)
                            {
                                sideBodyTypeItems = new ArrayList<>();
                                response.modelMap.put(sideBodyType.id, sideBodyTypeItems);
                            }
                            if (!sideBodyTypeItems.contains(group))
                            {
                                sideBodyTypeItems.add(group);
                            }
                            if (!response.bodyTypes.contains(sideBodyType))
                            {
                                response.bodyTypes.add(sideBodyType);
                            }
                        }

                        // Every group also reaches the catch-all list, whatever its members'
                        // types. The catch-all type is not added to bodyTypes here; that happens
                        // after sorting.
                        List<DealershipItem> allModelItems = response.modelMap.get(carBodyType.id);
                        if (allModelItems == null)
                        {
                            allModelItems = new ArrayList<>();
                            response.modelMap.put(carBodyType.id, allModelItems);
                        }
                        if (!allModelItems.contains(group))
                        {
                            allModelItems.add(group);
                        }
                    }
                }
                else
                {
                    VehicleModel model = VehicleModel.fromResponse(modelObj);

                    VehicleModel unlabelledModel = null;
                    try
                    {
                        unlabelledModel = model.clone();
                        unlabelledModel.label = null;
                    }
                    catch (CloneNotSupportedException e)
                    {
                        // A failed clone is reported and parsing goes on with the shared model
                        // instead of aborting the whole response.
                        unlabelledModel = model;
                        ChopshopUtils.reportException(e);
                    }

                    boolean isOld = modelObj.optBoolean("is_old", false);
                    boolean considersPriceRange = modelObj.optBoolean("uses_price_range", false);

                    // specList stays null when the model has no "specs" key and is empty when the
                    // array is empty. The default index is 0 unless the server sends one.
                    List<Spec> specList = null;
                    int defaultSpecIndex = 0;
                    if (modelObj.has("specs"))
                    {
                        JSONArray specs = modelObj.getJSONArray("specs");
                        specList = new ArrayList<>();

                        for (int i = 0; i < specs.length(); ++i)
                        {
                            JSONObject specObj = specs.getJSONObject(i);
                            Spec spec = new Spec(specObj.getInt("id"), specObj.getString("name"),
                                    specObj.getString("engine"),
                                    specObj.getString("power"));
                            specList.add(spec);
                        }

                        // specs_default_index is read only inside the specs branch, so without a
                        // specs array it is ignored and the index stays 0.
                        if (modelObj.has("specs_default_index"))
                        {
                            defaultSpecIndex = modelObj.getInt("specs_default_index");
                        }
                    }

                    DealershipVehicleModel item = new DealershipVehicleModel(model, specList, defaultSpecIndex, isOld, considersPriceRange);
                    // item2 wraps the clone whose label was cleared and goes only into the main
                    // and side body-type lists. item wraps model, whose label is filled in below, and
                    // goes only into the catch-all list. If clone() failed, both share model and the
                    // per-body-type entries show the label too.
                    DealershipVehicleModel item2 = new DealershipVehicleModel(unlabelledModel, specList, defaultSpecIndex, isOld, considersPriceRange);

                    VehicleBodyType bodyType = null;
                    VehicleBodyType sideBodyType = null;

                    // ownBodyType and altBodyType keep the unlifted types for building the label
                    // below, while bodyType and sideBodyType go through the same parent and
                    // overlap rules as in the group branch.
                    VehicleBodyType ownBodyType = VehicleState.getInstance().getBodyTypeByID(model.bodyTypeId);
                    bodyType = ownBodyType;
                    if (bodyType.parentBodyTypeId != 0) {
                        bodyType = VehicleState.getInstance().getBodyTypeByID(bodyType.parentBodyTypeId);
                    }

                    VehicleBodyType altBodyType = VehicleState.getInstance().getBodyTypeByID(model.altBodyTypeId);
                    sideBodyType = altBodyType;
                    if (sideBodyType != null) {
                        if (sideBodyType.id == bodyType.id || sideBodyType.parentBodyTypeId == bodyType.id) {
                            sideBodyType = null;
                        } else if (sideBodyType.parentBodyTypeId != 0) {
                            sideBodyType = VehicleState.getInstance().getBodyTypeByID(sideBodyType.parentBodyTypeId);
                        }
                    }

                    List<DealershipItem> bodyTypeItems = response.modelMap.get(bodyType.id);
                    if (bodyTypeItems == null)
                    {
                        bodyTypeItems = new ArrayList<>();
                        response.modelMap.put(bodyType.id, bodyTypeItems);
                    }
                    // Unlike the group branch, there is no contains check here, so a model listed
                    // twice in the response gets two entries.
                    bodyTypeItems.add(item2);
                    if (!response.bodyTypes.contains(bodyType))
                    {
                        response.bodyTypes.add(bodyType);
                    }

                    // Split items across two body types
                    if (sideBodyType != null) {
                        List<DealershipItem> sideBodyTypeItems = response.modelMap.get(sideBodyType.id);
                        if (sideBodyTypeItems == null)
                        {
                            sideBodyTypeItems = new ArrayList<>();
                            response.modelMap.put(sideBodyType.id, sideBodyTypeItems);
                        }
                        sideBodyTypeItems.add(item2);
                        if (!response.bodyTypes.contains(sideBodyType))
                        {
                            response.bodyTypes.add(sideBodyType);
                        }
                    }

                    // The catch-all list receives item rather than item2, so models here carry the
                    // label worked out next, alongside groups and models of every body type.
                    List<DealershipItem> allModelItems = response.modelMap.get(carBodyType.id);
                    if (allModelItems == null)
                    {
                        allModelItems = new ArrayList<>();
                        response.modelMap.put(carBodyType.id, allModelItems);
                    }

                    // A label sent by the server is kept. If the alt type is a direct child of the
                    // own type, the own type's label is used; if the own type is a child of the
                    // alt type, the alt type's label is used. Failing both, the two names are
                    // joined. Example: own "Saloon" and unrelated alt "Estate" give "(Saloon /
                    // Estate)"; with no alt type the result is "(Saloon)".
                    if (model.label == null)
                    {
                        if (altBodyType != null) {
                            if (altBodyType.parentBodyTypeId == ownBodyType.id) {
                                if (ownBodyType.label != null) {
                                    model.label = "(" + ownBodyType.label + ")";
                                }
                            } else if (ownBodyType.parentBodyTypeId == altBodyType.id) {
                                if (altBodyType.label != null) {
                                    model.label = "(" + altBodyType.label + ")";
                                }
                            }
                            if (model.label == null) {
                                model.label = "(" + ownBodyType.name + " / " + altBodyType.name + ")";
                            }
                        } else {
                            model.label = "(" + ownBodyType.name + ")";
                        }
                    }
                    allModelItems.add(item);
                }
            }
            // Body types are ordered by their position in VehicleState's id list. An id missing
            // from that list gets indexOf -1 and sorts ahead of every listed one. Collections.sort
            // is stable, so ties keep their first-seen order.
            final List<Integer> bodyTypeIds = VehicleState.getInstance().getBodyTypeIds();
            Collections.sort(response.bodyTypes, (vehicleBodyType, vehicleBodyType2) -> {

                int index1 = bodyTypeIds.indexOf(vehicleBodyType.id);
                int index2 = bodyTypeIds.indexOf(vehicleBodyType2.id);

                return Integer.compare(index1, index2);
            });

            // Because it is added after sorting, the catch-all type goes last unless a model
            // already used it as a main or side type, in which case it keeps its sorted place. It
            // is added even when the models array is empty.
            if (!response.bodyTypes.contains(carBodyType))
            {
                response.bodyTypes.add(carBodyType);
            }

            return response;
        }

        /**
         * Passes the response's own bodyTypes list and modelMap by reference; nothing is copied
         * here.
         */
        public DealershipCaptureResponseMapped toCacheable()
        {
            return new DealershipCaptureResponseMapped(makeID, defaultToAllModels,
                    isTutorial, bodyTypes, modelMap);
        }
    }

    /**
     * Sends the base request for this path unchanged, with no parameters.
     */
    public static void pollWaitingDealerships(Context context, NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request baseRequest = networkCurator.getBaseAPIRequest("dealership/get_waiting_dealerships");
        networkCurator.doRequestAsynchronous(baseRequest, callback, true);
    }

    /**
     * Asks for a dealership by id alone; getMetadataForCapture calls the same path with more
     * parameters.
     */
    public static void getCapture(int dealershipId, Context context, NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        Request baseRequest = networkCurator.getBaseAPIRequest("dealership/get");

        HttpUrl.Builder newUrl = baseRequest.url().newBuilder();
        newUrl.addEncodedQueryParameter("dealership_id", Integer.toString(dealershipId));

        Request request = baseRequest.newBuilder().url(newUrl.build()).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Same endpoint as getCapture, plus uuid and make_id. addEncodedQueryParameter treats values
     * as already percent-encoded, and integer and UUID strings contain nothing that needs
     * escaping.
     */
    public static void getMetadataForCapture(int dealershipId, UUID captureId,
                                             int makeId, final Context context,
                                             final NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request baseRequest = networkCurator.getBaseAPIRequest("dealership/get");

        HttpUrl.Builder newUrl = baseRequest.url().newBuilder();
        newUrl.addEncodedQueryParameter("dealership_id", Integer.toString(dealershipId));
        newUrl.addEncodedQueryParameter("uuid", captureId.toString());
        newUrl.addEncodedQueryParameter("make_id", Integer.toString(makeId));

        Request request = baseRequest.newBuilder().url(newUrl.build()).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Requests a square medium-size JPEG of a capture, sized for the screen's density.
     */
    public static void getImage(UUID uuid, Context context, NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());

        float density = context.getResources().getDisplayMetrics().density;

        // The result is the density-scaled size, rounded to nearest by the 0.5 before the int
        // cast, capped at the unscaled size. If the scale's size were 300, density 0.75 gives
        // 225.5, which becomes 225; density 2 gives 600.5, so the cap gives 300. Any density of 1
        // or more yields the cap.
        float pixels = Math.min(0.5f + density * ImageProvider.getMdpiForScale(ImageProvider.MediaScale.MAX),
                ImageProvider.getMdpiForScale(ImageProvider.MediaScale.MAX));
        int sizePx = (int) pixels;

        // With the sizes above this becomes "square/225/medium/<uuid>.jpg" under
        // media/capture/get/.
        String mediaPath = "square/" + sizePx + "/medium/" + uuid.toString() + ".jpg";

        Request baseRequest = networkCurator.getBaseAPIRequest(
                "media/capture/get/" + mediaPath
        );

        // The only request here that passes false as the third argument; the others all pass true.
        networkCurator.doRequestAsynchronous(baseRequest, callback, false);
    }

    /**
     * Posts a report as a multipart form; reportReason is sent as reason_id, the free text as
     * reason_response, and isFinal under the field liked as "true" or "false".
     */
    public static void reportCapture(int dealershipId, UUID uuid, int reportReason,
                                     String reason, boolean isFinal, final Context context,
                                     final NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request baseRequest = networkCurator.getBaseAPIRequest("dealership/report");

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dealership_id", Integer.toString(dealershipId))
                .addFormDataPart("uuid", uuid.toString())
                .addFormDataPart("reason_id", Integer.toString(reportReason))
                .addFormDataPart("reason_response", reason)
                .addFormDataPart("liked", Boolean.toString(isFinal))
                .build();

        Request request = baseRequest.newBuilder().post(body).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Sends the chosen price as GET query parameters. engine goes out as spec_id and spec as spec,
     * and storage_key and region are inserted as already-encoded text. The choice is the enum
     * constant's name lowercased with Locale.ROOT, so the result does not change with the device's
     * language.
     */
    public static void confirmCapturePrice(DealershipFragment.CaptureResolution.Choice option, VehicleModel model,
                                           int year, int spec, int engine, Context context,
                                           final NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request baseRequest = networkCurator.getBaseAPIRequest("dealership/confirmPrice");

        HttpUrl.Builder newUrl = baseRequest.url().newBuilder();
        newUrl.addEncodedQueryParameter("model_id", Integer.toString(model.id));
        newUrl.addEncodedQueryParameter("storage_key", model.storageKey);
        newUrl.addEncodedQueryParameter("region", model.region);
        newUrl.addEncodedQueryParameter("year", Integer.toString(year));
        newUrl.addEncodedQueryParameter("spec", Integer.toString(spec));
        newUrl.addEncodedQueryParameter("spec_id", Integer.toString(engine));
        newUrl.addEncodedQueryParameter("resolution", option.name().toLowerCase(Locale.ROOT));

        Request request = baseRequest.newBuilder().url(newUrl.build()).build();

        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Posts the same model, year, spec and resolution fields as confirmCapturePrice, but in a
     * multipart form, adding dealership_id and uuid and sending keep under the field liked.
     */
    public static void priceCapture(DealershipFragment.CaptureResolution.Choice option, int dealershipId, UUID uuid,
                                    VehicleModel model, int year, int spec, int engine,
                                    boolean keep, Context context,
                                    final NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request baseRequest = networkCurator.getBaseAPIRequest("dealership/price");

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dealership_id", Integer.toString(dealershipId))
                .addFormDataPart("uuid", uuid.toString())
                .addFormDataPart("year", Integer.toString(year))
                .addFormDataPart("spec", Integer.toString(spec))
                .addFormDataPart("spec_id", Integer.toString(engine))
                .addFormDataPart("model_id", Integer.toString(model.id))
                .addFormDataPart("region", model.region)
                .addFormDataPart("storage_key", model.storageKey)
                .addFormDataPart("resolution", option.name().toLowerCase(Locale.ROOT))
                .addFormDataPart("liked", Boolean.toString(keep))
                .build();

        Request request = baseRequest.newBuilder().post(body).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Sends the given id under the form field make rather than dealership_id, unlike the other
     * dealership actions here.
     */
    public static void buyDealership(int item, Context context, final NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request baseRequest = networkCurator.getBaseAPIRequest("dealership/buy");

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("make", Integer.toString(item))
                .build();

        Request request = baseRequest.newBuilder().post(body).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    /**
     * The flag picks the endpoint, pin or unpin; the form body is the same either way.
     */
    public static void pinDealership(int item, boolean pin, Context context, final NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request baseRequest = networkCurator.getBaseAPIRequest(pin ? "dealership/pin" : "dealership/unpin");

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dealership_id", Integer.toString(item))
                .build();

        Request request = baseRequest.newBuilder().post(body).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    /**
     * The flag picks snooze or wake; both send only dealership_id.
     */
    public static void snoozeDealership(int item, boolean snooze, Context context, final NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request baseRequest = networkCurator.getBaseAPIRequest(snooze ? "dealership/snooze" : "dealership/wake");

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dealership_id", Integer.toString(item))
                .build();

        Request request = baseRequest.newBuilder().post(body).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }

    /**
     * Posts only dealership_id to the sell endpoint; the outcome arrives through the callback.
     */
    public static void sellDealership(int item, Context context, final NetworkCurator.Callback callback)
    {
        NetworkCurator networkCurator = NetworkCurator.getNetworkCurator(context.getApplicationContext());
        final Request baseRequest = networkCurator.getBaseAPIRequest("dealership/sell");

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dealership_id", Integer.toString(item))
                .build();

        Request request = baseRequest.newBuilder().post(body).build();
        networkCurator.doRequestAsynchronous(request, callback, true);
    }
}
