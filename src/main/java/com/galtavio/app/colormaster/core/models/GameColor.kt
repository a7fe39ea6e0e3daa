/*
 * Models an immutable RGB color whose channels are clamped to [0, 1], and derives gameplay
 * variants from it: linear mixes, complements, gray-faded versions, single-channel tints,
 * luminance grays and fully saturated hue previews. Every transform builds a new instance through
 * the constructor, so any result that goes out of range is clamped again. The companion object
 * parses hex strings and builds colors from hue, saturation and value, and hueOnly relies on hsv.
 * Equality and hashing compare the clamped doubles exactly.
 */
package com.galtavio.app.colormaster.core.models

import androidx.compose.ui.graphics.Color
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class GameColor(
    r: Double,
    g: Double,
    b: Double,
) {
    // Channel values are clamped to [0, 1].
    val r: Double = r.coerceIn(0.0, 1.0)
    val g: Double = g.coerceIn(0.0, 1.0)
    val b: Double = b.coerceIn(0.0, 1.0)

    fun composeColor(): Color = Color(red = r.toFloat(), green = g.toFloat(), blue = b.toFloat())

    /**
     * The weights add to 1.0, so white gives 1.0 and black gives 0.0.
     */
    fun getLuminance(): Double = 0.2126 * r + 0.7152 * g + 0.0722 * b
    /**
     * With amount 0 this returns the same color, and with amount 1 it returns `with`. Other
     * amounts extrapolate and are then clamped. For example, red mixed with blue at 0.5 gives
     * (0.5, 0, 0.5).
     */
    fun mixed(with: GameColor, amount: Double): GameColor = GameColor(
        r = r + (with.r - r) * amount,
        g = g + (with.g - g) * amount,
        b = b + (with.b - b) * amount,
    )
    /**
     * Inverts each channel, so (1, 0.25, 0) becomes (0, 0.75, 1).
     */
    fun complement(): GameColor = GameColor(1.0 - r, 1.0 - g, 1.0 - b)
    /**
     * Pulls the color toward the gray of the same luminance. Amount 1 gives the same result as
     * luminanceOnly.
     */
    fun faded(amount: Double): GameColor {
        val gray = getLuminance()
        return mixed(GameColor(gray, gray, gray), amount)
    }
    /**
     * Scales a fixed tint by one channel's value. A channel at 0 shows black, and RED with r=1
     * gives (1, 0.18, 0.18).
     */
    fun channel(channel: ColorChannel): GameColor = when (channel) {
        ColorChannel.RED -> GameColor(r, r * 0.18, r * 0.18)
        ColorChannel.GREEN -> GameColor(g * 0.14, g, g * 0.2)
        ColorChannel.BLUE -> GameColor(b * 0.2, b * 0.25, b)
    }
    fun luminanceOnly(): GameColor {
        val gray = getLuminance()
        return GameColor(gray, gray, gray)
    }
    fun hueOnly(): GameColor {
        val maxValue = max(r, max(g, b))
        val minValue = min(r, min(g, b))
        val delta = maxValue - minValue
        // Near-gray colors have no usable hue, so a fixed light gray is returned.
        if (delta <= 0.0001) return GameColor(0.88, 0.88, 0.88)

        // Branches are checked in order, so when channels tie for the maximum, red wins over green
        // and green wins over blue. For example, r=1, g=0, b=0.5 gives -0.5/6, which is then
        // wrapped to about 0.917.
        var hue = when (maxValue) {
            r -> ((g - b) / delta) % 6.0 / 6.0
            g -> ((b - r) / delta + 2.0) / 6.0
            else -> ((r - g) / delta + 4.0) / 6.0
        }
        if (hue < 0.0) hue += 1.0
        return hsv(hue, 0.86, 0.94)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameColor) return false
        return r == other.r && g == other.g && b == other.b
    }

    override fun hashCode(): Int = (r.hashCode() * 31 + g.hashCode()) * 31 + b.hashCode()

    override fun toString(): String = "GameColor(r=$r, g=$g, b=$b)"

companion object {
        // Parses an RRGGBB hex string; leading/trailing '#' are ignored, invalid input yields black.
        operator fun invoke(hex: String): GameColor {
            val cleaned = hex.trim('#')
            val value = cleaned.toIntOrNull(16) ?: 0
            return GameColor(
                r = ((value shr 16) and 0xFF) / 255.0,
                g = ((value shr 8) and 0xFF) / 255.0,
                b = (value and 0xFF) / 255.0,
            )
        }

        fun hsv(hue: Double, saturation: Double, value: Double): GameColor {
            // Wraps the hue into [0, 1) and scales it to the six sectors [0, 6). For example, hue
            // 1.25 becomes 1.5, which is the second sector.
            val scaledHue = (hue - floor(hue)) * 6.0
            val c = value * saturation
            val x = c * (1.0 - abs(scaledHue % 2.0 - 1.0))
            val m = value - c

            val (r1, g1, b1) = when {
                scaledHue < 1.0 -> Triple(c, x, 0.0)
                scaledHue < 2.0 -> Triple(x, c, 0.0)
                scaledHue < 3.0 -> Triple(0.0, c, x)
                scaledHue < 4.0 -> Triple(0.0, x, c)
                scaledHue < 5.0 -> Triple(x, 0.0, c)
                else -> Triple(c, 0.0, x)
            }
            // Adding m lifts every channel so that the largest one equals value.
            return GameColor(r1 + m, g1 + m, b1 + m)
        }
    }
}
