package it.taldalor.edicola.utils

/** Queries on an issue's SQLite file. */
object SQLiteHelper {

    /** The reference (code) of an article of the issue. */
    fun getArticleReference(path: String, articleId: String): String {
        TODO("job 6")
    }

    /** Number of words of an article's text. */
    fun getWordCount(path: String, articleId: String): Int {
        TODO("job 6")
    }
}
