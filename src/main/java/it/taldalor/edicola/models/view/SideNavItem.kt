package it.taldalor.edicola.models.view

/**
 * An entry of the side menu. Plain classes: entries are told apart by identity, since a header
 * opens and closes by adding and removing its own children from the shown list.
 */
sealed class SideNavItem {

    /**
     * A section title that opens and closes its children. icon is an image URL, "" for none;
     * display_mode 0 draws light separators, other values bold ones.
     */
    class Header(
        val title: String?,
        val icon: String,
        val display_mode: Int,
        val children: List<SideNavItem>,
        var isOpen: Boolean = false
    ) : SideNavItem() {
        val totChildren: Int
            get() = children.size
    }

    /**
     * A menu entry; action is what a tap does (a link or deep link).
     */
    class ListItem(
        val itemName: String?,
        val action: String?
    ) : SideNavItem()
}
