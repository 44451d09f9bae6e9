package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.flipper.models.Favorite

fun ViewIssue.toCompactViewIssue(): CompactViewIssue =
    CompactViewIssue(newspaper = newspaper, edition = edition, issue = issue)

/**
 * Missing texts become "", so the stored article always has a headline, subheading and text.
 */
fun Favorite.toFavoriteArticle(): FavoriteArticle =
    FavoriteArticle(
        article_id = article_id.toString(),
        issue = issue ?: "",
        headline = headline ?: "",
        subheading = subheading ?: "",
        text = text ?: "",
        issue_description = issue_description,
        edition_description = edition_description,
        newspaper_description = newspaper_description,
        page_number = page_number
    )
