package com.jetbrains.toolbox.analytics

interface Event {
    val group: Group
    val id: String
}
