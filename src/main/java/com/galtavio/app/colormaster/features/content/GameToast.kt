/*
 * Message record; each instance gets a fresh random UUID.
 */
package com.galtavio.app.colormaster.features.content

import java.util.UUID

data class GameToast(
    val id: UUID = UUID.randomUUID(),
    val message: String,
)
