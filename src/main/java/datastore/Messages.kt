package datastore

/** The stream ended normally or was cancelled; collecting it rethrows [throwable]. */
class Close<T : Any>(val throwable: Throwable) : Message<T>()

/** Reading the value failed with [throwable]. */
class Failure<T : Any>(val throwable: Throwable) : Message<T>()

/** A value read from the store; [v] may be null. */
class Data<T : Any>(val v: T?) : Message<T>()

/** No value has been read yet. */
class Uninitialized<T : Any> : Message<T>()
