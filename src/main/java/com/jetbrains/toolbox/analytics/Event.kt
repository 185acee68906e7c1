/*
 * The contract for an analytics event: the Group it belongs to and its string id.
 */
package com.jetbrains.toolbox.analytics

import com.jetbrains.toolbox.datamodel.Group

interface Event {
    val group: Group
    val id: String
}
