/*
 * Declares a check of whether something is available through a given ContentResolver.
 */
package app.media.model

import android.content.ContentResolver

interface ContentResolverCheck {
    fun isAvailable(resolver: ContentResolver): Boolean
}
