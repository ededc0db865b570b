/*
 * Status bar view that shows the player's level, display name, money and heat, and opens the
 * profile, sale history and rename screens. The constructor inflates the layout, binds the views
 * and shows or hides the two button containers. Callers either push single values through the
 * setters or call update(GameActivity), which reads everything from the PlayerState singleton and
 * the active player. A long press on the name opens a rename dialog that checks the input as it is
 * typed. A changed name is sent to SettingsService, and on success the active player and cached
 * stats are updated. The left and right buttons present a fragment on the GameActivity's home
 * fragment.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.activities.parents.BaseActivity;
import uk.co.peldevik.chopshop.fragments.garage.CaptureSaleHistoryFragment;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SettingsService;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

@SuppressWarnings("unused") // stuff from the autobindings
public class StatBar extends RelativeLayout
{
    /**
     * Filled in by ButterKnife.bind in the constructor, before any setter can run; each id is
     * looked up as a required view, so the layout must contain all six.
     */
    @BindView(R.id.statbarLevel)
    TextView levelView;

    @BindView(R.id.statbarDisplayName)
    TextView displayNameView;

    @BindView(R.id.statbarMoney)
    TextView moneyView;

    @BindView(R.id.statbarHeat)
    TextView heatView;

    /**
     * Only the visibility of these containers is changed here, from the statBarShow attributes
     * read in the constructor.
     */
    @BindView(R.id.statbarLeftContainer)
    LinearLayout leftButtonContainer;

    @BindView(R.id.statbarRightContainer)
    LinearLayout rightButtonContainer;

    public StatBar(Context context)
    {
        // Chains with null attributes, so both button containers end up hidden.
        this(context, null);
    }

    public StatBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StatBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this StatBar as root attaches the layout's views directly under it, which
        // is where ButterKnife.bind then looks for them.
        inflater.inflate(R.layout.statbar, this);

        ButterKnife.bind(this);

        Resources.Theme t = context.getTheme();
        // Both containers stay hidden unless the attribute is set.
        TypedArray attr = t.obtainStyledAttributes(attrs, R.styleable.StatBar, 0, 0);
        try
        {
            boolean showLeftButton = attr.getBoolean(R.styleable.StatBar_statBarShowLeftButton, false);
            boolean showRightButton = attr.getBoolean(R.styleable.StatBar_statBarShowRightButton, false);
            leftButtonContainer.setVisibility(showLeftButton ? VISIBLE : GONE);
            rightButtonContainer.setVisibility(showRightButton ? VISIBLE : GONE);
        }
        finally
        {
            // Recycled in finally, so the TypedArray is returned even if reading an attribute
            // throws.
            attr.recycle();
        }

    }


    public void setDisplayName(String _text)
    {
        displayNameView.setText(_text);
    }

    public void setLevel(int _level, int _progress)
    {
        levelView.setText(String.format(Locale.getDefault(), "%d", _level));

        // The background pip depends on progress and level band: progress below 10 gives the empty
        // pip; otherwise level under 9 gives green, under 13 yellow, under 17 orange and anything
        // higher red, and the suffix is progress divided by 12.5, rounded down.
        int bg;
        if (_progress < 10)
        {
            bg = R.drawable.level_pip_empty;
        }
        else
        {
            StringBuilder sb = new StringBuilder("level_pip_");
            if (_level < 9)
            {
                sb.append("green_");
            }
            else if (_level < 13)
            {
                sb.append("yellow_");
            }
            else if (_level < 17)
            {
                sb.append("orange_");
            }
            else
            {
                sb.append("red_");
            }
            // For example, level 10 with progress 37 gives 37 / 12.5 = 2.96, floored to 2, so the
            // drawable name is level_pip_yellow_2.
            sb.append((int) Math.floor(_progress / 12.5f));

            // The drawable is looked up by name at runtime, so each colour and step combination
            // must exist as a drawable with exactly that name; getIdentifier returns 0 when none
            // matches.
            bg = getContext().getResources().getIdentifier(sb.toString(), "drawable", getContext().getPackageName());
        }

        levelView.setBackgroundResource(bg);
    }

    public void setHeat(int _level)
    {
        int max = PlayerState.getInstance().getMaxHeatValue();
        // Shown as current over maximum, for example 3/10, with the text colour taken from the
        // game configuration for the current heat value.
        heatView.setText(String.format("%s/%s", _level, max));

        int color = GameConfigurationState.getInstance()
                .getHeatColor(_level);
        heatView.setTextColor(color);
    }

    public void setMoney(long _money)
    {
        moneyView.setText(ChopshopUtils.number_format(_money));
    }

    /**
     * Updates the statbar with everything you'd want, for convenience
     *
     * @param _activity The activity to update from.
     */
    public void update(GameActivity _activity)
    {
        // Money, level and heat come from the PlayerState singleton, with the activity's upload
        // queue passed to getHeatValue.
        ServerPlayer player = _activity.getActivePlayer();
        PlayerState playerState = PlayerState.getInstance();

        setMoney(playerState.getMoney());
        // Only the name needs the player, who may not have arrived yet.
        if (player != null) setDisplayName(player.charNameAlias);
        setLevel(playerState.getLevel(), playerState.getProgressToNextLevel());
        setHeat(playerState.getHeatValue(_activity.uploadQueue));
    }
    
    @OnLongClick(R.id.statbarDisplayName)
    protected boolean onNameViewLongClicked()
    {
        Context ctx = getContext();
        // The view's context is resolved to its activity; with no activity or no active player the
        // long press is still consumed but no dialog opens.
        BaseActivity activity = (BaseActivity) ChopshopUtils.getActivityFromContext(ctx);
        if (activity == null) return true;

        ServerPlayer player = activity.getActivePlayer();
        if (player == null) return true;
        // The prefilled name drops everything from the last '#' onward, so Ace#12 is offered as
        // Ace; a name with no '#' is used whole.
        int hashpos = player.charName.lastIndexOf("#");

        final CharSequence oldName;
        if (hashpos != -1)
        {
            oldName = player.charName.substring(0, hashpos);
        }
        else
            {
            oldName = player.charName;
        }

        // Input must be 3 to 15 characters of plain text, and alwaysCallInputCallback makes the
        // callback below run on every edit, so the positive button can be disabled while the user
        // types.
        MaterialDialog dialog = new MaterialDialog.Builder(ctx)
                .title(R.string.help_rename_title)
                .content(R.string.help_rename_content)
                .positiveText(R.string.help_rename_positive)
                .negativeText(R.string.help_rename_negative)
                .inputRange(3, 15)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .alwaysCallInputCallback()
                .input(
                        activity.getText(R.string.help_rename_hint),
                        oldName,
                        (MaterialDialog _dialog, CharSequence input) -> {
                            input = input.toString();
                            // Allowed characters are ASCII letters, digits, space, underscore and
                            // hyphen; any other character, or two spaces in a row, disables the
                            // positive button.
                            boolean containsIllegalCharacters = !input.toString().matches("^[a-zA-Z0-9 _-]*$");
                            if (input.toString().contains("  ") || containsIllegalCharacters)
                            {
                                _dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                            }
                        }
                )
                .onPositive((_dialog, _which) -> {
                    // Without an input field there is nothing to submit, so the dialog closes with
                    // no request.
                    EditText input = _dialog.getInputEditText();
                    if (input == null) return;

                    CharSequence newName = input.getText();
                    // Compared with the prefilled name, so confirming an unchanged name sends no
                    // request.
                    if (!newName.toString().equals(oldName.toString()))
                    {
                        SettingsService.changeName(
                                newName.toString(),
                                false,
                                activity,
                                new NetworkCurator.Callback()
                                {

                                    @Override
                                    public void onDone(boolean success, int responseCode, JSONObject response)
                                    {
                                        super.onDone(success, responseCode, response);
                                        // Only a successful response with newCharName updates the
                                        // local player, using the name the server returns rather
                                        // than the typed one, and then invalidates cached stats; a
                                        // bad field is reported instead of thrown.
                                        if (success && response.has("newCharName"))
                                        {
                                            try
                                            {
                                                activity.getActivePlayer().setCharName(response.getString("newCharName"));
                                                PlayerState.getInstance().invalidateStats();
                                            }
                                            catch (JSONException e)
                                            {
                                                ChopshopUtils.reportException(e);
                                            }
                                        }

                                    }
                                }
                        );
                    }
                })
                .show();

        // Returning true marks the long click as consumed.
        return true;

    }

    @OnClick(R.id.statbarLeftButton)
    protected void onLeftButtonClicked()
    {
        showOwnProfile();
    }

    @OnClick(R.id.statbarRightButton)
    protected void onRightButtonClicked()
    {
        showSaleHistory();
    }

    protected void showOwnProfile()
    {
        // Opens the active player's profile, keyed by the player's cid, by sliding it up over the
        // home fragment; with no activity or no active player nothing happens.
        GameActivity activity = (GameActivity) ChopshopUtils.getActivityFromContext(getContext());
        if (activity == null) return;
        ServerPlayer player = activity.getActivePlayer();
        if (player == null) return;

        ProfileFragment profile = ProfileFragment.newInstance(player.cid);
        activity.getHomeFragment()
                .slideUp(profile);

    }


    protected void showSaleHistory()
    {
        // Sale history needs no player, only an activity; the new fragment is handed to the home
        // fragment's presentWith with true.
        GameActivity activity = (GameActivity) ChopshopUtils.getActivityFromContext(getContext());
        if (activity == null) return;

        CaptureSaleHistoryFragment historyFragment = CaptureSaleHistoryFragment.newInstance();
        activity.getHomeFragment().presentWith(historyFragment, true);

    }
}
