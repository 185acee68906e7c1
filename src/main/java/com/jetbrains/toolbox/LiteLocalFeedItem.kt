/*
 * Pairs a RemoteFeedItem with an applicationDir File that implementers supply.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import java.io.File

interface LiteLocalFeedItem {
  val feedItem: RemoteFeedItem
  val applicationDir: File
}
