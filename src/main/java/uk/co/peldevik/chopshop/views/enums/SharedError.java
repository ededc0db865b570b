/*
 * Translates failure signals from HTTP status codes, Google Play services connection results,
 * Google sign-in results and ApiException status codes into a single SharedError.Type. Sign-in
 * results and API exceptions go through fromGoogleSignInCode, which handles the sign-in-specific
 * codes and hands every other code to the shared fromCommonStatusCode table. fromConnectionResult
 * uses that shared table directly. All methods are static and keep no state.
 */
package uk.co.peldevik.chopshop.views.enums;

import java.net.HttpURLConnection;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;

public class SharedError
{
    /**
     * The checks run from the highest range down. 503 is caught as SERVICE_ERROR before the 400
     * test could claim it, and 404 falls to NETWORK_ERROR. Any code below 400 other than -3, such
     * as 200, also yields SERVICE_ERROR.
     */
    public static Type fromNetworkResponse ( int statusCode )
    {
        if ( statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR ) {
            return Type.SERVICE_ERROR;
        }
        if ( statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ) {
            return Type.NETWORK_ERROR;
        }
        switch ( statusCode ) {

            case -3:
                return Type.NETWORK_ERROR;

            default:
                return Type.SERVICE_ERROR;
        }
    }

    public static Type fromConnectionResult ( ConnectionResult connectionResult )
    {
        // A null connectionResult throws NullPointerException here.
        return fromCommonStatusCode( connectionResult.getErrorCode() );
    }

    public static Type fromGoogleSignInResult ( GoogleSignInResult result )
    {
        int errorCode = result.getStatus().getStatusCode();
        return fromGoogleSignInCode( errorCode );
    }

    /**
     * Three sign-in codes get their own types. Any other code falls through to the common table,
     * so a code neither table knows ends as UNDEFINED.
     */
    public static Type fromGoogleSignInCode ( int errorCode )
    {
        switch ( errorCode ) {
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                return Type.PLAY_SERVICES_CANCELLED_ERROR;

            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                return Type.PLAY_SERVICES_SIGN_IN_CURRENTLY_IN_PROGRESS;

            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                return Type.UNEXPECTED;

            default:
                return fromCommonStatusCode( errorCode );
        }
    }

    /**
     * The exception's code is read through the sign-in table rather than the common one, so the
     * sign-in-specific cases apply here too.
     */
    public static Type fromGoogleApiException ( ApiException apiException )
    {
        int statusCode = apiException.getStatusCode();
        return fromGoogleSignInCode( statusCode );
    }

    /**
     * Codes without a case leave the UNDEFINED default, for example 0, 12, any negative code or
     * anything above 20. Several listed codes collapse to UNEXPECTED.
     */
    private static Type fromCommonStatusCode ( int statusCode )
    {
        Type result = Type.UNDEFINED;
        switch ( statusCode ) {
            case 1:
                result = Type.PLAY_SERVICES_MISSING;
                break;

            case 2:
                result = Type.PLAY_SERVICES_OUTDATED;
                break;

            case 3:
                result = Type.PLAY_SERVICES_DISABLED;
                break;

            case 4:
                result = Type.UNEXPECTED;
                break;

            case 5:
                result = Type.UNEXPECTED;
                break;

            case 6:
                result = Type.UNEXPECTED;
                break;

            case 7:
                result = Type.NETWORK_ERROR;
                break;

            case 8:
                result = Type.PLAY_SERVICES_RETRY_ERROR;
                break;

            case 9:
                result = Type.PLAY_SERVICES_INVALID;
                break;

            case 10:
                result = Type.PLAY_DEVELOPER_ERROR;
                break;

            case 11:
                result = Type.UNEXPECTED;
                break;

            case 13:
                result = Type.UNEXPECTED;
                break;

            case 14:
                result = Type.UNEXPECTED;
                break;

            case 15:
                result = Type.UNEXPECTED;
                break;

            case 16:
                result = Type.PLAY_API_MISSING;
                break;

            case 17:
                result = Type.UNEXPECTED;
                break;

            case 18:
                result = Type.PLAY_SERVICES_UPDATING;
                break;

            case 19:
                result = Type.PLAY_SERVICES_PERMISSIONS;
                break;

            case 20:
                result = Type.PARENTAL_CONTROLS;
                break;
        }

        return result;
    }

    /**
     * None of the mappers here return CLEAR, PLAY_SIGN_IN_FAILED, PLAY_SIGN_OUT_FAILED, TESTING,
     * PLAYER_BAN or DEVICE_BAN.
     */
    public enum Type
    {
        CLEAR,
        UNDEFINED,
        UNEXPECTED,

        NETWORK_ERROR,
        SERVICE_ERROR,
        PLAY_SIGN_IN_FAILED,
        PLAY_SIGN_OUT_FAILED,
        PLAY_SERVICES_MISSING,
        PLAY_SERVICES_OUTDATED,
        PLAY_SERVICES_DISABLED,
        PLAY_SERVICES_INVALID,
        PLAY_SERVICES_PERMISSIONS,
        PLAY_SERVICES_UPDATING,
        PLAY_API_MISSING,
        PLAY_SERVICES_CANCELLED_ERROR,
        PLAY_SERVICES_RETRY_ERROR,
        PLAY_SERVICES_SIGN_IN_CURRENTLY_IN_PROGRESS,
        PLAY_DEVELOPER_ERROR,
        PARENTAL_CONTROLS,

        TESTING,
        PLAYER_BAN,
        DEVICE_BAN
    }
}
