/*
 * Pairs a Slot with the integer id that its remove call takes.
 */
package com.jetbrains.toolbox

class Subscription<T>(val slot: Slot<T>, val id: Int)
