package it.taldalor.flipper.article;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import it.taldalor.edicola.viewmodels.ArticleViewModel;
import it.taldalor.flipper.models.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the article screen: the article shown, whether it is a favourite, and reading it aloud
 * with text to speech.
 */
public abstract class AbsActivityArticle extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private static final String UTTERANCE_ID_PREFIX = "article_";

    protected Favorite favorite;
    protected boolean isFavorite;
    protected TextToSpeech textToSpeech;

    private volatile String lastUtteranceId;

    /**
     * Speech started (true) or ended (false); called on the UI thread.
     */
    public abstract void setSpeaking(boolean speaking);

    /**
     * Returns the text-to-speech engine, creating it (and so starting its initialisation, which
     * ends in onInitListener.onInit) when there is none.
     */
    public TextToSpeech getTextToSpeech(Context context, TextToSpeech.OnInitListener onInitListener) {
        if (textToSpeech == null)
            textToSpeech = new TextToSpeech(context, onInitListener);
        return textToSpeech;
    }

    /**
     * Once the engine is ready, the end of the last queued part of the article is reported through
     * setSpeaking(false). An engine that failed to start is dropped, so the next
     * getTextToSpeech creates a new one.
     */
    @Override
    public void onInit(int status) {
        if (textToSpeech == null)
            return;
        if (status != TextToSpeech.SUCCESS) {
            textToSpeech.shutdown();
            textToSpeech = null;
            return;
        }
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (utteranceId != null && utteranceId.equals(lastUtteranceId))
                    speakingEnded();
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onError(String utteranceId) {
                speakingEnded();
            }
        });
    }

    /**
     * Starts reading the article (headline, then text, as plain text) or, when already speaking,
     * stops.
     */
    public void speak() {
        TextToSpeech tts = getTextToSpeech(this, this);
        if (tts.isSpeaking()) {
            tts.stop();
            setSpeaking(false);
            return;
        }
        if (favorite == null)
            return;

        String text = plainText(favorite.getHeadline()) + ".\n" + plainText(favorite.getText());
        List<String> parts = split(text, TextToSpeech.getMaxSpeechInputLength());
        if (parts.isEmpty())
            return;

        for (int i = 0; i < parts.size(); i++) {
            String utteranceId = UTTERANCE_ID_PREFIX + i;
            if (i == parts.size() - 1)
                lastUtteranceId = utteranceId;
            tts.speak(parts.get(i), i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, utteranceId);
        }
        setSpeaking(true);
    }

    /**
     * The article is a favourite while the toolbar shows it so (ArticleViewModel): the page is
     * told once it has loaded.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        new ViewModelProvider(this).get(ArticleViewModel.class).getFavoriteButtonSelected().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean selected) {
                isFavorite = selected;
                favorite.setInArchive(selected);
            }
        });
    }

    @Override
    protected void onPause() {
        if (textToSpeech != null)
            textToSpeech.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }

    private void speakingEnded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSpeaking(false);
            }
        });
    }

    private static String plainText(String html) {
        if (html == null)
            return "";
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * Cuts the text into parts no longer than max, at whitespace where there is some.
     */
    private static List<String> split(String text, int max) {
        List<String> parts = new ArrayList<>();
        String rest = text.trim();
        while (rest.length() > max) {
            int cut = rest.lastIndexOf(' ', max);
            int newline = rest.lastIndexOf('\n', max);
            cut = Math.max(cut, newline);
            if (cut <= 0)
                cut = max;
            parts.add(rest.substring(0, cut).trim());
            rest = rest.substring(cut).trim();
        }
        if (!rest.isEmpty())
            parts.add(rest);
        return parts;
    }
}
