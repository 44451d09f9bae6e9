package it.taldalor.flipper.models.enrichments;

import java.io.Serializable;

/**
 * One content item of an enrichment: the link it opens.
 */
public class EnrichmentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String url;

    public EnrichmentItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
