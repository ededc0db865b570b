package uk.co.peldevik.chopshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.viewpager.widget.ViewPager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.network.NetworkCurator;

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

    /**
     * The game put away, its activity destroyed and made again from its saved state, as the system does when a player
     * returns after it ended the game in the background (here the app's singletons keep their values); waits for the
     * setup. The caller closes the new one.
     */
    public static org.robolectric.android.controller.ActivityController<GameActivity> reopenFromSavedState(
            org.robolectric.android.controller.ActivityController<GameActivity> closed) {
        android.os.Bundle saved = new android.os.Bundle();
        closed.pause().saveInstanceState(saved).stop().destroy();
        org.robolectric.android.controller.ActivityController<GameActivity> reopened =
                org.robolectric.Robolectric.buildActivity(GameActivity.class, launcherIntent()).setup(saved);
        awaitSetup(reopened.get());
        return reopened;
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

    /** Clicks the view as a player's tap does; refuses one a player could not tap (see {@link #untappable}). */
    public static boolean tap(View view) {
        settle();
        checkTappable(view);
        return view.performClick();
    }

    /**
     * A player taps or goes back once the screen has filled in: waits (two seconds at most) until no request or poll is
     * running, then runs what they posted to the main thread, as a tap is queued behind it.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 2000;
        idleUntil("the requests", () -> requestsRunning() == 0 && pollThreadIdle() || System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int requestsRunning() {
        try {
            Field curator = NetworkCurator.class.getDeclaredField("networkCurator"), pool = NetworkCurator.class.getDeclaredField("mThreadpool");
            curator.setAccessible(true);
            pool.setAccessible(true);
            Object running = curator.get(null);
            return running == null ? 0 : ((java.util.concurrent.ThreadPoolExecutor) pool.get(running)).getActiveCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the poll thread has finished what it was running (a poll and the listeners it tells). */
    private static boolean pollThreadIdle() {
        try {
            Field handler = PollJobService.class.getDeclaredField("pollHandler");
            handler.setAccessible(true);
            android.os.Handler poll = (android.os.Handler) handler.get(null);
            java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
            // A poll thread that has quit (the service restarted) runs nothing more.
            return poll == null || !poll.post(ran::countDown) || ran.await(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Refuses a view a player could not tap, for taps made otherwise (a touch, a list's item click). */
    public static void checkTappable(View view) {
        awaitLayout(view);
        String why = untappable(view);
        if (why != null) throw new AssertionError("a player cannot tap " + (view == null ? "it" : name(view)) + ": " + why + (view == null ? "" : chain(view)));
    }

    /** Touches the window at (x, y) of the view, as a finger does; refuses a point where a player could not touch the view. */
    public static void touchAt(View view, int x, int y) {
        settle();
        awaitLayout(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String why = untappable(view, new int[] {at[0] + x, at[1] + y});
        if (why != null) throw new AssertionError("a player cannot touch " + name(view) + " at " + x + "," + y + ": " + why + chain(view));
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        idleUntil("the touch", () -> true);
    }

    /** The image button, once it is seen to show a picture big enough to carry its word (7dp a letter, 14dp tall) and to be named by it. */
    public static android.widget.ImageButton drawnAndNamed(android.widget.ImageButton button, String word) {
        drawn(button, word);
        org.junit.Assert.assertEquals(word, String.valueOf(button.getContentDescription()));
        return button;
    }

    /** The image button (or image), once it is seen to show a picture big enough to carry its word (7dp a letter, 14dp tall). */
    public static <T extends android.widget.ImageView> T drawn(T button, String word) {
        org.junit.Assert.assertNotNull(button.getDrawable());
        awaitLayout(button);
        android.graphics.RectF drawn = new android.graphics.RectF(button.getDrawable().getBounds());
        button.getImageMatrix().mapRect(drawn);
        float dp = button.getResources().getDisplayMetrics().density;
        org.junit.Assert.assertTrue(word + " is drawn " + drawn.width() / dp + "x" + drawn.height() / dp + "dp",
                drawn.width() >= 7 * dp * word.length() && drawn.height() >= 14 * dp);
        return button;
    }

    /**
     * The header's shown buttons, left then right, once each is seen to carry its word: its picture drawn big enough for
     * it (see {@link #drawn}) at the picture's own shape, not squeezed, inside the window and clear of the title.
     */
    public static void headerButtonsCarry(uk.co.peldevik.chopshop.views.elements.HeaderView header, String... words) {
        List<String> shown = new ArrayList<>();
        View title = header.findViewById(R.id.headerViewTitle);
        for (View button : new View[] {header.getLeftButton(), header.getRightButton()}) {
            if (!button.isShown()) continue;
            String word = words[shown.size()];
            shown.add(word);
            android.widget.ImageView image = drawn((android.widget.ImageView) button.findViewById(R.id.headerButtonImage), word);
            android.graphics.drawable.Drawable picture = image.getDrawable();
            org.junit.Assert.assertEquals(word + " keeps its shape", (float) picture.getIntrinsicWidth() / picture.getIntrinsicHeight(),
                    (float) image.getWidth() / image.getHeight(), 0.05f);
            Rect at = onScreen(image);
            org.junit.Assert.assertTrue(word + " at " + at + " inside the window", onScreen(image.getRootView()).contains(at));
            org.junit.Assert.assertFalse(word + " at " + at + " over the title at " + onScreen(title), Rect.intersects(at, onScreen(title)));
        }
        org.junit.Assert.assertEquals(List.of(words), shown);
    }

    /** Where the view lies on the screen, to see that two views sit clear of each other. */
    public static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Scrolls the lists and scroll views that hold the view until it is in sight, as a player scrolls to a control. */
    public static void scrollTo(View view) {
        awaitLayout(view);
        // A screen still filling in moves the view again as it is laid out: the player scrolls again, a few frames at most.
        int[] frames = {0};
        idleUntil("the scroll", () -> {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            return !view.getRootView().isLayoutRequested() && view.getGlobalVisibleRect(new Rect()) || ++frames[0] >= 10;
        });
    }

    /** A player sees what is drawn: a change waiting for its layout shows on the next frame. */
    private static void awaitLayout(View view) {
        if (view == null) return;
        if (view.getRootView().isLayoutRequested()) idleUntil("a frame", () -> true);
        // A list's rows slide into place as it changes, a view slides in by its animation: a player waits for them to settle.
        drawUntil(view.getRootView(), "the screen to settle", () -> {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).isAnimating()) return false;
                if (v.getAnimation() != null && !v.getAnimation().hasEnded()) return false;
            }
            return true;
        });
    }

    /** Scrolls to the view as a player does to reach a control once the screen has filled in (see {@link #settle}), then taps it. */
    public static boolean scrollAndTap(View view) {
        settle();
        scrollTo(view);
        checkTappable(view);
        return view.performClick();
    }

    /** Whether a player could tap the view now, for waits. */
    public static boolean canTap(View view) {
        return untappable(view) == null;
    }

    /**
     * Why a player could not tap the view, or null: not shown, not enabled, of no size, nothing of it in sight or its centre outside
     * its window, the middle of what shows of it outside a parent, a view drawn over that point that hides it or takes
     * the touch (an opaque background or a click listener), or a later window (a dialog, a popup) over its window.
     */
    private static String untappable(View view) {
        return untappable(view, null);
    }

    /** Why a player could not tap the view at the window point, or (point null) at the middle of what shows of it. */
    private static String untappable(View view, int[] point) {
        if (view == null) return "no view";
        if (!view.isShown() || !view.isAttachedToWindow()) return "not shown";
        // A touch on a disabled view does nothing, though performClick would run its listener.
        if (!view.isEnabled()) return "not enabled";
        if (view.getWidth() == 0 || view.getHeight() == 0) return "size " + view.getWidth() + "x" + view.getHeight();
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) return "outside the window's visible area";
        if (!contains(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2)) return "its centre outside the window at " + (at[0] + view.getWidth() / 2) + "," + (at[1] + view.getHeight() / 2);
        // The player taps the middle of what shows of it.
        int x = point == null ? visible.centerX() : point[0], y = point == null ? visible.centerY() : point[1];
        if (!visible.contains(x, y)) return "not shown at " + x + "," + y;
        for (View child = view; child != root; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            if (!contains(parent, x, y)) return "outside its parent " + name(parent) + " at " + x + "," + y;
            List<View> above = drawnAfter(parent, child);
            for (View sibling : above) {
                View cover = cover(sibling, x, y);
                if (cover != null) return "under " + name(cover);
            }
        }
        List<View> windows = windows();
        for (int i = windows.indexOf(root) + 1; i > 0 && i < windows.size(); i++) {
            View window = windows.get(i);
            int flags = window.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) window.getLayoutParams()).flags : 0;
            if (window.isShown() && (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) return "under the window " + ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle() + " of " + firstText(window);
        }
        return null;
    }

    /** The children of the parent drawn after the child (higher Z, or the same Z and later), which take touches first. */
    private static List<View> drawnAfter(ViewGroup parent, View child) {
        List<View> after = new ArrayList<>();
        int index = parent.indexOfChild(child);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View other = parent.getChildAt(i);
            if (other.getZ() > child.getZ() || other.getZ() == child.getZ() && i > index) after.add(other);
        }
        return after;
    }

    /** The view at (x, y) in the window in this visible view or under it that hides what is under it or takes the touch. */
    private static View cover(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !contains(view, x, y)) return null;
        if (view.isClickable() || view.isLongClickable()) return view;
        if (view.getBackground() != null && view.getAlpha() == 1 && view.getBackground().getOpacity() == PixelFormat.OPAQUE) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = cover(((ViewGroup) view).getChildAt(i), x, y);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The first text shown in the view, to name a window. */
    private static String firstText(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) return "\"" + ((android.widget.TextView) view).getText() + "\"";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    private static boolean contains(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return x >= at[0] && y >= at[1] && x < at[0] + view.getWidth() && y < at[1] + view.getHeight();
    }

    /** The app's windows' root views, in the order they were opened (the last on top). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Where the view and each of its parents are, for a refusal's message. */
    private static String chain(View v) {
        StringBuilder b = new StringBuilder();
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            b.append("\n  ").append(name(v)).append(" at ").append(at[0]).append(",").append(at[1]).append(" ").append(v.getWidth()).append("x").append(v.getHeight()).append(" ty=").append(v.getTranslationY()).append(" sy=").append(v.getScrollY());
        }
        return b.toString();
    }

    private static String name(View view) {
        try {
            return view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException noId) {
            return view.getClass().getSimpleName();
        }
    }

    /** Taps the bottom bar's tab and waits until its page is in place. */
    public static void tapTab(GameActivity activity, int index) {
        tap(((TabLayout) activity.findViewById(R.id.rootViewTabs)).getTabAt(index).view);
        awaitPage(activity);
    }

    /** Waits until the pager has scrolled its page into place, as a player waits to see it. */
    public static void awaitPage(GameActivity activity) {
        ViewPager pager = activity.findViewById(R.id.rootViewPager);
        drawUntil(pager.getRootView(), "the tab's page", () -> (int) org.robolectric.util.ReflectionHelpers.getField(pager, "mScrollState") == ViewPager.SCROLL_STATE_IDLE);
    }

    /**
     * Runs frames, drawing the window as the display does on each, until the condition holds: a pager scrolls and a
     * view's animation runs only as they are drawn, and nothing draws here otherwise.
     */
    private static void drawUntil(View window, String what, BooleanSupplier condition) {
        if (condition.getAsBoolean()) return;
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        idleUntil(what, () -> {
            window.draw(screen);
            return condition.getAsBoolean();
        });
    }

    /**
     * Lets a poll deliver new items and closes the reveal that shows them over the game (a pack opened, a reward) with
     * its close button, which shows after a few seconds, as a player does.
     */
    public static void closeReveal(GameActivity activity) {
        androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
        uk.co.peldevik.chopshop.managers.sync.PollJobService.pollEagerly(true);
        idleUntil("the reveal", () -> manager.findFragmentByTag("inventory_reward_overlay") != null
                && manager.findFragmentByTag("inventory_reward_overlay").getView() != null);
        View close = manager.findFragmentByTag("inventory_reward_overlay").getView().findViewById(R.id.dismissButton);
        idleUntil("the reveal's close button", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return close.getVisibility() == View.VISIBLE;
        });
        tap(close);
        idleUntil("the reveal closed", () -> manager.findFragmentByTag("inventory_reward_overlay") == null);
    }

    /** Closes the alert showing (a message from the server) with its OK, as a player does before going on. */
    public static void closeAlert() {
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        tap(alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        idleUntil("the alert closed", () -> !alert.isShowing());
    }

    public static MaterialDialog latestMaterialDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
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

    /**
     * Signs the device into Google as the account id (its Play Games player) with the name, as Google Play services
     * would; its silent sign-in hands the server auth code. Only for tests configured with {@link ShadowGoogleSignInClient}.
     */
    public static void signInGoogle(String id, String name, String serverAuthCode) {
        try {
            ShadowGoogleSignInClient.signIn(com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(new org.json.JSONObject()
                    .put("id", id).put("displayName", name).put("serverAuthCode", serverAuthCode)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("grantedScopes", new org.json.JSONArray().put("https://www.googleapis.com/auth/games_lite"))
                    .put("obfuscatedIdentifier", id).toString()));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the overlay's start button until the app asks for a character name. */
    public static MaterialDialog openNameDialog(GameActivity activity) {
        declineGoogleSignIn(activity);
        View init = activity.findViewById(R.id.authInitButton);
        idleUntil("the start button", () -> {
            declineGoogleSignIn(activity);
            if (latestMaterialDialog() != null) return true;
            if (canTap(init)) tap(init);
            return false;
        });
        return latestMaterialDialog();
    }

    /** Signs in as a new guest with the given character name. */
    public static void signInAsGuest(GameActivity activity, String name) {
        MaterialDialog dialog = openNameDialog(activity);
        dialog.getInputEditText().setText(name);
        tap(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /**
     * Waits until setup has answered and the loading overlay has gone, then pauses frames: the game's spinning icons
     * ask for a frame on every frame, so an unpaused choreographer keeps the main looper busy for ever; paused, frames
     * run as {@link #idleUntil} advances the clock a frame at a time.
     */
    public static void awaitSetup(GameActivity activity) {
        awaitSetup(activity, true);
    }

    /** As {@link #awaitSetup(GameActivity)}; the onboarding a first start shows (the permissions) is skipped, as a player does, when asked. */
    public static void awaitSetup(GameActivity activity, boolean skipOnboarding) {
        idleUntil("setup", () -> activity.getLoadingOverlay().getVisibility() != View.VISIBLE);
        ShadowChoreographer.setPaused(true);
        idleUntil("the onboarding", () -> true);
        androidx.fragment.app.Fragment onboarding = activity.getSupportFragmentManager().findFragmentByTag("dialog_onboarding");
        if (!skipOnboarding || onboarding == null) return;
        tap(onboarding.getView().findViewById(R.id.permissionSkipButton));
        idleUntil("the onboarding closed", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_onboarding") == null);
    }
}
