package badgeurls

import uk.co.disciplemedia.disciple.core.kernel.model.value.Badge

/**
 * The badge's image URL.
 */
fun Badge.map(): String? = imageUrl
