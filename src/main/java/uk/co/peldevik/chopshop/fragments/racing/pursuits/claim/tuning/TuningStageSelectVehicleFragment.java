/*
 * Lists the player's garage vehicles for one tier so one can be picked to receive a tuning stage
 * as a pursuit reward. Once the state coordinator reports ready, the page starts with no search
 * filter and a background thread builds the item set, the locked and unavailable sets, and the
 * regular flags. That thread then selects the saved tier on the UI thread, which filters and sorts
 * the rows and pushes them to the adapter. The header's right button opens the search modal, whose
 * result comes back through onActivityResult and triggers a refilter. Tapping a row asks for
 * confirmation, sends the claim, and pops back to the previous screen on success.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.models.BrandGarage;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.RacingPursuitsService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class TuningStageSelectVehicleFragment extends Fragment
        implements TuningStageSelectVehicleAdapter.OnItemClickListener, AsyncFlowAwareFragment, PlayerState.PlayerStateHolder {

    @BindView( R.id.header ) protected HeaderView headerView;
    @BindViews( { R.id.filterTier1, R.id.filterTier2, R.id.filterTier3, R.id.filterTier4, R.id.filterTier5 } )
    protected List<EuroButton> filterTierButtons;
    @BindView( R.id.loadingOverlay ) protected View loadingOverlay;
    @BindView( R.id.recyclerView ) protected RecyclerView recyclerView;

    /**
     * Read from the arguments in onCreate and sent with the claim request.
     */
    protected int pursuitId;
    /**
     * The tier currently shown, from 1 to 5. It starts at 0 so the first tier selection is never
     * treated as a repeat.
     */
    protected int tierNo;
    /**
     * The tier selected once the data has loaded; it is read from preferences with a default of 1.
     */
    protected int initialTierNo;

    /**
     * Written on the background thread in collectReferenceSets and read on the UI thread
     * afterwards; it is passed to the adapter with each update.
     */
    protected Set<UUID> unavailableUuids;
    protected Set<UUID> lockedUuids;
    protected Set<TuningStageSelectVehicleItem> allGarageItems;
    /**
     * Set to an empty filter when the state is ready and before the data thread starts, so
     * collectAndFilterItems always has one to call.
     */
    TuningStageSelectVehicleFilterDefinition filterDefinition;

    TuningStageSelectVehicleAdapter listAdapter;
    /**
     * Non-null only while the views are bound. UI-thread callbacks check it to skip work after the
     * view is destroyed, or when onCreateView returned early during a restore.
     */
    Unbinder unbinder;

    /*
     * INIT
     */

    public static TuningStageSelectVehicleFragment newInstance( int pursuitId ) {
        TuningStageSelectVehicleFragment fragment = new TuningStageSelectVehicleFragment( );
        Bundle args = new Bundle( );
        args.putInt( "pursuit_id", pursuitId );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        pursuitId = getArguments( ).getInt( "pursuit_id" );
    }

    /**
     * Runs on a worker thread. It rebuilds all three sets from scratch, so a rerun replaces
     * earlier results, and then posts the initial tier selection to the UI thread.
     */
    protected void collectReferenceSets( ) {
        unavailableUuids = new HashSet<>( );
        lockedUuids = new HashSet<>( );
        allGarageItems = new HashSet<>( );

        GarageState garageState = GarageState.getInstance( );
        List<Garage> garages = garageState.getGarages( );
        List<BrandGarage> brandGarages = garageState.getBrandGarages( );

        // IDs of the garages whose items count: every non-expired garage and every brand garage.
        HashSet<Integer> bestGaragesHashed = new HashSet<>( );

        // For counting the races required.
        for ( Garage garage : garages ) {
            if ( garage.isExpired( ) ) {
                continue;
            }
            bestGaragesHashed.add( garage.getId( ) );
        }

        for ( BrandGarage garage : brandGarages ) {
            bestGaragesHashed.add( garage.getId( ) );
        }

        // Indexed by tier minus 1, so specTier must be 1 to 5 for the update below to stay in
        // bounds. It totals the race counts of the items that pass the checks below.
        int[] racesRequiredByTier = new int[5];
        // An item is skipped if it is hidden after capture, has no spec, belongs to a garage
        // outside the set above, or is marked as versus-exchanged gained today. Skipped items are
        // neither counted nor listed.
        for ( GarageItem item : garageState.getAllItems( ) ) {
            if ( item.getCaptureState( ) == CaptureState.CAPTURED_HIDDEN ) {
                continue;
            }

            GarageItemSpec spec = item.getSpec( );
            if ( spec == null ) continue;

            if ( !bestGaragesHashed.contains( item.getGarageID( ) ) ) {
                continue;
            }

            if ( item.isVersusExchangedGained( RaceDay.Name.TODAY ) ) {
                continue;
            }

            racesRequiredByTier[ spec.specTier - 1 ] += item.getRacing( ).raceCount;

            // Vehicles lost today are unavailable; fully tuned ones are locked
            if ( item.isVersusExchangedLost( RaceDay.Name.TODAY ) ) {
                unavailableUuids.add( item.getUuid( ) );
            } else if ( item.isVersusExchangedLost( RaceDay.Name.TODAY ) ) {
                unavailableUuids.add( item.getUuid( ) );
            } else if ( item.getTuningStage( ) >= RacingState.getInstance( ).getMaxTuningStage( ) ) {
                // A vehicle at or above the maximum tuning stage is locked, but it is still listed
                // and still counts towards its tier's races.
                lockedUuids.add( item.getUuid( ) );
            }

            // Lost and locked vehicles are added like any other; only the sets passed to the
            // adapter tell them apart.
            allGarageItems.add( TuningStageSelectVehicleItem.fromGarageItem( item ) );
        }

        // Get the cars that are regular
        Date sevenDaysAgo = new Date( System.currentTimeMillis( ) - 7 * DateUtils.DAY_IN_MILLIS );
        // A vehicle is regular if it raced within the last seven days and holds at least 90% of
        // its tier's counted races. For example, 9 of 10 races gives 0.9 and qualifies, while 8 of
        // 10 does not.
        for ( TuningStageSelectVehicleItem itemRow : allGarageItems ) {
            int vehicleRaces = itemRow.item.getRacing( ).raceCount;
            int tierRaces = racesRequiredByTier[ itemRow.tier - 1 ];

            // Are we regular?
            if ( sevenDaysAgo.before( itemRow.item.getRacing( ).lastRace ) ) {
                // The cast makes this a floating-point division; integer division would give 0 for
                // any share below the whole.
                if ( ( double ) vehicleRaces / tierRaces >= 0.9 ) {
                    itemRow.isRegular = true;
                }
            }
        }

        // Do the initial filter
        Activity activity = getActivity( );
        if ( activity == null ) {
            return;
        }
        // Views may only be touched on the UI thread, and the unbinder check skips the selection
        // if the view was destroyed while this thread ran.
        activity.runOnUiThread( ( ) -> {
            if ( unbinder == null ) {
                return;
            }
            // initialTierNo must be between 1 and 5 to index the five buttons.
            onFilterTierButtonClicked( filterTierButtons.get( initialTierNo - 1 ) );
        } );
    }

    /**
     * Selects the tier filter matching the clicked button.
     */
    @OnClick( { R.id.filterTier1, R.id.filterTier2, R.id.filterTier3, R.id.filterTier4, R.id.filterTier5 } )
    protected void onFilterTierButtonClicked( EuroButton button ) {
        int tier;

        switch ( button.getId( ) ) {
            case R.id.filterTier1:
                tier = 1;
                break;
            case R.id.filterTier2:
                tier = 2;
                break;
            case R.id.filterTier3:
                tier = 3;
                break;
            case R.id.filterTier4:
                tier = 4;
                break;
            case R.id.filterTier5:
                tier = 5;
                break;
            default:
                tier = 0;
                break;
        }

        // If no tier or the same tier is selected, do nothing
        if ( tier == 0 || tier == tierNo ) {
            return;
        }

        // Activate the one we're filtering by
        for ( EuroButton tb : filterTierButtons ) {
            tb.setActivated( tb.getId( ) == button.getId( ) );
        }
        tierNo = tier;
        collectAndFilterItems( );
    }

    /**
     * Needs allGarageItems, filterDefinition, listAdapter and the bound views, so it may run only
     * after collectReferenceSets and while the view exists.
     */
    protected void collectAndFilterItems( ) {
        ArrayList<TuningStageSelectVehicleItem> filteredList = new ArrayList<>( );
        for ( TuningStageSelectVehicleItem item : allGarageItems ) {
            // If it's not in the tier, don't add
            if ( item.tier != tierNo ) {
                continue;
            }

            // Filter
            if ( !filterDefinition.doesInclude( item ) ) {
                continue;
            }

            filteredList.add( item );
        }

        // Display order is as follows:
        // - Regulars first, by wins
        // - Non regulars
        // -- value DESC
        Collections.sort( filteredList, ( a, b ) -> {
            // Regulars first
            if ( a.isRegular && b.isRegular ) {
                return Integer.compare( a.item.getRacing( ).winCount, b.item.getRacing( ).winCount );
            } else if ( a.isRegular ) {
                return -1;
            } else if ( b.isRegular ) {
                return 1;
            }

            // Then by value
            return Double.compare( b.statValue, a.statValue );
        } );

        // Count the regulars
        int regularCount = 0;
        for ( TuningStageSelectVehicleItem item : filteredList ) {
            if ( item.isRegular ) {
                ++regularCount;
            } else {
                break;
            }
        }

        listAdapter.updateTo( tierNo, filteredList, regularCount, lockedUuids, unavailableUuids );
        // The filter button is lit only while search terms are set.
        headerView.setRightButtonActivated( filterDefinition.doesFilter( ) );
        loadingOverlay.setVisibility( View.GONE );
        // Later showings of the overlay, such as while a claim is being sent, use this colour.
        loadingOverlay.setBackgroundColor( 0xb3000000 );
    }

    /*
     * CALLBACKS
     */


    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View root = inflater.inflate( R.layout.fragment_racing_claim_tuning_selectvehicle, container, false );

        // If we're trying to re-create from state, destroy it...
        if ( savedInstanceState != null ) {
            // ... from within.
            Fragment parent = getParentFragment( );
            // The restored fragment removes itself and returns an unbound view, leaving unbinder
            // null so every later UI callback returns early.
            if ( parent != null ) {
                try {
                    // popBackStack throws IllegalStateException once the manager's state has been
                    // saved; the exception is ignored and the fragment stays.
                    parent.getChildFragmentManager( ).popBackStack( );
                } catch ( IllegalStateException ignored ) {
                }
            }

            return root;
        }

        // Grab the last selected tier filter from preferences
        initialTierNo = PreferenceManager.getDefaultSharedPreferences( inflater.getContext( ).getApplicationContext( ) ).getInt( "selectedPaddockTier", 1 );

        // Bind the views.
        unbinder = ButterKnife.bind( this, root );

        // Show the loading overlay until the data is ready
        loadingOverlay.setVisibility( View.VISIBLE );

        // Set up the list adapter
        listAdapter = new TuningStageSelectVehicleAdapter( this );

        // Set up recycler requirements
        LinearLayoutManager llm = new LinearLayoutManager( inflater.getContext( ), LinearLayoutManager.VERTICAL, false );
        DividerBetweenRowsDecoration divider = new DividerBetweenRowsDecoration( inflater.getContext( ), LinearLayoutManager.VERTICAL );

        // Create a new drawable.
        Drawable drawable = ContextCompat.getDrawable( getContext( ), R.drawable.generic_row_divider );
        if ( drawable != null ) {
            divider.setDrawable( drawable );
        }

        recyclerView.addItemDecoration( divider );
        // Without an item animator, updateTo redraws rows with no change animations.
        recyclerView.setItemAnimator( null );
        recyclerView.setLayoutManager( llm );
        recyclerView.setAdapter( listAdapter );

        // Set up button listeners
        headerView.setLeftButtonListener( ignored -> {
            Fragment parent = getParentFragment( );
            if ( parent != null ) {
                try {
                    parent.getChildFragmentManager( ).popBackStackImmediate( );
                } catch ( IllegalStateException ignored2 ) {
                }
            }
        } );

        headerView.setRightButtonListener( ignored -> {
            // Do not allow modal to be presented when we're still loading
            if ( loadingOverlay.getVisibility( ) == View.VISIBLE ) {
                return;
            }

            // Assumes the parent is a RacingFragment; any other parent type throws
            // ClassCastException here.
            RacingFragment rootNavFragment = ( ( RacingFragment ) getParentFragment( ) );
            if ( rootNavFragment != null ) {
                // Passes this fragment as the target so the modal's result arrives in
                // onActivityResult, and prefills the modal from the current terms.
                rootNavFragment.presentWith( TuningStageSelectVehicleFilterFragment.newInstance( this, filterDefinition.asUiFilterDefinition( ) ), false );
            }
        } );

        // Wait for the state coordinator.
        Runnable stateAwareAction = ( ) -> {
            // Start with no search filter.
            filterDefinition = new TuningStageSelectVehicleFilterDefinition( null );

            onPlayerStateInvalidated( );

            // Fetch all relevant data.
            PlayerState.getInstance( ).registerHolder( this );
            // The worker thread starts only after filterDefinition is set, so the tier selection
            // it posts back can always filter.
            new Thread( this::collectReferenceSets ).start( );
        };

        // The callback may arrive on any thread. If the fragment is detached (null activity),
        // loading is skipped entirely and the overlay stays visible.
        StateCoordinator.awaitState( ( ) -> {
            Activity activity = getActivity( );
            if ( activity == null ) {
                return;
            }

            if ( Looper.getMainLooper( ) == Looper.myLooper( ) ) {
                // Called on the main thread, call immediately
                stateAwareAction.run( );
            } else {
                // Called on a background thread, call on UI
                activity.runOnUiThread( stateAwareAction );
            }
        } );

        return root;
    }

    @Override
    public void onDestroyView( ) {
        super.onDestroyView( );

        if ( unbinder != null ) {
            unbinder.unbind( );
            unbinder = null;
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Pull definition from the filter view.
        if ( requestCode == TuningStageSelectVehicleFilterFragment.REQUEST_FILTER_UPDATE ) {
            if ( resultCode == Activity.RESULT_OK && data != null ) {
                TuningStageSelectVehicleFilterFragment.FilterDefinition def = ( TuningStageSelectVehicleFilterFragment.FilterDefinition ) data.getSerializableExtra( "definition" );

                if ( def != null ) {
                    // The terms are replaced in place, and the selected tier stays as it was.
                    filterDefinition.updateFromUiFilterDefinition( def );

                    // Rerun the list filter
                    collectAndFilterItems( );
                }
            }
        }
    }

    /**
     * Required by PlayerStateHolder. It holds no work, so both the call during setup and any later
     * invalidation do nothing.
     */
    @Override
    public void onPlayerStateInvalidated( ) {

    }

    @Override
    public boolean doesAllowAsyncFlowPresentation( ) {
        return false;
    }

    @Override
    public void onItemClicked( TuningStageSelectVehicleItem item ) {
        // Let's ask first...
        FragmentActivity activity = getActivity( );
        if ( activity == null ) {
            return;
        }

        // The dialog shows the stage after the current one, so a vehicle at stage 2 reads stage 3.
        new MaterialDialog.Builder( activity )
                .title( "Apply Tuning" )
                .content( String.format( Locale.getDefault( ), "Are you sure you wish to apply tuning stage %1$d to your %2$s? This is irreversible.", item.item.getTuningStage( ) + 1, item.item.getSpec( ).specShortName ) )
                .positiveText( "Apply" )
                .negativeText( "Cancel" )
                .onPositive( ( dialog, which1 ) -> initiateApplyTuning( item ) )
                .show( );
    }

    protected void initiateApplyTuning( TuningStageSelectVehicleItem item ) {
        Activity activity = getActivity( );
        if ( activity == null ) {
            return;
        }

        // The overlay covers the list and also blocks the header filter button until the request
        // finishes.
        loadingOverlay.setVisibility( View.VISIBLE );

        // Send request
        RacingPursuitsService.claimReward( pursuitId, item.item.getCaptureID( ), activity, new NetworkCurator.Callback( ) {
            @Override
            public void onDone( boolean succeeded, int statusCode, JSONObject response ) {
                super.onDone( succeeded, statusCode, response );

                // Success needs both a succeeded call and a "success" key in the response;
                // anything else hides the overlay and re-enables the list.
                if ( succeeded && response.has( "success" ) ) {
                    // Return to the previous screen on the UI thread
                    activity.runOnUiThread( ( ) -> {
                        // Verify state
                        if ( unbinder == null ) {
                            return;
                        }

                        // Leaves the selection screen only while this view is still bound.
                        Fragment parent = getParentFragment( );
                        if ( parent != null ) {
                            try {
                                parent.getChildFragmentManager( ).popBackStackImmediate( );
                            } catch ( IllegalStateException ignored ) {
                            }
                        }
                    } );
                } else {
                    // Re-enable the controls.
                    activity.runOnUiThread( ( ) -> {
                        // unbind sets the overlay field to null, so this check skips the update
                        // once the view is gone.
                        if ( loadingOverlay != null ) {
                            loadingOverlay.setVisibility( View.GONE );
                        }
                    } );
                }
            }
        } );
    }
}
