// Stand-in for the UI runtime's pager state.
package pager

class PagePosition {
    @JvmField var page = 0
    fun update(page: Int) {
        this.page = page
    }
}

class PageController(@JvmField val pageCount: Int) {
    @JvmField val position = PagePosition()
    fun pageFor(index: Int) = index.coerceIn(0, pageCount - 1)
}
