package it.taldalor.flipper.pager;

import it.taldalor.flipper.models.Favorite;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.models.enrichments.Enrichment;

/**
 * Taps on a FlipperSurface that open something.
 */
public interface IFlipperSurfaceClickListener {

    /**
     * @param url  link of the enrichment's first item; null when it could not be read
     * @param page page the enrichment is on; null when it could not be read
     */
    void onEnrichmentClicked(Enrichment enrichment, String url, Page page);

    void onArticleClicked(Favorite favorite, Timone timone, Page page);
}
