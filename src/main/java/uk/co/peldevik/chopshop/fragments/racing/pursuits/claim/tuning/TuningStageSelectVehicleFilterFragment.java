/*
 * Shows a blurred modal with one search field for filtering the vehicle list, prefilled from the
 * definition passed in its arguments. The list page is set as the target fragment. Filter and
 * Clear each build a new FilterDefinition, hand it to that target's onActivityResult under
 * REQUEST_FILTER_UPDATE, then pop the modal. Tapping the blur around the modal pops it with no
 * result, so the list keeps its filter.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.Serializable;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.utils.FontCache;

public class TuningStageSelectVehicleFilterFragment extends Fragment implements AsyncFlowAwareFragment {
    /**
     * Request code that the list page checks in onActivityResult to recognise a filter result.
     */
    public static final int REQUEST_FILTER_UPDATE = 1;

    @BindView( R.id.blurLayer ) protected BlurView blurView;
    @BindView( R.id.modalContent ) protected View contentView;
    @BindView( R.id.searchLayout ) protected TextInputLayout searchLayout;
    @BindView( R.id.searchInput ) protected TextInputEditText searchField;
    Unbinder unbinder;

    /*
     * CREATION/INITIALISATION
     */

    public static TuningStageSelectVehicleFilterFragment newInstance( TuningStageSelectVehicleFragment containerPage, FilterDefinition filterDefinition ) {
        TuningStageSelectVehicleFilterFragment fragment = new TuningStageSelectVehicleFilterFragment( );
        Bundle args = new Bundle( );
        // The key "definition" is read back in onCreateView, and the same key carries the result
        // Intent extra.
        args.putSerializable( "definition", filterDefinition );
        fragment.setArguments( args );
        fragment.setTargetFragment( containerPage, REQUEST_FILTER_UPDATE );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onDestroyView( ) {
        super.onDestroyView( );

        if ( unbinder != null ) {
            unbinder.unbind( );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        // Inflate the view
        View root = inflater.inflate( R.layout.dialog_filter_paddock_vehicle_selection, container, false );
        // This must come before any use of blurView, searchLayout or searchField below, because
        // this bind fills those fields; onDestroyView undoes it.
        unbinder = ButterKnife.bind( this, root );

        // Obtain the activity
        Activity activity = getActivity( );

        // Hide the other tiers option; it doesn't apply here.
        View tierContainer = root.findViewById( R.id.includeOtherTiersContainer );
        // Hidden because this modal only returns a search string.
        tierContainer.setVisibility( View.GONE );

        // Set up the blur view.
        if ( Build.VERSION.SDK_INT >= 17 ) {
            // Blurs the racingFragmentHost content behind the modal; below API 17 a plain store
            // background colour is used instead.
            ViewGroup container2 = ( ( ViewGroup ) ( ( ViewGroup ) activity.getWindow( ).getDecorView( ) ).findViewById( R.id.racingFragmentHost ) );

            blurView.setupWith( container2 )
                    .setBlurAlgorithm( new RenderScriptBlur( getContext( ) ) )
                    .setBlurRadius( 8f )
                    .setHasFixedTransformationMatrix( true );
        } else {
            blurView.setBackgroundColor( ContextCompat.getColor( inflater.getContext( ), R.color.storeBackground ) );
        }

        // Apply the custom font to the floating label.
        Typeface font = FontCache.getFont( inflater.getContext( ), "fonts/Aero Matics Regular.ttf" );
        searchLayout.setTypeface( font );

        // Using the values from the parent's filter, set the filters for this view.
        Bundle args = getArguments();
        if ( args != null ) {
            FilterDefinition filter = ( FilterDefinition ) args.getSerializable( "definition" );
            if ( filter != null ) {
                if ( filter.searchString != null ) {
                    searchField.setText( filter.searchString );
                    // An empty hint stops the floating label from overlapping the prefilled text;
                    // from then on, focus changes manage the hint.
                    searchLayout.setHint( "" );
                }
            }
        }

        return root;
    }

    /*
     * CLICK HANDLERS
     */

    @OnClick( R.id.blurLayer )
    protected void onBlurOverlayClicked( ) {
        // Dismissing from the backdrop sends no result, so the list keeps its current filter.
        FragmentManager fm = getFragmentManager( );
        if ( fm != null ) {
            fm.popBackStack( );
        }
    }

    /**
     * Registering a listener makes taps inside the modal get handled here, so they do not reach
     * the backdrop's dismiss handler.
     */
    @OnClick( R.id.modalContent )
    protected void onContentContainerClicked( ) {
        // do nothing
    }

    @OnFocusChange( R.id.searchInput )
    protected void onSearchInputFocusChanged( boolean isFocused ) {
        // The hint shows only while the field is empty and unfocused; typed text or focus clears
        // it.
        int characterCount = searchField.getText( ).length( );
        if ( characterCount == 0 ) {
            searchLayout.setHint( isFocused ? "" : getString( R.string.paddock_select_vehicle_filter_search_hint ) );
        } else {
            searchLayout.setHint( "" );
        }
    }

    @OnClick( R.id.positiveButton )
    protected void onFilterButtonClicked( ) {
        FilterDefinition def = new FilterDefinition( );
        // A null Editable leaves searchString null, and the list treats that the same as Clear;
        // empty or blank text ends the same way after trimming.
        if ( searchField.getText( ) != null ) {
            def.searchString = searchField.getText( ).toString( );
        }
        returnFilterDefinition( def );
    }

    @OnClick( R.id.negativeButton )
    protected void onClearButtonClicked( ) {
        // An empty definition has a null searchString, which sets the list's terms to null and
        // removes the search filter.
        returnFilterDefinition( new FilterDefinition( ) );
    }

    private void returnFilterDefinition( FilterDefinition def ) {
        Fragment target = getTargetFragment( );
        if ( target != null ) {
            Intent resultData = new Intent( );
            resultData.putExtra( "definition", def );
            // This calls the target's onActivityResult directly, so the list refilters before the
            // modal is popped.
            target.onActivityResult( REQUEST_FILTER_UPDATE, Activity.RESULT_OK, resultData );
        }

        FragmentManager fm = getFragmentManager( );
        if ( fm != null ) {
            fm.popBackStack( );
        }
    }


    @Override
    public boolean doesAllowAsyncFlowPresentation( ) {
        return false;
    }

    /*
     * CLASS DEFINITIONS
     */

    public static class FilterDefinition implements Serializable {
        /**
         * It is passed through Bundle arguments and an Intent extra, so it must be Serializable; a
         * null searchString means no search.
         */
        private static final long serialVersionUID = -6464116142883075734L;
        public String searchString = null;
    }
}
