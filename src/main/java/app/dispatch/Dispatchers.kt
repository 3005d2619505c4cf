package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/** The dispatcher that a main-thread dispatcher is: kotlinx's MainCoroutineDispatcher. */
typealias BaseDispatcher = MainCoroutineDispatcher

/** A dispatcher that can also run work after a delay: kotlinx's Delay. */
@OptIn(InternalCoroutinesApi::class)
typealias Marker = Delay
