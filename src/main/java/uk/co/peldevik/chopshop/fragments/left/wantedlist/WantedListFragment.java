/*
 * Shows the player's current wanted list and lets them claim it, skip it, or hand in a capture for
 * one of its items. The first fetch waits on StateCoordinator.awaitState. Every server response,
 * whether from a fetch, a claim, a skip or a hand-in, goes through handleWantedListResponse, which
 * posts renderList to the UI thread. renderList rebuilds the item rows and sets the skip, claim
 * and waiting-overlay state from the server's flags. directRequestsPending counts confirmed claim
 * and skip requests still in flight. While it is nonzero, garage-state change notifications do not
 * trigger a refetch. setLoadingState drives a loading overlay that is hidden after a successful
 * fetch and shows a message with a retry button after a failed one.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconTextView;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.models.WantedList;
import uk.co.peldevik.chopshop.models.WantedListItem;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.WantedListService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * It implements the garage-state holder interface to receive onUndefinedStateChange, and the
 * hand-in listener interface to receive the capture chosen in the hand-in dialog.
 */
public class WantedListFragment extends Fragment implements GarageState.GarageStateChangeHolder, WantedListHandInDialogFragment.WantedListHandInListener{

  @BindView(R.id.wantedListLoading) protected View loadingOverlay;
  @BindView(R.id.wantedListLoadingResultIcon) protected TextView loadingIcon;
  @BindView(R.id.wantedListLoadingText) protected TextView loadingMessage;
  @BindView(R.id.wantedListLoadingButton) protected Button loadingButton;
  @BindView(R.id.wantedListLoadingSpinner) protected ProgressBar loadingSpinner;

  @BindView(R.id.wantedListWaiting) protected View waitingOverlay;

  @BindView(R.id.wantedListHeaderView) protected HeaderView header;
  @BindView(R.id.wantedListItemList) protected LinearLayout itemList;
  @BindView(R.id.wantedListSkipButton) protected Button skipButton;
  @BindView(R.id.wantedListClaimButton) protected Button claimButton;
  @BindView(R.id.wantedListButtons) protected LinearLayout buttonsContainer;
  /**
   * The list most recently rendered. It stays null until the first response is rendered, so until
   * then claim and skip do nothing, and onUndefinedStateChange skips refetching.
   */
  private WantedList uiList;
  Unbinder unbinder;
  /**
   * It is incremented when a claim or skip is confirmed and decremented in that request's onDone.
   * A value above zero suppresses refetches from onUndefinedStateChange.
   */
  private int directRequestsPending = 0;


  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_left_wantedlist, container, false);
    unbinder = ButterKnife.bind(this, view);

    // The history button starts inactive; handleWantedListResponse switches it to a calendar
    // button when the server reports has_history.
    header.setRightButtonActivated(false);
    header.setLeftButtonListener(clicked -> {
      Fragment parent = getParentFragment();
      if (parent != null) {
        FragmentManager manager = parent.getChildFragmentManager();
        // Back navigation pops the parent fragment's child back stack, not this fragment's own.
        manager.popBackStackImmediate();
      }
    });

    header.setRightButtonListener(view1 -> {
      // The cast assumes the parent is a MenuFragment; any other parent type throws
      // ClassCastException here.
      MenuFragment parent = (MenuFragment) getParentFragment();
      if (parent != null) {
        parent.presentWith(new WantedListHistoryFragment(), false);
      }
    });
    // The initial fetch waits until StateCoordinator signals, through awaitState, that state is
    // ready, then requests the current list.
    StateCoordinator.awaitState(() -> {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        WantedListService.get(activity, new NetworkCurator.Callback() {
          @Override public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            handleWantedListResponse(response);
            // The overlay is hidden only after the response has been handed to
            // handleWantedListResponse.
            setDoneLoading();
          }

          @Override public void onFail(int statusCode) {
            super.onFail(statusCode);
            if (isAdded() && !isRemoving()) {
              // A failed fetch shows the overlay with the result icon, the failure text and the
              // retry button, with no spinner.
              setLoadingState(true, false, getString(R.string.wantedlist_loading_failed), true);
            }
          }
        });
      }
    });
    // Registration is undone in onDestroyView, so garage changes reach this fragment only while
    // its view exists.
    GarageState.getInstance().registerHolder(this);
    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    GarageState.getInstance().unregisterHolder(this);
    unbinder.unbind();
  }

  @OnClick(R.id.wantedListClaimButton) protected void onClaimButtonPressed() {
    if (uiList == null) {
      return;
    }

    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    new MaterialDialog.Builder(activity)
            .title(R.string.wantedlist_confirm_title)
            .content(uiList.requiresHandIns() ? R.string.wantedlist_confirm_body_claim_handins : R.string.wantedlist_confirm_body_claim)
            .positiveText(R.string.wantedlist_confirm_action_claim)
            .negativeText(R.string.txt_cancel)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                // Disabled to block a second claim. It is re-enabled here only on failure or when
                // the response lacks "success"; otherwise the next renderList sets the button from
                // canTurnIn.
                claimButton.setEnabled(false);
                directRequestsPending++;
                WantedListService.complete(uiList.getId(), activity, new NetworkCurator.Callback() {
                  @Override
                  public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // Only the presence of the "success" key is checked, not its value; the
                    // hand-in path below also requires it to be true.
                    if (response.has("success")) {
                      handleWantedListResponse(response);
                    } else {
                      // Callbacks may arrive off the UI thread, and claimButton becomes null after
                      // unbind, hence the post and the null check.
                      activity.runOnUiThread(() -> {
                        if (claimButton != null) {
                          claimButton.setEnabled(true);
                        }
                      });
                    }
                  }

                  @Override public void onFail(int statusCode) {
                    super.onFail(statusCode);
                    activity.runOnUiThread(() -> {
                      if (claimButton != null) {
                        claimButton.setEnabled(true);
                      }
                    });
                  }

                  @Override
                  public void onDone(boolean succeeded, int statusCode, JSONObject response) {
                    super.onDone(succeeded, statusCode, response);
                    // This pairs with the increment before the request, so the counter goes back
                    // to zero once the claim finishes.
                    directRequestsPending--;
                  }
                });
              }
            })
            .show();
  }

  @OnClick(R.id.wantedListSkipButton) protected void onSkipButtonPressed() {
    if (uiList == null) {
      return;
    }
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    // A completed item counts only for lists that require hand-ins. For example, such a list with
    // one completed and one open item gets the partial-pass warning. A list without hand-ins
    // always gets the plain text.
    boolean ticketItemCompleted = false;
    if (uiList.requiresHandIns()) {
      for(WantedListItem item : uiList.getItems()) {
        if (item.isCompleted()) {
          ticketItemCompleted = true;
          break;
        }
      }
    }

    new MaterialDialog.Builder(activity)
            .title(R.string.wantedlist_confirm_title)
            .content(ticketItemCompleted ? R.string.wantedlist_confirm_body_pass_partial : R.string.wantedlist_confirm_body_pass)
            .positiveText(R.string.wantedlist_confirm_action_pass)
            .negativeText(R.string.txt_cancel)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                // This counter use mirrors the claim path: it is raised before the request and
                // lowered in onDone.
                directRequestsPending++;
                skipButton.setEnabled(false);
                WantedListService.skip(uiList.getId(), activity, new NetworkCurator.Callback(){
                  @Override
                  public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    if (response.has("success")) {
                      handleWantedListResponse(response);
                    } else {
                      activity.runOnUiThread(() -> {
                        if (skipButton != null) {
                          skipButton.setEnabled(true);
                        }
                      });
                    }
                  }

                  @Override public void onFail(int statusCode) {
                    super.onFail(statusCode);
                    activity.runOnUiThread(() -> {
                      if (skipButton != null) {
                        skipButton.setEnabled(true);
                      }
                    });
                  }

                  @Override
                  public void onDone(boolean succeeded, int statusCode, JSONObject response) {
                    super.onDone(succeeded, statusCode, response);
                    directRequestsPending--;
                  }
                });
              }
            })
            .show();
  }

  /**
   * It may be called from network callbacks on any thread; it only parses JSON here and posts all
   * view changes to the UI thread. Either key may be absent, and each missing key simply leaves
   * its part of the screen unchanged.
   */
  final void handleWantedListResponse(JSONObject responseObj) {
    if (isAdded() && !isRemoving()) {
      Activity activity = getActivity();
      if (activity == null) {
        return;
      }
      if (responseObj.has("has_history")) {
        try {
          final boolean hasHistory = responseObj.getBoolean("has_history");
          activity.runOnUiThread(() -> {
            if (header != null) {
              if (hasHistory) {
                header.setRightButton(HeaderView.ButtonType.CALENDAR);
              } else {
                header.setRightButton(HeaderView.ButtonType.NONE);
              }
            }
          });
        } catch (JSONException e) {
          // A malformed has_history value is reported, and parsing of wanted_list still goes
          // ahead.
          ChopshopUtils.reportException(e);
        }
      }

      if (responseObj.has("wanted_list")) {
        try {
          JSONObject listObj = responseObj.getJSONObject("wanted_list");
          // When the flag is missing, it counts as false, which leaves the skip button disabled
          // after rendering.
          boolean newAvailable = listObj.has("new_list_available") ? listObj.getBoolean("new_list_available") : false;

          // If "current" is missing or cannot be parsed into a list, nothing is rendered and the
          // previous list stays on screen.
          if (listObj.has("current")) {
            WantedList apiList = WantedList.fromServerResponse(listObj.getJSONObject("current"));
            if (apiList != null) {
              final boolean available = newAvailable;
              activity.runOnUiThread(() -> renderList(apiList, available));
            }


          }

        } catch (JSONException e) {
          ChopshopUtils.reportException(e);
        }
      }
    }
  }

  /**
   * Replaces every row for the given list and updates the buttons and waiting overlay. It runs on
   * the UI thread and stops if the fragment is detaching.
   */
  private void renderList(WantedList apiList, boolean hasNew) {
    if (isAdded() && !isRemoving()) {
      Context context = getContext();
      if (context == null) {
        return;
      }
      // Stored first so that claim, skip and hand-in use the id of the list now on screen.
      uiList = apiList;
      // Clearing before adding keeps a refresh from stacking duplicate rows.
      itemList.removeAllViews();
      // A value of 2dp converted to pixels; it is used below as the divider's height.
      int dividerBottomMarginPx = (int) DimensionHelper.dpToPx(context, 2);
      ArrayList<WantedListItem> items = apiList.getItems();
      int itemCount = items.size();
      int itemIndex = 0;
      for (WantedListItem item : items) {
        RelativeLayout itemRow = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.wantedlist_item_row, itemList, false);
        TextView itemName = itemRow.findViewById(R.id.wantedListItemName);
        TextView itemBodyTypes = itemRow.findViewById(R.id.wantedListItemBodyType);
        TextView itemBonus = itemRow.findViewById(R.id.wantedListBonus);
        IconTextView itemDone = itemRow.findViewById(R.id.wantedListItemDone);
        ImageView itemReward = itemRow.findViewById(R.id.wantedListItemReward);
        ImageView itemMake = itemRow.findViewById(R.id.wantedListItemMakeIcon);
        ImageButton itemHandIn = itemRow.findViewById(R.id.wantedListItemHandIn);

        VehicleMake itemMakeModel = VehicleState.getInstance().getMakeByID(item.getMakeId());

        int[] bodyTypeIds = item.getBodyTypeIds();
        String[] bodyTypeNames = new String[bodyTypeIds.length];
        for (int bodyTypeIndex = 0; bodyTypeIndex < bodyTypeIds.length; bodyTypeIndex++) {
          // Each body type id is mapped to its name. For example, ids for types named A and B give
          // the text "A, B".
          bodyTypeNames[bodyTypeIndex] = VehicleState.getInstance().getBodyTypeByID(bodyTypeIds[bodyTypeIndex]).name;
        }
        String desc = String.format(Locale.getDefault(), "%s %s", itemMakeModel.name, item.getModelName());
        itemName.setText(desc);
        itemBodyTypes.setText(TextUtils.join(", ", bodyTypeNames));
        // The make icon is found by drawable name: "make_small_" plus the make's transformed name.
        // getIdentifier returns 0 when no such drawable exists, which falls back to the default
        // icon.
        int resourceId = context.getResources().getIdentifier("make_small_" + itemMakeModel.getTransformedName(), "drawable", context.getPackageName());
        if (resourceId == 0) {
          resourceId = R.drawable.make_small_default;
        }
        itemMake.setImageResource(resourceId);
        if (item.isRare()) {
          itemBonus.setVisibility(View.VISIBLE);
        } else {
          itemBonus.setVisibility(View.GONE);
        }
        // A completed item shows only the done mark. An open item shows the hand-in button when
        // the list requires hand-ins and the item has at least one candidate capture; otherwise it
        // shows the reward image, which is quadruple for rare items and double for the rest.
        if (item.isCompleted()) {
          itemDone.setVisibility(View.VISIBLE);
          itemReward.setVisibility(View.GONE);
          itemHandIn.setVisibility(View.GONE);
        } else {
          if (apiList.requiresHandIns() && item.getHandInUuidList().size() > 0) {
            itemHandIn.setVisibility(View.VISIBLE);
            itemReward.setVisibility(View.GONE);
            // The lambda captures this row's item, so each button opens the dialog for its own
            // item.
            itemHandIn.setOnClickListener(view -> displayHandInsForItem(item));
          } else {
            if (item.isRare()) {
              itemReward.setImageResource(R.drawable.wantedlist_reward_quadruple);
            } else {
              itemReward.setImageResource(R.drawable.wantedlist_reward_double);
            }
            itemHandIn.setVisibility(View.GONE);
            itemReward.setVisibility(View.VISIBLE);
          }

          itemDone.setVisibility(View.GONE);
        }

        itemList.addView(itemRow);
        itemIndex++;

        // Dividers go only between rows. With three items, a divider follows rows one and two but
        // not row three.
        if (itemIndex != itemCount) {
          View itemDivider = new View(getContext());
          LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  dividerBottomMarginPx
          );
          itemDivider.setLayoutParams(dividerParams);
          itemDivider.setBackgroundResource(R.drawable.generic_row_divider);
          itemList.addView(itemDivider);
        }
      }

      if (hasNew) {
        // Skip is allowed only when the server reports a new list available.
        skipButton.setEnabled(true);
      } else {
        skipButton.setEnabled(false);
      }

      if (apiList.canTurnIn())    {
        claimButton.setEnabled(true);
      } else {
        claimButton.setEnabled(false);
      }

      // Any state other than INCOMPLETE covers the list with the waiting overlay.
      if (apiList.getState() != WantedList.State.INCOMPLETE) {
        waitingOverlay.setVisibility(View.VISIBLE);
      } else {
        waitingOverlay.setVisibility(View.GONE);
      }
    }
  }

  private void displayHandInsForItem(WantedListItem item) {
    WantedListHandInDialogFragment dialog = WantedListHandInDialogFragment.newInstance(item, this);
    // The dialog reports back through onHandInCaptureSelected because this fragment is passed in
    // as its listener.
    dialog.show(getChildFragmentManager(), "dialog_wantedlist_handin");
  }

  @Override
  public void onHandInCaptureSelected(WantedListHandInDialogFragment sender) {
    WantedListItem item = sender.getItem();
    UUID captureId = sender.getSelectedUuid();
    Activity activity = getActivity();
    // The selected capture must still exist in GarageState; otherwise nothing is sent and the
    // dialog stays open.
    if (item != null && captureId != null && activity != null && GarageState.getInstance().getItem(captureId) != null) {
      sender.setLoading(true);
      WantedListService.handInCapture(uiList.getId(), captureId, activity, new NetworkCurator.Callback() {
        @Override public void onSuccess(JSONObject response) {
          super.onSuccess(response);
          try {
            // The response must have "success" set to true before it is applied and the dialog
            // dismissed. Any other response leaves the dialog open, with loading turned off below.
            if (response.has("success") && response.getBoolean("success")) {
              handleWantedListResponse(response);
              activity.runOnUiThread(sender::dismiss);
            }
          } catch (JSONException e) {
            ChopshopUtils.reportException(e);
          }
          sender.setLoading(false);
        }

        @Override public void onFail(int statusCode) {
          super.onFail(statusCode);
          sender.setLoading(false);
        }
      });
    }
  }

  /**
   * A shorthand that hides the loading overlay.
   */
  final void setDoneLoading() {
    setLoadingState(false, false, null, false);
  }

  /**
   * loading shows the overlay and false hides it. spinner shows only the spinner. Without spinner,
   * the result icon shows, along with message when it is not null and the retry button when retry
   * is set. Attachment is checked both before posting and again inside the runnable, because the
   * fragment can detach in between.
   */
  final void setLoadingState(boolean loading, boolean spinner, String message, boolean retry) {
    if (!isAdded() || isRemoving()) {
      return;
    }
    Activity activity = getActivity();
    if (activity== null) {
      return;
    }

    activity.runOnUiThread(() -> {
      if (isAdded() && !isRemoving()) {
        if (loading) {
          if (spinner) {
            loadingSpinner.setVisibility(View.VISIBLE);
            loadingButton.setVisibility(View.GONE);
            loadingMessage.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.GONE);
          } else {
            loadingSpinner.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.VISIBLE);
            if (message != null) {
              loadingMessage.setText(message);
              loadingMessage.setVisibility(View.VISIBLE);
            } else {
              loadingMessage.setVisibility(View.GONE);
            }

            if (retry) {
              loadingButton.setVisibility(View.VISIBLE);
            } else {
              loadingButton.setVisibility(View.GONE);
            }
          }
          loadingOverlay.setVisibility(View.VISIBLE);
        } else {
          loadingOverlay.setVisibility(View.GONE);
        }
      }
    });
  }

  @OnClick(R.id.wantedListLoadingButton) protected void onRetryButtonPressed() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    // The retry shows a spinner-only overlay and then repeats the initial fetch, with the same
    // success and failure handling.
    setLoadingState(true, true, null, false);
    WantedListService.get(activity, new NetworkCurator.Callback() {
      @Override
      public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        handleWantedListResponse(response);
        setDoneLoading();
      }

      @Override public void onFail(int statusCode) {
        super.onFail(statusCode);
        // Only isAdded is checked here; setLoadingState itself also returns early if the fragment
        // is being removed.
        if (isAdded()) {
          setLoadingState(true, false, getString(R.string.wantedlist_loading_failed), true);
        }
      }
    });
  }

  /**
   * Called on garage changes. It refetches only when no claim or skip is pending, the fragment is
   * attached, and the list on screen is still INCOMPLETE. The refetch does not touch the loading
   * overlay, and a failure leaves the screen as it was.
   */
  @Override public void onUndefinedStateChange() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    if (directRequestsPending == 0 && isAdded() && !isRemoving()) {
      if (uiList != null && uiList.getState() == WantedList.State.INCOMPLETE) {
        WantedListService.get(activity, new NetworkCurator.Callback() {
          @Override public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            handleWantedListResponse(response);
          }
        });
      }
    }
  }
}
