/*
 * Tags a link by the network it points to, or OTHER.
 */
package uk.co.disciplemedia.disciple.core.kernel.model.value

enum class UrlType { INSTAGRAM, FACEBOOK, TWITTER, SPOTIFY, REDDIT, SOUNDCLOUD, LINKEDIN, OTHER }
