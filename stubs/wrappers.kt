// Stand-in for the UI runtime's scatter set and its Set view: slots in groups of 8, one metadata byte each.
package wrappers

class SlotTable(items: Set<Any?>) {
    @JvmField val elements: Array<Any?>
    @JvmField val metadata: LongArray

    init {
        val groups = items.size / 7 + 1
        val capacity = groups * 8 - 1
        elements = arrayOfNulls(capacity)
        metadata = LongArray(groups + 1) { -0x7f7f7f7f7f7f7f80L }
        setByte(capacity, 0xffL)
        for (item in items) {
            val hash = item.hashCode()
            // Unlike androidx ScatterSet, which scrambles the hash and probes group by group, this
            // probes slot by slot from the raw hash modulo capacity.
            var index = (hash and 0x7fffffff) % capacity
            while (isFull(index)) index = (index + 1) % capacity
            elements[index] = item
            setByte(index, (hash and 0x7f).toLong())
        }
    }

    fun isFull(index: Int) = (metadata[index shr 3] shr ((index and 7) * 8) and 0xffL) < 128L

    private fun setByte(index: Int, value: Long) {
        val shift = (index and 7) * 8
        metadata[index shr 3] = metadata[index shr 3] and (0xffL shl shift).inv() or (value shl shift)
    }
}

class SetView(items: Set<Any?>) : AbstractSet<Any?>() {
    @JvmField val backing = SlotTable(items)
    private val full = backing.elements.indices.filter(backing::isFull).map { backing.elements[it] }

    override val size get() = full.size
    override fun iterator() = full.iterator()
}
