/*
 * Reads community settings: whether messaging is on, and optional per-network link icons.
 */
package uk.co.disciplemedia.disciple.core.repository.app

import uk.co.disciplemedia.disciple.core.service.config.dto.UrlIconsDto

/**
 * The community's settings.
 */
interface AppRepository {
    fun isMessagingEnabled(): Boolean
    fun urlIcons(): UrlIconsDto?
}
