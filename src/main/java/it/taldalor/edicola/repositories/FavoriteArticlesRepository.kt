package it.taldalor.edicola.repositories

import it.taldalor.edicola.db.ConfigurationDB

/**
 * Favourite articles, kept in the favorite_articles table.
 */
class FavoriteArticlesRepository(private val db: ConfigurationDB?)
