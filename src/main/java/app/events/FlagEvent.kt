/*
 * Plain holder for one boolean flag, set once at construction.
 */
package app.events

class FlagEvent(flag:Boolean){
    val flag = flag
}
