/*
 * Draws the level-select controls: a strip of three layer tabs and a tile for one level, both
 * styled as translucent white boxes over whatever background the caller paints. Each composable
 * reads state straight from GameEngine (selected layer, unlock checks, per-level stats, challenge
 * cost) on every recomposition and hands clicks back to the engine or to the caller's action.
 * Sizes for tab padding, tile height, corners and fonts come from LevelSelectLayoutMetrics. An
 * unlocked tile shows a footer from TileFooter, and a tile with stats gets the SparkleIcon badge.
 */
package com.galtavio.app.colormaster.features.levelselect

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.IceSkating
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.localization.l10nFormat
import com.galtavio.app.colormaster.core.models.LevelSpec

/** Four-pointed star shown on tiles of levels that already have stats. */
private val SparkleIcon: ImageVector = ImageVector.Builder(
    name = "Sparkle",
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).apply {
    // The four cubic curves run from the top tip to the right, bottom and left tips and back, each
    // tip 2.4 units inside the 24-unit viewport; control points sit near the centre so every side
    // bows inward into a star.
    path(fill = SolidColor(Color.Black)) {
        moveTo(12f, 2.4f)
        curveTo(12.7f, 8.1f, 13.6f, 9.4f, 21.6f, 12f)
        curveTo(13.6f, 14.6f, 12.7f, 15.9f, 12f, 21.6f)
        curveTo(11.3f, 15.9f, 10.4f, 14.6f, 2.4f, 12f)
        curveTo(10.4f, 9.4f, 11.3f, 8.1f, 12f, 2.4f)
        close()
    }
}.build()

/**
 * Tab strip for layers 1...3.
 */
@Composable
internal fun LayerTabs(
    engine: GameEngine,
    metrics: LevelSelectLayoutMetrics,
) {
    // Giving each tab weight 1f splits the width left after the 8dp gaps equally, so the three
    // tabs always have the same width whatever their label lengths.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = metrics.layerTabsHorizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The range is fixed, so all three tabs are drawn even when a layer is locked; locking
        // only changes their look and blocks the click.
        for (layer in 1..3) {
            LayerButton(
                engine = engine,
                layer = layer,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun LayerButton(
    engine: GameEngine,
    layer: Int,
    modifier: Modifier,
) {
    // Selection and unlock are read separately, so a tab can be drawn as selected whatever
    // isLayerUnlocked returns; this tab only stops clicks from selecting a locked layer.
    val selected = layer == engine.selectedLayer
    val unlocked = engine.isLayerUnlocked(layer)
    val name = l10n("layer.$layer.name")

    // Modifier order matters: clickable comes first, so the touch area includes the outer 10dp
    // vertical padding. Background and border are drawn inside that padding, and the last padding
    // insets the labels from the border. The result is 10dp of space outside the box and 10dp
    // inside on top and bottom.
    Column(
        modifier = modifier
            .clickable(enabled = unlocked) { engine.selectLayer(layer) }
            .padding(horizontal = 0.dp, vertical = 10.dp)
            .background(
                Color.White.copy(alpha = if (selected) 0.26f else 0.11f),
                RoundedCornerShape(8.dp),
            )
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) Color.White else Color.White.copy(alpha = 0.16f),
                shape = RoundedCornerShape(8.dp),
            )
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only locked tabs get the lock icon, and their text is dimmed to the same 0.38 alpha
            // as the icon.
            if (!unlocked) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(11.dp),
                    tint = Color.White.copy(alpha = 0.38f),
                )
            }
            Text(
                text = l10nFormat("level_select.layer_number", layer),
                color = if (unlocked) Color.White else Color.White.copy(alpha = 0.38f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
            )
        }
        Text(
            text = name,
            color = if (unlocked) Color.White else Color.White.copy(alpha = 0.38f),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

/** Level tile. */
@Composable
internal fun LevelSelectButton(
    engine: GameEngine,
    level: LevelSpec,
    metrics: LevelSelectLayoutMetrics,
    action: () -> Unit,
) {
    // A null stats entry means the engine holds no record for this level id; it controls both the
    // footer choice and the sparkle badge below.
    val unlocked = engine.isLevelUnlocked(level)
    val stats = engine.stats[level.id]

    Box(modifier = Modifier.fillMaxWidth()) {
        // Disabling clickable for locked levels means action only ever runs for unlocked tiles.
        Column(
            modifier = Modifier
                .height(metrics.tileHeight)
                .fillMaxWidth()
                .clickable(enabled = unlocked, onClick = action)
                .background(
                    Color.White.copy(alpha = if (unlocked) 0.15f else 0.07f),
                    RoundedCornerShape(metrics.tileCornerRadius),
                )
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = if (unlocked) 0.2f else 0.1f),
                    shape = RoundedCornerShape(metrics.tileCornerRadius),
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Setting lineHeight equal to the font size and turning off font padding keeps the
            // large number's box tight, so the number, badge and footer fit inside the fixed
            // tileHeight.
            Text(
                text = level.numberInLayer.toString(),
                color = if (unlocked) Color.White else Color.White.copy(alpha = 0.34f),
                fontSize = metrics.tileNumberFontSize.sp,
                lineHeight = metrics.tileNumberFontSize.sp,
                fontWeight = FontWeight.Black,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = level.mode.badge,
                color = if (unlocked) Color.White else Color.White.copy(alpha = 0.34f),
                fontSize = metrics.tileMetaFontSize.sp,
                lineHeight = (metrics.tileMetaFontSize + 2).sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
            )

            // Locked tiles get no footer at all. Unlocked tiles show the best move count when the
            // level has stats, otherwise the challenge cost.
            if (unlocked) {
                Spacer(Modifier.height(6.dp))
                if (stats != null) {
                    TileFooter(
                        text = stats.bestMoves.toString(),
                        icon = Icons.Filled.IceSkating,
                        fontSize = metrics.tileMetaFontSize,
                    )
                } else {
                    TileFooter(
                        text = engine.challengeCost(level).toString(),
                        icon = Icons.Filled.Palette,
                        fontSize = metrics.tileMetaFontSize,
                    )
                }
            }
        }

        // The Box stacks this badge over the tile's top-end corner. A lock is shown when the level
        // is locked; a sparkle appears when it is unlocked and has any stats entry; otherwise
        // there is no badge.
        if (!unlocked) {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(10.dp),
                tint = Color.White.copy(alpha = 0.34f),
            )
        } else if (stats != null) {
            Icon(
                imageVector = SparkleIcon,
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(10.dp),
                tint = Color.White,
            )
        }
    }
}

/**
 * Draws one footer line: an icon followed by text, both at 0.7 alpha white.
 */
@Composable
private fun TileFooter(text: String, icon: ImageVector, fontSize: Int) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon side is fontSize + 2 in dp, matching the text lineHeight of fontSize + 2 in sp;
        // with fontSize 10 that gives a 12dp icon beside 12sp lines. Only sp follows the user's
        // font scale, so the two can drift apart when that scale changes.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size((fontSize + 2).dp),
            tint = Color.White.copy(alpha = 0.7f),
        )
        Spacer(Modifier.size(3.dp))
        Text(
            text = text,
            color = Color.White.copy(alpha = 0.7f),
            fontSize = fontSize.sp,
            lineHeight = (fontSize + 2).sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
        )
    }
}
