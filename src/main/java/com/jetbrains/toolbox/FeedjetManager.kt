package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem

/**
 * Interface to manipulate with the 'feedjet' functionality
 */
interface FeedjetManager {
    /**
     * Get the slot to which you can subscribe to know when to show a suggestion to install chosen remote feed item for the user.
     */
    val proposeInstallItem : Slot<RemoteFeedItem>

    /**
     * Request setup of the feedjet
     */
    suspend fun installFeedjet(tool: RemoteFeedItem)
}
