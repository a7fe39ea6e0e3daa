/*
 * Enumerates the three RGB channels, each tagged with a one-letter code.
 */
package com.galtavio.app.colormaster.core.models

enum class ColorChannel(val rawValue: String) {
    RED("R"),
    GREEN("G"),
    BLUE("B"),
}
