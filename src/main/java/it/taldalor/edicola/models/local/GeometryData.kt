package it.taldalor.edicola.models.local

/**
 * One rectangle of an article area on a page, in page coordinates; an area is a list of
 * rectangles, as sent with the stats (geometry_data).
 */
data class GeometryData(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float
)
