/*
 * Drives a settings screen with four switches, one each for push notification types 1, 2, 5 and 6.
 * Each switch is on only when that type is enabled both in the device's notification channel and
 * in GameConfigurationState. The switches are refreshed each time the fragment resumes. A user tap
 * either opens the system channel settings page, when channels exist and the tap disagrees with
 * the channel, or sends that one type to the server through SettingsService and reverts the switch
 * if the request fails. The views must be bound in onCreateView before onResume syncs them, and
 * they are unbound in onDestroyView.
 */
package uk.co.peldevik.chopshop.fragments.left.settings;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.Unbinder;

import java.util.HashMap;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.managers.push.PushMessagingService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SettingsService;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class PushNotificationSettings
	extends Fragment
	implements AsyncFlowAwareFragment {

	@BindView(R.id.header)
	protected HeaderView header;

	/**
	 * Mapped to notification type 1 in its handler and in syncNotificationSettings.
	 */
	@BindView(R.id.togglePricingNotifications)
	protected SwitchCompat togglePricingNotifications;

	/**
	 * Mapped to notification type 2.
	 */
	@BindView(R.id.toggleDealershipNotifications)
	protected SwitchCompat toggleDealershipNotifications;

	/**
	 * Mapped to notification type 5.
	 */
	@BindView(R.id.toggleVersusNotifications)
	protected SwitchCompat toggleVersusNotifications;

	/**
	 * Mapped to notification type 6.
	 */
	@BindView(R.id.togglePaddockNotifications)
	protected SwitchCompat togglePaddockNotifications;

	/**
	 * Set in onCreateView and released and nulled in onDestroyView; the null check there keeps
	 * unbind from running twice for one binding.
	 */
	protected Unbinder unbinder;

	@Nullable
	@Override
	public View onCreateView(
		@NonNull LayoutInflater inflater,
		@Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState) {

		// The view is not attached here (false) because the fragment manager attaches the view
		// that is returned.
		View view = inflater.inflate(
			R.layout.fragment_left_notification_settings,
			container,
			false
		);
		// Binding must come before the header is used; it also attaches the four checked-change
		// listeners that call the handlers below.
		this.unbinder = ButterKnife.bind(this, view);

		// The back button pops the parent fragment's child back stack; a fragment with no parent
		// does nothing.
		this.header.setLeftButtonListener(v -> {
			final Fragment parent = this.getParentFragment();
			if (parent != null) {
				parent.getChildFragmentManager()
					.popBackStackImmediate();
			}
		});

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

		/*
		 * Wait for the state before syncing the switches.
		 */
		StateCoordinator.awaitState(() -> {
			// The callback does not assume it is on the UI thread, so it hops there before
			// touching views; a null activity means the fragment is detached and nothing is
			// synced.
			final Activity activity = this.getActivity();
			if (activity == null) {
				return;
			}

			activity.runOnUiThread(() -> {
				// The fragment may have been detached between scheduling and running, and its
				// views may be unbound, so the sync is skipped then.
				if (!this.isAdded() || this.isRemoving()) {
					return;
				}

				// Passing true lets channel-only types be pushed to the server; this also
				// refreshes the switches after the user returns from the system channel settings
				// page.
				this.syncNotificationSettings(true);
			});
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (this.unbinder != null) {
			this.unbinder.unbind();
			this.unbinder = null;
		}
	}

	/**
	 * Answers false for every instance of this fragment.
	 */
	@Override
	public boolean doesAllowAsyncFlowPresentation() {
		return false;
	}

	@SuppressWarnings("unused")
	@OnCheckedChanged(R.id.togglePricingNotifications)
	protected void onTogglePricingNotificationsChanged(
		SwitchCompat button,
		boolean isChecked) {

		// Only touches get past this check, so setChecked calls from syncNotificationSettings or
		// from a failed-request revert do not start requests or open settings.
		if (!button.isPressed()) {
			return;
		}

		/*
		 * With notification channels, a switch that differs from the channel state opens the
		 * system's channel settings page; the switches are synced again when the fragment resumes.
		 */
		if (PushMessagingService.hasNotificationChannels()
			&& isChecked != this.isNotificationChannelEnabled(1)) {
			Context context = this.getContext();
			if (context != null) {
				// The switch is put back so that it keeps showing the real channel state until the
				// user changes the channel on the system page.
				button.setChecked(!isChecked);
				Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				intent.putExtra(
					Settings.EXTRA_CHANNEL_ID,
					PushMessagingService.getNotificationChannelId(1)
				);
				// The channel id alone is not enough; the settings page also needs the app's
				// package name.
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
				this.startActivity(intent);
			}
		} else {
			// A request is sent only when the switch disagrees with the stored server flag; for
			// example, with type 1 on at the server, switching off gives false != true and sends
			// {1: false}.
			if (isChecked != this.isNotificationEnabledOnServer(1)) {
				final Activity activity = this.getActivity();
				if (activity != null) {
					// Disabled while the request is in flight so that overlapping requests cannot
					// be made; it is re-enabled in the callback whether or not the request
					// succeeds.
					button.setEnabled(false);

					HashMap<Integer, Boolean> values = new HashMap<>();
					values.put(1, isChecked);
					SettingsService.setNotificationPermission(
						values,
						activity,
						new NetworkCurator.Callback() {
							@Override
							public void onDone(final boolean success, int statusCode, JSONObject response) {
								super.onDone(success, statusCode, response);

								activity.runOnUiThread(() -> {
									// The request counts as failed when success is false or the
									// response has no "success" key; the switch then reverts to
									// its previous value. This setChecked is not a touch, so the
									// isPressed check normally keeps it from starting a new
									// request.
									if (!success || !response.has("success")) {
										if (PushNotificationSettings.this.isAdded()
											&& !PushNotificationSettings.this.isRemoving()) {
											PushNotificationSettings.this.togglePricingNotifications
												.setChecked(!isChecked);
										}
									}

									// This runs even if the fragment was detached, so the switch
									// is never left disabled.
									button.setEnabled(true);
								});
							}
						}
					);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@OnCheckedChanged(R.id.toggleDealershipNotifications)
	protected void onToggleDealershipNotificationsChanged(
		SwitchCompat button,
		boolean isChecked) {

		if (!button.isPressed()) {
			return;
		}

		/*
		 * With notification channels, a switch that differs from the channel state opens the
		 * system's channel settings page; the switches are synced again when the fragment resumes.
		 */
		if (PushMessagingService.hasNotificationChannels()
			&& isChecked != this.isNotificationChannelEnabled(2)) {
			Context context = this.getContext();
			if (context != null) {
				button.setChecked(!isChecked);
				Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				intent.putExtra(
					Settings.EXTRA_CHANNEL_ID,
					PushMessagingService.getNotificationChannelId(2)
				);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
				this.startActivity(intent);
			}
		} else {
			// Same flow as type 1, here for type 2.
			if (isChecked != this.isNotificationEnabledOnServer(2)) {
				final Activity activity = this.getActivity();
				if (activity != null) {
					button.setEnabled(false);

					HashMap<Integer, Boolean> values = new HashMap<>();
					values.put(2, isChecked);
					SettingsService.setNotificationPermission(
						values,
						activity,
						new NetworkCurator.Callback() {
							@Override
							public void onDone(final boolean success, int statusCode, JSONObject response) {
								super.onDone(success, statusCode, response);

								activity.runOnUiThread(() -> {
									if (!success || !response.has("success")) {
										if (PushNotificationSettings.this.isAdded()
											&& !PushNotificationSettings.this.isRemoving()) {
											PushNotificationSettings.this.toggleDealershipNotifications
												.setChecked(!isChecked);
										}
									}

									button.setEnabled(true);
								});
							}
						}
					);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@OnCheckedChanged(R.id.toggleVersusNotifications)
	protected void onToggleVersusNotificationsChanged(
		SwitchCompat button,
		boolean isChecked) {

		if (!button.isPressed()) {
			return;
		}

		/*
		 * With notification channels, a switch that differs from the channel state opens the
		 * system's channel settings page; the switches are synced again when the fragment resumes.
		 */
		if (PushMessagingService.hasNotificationChannels()
			&& isChecked != this.isNotificationChannelEnabled(5)) {
			Context context = this.getContext();
			if (context != null) {
				button.setChecked(!isChecked);
				Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				intent.putExtra(
					Settings.EXTRA_CHANNEL_ID,
					PushMessagingService.getNotificationChannelId(5)
				);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
				this.startActivity(intent);
			}
		} else {
			// Same flow, for type 5.
			if (isChecked != this.isNotificationEnabledOnServer(5)) {
				final Activity activity = this.getActivity();
				if (activity != null) {
					button.setEnabled(false);

					HashMap<Integer, Boolean> values = new HashMap<>();
					values.put(5, isChecked);
					SettingsService.setNotificationPermission(
						values,
						activity,
						new NetworkCurator.Callback() {
							@Override
							public void onDone(final boolean success, int statusCode, JSONObject response) {
								super.onDone(success, statusCode, response);

								activity.runOnUiThread(() -> {
									if (!success || !response.has("success")) {
										if (PushNotificationSettings.this.isAdded()
											&& !PushNotificationSettings.this.isRemoving()) {
											PushNotificationSettings.this.toggleVersusNotifications
												.setChecked(!isChecked);
										}
									}

									button.setEnabled(true);
								});
							}
						}
					);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@OnCheckedChanged(R.id.togglePaddockNotifications)
	protected void onTogglePaddockNotificationsChanged(
		SwitchCompat button,
		boolean isChecked) {

		if (!button.isPressed()) {
			return;
		}

		/*
		 * With notification channels, a switch that differs from the channel state opens the
		 * system's channel settings page; the switches are synced again when the fragment resumes.
		 */
		if (PushMessagingService.hasNotificationChannels()
			&& isChecked != this.isNotificationChannelEnabled(6)) {
			Context context = this.getContext();
			if (context != null) {
				button.setChecked(!isChecked);
				final Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				intent.putExtra(
					Settings.EXTRA_CHANNEL_ID,
					PushMessagingService.getNotificationChannelId(6)
				);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
				this.startActivity(intent);
			}
		} else {
			// Same flow, for type 6.
			if (isChecked != this.isNotificationEnabledOnServer(6)) {
				final Activity activity = this.getActivity();
				if (activity != null) {
					button.setEnabled(false);

					HashMap<Integer, Boolean> values = new HashMap<>();
					values.put(6, isChecked);
					SettingsService.setNotificationPermission(
						values,
						activity,
						new NetworkCurator.Callback() {
							@Override
							public void onDone(final boolean success, int statusCode, JSONObject response) {
								super.onDone(success, statusCode, response);

								activity.runOnUiThread(() -> {
									if (!success || !response.has("success")) {
										if (PushNotificationSettings.this.isAdded()
											&& !PushNotificationSettings.this.isRemoving()) {
											PushNotificationSettings.this.togglePaddockNotifications
												.setChecked(!isChecked);
										}
									}

									button.setEnabled(true);
								});
							}
						}
					);
				}
			}
		}
	}

	/*
	 * A switch is on when its type is enabled both in the device's notification channel and on
	 * the server, or, on devices with notification channels, when only the channel is enabled.
	 * In the latter case the channel state is pushed to the server if syncToServer is set.
	 */
	private void syncNotificationSettings(boolean syncToServer) {
		// Without channels, isNotificationChannelEnabled is always true, so each switch simply
		// mirrors its server flag.
		boolean hasChannels = PushMessagingService.hasNotificationChannels();
		// Becomes true when any type is shown as on only because its channel is enabled; for
		// example, channel 5 enabled while the server has type 5 off.
		boolean channelHasChanged = false;
		boolean isEnabledOnServer;

		/*
		 * NOTIFICATION TYPE: PRICING (1)
		 */
		final boolean isPricingChannelEnabled = this.isNotificationChannelEnabled(1);
		isEnabledOnServer = this.isNotificationEnabledOnServer(1);
		if (isPricingChannelEnabled && isEnabledOnServer) {
			this.togglePricingNotifications.setChecked(true);
		} else if (hasChannels && isPricingChannelEnabled) {
			this.togglePricingNotifications.setChecked(true);
			channelHasChanged = true;
		} else {
			this.togglePricingNotifications.setChecked(false);
		}

		/*
		 * NOTIFICATION TYPE: DEALERSHIP (2)
		 */
		final boolean isDealershipChannelEnabled = this.isNotificationChannelEnabled(2);
		isEnabledOnServer = this.isNotificationEnabledOnServer(2);
		if (isDealershipChannelEnabled && isEnabledOnServer) {
			this.toggleDealershipNotifications.setChecked(true);
		} else if (hasChannels && isDealershipChannelEnabled) {
			this.toggleDealershipNotifications.setChecked(true);
			channelHasChanged = true;
		} else {
			this.toggleDealershipNotifications.setChecked(false);
		}

		/*
		 * NOTIFICATION TYPE: VERSUS (5)
		 */
		final boolean isVersusChannelEnabled = this.isNotificationChannelEnabled(5);
		isEnabledOnServer = this.isNotificationEnabledOnServer(5);
		if (isVersusChannelEnabled && isEnabledOnServer) {
			this.toggleVersusNotifications.setChecked(true);
		} else if (hasChannels && isVersusChannelEnabled) {
			this.toggleVersusNotifications.setChecked(true);
			channelHasChanged = true;
		} else {
			this.toggleVersusNotifications.setChecked(false);
		}

		/*
		 * NOTIFICATION TYPE: PADDOCK (6)
		 */
		final boolean isPaddockChannelEnabled = this.isNotificationChannelEnabled(6);
		isEnabledOnServer = this.isNotificationEnabledOnServer(6);
		if (isPaddockChannelEnabled && isEnabledOnServer) {
			this.togglePaddockNotifications.setChecked(true);
		} else if (hasChannels && isPaddockChannelEnabled) {
			this.togglePaddockNotifications.setChecked(true);
			channelHasChanged = true;
		} else {
			this.togglePaddockNotifications.setChecked(false);
		}

		/*
		 * Send every type whose channel is enabled to the server as enabled.
		 */
		if (syncToServer && channelHasChanged) {
			// With no context, the switches are still set but nothing is sent.
			Context context = this.getContext();
			if (context == null) {
				return;
			}

			// Every channel-enabled type is sent, even types the server already has enabled;
			// disabled channels send no false entry. For example, with channels 1 and 5 on, 2 and
			// 6 off, and only 1 on at the server, the map is {1: true, 5: true}.
			final HashMap<Integer, Boolean> values = new HashMap<>();
			if (isPricingChannelEnabled) {
				values.put(1, true);
			}
			if (isDealershipChannelEnabled) {
				values.put(2, true);
			}
			if (isVersusChannelEnabled) {
				values.put(5, true);
			}
			if (isPaddockChannelEnabled) {
				values.put(6, true);
			}

			SettingsService.setNotificationPermission(values, context, new NetworkCurator.Callback() {
				@Override
				public void onDone(final boolean success, int statusCode, JSONObject response) {
					super.onDone(success, statusCode, response);

					// On success nothing more happens here; the switches already show the
					// channel-only types as on.
					if (!success || !response.has("success")) {
						/*
						 * Re-evaluate the switch states without pushing to the server again.
						 */
						Activity activity = PushNotificationSettings.this.getActivity();
						if (activity == null) {
							return;
						}

						activity.runOnUiThread(() -> {
							if (PushNotificationSettings.this.isAdded()
								&& !PushNotificationSettings.this.isRemoving()) {
								// Passing false keeps a failed push from scheduling another push,
								// so one failure cannot loop.
								PushNotificationSettings.this.syncNotificationSettings(false);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Reads the per-type flag from the GameConfigurationState singleton.
	 */
	private boolean isNotificationEnabledOnServer(int type) {
		return GameConfigurationState
			.getInstance()
			.getNotificationEnabled(type);
	}

	/**
	 * Only IMPORTANCE_NONE counts as off; no channel support, or a channel that cannot be found,
	 * counts as on, so the server flag decides.
	 */
	private boolean isNotificationChannelEnabled(int type) {
		if (PushMessagingService.hasNotificationChannels()) {
			final NotificationChannel channel = this.getNotificationChannel(type);
			if (channel != null) {
				return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Called only after hasNotificationChannels is checked. Returns null when there is no context
	 * or no NotificationManager; otherwise it looks up the channel by the id that
	 * PushMessagingService gives for the type.
	 */
	private NotificationChannel getNotificationChannel(int type) {
		if (this.getContext() == null) {
			return null;
		}

		NotificationManager manager = (NotificationManager) this.getContext()
			.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			final String channelId = PushMessagingService.getNotificationChannelId(type);
			return manager.getNotificationChannel(channelId);
		}

		return null;
	}

}
