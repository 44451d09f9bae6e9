package it.taldalor.edicola.models.store

/**
 * An article saved among the favourites (one row of the favorite_articles table). An article is
 * identified by its id together with its issue.
 */
data class FavoriteArticle(
    val article_id: String,
    val issue: String,
    val headline: String,
    val subheading: String,
    val text: String,
    val issue_description: String?,
    val edition_description: String?,
    val newspaper_description: String?,
    val page_number: Int
)
