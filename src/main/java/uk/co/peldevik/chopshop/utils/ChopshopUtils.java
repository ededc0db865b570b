package uk.co.peldevik.chopshop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.Locale;

import uk.co.peldevik.chopshop.BuildConfig;
import uk.co.peldevik.chopshop.R;

/**
 * Static helpers shared across the app.
 */
public final class ChopshopUtils {
    private static final String TAG = "CS:ChopshopUtils";

    private static final String[] WORDS = {
            "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
            "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
            "nineteen"
    };
    private static final String[] TENS = {
            "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"
    };

    private ChopshopUtils() {
    }

    public static void reportException(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
        if (BuildConfig.REPORT_EXCEPTIONS) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    /**
     * Whole number with thousands separators, e.g. 1234567 gives "1,234,567".
     */
    public static String number_format(long number) {
        return String.format(Locale.UK, "%,d", number);
    }

    public static String number_format(long number, boolean abbreviate) {
        return number_format(number, abbreviate, 1);
    }

    /**
     * With abbreviate set, values of 1000 and above are shortened to k, M or B with at most
     * decimals digits, rounded down, e.g. (12345, true, 1) gives "12.3k". Otherwise as
     * number_format(long).
     */
    public static String number_format(long number, boolean abbreviate, int decimals) {
        long magnitude = Math.abs(number);
        if (!abbreviate || magnitude < 1000) {
            return number_format(number);
        }
        double divisor;
        String suffix;
        if (magnitude >= 1000000000L) {
            divisor = 1000000000d;
            suffix = "B";
        } else if (magnitude >= 1000000L) {
            divisor = 1000000d;
            suffix = "M";
        } else {
            divisor = 1000d;
            suffix = "k";
        }
        DecimalFormat format = new DecimalFormat("#,##0");
        format.setMaximumFractionDigits(Math.max(0, decimals));
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(number / divisor) + suffix;
    }

    /**
     * Text that is not a whole number is returned unchanged.
     */
    public static String number_format(String number) {
        try {
            return number_format(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String number_format(String number, boolean abbreviate, int decimals) {
        try {
            return number_format(Long.parseLong(number.trim()), abbreviate, decimals);
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * English words below 100, e.g. 3 gives "three" and 42 "forty-two"; other numbers as digits.
     */
    public static String number_as_word(int number) {
        if (number >= 0 && number < 20) {
            return WORDS[number];
        }
        if (number >= 20 && number < 100) {
            return TENS[number / 10] + (number % 10 != 0 ? "-" + WORDS[number % 10] : "");
        }
        return String.valueOf(number);
    }

    public static void makeToast(Context context, @StringRes int textId, int duration) {
        Toast.makeText(context, textId, duration).show();
    }

    public static void makeToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Unwraps ContextWrappers until an Activity is found; null if there is none.
     */
    public static Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Glide must not start loads for an activity that is finishing or destroyed.
     */
    public static boolean validGlideActivityContext(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Tiers outside 1..5 get the tier 1 colour.
     */
    private static int getTierColor(Context context, int tier, boolean glow) {
        switch (tier) {
            case 2:
                return ContextCompat.getColor(context, glow ? R.color.itemGlowTier2 : R.color.itemTier2);
            case 3:
                return ContextCompat.getColor(context, glow ? R.color.itemGlowTier3 : R.color.itemTier3);
            case 4:
                return ContextCompat.getColor(context, glow ? R.color.itemGlowTier4 : R.color.itemTier4);
            case 5:
                return ContextCompat.getColor(context, glow ? R.color.itemGlowTier5 : R.color.itemTier5);
            default:
                return ContextCompat.getColor(context, glow ? R.color.itemGlowTier1 : R.color.itemTier1);
        }
    }

    public static void applyColorsToTierBadge(TextView badge, int tier) {
        applyColorsToTierBadge(badge, badge, tier);
    }

    /**
     * The background takes the tier colour and the label, if any, black text, which reads on every tier colour.
     */
    public static void applyColorsToTierBadge(TextView label, View background, int tier) {
        background.setBackgroundColor(getTierColor(background.getContext(), tier, false));
        if (label != null) {
            label.setTextColor(Color.BLACK);
        }
    }

    public static void applyColorsToTierViews(View glowView, View background, TextView label, int tier) {
        applyColorsToTierViews(glowView, background, label, tier, false);
    }

    /**
     * Each non-null view is coloured for the tier: glowView's background with the glow colour,
     * background's with the tier colour, and label's text with the tier colour, or the glow colour
     * when glowLabel is set.
     */
    public static void applyColorsToTierViews(View glowView, View background, TextView label, int tier, boolean glowLabel) {
        if (glowView != null) {
            glowView.setBackgroundColor(getTierColor(glowView.getContext(), tier, true));
        }
        if (background != null) {
            background.setBackgroundColor(getTierColor(background.getContext(), tier, false));
        }
        if (label != null) {
            label.setTextColor(getTierColor(label.getContext(), tier, glowLabel));
        }
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Time left until a unix timestamp in seconds, e.g. "2d 3h", "3h 5m" or "5m"; "0m" once past.
     */
    public static String until_time(long timestamp) {
        long seconds = Math.max(0, timestamp - System.currentTimeMillis() / 1000);
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        if (days > 0) {
            return days + "d " + hours + "h";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return minutes + "m";
    }

    public static boolean isAllFalse(boolean[] values) {
        for (boolean value : values) {
            if (value) {
                return false;
            }
        }
        return true;
    }

    /**
     * File path for a file uri or a media store content uri; null for other uris.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(new URI(uri.toString())).getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme()) && "media".equals(uri.getAuthority())) {
            return FileUtils.getRealPathFromContentPath(context, uri.getPath());
        }
        return null;
    }

    /**
     * Chooser for a picked image. Unless galleryOnly is set, a camera app is offered as well.
     */
    public static Intent getPickImageChooserIntent(Context context, String title, boolean galleryOnly) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, title);
        if (!galleryOnly) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (camera.resolveActivity(context.getPackageManager()) != null) {
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        return chooser;
    }
}
