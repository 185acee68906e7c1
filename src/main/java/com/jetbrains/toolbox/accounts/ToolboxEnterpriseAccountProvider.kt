/*
 * Declares a provider for enterprise accounts that can start a login and fetch a secure token,
 * optionally forcing renewal.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.DownloadSession
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseAccount

interface ToolboxEnterpriseAccountProvider : AccountProvider<ToolboxEnterpriseAccount> {

	fun login()

	suspend fun getToken(
		session: DownloadSession,
		account: ToolboxEnterpriseAccount,
		forceRenew: Boolean = false,
	): ToolboxEnterpriseSecureToken?
}
