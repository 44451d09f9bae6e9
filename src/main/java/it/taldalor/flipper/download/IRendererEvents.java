package it.taldalor.flipper.download;

import it.taldalor.flipper.models.Page;

/**
 * Outcome of a page render (RendererThread). Called on the renderer's thread.
 */
public interface IRendererEvents {

    /**
     * The page's low-resolution image is in place.
     */
    void onRenderCompleted(Page page);

    /**
     * The page's image could not be written.
     */
    void onRenderFailed(Page page);
}
