package it.taldalor.edicola.models.mappers

import it.taldalor.edicola.models.remote.Newspaper
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.models.view.CompactViewEdition
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewEdition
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

/**
 * The article as the article screen takes it. What a saved article doesn't keep (subhead, section,
 * signature) is "". [inArchive]: whether it is among the saved favourites.
 */
fun FavoriteArticle.toFavorite(inArchive: Boolean): Favorite =
    Favorite(
        article_id.toInt(), headline, "", subheading, "", "", text, page_number,
        newspaper_description, edition_description, issue, issue_description, inArchive
    )

/**
 * One list of editions per publication, each edition with its issues; the issues have no local
 * cover yet ("").
 */
fun List<Newspaper>.toViewEditions(): List<List<ViewEdition>> =
    map { newspaper ->
        newspaper.editions.orEmpty().map { edition ->
            ViewEdition(
                edition = edition.edition,
                editionDescription = edition.edition_description,
                issues = edition.issues.orEmpty().map {
                    ViewIssue(
                        newspaper = newspaper.newspaper ?: "",
                        edition = edition.edition ?: "",
                        issue = it.issue ?: "",
                        issueDescription = it.issue_description,
                        coverHigh2x = it.cover_high_2x ?: "",
                        coverPath = "",
                        coverWidth = it.cover_width,
                        coverHeight = it.cover_height
                    )
                }
            )
        }
    }

/**
 * The edition as a cell of the editions grid; its newspaper is that of its issues ("" when it has
 * none, as the edition itself doesn't name it).
 */
fun ViewEdition.toCompactViewEdition(): CompactViewEdition =
    CompactViewEdition(
        newspaper = issues.firstOrNull()?.newspaper ?: "",
        edition = edition ?: "",
        editionDescription = editionDescription
    )
