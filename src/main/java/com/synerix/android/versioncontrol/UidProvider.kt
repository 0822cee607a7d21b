/*
 * Supplies an id string, which is sent as app_uuid in version reports.
 */
package com.synerix.android.versioncontrol

interface UidProvider {
    fun getId(): String
}
