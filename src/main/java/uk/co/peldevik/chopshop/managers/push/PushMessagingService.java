package uk.co.peldevik.chopshop.managers.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class PushMessagingService extends FirebaseMessagingService {
    /**
     * Message types carried in the "type" data field. Only types 1, 2, 5 and 6 get their own
     * channel; the rest share the default channel.
     */
    public static final int TYPE_SUPPORT = -2;

    public static final int TYPE_CAPTURE_PRICED = 1;

    public static final int TYPE_DEALERSHIP_WAITING = 2;

    public static final int TYPE_STATE_PUSH = 3;

    public static final int TYPE_DAILY_TASK_RETAIN = 4;

    public static final int TYPE_VERSUS_EVENT = 5;

    public static final int TYPE_PADDOCK_SERVICE = 6;

    /**
     * @return whether when creating a notification, you need to specify which channel it is apart of
     */
    public static boolean hasNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Will create all the notification channels for this application if the appropriate SDK level
     * exists to do so.
     *
     * @param context the context to create the channels with
     */
    public static void manageNotificationChannels(Context context) {
        // Channels exist only from API 26 (O). Below that nothing is created and the channel ID
        // passed to builders has no effect.
        if (hasNotificationChannels()) {
            NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

            if (notificationManager != null) {
                createNotificationChannel(
                        context, notificationManager,
                        TYPE_CAPTURE_PRICED,
                        R.string.notification_channel_capture_priced_name,
                        R.string.notification_channel_capture_priced_description
                );

                createNotificationChannel(
                        context, notificationManager,
                        TYPE_DEALERSHIP_WAITING,
                        R.string.notification_channel_dealership_waiting_name,
                        R.string.notification_channel_dealership_waiting_description
                );

                createNotificationChannel(
                        context, notificationManager,
                        TYPE_VERSUS_EVENT,
                        R.string.notification_channel_versus_event_name,
                        R.string.notification_channel_versus_event_description
                );

                createNotificationChannel(
                        context, notificationManager,
                        TYPE_PADDOCK_SERVICE,
                        R.string.notification_channel_paddock_service_name,
                        R.string.notification_channel_paddock_service_description
                );

                // Type 0 matches no dedicated channel, so this creates "chopshop_default", the
                // channel used by TYPE_SUPPORT, TYPE_STATE_PUSH and TYPE_DAILY_TASK_RETAIN.
                createNotificationChannel(
                        context, notificationManager,
                        0,
                        R.string.notification_channel_default_name,
                        R.string.notification_channel_default_description
                );
            }
        }
    }

    /**
     * Get the ID of a notification channel by type of notification. Types without their own
     * channel use the default channel.
     *
     * @param type the type of notification
     * @return the notification channel ID this will send out to
     */
    public static String getNotificationChannelId(int type) {
        // For example, TYPE_VERSUS_EVENT (5) gives "chopshop_5" and TYPE_SUPPORT (-2) gives
        // "chopshop_default". These IDs must match the ones created in manageNotificationChannels.
        return (type == TYPE_CAPTURE_PRICED ||
                type == TYPE_DEALERSHIP_WAITING ||
                type == TYPE_VERSUS_EVENT ||
                type == TYPE_PADDOCK_SERVICE) ?
                "chopshop_" + type : "chopshop_default";
    }

    /**
     * Creates a notification channel
     *
     * @param context             the context to create the channel with
     * @param notificationManager the notification manager to create the channel with
     * @param type                the type of the notification channel we're making
     * @param title               the string resource of the title of the notification
     * @param description         the string resource for the description of the notification
     */
    private static void createNotificationChannel(Context context, NotificationManager notificationManager, int type, int title, int description) {
        final String titleString = context.getString(title);
        final String descriptionString = context.getString(description);
        final String id = getNotificationChannelId(type);

        // Creating a channel whose ID already exists only updates its name and description, so
        // repeated calls keep the user's channel settings.
        NotificationChannel notificationChannel = new NotificationChannel(id, titleString, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(descriptionString);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check for data elements
        if (remoteMessage.getData().size() > 0) {
            // Messages must carry integer strings under "id" and "type". parseInt throws
            // NumberFormatException if either is missing or non-numeric.
            Map<String, String> data = remoteMessage.getData();

            // Get our vars
            int notificationId = Integer.parseInt(data.get("id"));
            int type = Integer.parseInt(data.get("type"));

            // Determine if we're stateful
            boolean expectState = StateCoordinator.stateIsExpectingState(PollJobService.getLastRun());

            // If we expect state, or the message type carries state, do a poll.
            boolean doPoll = (expectState || type == TYPE_SUPPORT || type == TYPE_STATE_PUSH || type == TYPE_VERSUS_EVENT);

            // We're either in the game activity or not
            if (NetworkCurator.ACTIVITY_IS_ACTIVE && NetworkCurator.ACTIVITY_CONTEXT == GameActivity.class) {
                // This is a push message to prompt us to poll
                if (doPoll) {
                    // In the foreground the poll runs at once. Passing true also sets eager
                    // polling, so the poll is not refused when no state is expected.
                    PollJobService.pollEagerly(true);
                }
            }

            // We're in the background in the game activity or no game activity at all
            else {
                if (doPoll) {
                    // In the background only the flag is set. The next scheduled or resumed poll
                    // then runs even if no state is expected.
                    PollJobService.setShouldPollEagerly(true);
                }
            }

            // Determine if we want to display a notification
            boolean doDisplay = (type != TYPE_STATE_PUSH);

            // TYPE_STATE_PUSH only triggers polling and never shows a notification.
            if (!doDisplay) {
                return;
            }

            // Get the default sound
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Create the notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getNotificationChannelId(type));
            String title = data.get("title");
            String body = data.get("body");
            JSONObject attributes = null;

            if (data.containsKey("attributes")) {
                try {
                    final String json = data.get("attributes");

                    // A malformed attributes payload is reported. The notification is still shown,
                    // just without a large icon.
                    attributes = new JSONObject(json);
                } catch (JSONException e) {
                    ChopshopUtils.reportException(e);
                }
            }

            // Title or body may be null when the message lacks them.
            notificationBuilder.setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(notificationSound);

            // Every branch opens GameActivity with CLEAR_TOP, which removes activities above an
            // existing instance. Only the postLaunchAction extra differs, and the default branch
            // carries none. All branches use request code 0 with FLAG_UPDATE_CURRENT, so a newer
            // notification's extras replace those in earlier unopened ones.
            switch (type) {
                case TYPE_SUPPORT: {
                    Intent mainIntent = new Intent(this, GameActivity.class);

                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("postLaunchAction", "showTickets");

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder.setContentIntent(pendingIntent);

                    break;
                }
                case TYPE_DEALERSHIP_WAITING: {
                    Intent mainIntent = new Intent(this, GameActivity.class);

                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("postLaunchAction", "showDealerships");

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder.setContentIntent(pendingIntent);

                    break;
                }
                case TYPE_VERSUS_EVENT: {
                    Intent mainIntent = new Intent(this, GameActivity.class);

                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("postLaunchAction", "showChallenges");

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder.setContentIntent(pendingIntent);

                    break;
                }
                default: {
                    Intent mainIntent = new Intent(this, GameActivity.class);

                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder.setContentIntent(pendingIntent);
                }
            }

            String uuid = null;

            // Only a uuid found in valid attributes gets a thumbnail; otherwise the notification
            // is shown at once in the else branch.
            if (attributes != null && attributes.has("uuid")) {
                try {
                    uuid = attributes.getString("uuid");
                } catch (JSONException e) {
                    ChopshopUtils.reportException(e);
                }
            }

            // Both paths differ only in the large icon.
            notificationBuilder.setSmallIcon(R.drawable.cs_stat)
                    .setColor(ContextCompat.getColor(this, R.color.pushNotificationColor));

            // If we have an associated UUID, load its image as the large icon
            if (uuid != null) {
                final String uuidFinal = uuid;

                // future.get() blocks, so the image is fetched on its own thread, and the builder
                // is finished and posted from that thread. For example, 64dp is 128px at density
                // 2, which goes into the URL, while the bitmap is requested at 512 by 512.
                final Thread thread = new Thread(() -> {
                    final int thumbnailSize = (int) DimensionHelper.dpToPx(getApplicationContext(), 64);
                    final String url = NetworkCurator.API_URL + "media/capture/get/square/" + thumbnailSize + "/medium/" + uuidFinal + ".jpg";

                    try {
                        FutureTarget<Bitmap> future = Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(url)
                                .submit(512, 512);

                        Bitmap bitmap = future.get();

                        notificationBuilder.setLargeIcon(bitmap);
                    } catch (ExecutionException | InterruptedException e) {
                        // The notification is shown without a large icon if the image cannot be loaded.
                        ChopshopUtils.reportException(e);
                    }
                    buildAndDisplayNotification(notificationId, notificationBuilder);
                });

                thread.start();
            }
            else {
                buildAndDisplayNotification(notificationId, notificationBuilder);
            }
        }
    }

    /**
     * When a message has been deleted
     */
    @Override
    public void onDeletedMessages() {

    }

    /**
     * Notifications with the same id replace each other, so the id from the message decides
     * whether a push updates an earlier one.
     */
    private void buildAndDisplayNotification(int id, NotificationCompat.Builder notificationBuilder) {
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }
}
