package it.taldalor.flipper.download;

/**
 * Progress of an issue download and of its page renders.
 */
public class ProgressDownload {

    /**
     * Broadcast action prefix sent when a page image has been rendered; the full action is
     * ACTION_RENDER_COMPLETED + "_" + pgnum, with the page number in the extra "page".
     */
    public static final String ACTION_RENDER_COMPLETED = "it.taldalor.flipper.download.ACTION_RENDER_COMPLETED";
}
