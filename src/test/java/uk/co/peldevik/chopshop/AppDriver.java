package uk.co.peldevik.chopshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.activities.GameActivity;

/** Drives the app as a player would, for the start and the tests: points it at the stand-in server, signs in, waits. */
public final class AppDriver {

    private static GameServer server;
    private static android.app.Application testApp;

    private AppDriver() {}

    /**
     * The stand-in server for this test run, started once: the app builds its network curator once per process and
     * reads `apiUrl` then, so every test talks to the same server. Also points the app at it. Each test has its own
     * application: the first call of a test clears the request log, so a test sees only its own requests.
     */
    public static synchronized GameServer server() {
        if (server == null) {
            try {
                server = GameServer.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        if (testApp != RuntimeEnvironment.getApplication()) {
            testApp = RuntimeEnvironment.getApplication();
            server.clearRequests();
        }
        pointAt(server);
        return server;
    }

    /** The setting the tester tools' endpoint spinner writes: the app reads it when its network curator is made. */
    public static void pointAt(GameServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("apiUrl", server.baseUrl()).commit();
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper, letting the network threads answer, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            if (ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static MaterialDialog latestMaterialDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /**
     * Taps the middle of the view's seen part through its window, as a finger does, once a player could (once it stands
     * still): the view is shown and has a size, its scrolling parents bring it into the window, its window is the top one
     * and nothing that takes taps lies over it.
     */
    public static void tap(View view) {
        String[] why = new String[1];
        float[] at = {-1, -1};
        try {
            idleUntil("a tappable view", () -> {
                // A device draws each frame, which moves scrolls and view animations on.
                for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                    if (!window.isShown() || window.getWidth() == 0) continue;
                    window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
                }
                // A player taps it once it stands still.
                float x = at[0], y = at[1];
                return (why[0] = untappable(view, at)) == null && x == at[0] && y == at[1];
            });
        } catch (AssertionError e) {
            throw new AssertionError(why[0], e);
        }
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // A list clicks its item once the pressed state has shown; other views click at once.
        boolean listItem = view.getParent() instanceof AbsListView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(listItem ? ViewConfiguration.getPressedStateDuration() + 20 : 17));
    }

    /** Why a player could not tap the view now, or null (then the point to tap, in the window, is put in at). */
    private static String untappable(View view, float[] at) {
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return name + " is not shown or has no size";
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // The finger goes to the middle of the part a player sees, clipped by its parents and the window.
        Rect seen = new Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.isEmpty()) return name + " is outside the window";
        float x = at[0] = seen.exactCenterX(), y = at[1] = seen.exactCenterY();
        View root = view.getRootView();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; windows.get(i) != root; i--) {
            if (windows.get(i).isShown()) return name + " is under another window";
        }
        View top = topTaker(root, x, y);
        return top != null && (within(top, view) || within(view, top)) ? null : name + " is under " + top;
    }

    /** The view a touch at that window point goes to: the topmost shown view there that takes taps, or null. */
    private static View topTaker(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean inside = x >= at[0] && y >= at[1] && x < at[0] + view.getWidth() && y < at[1] + view.getHeight();
        if (view.getVisibility() != View.VISIBLE || !inside) return null;
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) children.add(((ViewGroup) view).getChildAt(i));
            children.sort((a, b) -> Float.compare(b.getZ(), a.getZ()));
            for (View child : children) {
                View found = topTaker(child, x, y);
                if (found != null) return found;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) if (v == ancestor) return true;
        return false;
    }

    /** Skips the onboarding a new player is shown first (its permission page), as a player does before anything else. */
    public static void skipOnboarding(GameActivity activity) {
        idleUntil("onboarding", () -> onboarding(activity) != null && onboarding(activity).getView() != null);
        tap(onboarding(activity).getView().findViewById(R.id.permissionSkipButton));
        idleUntil("onboarding to close", () -> onboarding(activity) == null);
    }

    private static androidx.fragment.app.Fragment onboarding(GameActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("dialog_onboarding");
    }

    /** Declines the Google sign-in screen if the app opened one, as a player without a Play Games account does. */
    public static void declineGoogleSignIn(Activity activity) {
        Intent started = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).getNextStartedActivityForResult().intent;
        if (started != null) {
            Intent canceled = new Intent().putExtra("googleSignInStatus",
                    new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.CANCELED));
            shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, canceled);
        }
    }

    /** Taps the overlay's start button until the app asks for a character name. */
    public static MaterialDialog openNameDialog(GameActivity activity) {
        declineGoogleSignIn(activity);
        View init = activity.findViewById(R.id.authInitButton);
        idleUntil("the start button", () -> {
            declineGoogleSignIn(activity);
            if (latestMaterialDialog() != null) return true;
            if (init.getVisibility() == View.VISIBLE && init.isShown()) init.performClick();
            return false;
        });
        return latestMaterialDialog();
    }

    /** Signs in as a new guest with the given character name. */
    public static void signInAsGuest(GameActivity activity, String name) {
        MaterialDialog dialog = openNameDialog(activity);
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Waits until setup has answered and the loading overlay has gone, then pauses frames: the game's spinning icons
     * ask for a frame on every frame, so an unpaused choreographer keeps the main looper busy for ever; paused, frames
     * run as {@link #idleUntil} advances the clock a frame at a time.
     */
    public static void awaitSetup(GameActivity activity) {
        idleUntil("setup", () -> activity.getLoadingOverlay().getVisibility() != View.VISIBLE);
        ShadowChoreographer.setPaused(true);
    }
}
