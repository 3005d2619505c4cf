package gift

/** One promoted app of the gift list: its package name on the store and its title. */
class GiftEntry(val packageName: String, val title: String)
