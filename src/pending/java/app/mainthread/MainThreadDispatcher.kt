/*
 * Declares a main-thread dispatcher type that combines BaseDispatcher with the Marker interface.
 */
package app.mainthread

import app.dispatch.BaseDispatcher
import app.dispatch.Marker

abstract class MainThreadDispatcher : BaseDispatcher(), Marker
