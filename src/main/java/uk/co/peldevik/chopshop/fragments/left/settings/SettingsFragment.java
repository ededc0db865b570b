/*
 * A settings screen with two panes, options and support, switched by a pair of split buttons and a
 * matching header title. Once StateCoordinator.awaitState fires, the UI thread fills the ticket
 * list, the name-sync button, the tester section and the share switch, then registers the fragment
 * with SupportState. onDestroyView unregisters it. Every network change goes through
 * SettingsService or TesterService callbacks, which post back to the UI thread and first check
 * that the fragment or its bound views still exist. The tester endpoint, alias and cid actions
 * store a choice and then restart the whole app process one second later.
 */
package uk.co.peldevik.chopshop.fragments.left.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.fragments.left.support.NewTicketFragment;
import uk.co.peldevik.chopshop.fragments.left.support.ViewTicketFragment;
import uk.co.peldevik.chopshop.fragments.left.tester.StateLogDialogFragment;
import uk.co.peldevik.chopshop.fragments.onboarding.OnboardingDialogFragment;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsBlockedDialogFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.permissions.PermissionsHelper;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.models.SupportTicketListItem;
import uk.co.peldevik.chopshop.models.TesterAlias;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SettingsService;
import uk.co.peldevik.chopshop.network.TesterService;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.SupportState;
import uk.co.peldevik.chopshop.state.TesterState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.FileUtils;
import uk.co.peldevik.chopshop.utils.PermissionUtil;
import uk.co.peldevik.chopshop.utils.SuccessStateCallback;
import uk.co.peldevik.chopshop.views.adapters.TicketListAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SharedLoadingOverlayView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;
import uk.co.peldevik.chopshop.views.enums.SharedError;

/**
 * SupportState calls onTicketListInvalidated through SupportStateHolder, and the adapter calls
 * onTicketClicked through TicketListListener. The AsyncFlowAwareFragment answer is a fixed false
 * from doesAllowAsyncFlowPresentation.
 */
public class SettingsFragment extends Fragment implements
        SupportState.SupportStateHolder,
        TicketListAdapter.TicketListListener,
        AsyncFlowAwareFragment {
    protected Unbinder unbinder;

    @BindView(R.id.settingsHeader)
    protected HeaderView header;

    @BindView(R.id.selectCid)
    protected Button selectCid;

    @BindView(R.id.syncNameButton)
    protected Button syncNameButton;
    @BindView(R.id.changeNameButton)
    protected Button changeNameButton;
    @BindView(R.id.clearLocalContent)
    protected Button clearLocalButton;
    @BindView(R.id.clearCachedContent)
    protected Button clearCachedButton;

    @BindView(R.id.toggleAutoPriceCaptures)
    protected SwitchCompat toggleAutoprice;

    @BindView(R.id.toggleShareCaptures)
    protected SwitchCompat toggleShareCaptures;
    @BindView(R.id.toggleStoreOriginal)
    protected SwitchCompat toggleSaveOriginalImage;

    @BindView(R.id.selectTesterAlias)
    protected MaterialSpinner aliasSpinner;
    @BindView(R.id.selectApiEndpoint)
    protected MaterialSpinner endpointSpinner;

    /**
     * Not bound by ButterKnife. onCreateView assigns it the same view object as settingsPane, so
     * the support pane is itself the ticket list.
     */
    protected RecyclerView ticketList;
    @BindView(R.id.settingsTesterSection)
    protected ViewGroup testerSection;
    /**
     * Shown by onToggleSupportClicked and hidden by onToggleOptionsClicked, while optionsPane
     * below does the reverse.
     */
    @BindView(R.id.settingsPaneSupport)
    protected ViewGroup settingsPane;
    @BindView(R.id.settingsPaneSettings)
    protected ViewGroup optionsPane;

    /**
     * The activated flag marks the current tab, and each toggle handler activates one of these
     * buttons and deactivates the other. onSaveInstanceState stores only the support button's
     * flag.
     */
    @BindView(R.id.settingsToggleSupport)
    protected SplitButton toggleSupportTab;
    @BindView(R.id.settingsToggleOptions)
    protected SplitButton toggleOptionsTab;

    /**
     * A public no-argument constructor lets the framework recreate the fragment, so arguments must
     * go through newInstance and the Bundle.
     */
    public SettingsFragment() { }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(int selectedIndex) {
        // The index is stored under "selectedTab", the same key onCreateView reads. Only the value
        // 1 has an effect: it opens the Support pane, so newInstance(1) starts on tickets. Any
        // other value leaves the panes as the layout sets them.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt("selectedTab", selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.fragment_left_settings,
                container,
                false);
        // Binding has to happen before the bound fields are used below. settingsPane, header and
        // the tab buttons are all null until this call.
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        // Without arguments, for example after plain construction, selectedTab stays 0 and no tab
        // is forced.
        int selectedTab = 0;
        if (args != null)
            selectedTab = args.getInt("selectedTab", 0);

        // This cast requires the settingsPaneSupport view in the layout to be a RecyclerView,
        // otherwise it throws ClassCastException.
        ticketList = (RecyclerView)settingsPane;

        // The back button pops the parent's child back stack right away, which removes this screen
        // from the parent's stack. Nothing happens when there is no parent fragment.
        header.setLeftButtonListener((view1) -> {
            Fragment containingFragment = getParentFragment();
            if (containingFragment != null) {
                FragmentManager fm = containingFragment.getChildFragmentManager();
                fm.popBackStackImmediate();
            }
        });

        // The right header button is only set to WRITE while the support tab is active. It assumes
        // the parent is a MenuFragment and presents a new-ticket screen there, then scrolls the
        // list back to its first row.
        header.setRightButtonListener((view1) -> {
            MenuFragment parent = (MenuFragment)getParentFragment();

            if (parent != null)
                parent.presentWith(NewTicketFragment.newInstance(), false);

            ticketList.scrollToPosition(0);
        });

        // The awaited callback can arrive on another thread and after the view is gone. Checking
        // the activity and posting to the UI thread covers the first case. A null header means the
        // view was unbound, so the refresh and the holder registration are both skipped, and
        // onDestroyView has no registration left to miss.
        StateCoordinator.awaitState(()->{
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(()-> {
                if (header == null)
                    return;

                onTicketListInvalidated();
                updateNameSyncState();
                updateTesterState();

                updateRemoteSettingsState();

                SupportState.getInstance().registerHolder(this);
            });
        });

        // The list is vertical and not reversed. setHasFixedSize tells the RecyclerView that item
        // changes never resize the list itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        ticketList.setLayoutManager(layoutManager);
        ticketList.setHasFixedSize(true);
        // Using container.getContext() requires a non-null container, so the fragment must be
        // attached inside a parent view. The divider drawable replaces the decoration's default
        // only when it resolves.
        DividerBetweenRowsDecoration dividerDecoration = new DividerBetweenRowsDecoration(container.getContext());
        Drawable divider = ContextCompat.getDrawable(container.getContext(), R.drawable.generic_row_divider);

        if (divider != null)
            dividerDecoration.setDrawable(divider);

        ticketList.addItemDecoration(dividerDecoration);

        // The support pane reopens when the saved "supportIsToggledOn" flag is true or when
        // selectedTab is 1. onToggleSupportClicked returns early if that tab is already activated,
        // so calling it again does nothing.
        boolean activate = savedInstanceState != null && savedInstanceState.getBoolean("supportIsToggledOn", false);

        if (selectedTab == 1)
            activate = true;

        if (activate)
            onToggleSupportClicked();

        return view;
    }

    /**
     * Copies the server-side configuration into the switch. Setting it in code does fire
     * onToggleShareCapturesChanged, but that handler stops because the switch was not pressed, so
     * no request goes out.
     */
    private void updateRemoteSettingsState() {
        toggleShareCaptures.setChecked(GameConfigurationState.getInstance().shouldAutoShareCapturesToTimeline());
    }

    /**
     * Non-testers only get the tester section hidden. For testers, the disk usage labels, the
     * auto-price switch, the endpoint and alias spinners and the cid button are filled in before
     * the section is shown.
     */
    private void updateTesterState() {
        TesterState ts = TesterState.getInstance();

        if (ts.isTester()) {
            // updateConsumedSpace walks directory trees, so it runs on a plain worker thread and
            // posts its labels back to the UI thread itself.
            new Thread(() -> SettingsFragment.this.updateConsumedSpace())
                    .start();

            toggleAutoprice.setChecked(ts.getWillAutoPriceCaptures());

            // An endpoint set elsewhere (the apiUrl preference) is listed too, so it can be shown as the one in use.
            List<String> apiEndpoints = new ArrayList<>(Arrays.asList(NetworkCurator.API_ENDPOINT_URLS));
            // The current URL is appended only when it is missing, which makes indexOf below
            // always find it. For example, with two built-in URLs and a custom one, the list holds
            // three entries and index 2 is selected.
            if (!apiEndpoints.contains(NetworkCurator.API_URL)) apiEndpoints.add(NetworkCurator.API_URL);
            endpointSpinner.setItems(apiEndpoints);
            endpointSpinner.setSelectedIndex(apiEndpoints.indexOf(NetworkCurator.API_URL));

            // The listener is attached after setSelectedIndex, so the initial selection made in
            // code cannot reach onEndpointSelected.
            endpointSpinner.setOnItemSelectedListener((view, position, id, item) -> {
                SettingsFragment.this.onEndpointSelected(position, id, (String)item);
            });

            // Position 0 holds a placeholder, which shifts every alias by one. Spinner position p
            // maps to aliases.get(p - 1), so position 2 picks the second alias, and position 0 is
            // ignored in the listener.
            List<String> aliasNames = new ArrayList<>(Collections.singletonList("Tester Alias"));

            List<TesterAlias> aliases = ts.getAvailableAliases();
            for (TesterAlias alias : aliases)
                aliasNames.add(alias.charName);

            aliasSpinner.setItems(aliasNames);
            aliasSpinner.setOnItemSelectedListener((view, position, id, item) -> {
                if (position == 0)
                    return;

                SettingsFragment.this.onAliasSelected(aliases.get(position - 1));
            });

            // The cid impersonation button is shown only when the tester state allows
            // impersonating cids.
            selectCid.setVisibility(ts.mayImpersonateCids()
                    ? View.VISIBLE : View.GONE);

            testerSection.setVisibility(View.VISIBLE);
        } else testerSection.setVisibility(View.GONE);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Each time state is restored, the switch is brought back in line with the stored setting.
        // It ends up checked only when both PermissionsHelper checks pass. setChecked runs only on
        // a real difference, and the change handler ignores this change because the switch is not
        // pressed.
        super.onViewStateRestored(savedInstanceState);

        Context context = getContext();
        boolean hasWritePermissions = PermissionsHelper.shouldStoreOriginalPhoto(context);
        boolean isStoringOriginalPhotos = PermissionsHelper.canStoreOriginalPhoto(context);

        boolean shouldSaveImage = hasWritePermissions && isStoringOriginalPhotos;

        if (toggleSaveOriginalImage.isChecked() != shouldSaveImage)
            toggleSaveOriginalImage.setChecked(shouldSaveImage);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreateView reads back, so the support pane survives
        // recreation.
        outState.putBoolean("supportIsToggledOn", toggleSupportTab.isActivated());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on a worker thread and returns quietly when there is no activity or active player. The
     * sizes of the local and remote subfolders under the player's image root feed two button
     * labels, and each label is skipped if its button has been unbound by the time the post runs.
     */
    private void updateConsumedSpace() {
        GameActivity ga = (GameActivity)getActivity();

        if (ga == null)
            return;

        ServerPlayer localPlayer = ga.getActivePlayer();

        if (localPlayer == null)
            return;

        // The clear handlers build the same root and the same "/local/" and "/remote/" subfolders,
        // so these paths must stay in step with them.
        File root = ImageProvider.getImageStorageRoot(ga, localPlayer.cid);

        File localRoot = new File(root, "/local/");
        File remoteRoot = new File(root, "/remote/");

        long localConsumedSpace = FileUtils.directorySize(localRoot);
        long remoteConsumedSpace = FileUtils.directorySize(remoteRoot);

        ga.runOnUiThread(()-> {
            if (clearLocalButton != null)
                clearLocalButton.setText(ga.getString(R.string.help_clear_local_content, FileUtils.bytesToHumanReadable(localConsumedSpace, true)));

            if (clearCachedButton != null)
                clearCachedButton.setText(ga.getString(R.string.help_clear_cached_content, FileUtils.bytesToHumanReadable(remoteConsumedSpace, true)));
        });
    }

    /**
     * Looks up the Google Play player asynchronously. With no player, a player that does not
     * match, or a failed lookup, the button is disabled and shows the invalid text. Otherwise the
     * button is enabled only when the game name, cut to the Google name's length, differs from
     * that name.
     */
    final void updateNameSyncState() {
        GameActivity ga = (GameActivity) getActivity();

        if (ga == null)
            return;

        // Shared by both failure paths. It checks the button for null because the lookup can
        // finish after the view is unbound.
        final Runnable tryDisableSyncState = () -> {
            if (syncNameButton != null) {
                syncNameButton.setEnabled(false);
                syncNameButton.setText(R.string.help_sync_player_name_button_invalid);
            }
        };

        ga.getLocalPlayer(player -> {
            ServerPlayer activePlayer = ga.getActivePlayer();

            if (player == null || !ga.isMatchingGooglePlay(player)) {
                tryDisableSyncState.run();
                return;
            }

            // For example, Google name "Sam" and game name "Samuel" give min(3, 6) = 3, so "Sam"
            // is compared and the button is disabled. Game name "Jo" and Google name "Joe" give
            // "Jo", which differs, so the button is enabled.
            int gameNameLength = activePlayer.charName.length();
            int googleNameLength = player.getDisplayName().length();

            // Only the part of the game name as long as the Google name is compared.
            String cutGameName = activePlayer.charName
                    .substring(0, Math.min(googleNameLength, gameNameLength));

            // The label always shows the Google display name, even while the button is disabled.
            ga.runOnUiThread(() -> {
                if (syncNameButton != null) {
                    syncNameButton.setEnabled(!cutGameName.equals(player.getDisplayName()));
                    syncNameButton.setText(getString(
                            R.string.help_sync_player_name_button,
                            player.getDisplayName()));
                }
            });
        }, exception -> tryDisableSyncState.run());
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super and unbind stops SupportState from calling into a view that
        // is being destroyed. Calls that were already posted are stopped by the toggleSupportTab
        // null check.
        SupportState.getInstance().unregisterHolder(this);

        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.goToNotificationSettings)
    protected void onNotificationSettingsButtonPressed() {
        // The cast assumes the parent is a MenuFragment. Without a parent, nothing is presented.
        MenuFragment containingFragment = (MenuFragment) getParentFragment();
        if (containingFragment != null)
            containingFragment.presentWith(new PushNotificationSettings(), false);
    }

    @OnClick(R.id.reviewTermsOfService)
    protected void onReviewTermsOfServicePressed() {
        // Both policy handlers need the root view as a ViewGroup and a live activity, and do
        // nothing before the view exists or after the fragment detaches.
        ViewGroup view = (ViewGroup) getView();
        FragmentActivity activity = getActivity();

        if (view == null || activity == null)
            return;

        OnboardingDialogFragment.displayPolicyUi(true, view, activity, GameConfigurationState.PolicyType.TERMS, null);
    }

    @OnClick(R.id.reviewPrivacyPolicy)
    protected void onReviewPrivacyPolicyPressed() {
        ViewGroup view = (ViewGroup) getView();
        FragmentActivity activity = getActivity();

        if (view == null || activity == null)
            return;

        OnboardingDialogFragment.displayPolicyUi(true, view, activity, GameConfigurationState.PolicyType.PRIVACY, null);
    }

    /**
     * Turning the switch on without permission takes one of two paths. If the permission was
     * reviewed before and Android no longer offers a rationale, a blocked dialog appears and the
     * switch is reset. Otherwise permission is requested, and the answer arrives in
     * onRequestPermissionsResult. Turning it off, or on with permission already granted, writes
     * the preference directly.
     */
    @OnCheckedChanged(R.id.toggleStoreOriginal)
    protected void onToggleStoreOriginalChanged(SwitchCompat buttonView, boolean isChecked) {
        if (!buttonView.isPressed())
            return; // Don't do anything unless this event was user-initiated.

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (isChecked && !PermissionsHelper.canStoreOriginalPhoto(context)) {
            if (PermissionUtil.hasReviewedInteractivePermission(
                    getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {

                FragmentManager manager = getActivity().getSupportFragmentManager();
                // The dialog goes through a transaction added to the activity's back stack, so
                // pressing back closes it.
                PermissionsBlockedDialogFragment
                        .newInstance(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .show(
                                manager.beginTransaction().addToBackStack(null),
                                "permissions_blocked_dialog"
                        );

                // The setting stays off because the permission cannot be requested again from
                // here.
                toggleSaveOriginalImage.setChecked(false);

            } else {
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                // INTERACTIVE_PERMISSION_REQUEST must match the check in onRequestPermissionsResult, or the result
                // is ignored.
                requestPermissions(new String[]{permission}, Chopshop.INTERACTIVE_PERMISSION_REQUEST);
            }
        } else {
            // If not requesting permission on behalf of a change event, just write the setting.
            SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = globalPreferences.edit();

            editor.putBoolean("saveOriginalImages", isChecked);
            editor.apply();
        }

    }

    /**
     * The switch is disabled while the request is in flight. On failure it flips back to its
     * previous value, and in every case it is re-enabled on the UI thread.
     */
    @OnCheckedChanged(R.id.toggleShareCaptures)
    protected void onToggleShareCapturesChanged(SwitchCompat buttonView, boolean isChecked) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        if (!buttonView.isPressed())
            return; // Only do something in response to UI.

        Context context = getContext();
        if (context == null)
            return;

        buttonView.setEnabled(false);
        // The callback's thread is not fixed, so switch changes are posted to the UI thread. A
        // callback that arrives after the fragment left its activity changes nothing.
        SettingsService.setAutoShareCapturesToTimeline(isChecked, activity, new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean success, int code, JSONObject response) {
                super.onDone(success, code, response);

                if (!isAdded() || isRemoving())
                    return;

                activity.runOnUiThread(() -> {
                    if (!success)
                        buttonView.setChecked(!isChecked);

                    buttonView.setEnabled(true);
                });
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != Chopshop.INTERACTIVE_PERMISSION_REQUEST) {
            return;
        }

        int pos = 0;

        for (String permission : permissions) {

            boolean didPermit = grantResults[pos] == PackageManager.PERMISSION_GRANTED;

            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                    if (!didPermit) {
                        // If the user denies, switch the setting back off.
                        toggleSaveOriginalImage.setChecked(false);

                    } else {
                        // If the user agrees to the permission, immediately commit the original photo setting change.
                        SharedPreferences localPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor editor = localPrefs.edit();

                        editor.putBoolean("saveOriginalImages", true);
                        editor.apply();

                        // Reading the value back right after apply gives true, so the switch shows
                        // the committed setting.
                        boolean storeValue = localPrefs.getBoolean("saveOriginalImages", false);
                        toggleSaveOriginalImage.setChecked(storeValue);

                        // The activity is told about the grant only when it is still attached.
                        GameActivity activity = (GameActivity) getActivity();
                        if (activity != null)
                            activity.onInteractivePermissionGranted(this, permission);
                    }
                    break;
                }
            }

            // Every answered permission is marked as reviewed, granted or not. That mark feeds the
            // hasReviewedInteractivePermission check in the toggle handler the next time the
            // switch is used.
            PermissionUtil.setReviewedInteractivePermission(getContext(), permission);
            pos++;
        }
    }

    @OnClick(R.id.clearCachedContent)
    protected void onClearCachedContentClicked(final Button clearButton) {
        // The button stays disabled while the worker thread deletes the remote image folder. The
        // thread then recomputes both size labels through updateConsumedSpace, which is safe to
        // call from this thread because it posts its UI work.
        clearButton.setEnabled(false);

        new Thread(()-> {
            GameActivity ga = (GameActivity) getActivity();

            if (ga == null)
                return;

            ServerPlayer localPlayer = ga.getActivePlayer();

            if (localPlayer == null)
                return;

            File root = ImageProvider.getImageStorageRoot(ga, localPlayer.cid);
            File remoteRoot = new File(root, "/remote/");

            // A missing folder is simply skipped, and the size refresh then reports whatever
            // FileUtils.directorySize returns for it.
            if (remoteRoot.exists())
                FileUtils.deleteRecursive(remoteRoot);

            updateConsumedSpace();
            this.getActivity().runOnUiThread(() -> clearButton.setEnabled(true));
        }).start();
    }

    @OnClick(R.id.clearLocalContent)
    protected void onClearLocalContentClicked(final Button clearButton) {
        // Mirrors the cached-content handler, but for the "/local/" folder.
        clearButton.setEnabled(false);

        new Thread(()-> {
            GameActivity ga = (GameActivity) getActivity();

            if (ga == null)
                return;

            ServerPlayer localPlayer = ga.getActivePlayer();

            if (localPlayer == null)
                return;

            File root = ImageProvider.getImageStorageRoot(ga, localPlayer.cid);
            File localRoot = new File(root, "/local/");

            if (localRoot.exists())
                FileUtils.deleteRecursive(localRoot);

            updateConsumedSpace();
            this.getActivity().runOnUiThread(() -> clearButton.setEnabled(true));
        }).start();
    }

    @OnClick(R.id.syncNameButton)
    protected void onSyncNameClicked() {
        GameActivity activity = (GameActivity) getActivity();

        // The button is disabled before the activity check so that repeated taps cannot start
        // overlapping lookups.
        syncNameButton.setEnabled(false);

        if (activity == null)
            return;

        activity.getLocalPlayer(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                // Sends the Google display name with the flag set to true, unlike
                // onChangeNameClicked, which passes false for a name the user typed.
                SettingsService.changeName(player.getDisplayName(), true, activity, new NetworkCurator.Callback() {
                    @Override
                    public void onDone(boolean success, int code, JSONObject response) {
                        super.onDone(success, code, response);

                        // The name and stats are updated on the callback's thread whenever
                        // "newCharName" is present, before the button state is posted to the UI
                        // thread.
                        if (response.has("newCharName")) {
                            try {
                                activity.getActivePlayer().setCharName(response.getString("newCharName"));
                                PlayerState.getInstance().invalidateStats();
                            } catch (JSONException e) {
                                ChopshopUtils.reportException(e);
                            }
                        }

                        activity.runOnUiThread(() -> {
                            if (!isAdded() || isRemoving() || SettingsFragment.this.syncNameButton == null)
                                return;

                            // Disable the button if this operation succeeded at least once.
                            // Otherwise, enable it.
                            if (!success || !response.has("newCharName")) {
                                SettingsFragment.this.syncNameButton.setEnabled(true);
                            } else {
                                SettingsFragment.this.syncNameButton.setEnabled(false);
                            }
                        });
                    }
                });
            }
        }, exception -> {
            // If the Google player lookup fails, the button is re-enabled through post, which runs
            // the change on the button's UI thread.
            syncNameButton.post(() -> syncNameButton.setEnabled(true));
        });
    }

    @OnClick(R.id.changeNameButton)
    protected void onChangeNameClicked() {
        final GameActivity activity = (GameActivity) getActivity();

        if (activity == null)
            return;

        final ServerPlayer activePlayer = activity.getActivePlayer();
        final CharSequence originalName;

        // Show the name without anything from the last '#' on.
        int renameSliceIndex = activePlayer.charName.lastIndexOf("#");

        if (renameSliceIndex != -1)
            originalName = activePlayer.charName.substring(0, renameSliceIndex);
        else
            originalName = activePlayer.charName;

        // The input must be 3 to 15 characters long. With alwaysCallInputCallback the check below
        // runs on every edit, so "Big  Al" (double space) or "Al!" (a character outside letters,
        // digits, space, underscore and hyphen) disables the confirm button.
        new MaterialDialog.Builder(activity)
                .title(R.string.help_rename_title)
                .content(R.string.help_rename_content)
                .positiveText(R.string.help_rename_positive)
                .negativeText(R.string.help_rename_negative)
                .inputRange(3, 15)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .alwaysCallInputCallback()
                .input(getText(R.string.help_rename_hint), originalName, (dialog, input) -> {
                    String inputString = input.toString();
                    boolean containsIllegalCharacters = !inputString.matches("^[a-zA-Z0-9 _-]*$");

                    if (inputString.contains("  ") || containsIllegalCharacters) {
                        MDButton actionButton = dialog.getActionButton(DialogAction.POSITIVE);
                        actionButton.setEnabled(false);
                    }
                })
                .onPositive((theDialog, which) -> {
                    final EditText input = theDialog.getInputEditText();
                    if (input == null)
                        return;

                    final CharSequence newName = input.getText();
                    // The typed name is compared with the shortened name shown in the dialog, so
                    // confirming the name unchanged sends no request.
                    if (newName.toString().equals(originalName.toString()))
                        return;

                    if (changeNameButton != null)
                        changeNameButton.setEnabled(false);

                    // A false flag marks this as a typed rename rather than a Google sync. The
                    // change button stays disabled until the reply arrives.
                    SettingsService.changeName(newName.toString(), false, activity, new NetworkCurator.Callback() {
                        @Override
                        public void onDone(boolean success, int code, JSONObject response) {
                            super.onDone(success, code, response);
                            if (success && response.has("newCharName")) {
                                try {
                                    activity.getActivePlayer().setCharName(response.getString("newCharName"));
                                    PlayerState.getInstance().invalidateStats();
                                } catch (JSONException e) {
                                    ChopshopUtils.reportException(e);
                                }
                            }

                            activity.runOnUiThread(() -> {
                                if (!isAdded() || isRemoving() || SettingsFragment.this.changeNameButton == null)
                                    return;

                                // Refresh the sync button after a successful rename; always re-enable this one.
                                if (!success || !response.has("newCharName")) {
                                    SettingsFragment.this.changeNameButton.setEnabled(true);
                                } else {
                                    // After a successful rename the sync button is refreshed,
                                    // because its comparison depends on the new game name.
                                    SettingsFragment.this.updateNameSyncState();
                                    SettingsFragment.this.changeNameButton.setEnabled(true);
                                }
                            });
                        }
                    });
                })
                .show();
    }

    @OnClick(R.id.signOutButton)
    protected void onSignOutClicked(Button signOutButton) {
        // Disabled until the sign-out callback runs, at which point post re-enables it on the
        // button's UI thread.
        signOutButton.setEnabled(false);

        GameActivity ga = (GameActivity) getActivity();

        if (ga == null)
            return;

        ga.startSignOut(new SuccessStateCallback() {
            @Override
            public void run() {
                signOutButton.post(() -> signOutButton.setEnabled(true));
            }
        });
    }

    @OnClick(R.id.settingsToggleOptions)
    protected void onToggleOptionsClicked() {
        // Tapping the tab that is already active does nothing. Otherwise the activated flags swap,
        // and the header loses its right button because writing tickets only applies to Support.
        if (toggleOptionsTab.isActivated())
            return;

        toggleOptionsTab.setActivated(true);
        toggleSupportTab.setActivated(false);

        header.setTitle("Options");
        header.setRightButton(HeaderView.ButtonType.NONE);

        settingsPane.setVisibility(View.GONE);
        optionsPane.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.settingsToggleSupport)
    protected void onToggleSupportClicked() {
        // Called from onCreateView and from taps. The WRITE header button enables the new-ticket
        // action wired up in onCreateView.
        if (toggleSupportTab.isActivated())
            return;

        toggleSupportTab.setActivated(true);
        toggleOptionsTab.setActivated(false);

        header.setTitle("Support");
        header.setRightButton(HeaderView.ButtonType.WRITE);

        optionsPane.setVisibility(View.GONE);
        settingsPane.setVisibility(View.VISIBLE);
    }

    @OnCheckedChanged(R.id.toggleAutoPriceCaptures)
    protected void onToggleAutoPriceChanged(SwitchCompat buttonView, boolean isChecked) {
        // Same pattern as the share switch, but through TesterService. The switch is locked during
        // the request and reverted if the request fails.
        if (!buttonView.isPressed())
            return; // Don't do anything unless this event was user-initiated.

        Activity activity = getActivity();
        if (activity == null)
            return;

        buttonView.setEnabled(false);
        TesterService.setAutoPriceCaptures(isChecked, activity, new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean success, int code, JSONObject response) {
                super.onDone(success, code, response);

                if (!isAdded() || isRemoving())
                    return;

                activity.runOnUiThread(() -> {
                    if (!success)
                        buttonView.setChecked(!isChecked);

                    buttonView.setEnabled(true);
                });
            }
        });
    }

    @Override
    public void onTicketListInvalidated() {
        Activity activity = getActivity();
        if (activity == null)
            return;

        activity.runOnUiThread(()-> {
            // A null tab button means the view was unbound before this post ran.
            if (toggleSupportTab == null)
                return;

            List<SupportTicketListItem> tickets = SupportState.getInstance().getTicketList();
            TicketListAdapter ticketAdapter = new TicketListAdapter(tickets, this);

            if (ticketList.getAdapter() == null)
                ticketList.setAdapter(ticketAdapter);
            else
                ticketList.swapAdapter(ticketAdapter, false);

            // The Support tab text turns to the attention colour while any ticket is unread, and
            // back to white otherwise.
            if (SupportState.getInstance().hasUnreadTicket())
                toggleSupportTab.setTextColor(ContextCompat.getColor(activity, R.color.colorRequiresAttention));
            else
                toggleSupportTab.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
        });
    }

    @Override
    public void onTicketClicked(int ticketSerial) {
        // The cast assumes the parent is a MenuFragment. The ticket serial goes to the detail
        // screen as it is.
        MenuFragment containingFragment = (MenuFragment)getParentFragment();

        if (containingFragment != null)
            containingFragment.presentWith(ViewTicketFragment.newInstance(ticketSerial), false);
    }

    @OnClick(R.id.showErrorOverlay)
    protected void onShowErrorOverlayClicked() {
        GameActivity activity = (GameActivity)getActivity();
        if (activity == null)
            return;

        // Builds a test overlay state of type TESTING, with both connection flags set to true, and
        // shows it through the activity's shared overlay.
        SharedLoadingOverlayView.SharedLoadingOverlayState errorState = new SharedLoadingOverlayView.SharedLoadingOverlayState("Test Error Created")
                .setErrorType(SharedError.Type.TESTING)
                .setServerConnected(true)
                .setClientConnected(true);

        activity.getLoadingOverlay().setState(errorState);
        activity.getLoadingOverlay().show();
    }

    protected void onEndpointSelected(int pos, long id, String item) {
        // Selecting the endpoint already in use does nothing. Any other choice is saved under
        // "apiUrl", the preference named in the tester spinner setup.
        if (item.equals(NetworkCurator.API_URL))
            return;
        else
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString("apiUrl", item)
                    .apply();

        ChopshopUtils.makeToast(getContext(), "Relaunching to switch endpoint. Please wait.", Toast.LENGTH_LONG);

        Activity activity = getActivity();
        if (activity == null)
            return;

        // The Handler is tied to the calling thread's looper, the UI thread for spinner callbacks.
        // After 1000 ms the launch intent is rebuilt with makeRestartActivityTask, which clears
        // the task, and exit(0) ends the process so the app starts again from that intent.
        new Handler().postDelayed(() -> {
            Context ctx = activity;
            PackageManager pm = ctx.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());

            if (intent == null)
                return;

            intent = Intent.makeRestartActivityTask(intent.getComponent());
            getActivity().startActivity(intent);

            Runtime.getRuntime().exit(0);
        }, 1000);
    }

    protected void onAliasSelected(TesterAlias alias) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        // Only onSuccess is overridden, so a failed request shows no toast and does not restart.
        // On success the same one-second relaunch as the endpoint switch follows.
        TesterService.preSelectAlias(alias.accountId, activity, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                activity.runOnUiThread(() -> {
                    ChopshopUtils.makeToast(getContext(), "Relaunching to select alias. Please wait.", Toast.LENGTH_LONG);

                    new Handler().postDelayed(() -> {
                        Activity ctx = activity;
                        PackageManager pm = ctx.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());

                        if (intent == null)
                            return;

                        intent = Intent.makeRestartActivityTask(intent.getComponent());
                        activity.startActivity(intent);

                        Runtime.getRuntime().exit(0);
                    }, 1000);
                });
            }
        });
    }

    @OnClick(R.id.showStateLog)
    protected void onShowStateLogClicked() {
        // Shown through the parent's child fragment manager with a back-stack entry. Without a
        // parent fragment, nothing is shown.
        StateLogDialogFragment slogDialog = StateLogDialogFragment.newInstance();

        Fragment containingFragment = getParentFragment();

        if (containingFragment != null)
            slogDialog.show(
                    containingFragment.getChildFragmentManager().beginTransaction().addToBackStack(null),
                    "dialog_buy_dealership");
    }

    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        return false;
    }

    @OnClick(R.id.selectCid)
    protected void onSelectCidClicked() {
        GameActivity activity = (GameActivity) getActivity();

        if (activity == null)
            return;

        // The input accepts numbers only. onAny reads the field for whichever dialog action fires.
        // Text that fails to parse, including a value too large for int such as "99999999999", is
        // dropped without a request.
        new MaterialDialog.Builder(activity)
                .title("Select Character")
                .content("Enter the cid to start a privileged session for.")
                .positiveText("Start")
                .cancelable(true)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .alwaysCallInputCallback()
                .input("", "", (dialog, input) -> {
                })
                .onAny((theDialog, which) -> {
                    EditText input = theDialog.getInputEditText();
                    String contentString = input != null ? input.getText().toString() : "";

                    int targetCid;

                    try {
                        targetCid = Integer.parseInt(contentString);
                    } catch (NumberFormatException nfe) {
                        // Ignore input that isn't a number.
                        return;
                    }

                    // On success, a reply with "account" must also carry "user". That object
                    // becomes the authenticated player and is stored raw under
                    // "activeUserResponse". If "user" is missing, the JSONException is reported,
                    // and the relaunch below runs anyway.
                    TesterService.preSelectCidToImpersonate(targetCid, activity, new NetworkCurator.Callback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);

                            if (response.has("account")) {
                                try {
                                    response.getJSONObject("account");
                                    JSONObject userResponse = response.getJSONObject("user");
                                    ServerPlayer updatedUser = ServerPlayer.fromResponse(userResponse);

                                    activity.setAuthenticatedPlayer(updatedUser);
                                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                            .putString("activeUserResponse", userResponse.toString())
                                            .apply();
                                } catch (JSONException e) {
                                    ChopshopUtils.reportException(e);
                                }
                            }

                            // The relaunch matches the endpoint and alias flows: a toast, a
                            // one-second delay, a task-clearing restart intent and a process exit.
                            activity.runOnUiThread(() -> {
                                ChopshopUtils.makeToast(getContext(), "Relaunching to start session. Please wait.", Toast.LENGTH_LONG);

                                new Handler().postDelayed(() -> {
                                    Activity ctx = activity;
                                    PackageManager pm = ctx.getPackageManager();
                                    Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());

                                    if (intent == null)
                                        return;

                                    intent = Intent.makeRestartActivityTask(intent.getComponent());
                                    activity.startActivity(intent);

                                    Runtime.getRuntime().exit(0);
                                }, 1000);
                            });
                        }
                    });
                })
                .show();
    }
}
