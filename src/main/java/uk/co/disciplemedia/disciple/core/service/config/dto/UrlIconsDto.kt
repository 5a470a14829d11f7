package uk.co.disciplemedia.disciple.core.service.config.dto

/**
 * One pair a network: its address and the URL of its icon.
 */
data class UrlIconsDto(
        val instagram: Pair<String, String>?,
        val facebook: Pair<String, String>?,
        val twitter: Pair<String, String>?,
        val spotify: Pair<String, String>?,
        val reddit: Pair<String, String>?,
        val soundcloud: Pair<String, String>?,
        val linkedin: Pair<String, String>?
)
