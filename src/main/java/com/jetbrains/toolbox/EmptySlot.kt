package com.jetbrains.toolbox

//A slot that never notifies its subscribers.
class EmptySlot<T> : Slot<T> {
    override operator fun invoke(handler: suspend (T)->Unit): Subscription<T> {
        return Subscription(this, 0)
    }

    override fun remove(subscription: Int) {

    }
}
