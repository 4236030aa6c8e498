/*
 * Names the three fixed daily focus slots, in this order.
 */
package ro.dorrevio.ziua.core

val focusSlots = listOf("FAC", "REPAR", "TRĂIESC")
