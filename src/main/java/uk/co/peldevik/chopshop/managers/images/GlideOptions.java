package uk.co.peldevik.chopshop.managers.images;

import com.bumptech.glide.request.RequestOptions;

/**
 * Options type GlideRequests stores its default options as.
 */
public final class GlideOptions extends RequestOptions {
}
