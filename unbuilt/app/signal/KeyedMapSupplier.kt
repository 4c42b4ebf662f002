package app.signal

/**
 * Maps the source's items by their key.
 */
internal class KeyedMapSupplier<K, V : KeyedItem<K>>(
    private val source: ItemSource<V>,
) : () -> Map<K, KeyedItem<K>> {
    override fun invoke(): Map<K, KeyedItem<K>> {
        // Items that share a key collapse to the last one, and an empty source gives an empty map.
        return source
            .items()
            .associateBy({ it.key }, { it })
    }
}
