package it.taldalor.edicola.common;

import com.bumptech.glide.request.RequestOptions;

/**
 * Typed RequestOptions (the shape Glide's annotation processor gives): the type GlideRequests keeps
 * its default options in. No extension options are declared, so it adds nothing to RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
