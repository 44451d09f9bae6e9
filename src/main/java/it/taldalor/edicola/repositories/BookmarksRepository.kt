package it.taldalor.edicola.repositories

import it.taldalor.edicola.db.ConfigurationDB

/**
 * Page bookmarks, kept in the bookmarks table.
 */
class BookmarksRepository(private val db: ConfigurationDB?)
