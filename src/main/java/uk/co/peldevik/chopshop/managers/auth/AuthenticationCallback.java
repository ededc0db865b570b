package uk.co.peldevik.chopshop.managers.auth;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.views.enums.SharedError;

/**
 * Result types and listener interfaces shared by both authentication handlers: Data for form data
 * sent to the server, Status for a local check and AuthAttempt for sign-in. The shared-preferences
 * handler calls back synchronously, while the Play Games handler may call back later when a task
 * completes.
 */
public class AuthenticationCallback {

    /**
     * The state of an authentication attempt.
     * <ul>
     *     <li>{@link #SIGNED_OUT} indicates that authentication is available,
     *           but that the user is not logged in.</li>
     *     <li>{@link #PENDING} indicates that authentication is available,
     *           but has not completed yet.</li>
     *     <li>{@link #SIGNED_IN} indicates that authentication is available,
     *           and the user is logged in.</li>
     *
     * </ul>
     */
    public enum State {
        /**
         * Only activeSignIn reports PENDING, before it launches the sign-in screen. The
         * shared-preferences handler only ever reports SIGNED_IN or SIGNED_OUT.
         */
        SIGNED_OUT, PENDING, SIGNED_IN
    }

    /**
     * Represents the outcome of an attempt to obtain authentication data.
     */
    public enum Resolution {
        /**
         * Indicates that the request was successful.
         */
        SUCCESS,
        /**
         * Indicates that the request has failed, and further attempts are
         * unlikely to succeed.
         */
        FAILURE,
        /**
         * Indicates that the request has failed, but that a further attempt
         * may succeed.
         */
        TEMPORARY_FAILURE
    }

    /**
     * A client callback for querying the presence of an available authentication
     * handler.
     */
    public interface Availability {
        /**
         * Called when authentication availability has been determined.
         * @param isAvailable <code>true</code> if an authentication handler is
         *                    available, <code>false</code> otherwise.
         */
        void onResult(boolean isAvailable);
    }

    /**
     * A client callback for an attempt to retrieve authentication data to be
     * submitted to the server.
     */
    public interface Data {
        /**
         * Called when an attempt to retrieve authentication form data has been
         * resolved.
         * @param resolution Whether the attempt succeeded
         * @param data The {@link JSONObject} data to be submitted
         * @param err If the attempt failed, the reason for failure
         */
        void onResult(Resolution resolution, JSONObject data, Throwable err);
    }

    /**
     * A client callback for an authentication attempt where the result is
     * required.
     */
    public interface AuthAttempt {
        /**
         * Called when the state of the authentication attempt changes.
         * @param state The resulting state: {@link State#PENDING} while the
         *              attempt is in progress, {@link State#SIGNED_IN} if
         *              the attempt succeeded, or {@link State#SIGNED_OUT} if
         *              it failed.
         * @param error If the state is {@link State#SIGNED_OUT}, this value
         *              <i>may</i> describe the reason for failure.
         */
        void onResult(State state, SharedError.Type error);
    }

    /**
     * A client callback for an authentication status query.
     */
    public interface Status {
        /**
         * Called when the authentication status has been determined.
         * @param isAuthenticated <code>true</code> if signed in, <code>false</code> otherwise.
         */
        void onResult(boolean isAuthenticated);
    }
}
