package unnamed

// Stand-in for the entry FetchStatusCoroutine type 0 adds to its result list: a code and a value.

class ResultEntry(@JvmField val code: Int, @JvmField val value: Any?)
