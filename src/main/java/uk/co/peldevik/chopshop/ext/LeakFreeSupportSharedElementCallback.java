package uk.co.peldevik.chopshop.ext;

import androidx.core.app.SharedElementCallback;

/**
 * Shared element callback that holds no reference to its activity, so the transition framework
 * keeping it does not keep the activity alive.
 */
public class LeakFreeSupportSharedElementCallback extends SharedElementCallback {
}
