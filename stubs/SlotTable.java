package unnamed;

// Stand-in for an anchor of Compose's slot table: a group location kept in a list sorted by it.

/** A location in the slot table; a negative key counts back from the end of the table. */
final class SortedEntry {
    int key;

    SortedEntry(int key) {
        this.key = key;
    }
}
