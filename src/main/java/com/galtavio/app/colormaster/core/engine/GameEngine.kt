/*
 * Runs a colour-gradient sorting puzzle: each level is a grid whose tiles must be swapped back to
 * the cell whose blended corner colour they carry, under a rule set by the level's mode. State
 * lives in Compose mutableStateOf fields, so observers see the changes that tap, drag and swap
 * make to slots, moves, won and failed. Each valid swap runs checkWin, which pays rewards, unlocks
 * the next level and records stats. A pigment currency gates entry to uncleared levels through
 * beginChallenge, and is topped up by a daily supply and a capped number of rewarded-ad grants per
 * day. Progress is read from storage once in init and written back by saveProgress after currency
 * or result changes.
 */
package com.galtavio.app.colormaster.core.engine

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galtavio.app.colormaster.core.audio.GameAudio
import com.galtavio.app.colormaster.core.audio.GameSound
import com.galtavio.app.colormaster.core.levels.LevelLibrary
import com.galtavio.app.colormaster.core.logging.AppLogger
import com.galtavio.app.colormaster.core.models.ColorChannel
import com.galtavio.app.colormaster.core.models.GameColor
import com.galtavio.app.colormaster.core.models.GameMode
import com.galtavio.app.colormaster.core.models.LevelSpec
import com.galtavio.app.colormaster.core.models.LevelStats
import com.galtavio.app.colormaster.core.review.ReviewMilestone
import com.galtavio.app.colormaster.core.storage.GameStorage
import com.galtavio.app.colormaster.designsystem.Haptics
import java.time.LocalDate
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.json.JSONObject

// 调试开关。
private const val DEBUG_FREE_LEVEL_PREVIEW = false

class GameEngine(private val storage: GameStorage) {
    /**
     * The code treats a level's id as its index in this list: startLevel(target.id),
     * stats[level.id] and comparisons of id with unlockedLevel all rely on id equalling position.
     */
    val levels: List<LevelSpec> = LevelLibrary.levels
    /**
     * Levels grouped by layer 1 to 3, in list order; visibleLevels reads from here, so a level
     * with any other layer number is never listed.
     */
    private val layerLevels: List<List<LevelSpec>> = (1..3).map { layer -> levels.filter { it.layer == layer } }

    var levelIndex by mutableStateOf(0)
    /**
     * slots[position] holds the correct index of the tile now at that position; the puzzle is
     * solved when every movable position holds its own index.
     */
    var slots by mutableStateOf(listOf<Int>())
    var moves by mutableStateOf(0)
    var won by mutableStateOf(false)
    var failed by mutableStateOf(false)
    /**
     * loadProgress replaces it with the stored amount.
     */
    var pigment by mutableStateOf(INITIAL_PIGMENT)
    /**
     * Highest level index that may be started; startLevel caps its argument to this unless
     * debugAllCleared is set.
     */
    var unlockedLevel by mutableStateOf(0)
    var pendingReviewMilestone by mutableStateOf<ReviewMilestone?>(null)
    var pendingLeaderboardLevel by mutableStateOf<Int?>(null)
    var stats by mutableStateOf(mapOf<Int, LevelStats>())
    var selectedLayer by mutableStateOf(1)
    /**
     * The two positions of the last rejected swap. They are cleared after 650 ms by markBlocked's
     * timer task, or at once by the next successful move, selection or hint.
     */
    var blockedSlots by mutableStateOf(setOf<Int>())
    var selectedSlot by mutableStateOf<Int?>(null)
    var channel by mutableStateOf(ColorChannel.RED)
    var lastCompletionReward by mutableStateOf(0)
    var lastDailySupplyDate by mutableStateOf<String?>(null)
    var rewardedAdGrantDate by mutableStateOf<String?>(null)
    var rewardedAdGrantCount by mutableStateOf(0)
    var seenModes by mutableStateOf(setOf<String>())
    var hintHighlight by mutableStateOf<HintHighlight?>(null)
    var hintsUsedThisRun by mutableStateOf(0)
        private set
    var debugAllCleared by mutableStateOf(false)
        private set
    /**
     * Reset by startLevel; unlike the fields above it is a plain var, not observable state.
     */
    var startedAt: Long = System.currentTimeMillis()
    private var blockedClearTask: TimerTask? = null
    /**
     * Created on first use; the true argument makes its thread a daemon, so it does not keep the
     * process alive.
     */
    private val blockedClearTimer by lazy { Timer("blocked-slot-clear", true) }

    val level: LevelSpec get() = levels[levelIndex]

    /**
     * Returns the pending milestone and clears it, so a caller that polls it acts on each
     * milestone only once.
     */
    fun consumePendingReviewMilestone(): ReviewMilestone? {
        val milestone = pendingReviewMilestone
        pendingReviewMilestone = null
        return milestone
    }

    /**
     * Same read-once pattern as consumePendingReviewMilestone, for the level id that checkWin sets
     * on a new best.
     */
    fun consumePendingLeaderboardLevel(): Int? {
        val levelId = pendingLeaderboardLevel
        pendingLeaderboardLevel = null
        return levelId
    }

    /**
     * The flag is written to storage only here; saveProgress does not store it, and loadProgress
     * treats only a stored 1 as enabled.
     */
    fun enableDebugAllCleared(enabled: Boolean) {
        debugAllCleared = enabled
        storage.putInt(KEY_DEBUG_ALL_CLEARED, if (enabled) 1 else 0)
    }

    /**
     * Order matters: progress must be loaded before startLevel, so that the start index is capped
     * against the stored unlockedLevel and debug flag. The property initializers above have
     * already run, so levels and layerLevels are ready.
     */
    init {
        if (UiTestingFlags.enabled) {
            resetProgressForUITesting()
        }
        loadProgress()
        startLevel(unlockedLevel)
        GameAudio.preload()
    }

    /**
     * Layer numbers outside 1 to 3 give an empty list instead of throwing.
     */
    val visibleLevels: List<LevelSpec> get() = layerLevels.getOrElse(selectedLayer - 1) { emptyList() }

    fun startLevel(index: Int) {
        // Example: with unlockedLevel 4 and no debug flag, startLevel(9) begins level 4 and
        // startLevel(-1) begins level 0.
        val cappedUnlock = if (debugAllCleared) levels.lastIndex else min(unlockedLevel, levels.lastIndex)
        levelIndex = index.coerceIn(0, cappedUnlock)
        // Taken from the level actually started, which may differ from the requested one after
        // capping.
        selectedLayer = level.layer
        // Identity layout: every tile is at home before the scramble below moves the movable ones.
        slots = (0 until level.tileCount).toList()
        blockedSlots = emptySet()
        selectedSlot = null
        moves = 0
        won = false
        failed = false
        channel = ColorChannel.RED
        lastCompletionReward = 0
        hintHighlight = null
        hintsUsedThisRun = 0
        startedAt = System.currentTimeMillis()
        // Must run last, after levelIndex and slots are reset, because it reads level and edits
        // slots.
        shuffleMovableTiles()
    }

    /**
     * Charges the entry cost, saves, logs and only then starts the level. It returns false with no
     * changes when the level is locked or pigment is short.
     */
    fun beginChallenge(target: LevelSpec): Boolean {
        if (!isLevelUnlocked(target)) return false
        val cost = challengeCost(target)
        if (pigment < cost) {
            Haptics.notifyWarning()
            return false
        }
        pigment -= cost
        // Saved before startLevel, so the spent pigment is stored whatever happens to the run
        // afterwards.
        saveProgress()
        AppLogger.log(
            "challenge_start",
            AppLogger.content(
                mapOf(
                    "level_id" to target.id,
                    "level_number" to target.displayNumber,
                    "mode" to target.mode.rawValue,
                    "cost" to cost,
                    "replay" to hasCleared(target),
                    "pigment" to pigment,
                )
            )
        )
        startLevel(target.id)
        Haptics.impactMedium()
        return true
    }

    /**
     * Replays and debug runs are free. An uncleared level costs entryCost every time it is
     * started, restarts included.
     */
    fun challengeCost(target: LevelSpec): Int = if (debugAllCleared || hasCleared(target)) 0 else target.entryCost

    fun hasCleared(target: LevelSpec): Boolean = debugAllCleared || stats.containsKey(target.id)

    fun canAffordChallenge(target: LevelSpec): Boolean = pigment >= challengeCost(target)

    fun hasSeenMode(mode: GameMode): Boolean = mode.rawValue in seenModes

    fun markModeSeen(mode: GameMode) {
        seenModes = seenModes + mode.rawValue
        saveProgress()
    }

    /**
     * Locked layers are rejected with feedback. If the current level lies in another layer, the
     * first level of that layer in list order is started, which also resets the run.
     */
    fun selectLayer(layer: Int) {
        if (!isLayerUnlocked(layer)) {
            Haptics.impactHeavy()
            return
        }
        selectedLayer = layer
        if (level.layer != layer) {
            levels.firstOrNull { it.layer == layer }?.let { startLevel(it.id) }
        }
    }

    fun isLayerUnlocked(layer: Int): Boolean {
        if (debugAllCleared) return true
        // A layer opens once any of its levels has an id at or below unlockedLevel.
        return levels.any { it.layer == layer && it.id <= unlockedLevel }
    }

    fun isLevelUnlocked(target: LevelSpec): Boolean = debugAllCleared || target.id <= unlockedLevel

    fun nextLevel(): Boolean {
        // At the last level nextIndex equals levelIndex, so false is returned. Otherwise the next
        // level goes through beginChallenge and may be refused for cost.
        val nextIndex = minOf(levelIndex + 1, levels.lastIndex)
        if (nextIndex == levelIndex) return false
        return beginChallenge(levels[nextIndex])
    }

    /**
     * Restarting is charged like a fresh start unless the level has been cleared.
     */
    fun restartCurrentLevel(): Boolean = beginChallenge(level)

    fun claimDailySupplyIfAvailable(): Boolean {
        // dayKey is compared by equality, so the supply becomes available again on any different
        // day string.
        val today = dayKey()
        if (lastDailySupplyDate == today) return false
        pigment += DAILY_SUPPLY_AMOUNT
        lastDailySupplyDate = today
        saveProgress()
        AppLogger.log(
            "daily_supply_claim",
            AppLogger.content(mapOf("amount" to DAILY_SUPPLY_AMOUNT, "pigment" to pigment))
        )
        Haptics.impactLight()
        return true
    }

    /**
     * Same test as claimDailySupplyIfAvailable, without side effects.
     */
    val canClaimDailySupply: Boolean get() = lastDailySupplyDate != dayKey()

    fun grantRewardedAdPigment(): Boolean {
        // Zeroes the counter on a new day before checking the MAX_DAILY_REWARDED_AD_GRANTS cap.
        resetRewardedAdCounterIfNeeded()
        if (rewardedAdGrantCount >= MAX_DAILY_REWARDED_AD_GRANTS) return false
        pigment += REWARDED_AD_PIGMENT_AMOUNT
        rewardedAdGrantCount += 1
        rewardedAdGrantDate = dayKey()
        saveProgress()
        AppLogger.log(
            "rewarded_ad_pigment_grant",
            AppLogger.content(
                mapOf(
                    "amount" to REWARDED_AD_PIGMENT_AMOUNT,
                    "count" to rewardedAdGrantCount,
                    "pigment" to pigment,
                )
            )
        )
        Haptics.notifySuccess()
        return true
    }

    val canGrantRewardedAdPigment: Boolean
        get() {
            val today = dayKey()
            // Counts the stored grants only when they belong to today, so it reports availability
            // without resetting anything; grantRewardedAdPigment does the actual reset.
            val currentCount = if (rewardedAdGrantDate == today) rewardedAdGrantCount else 0
            return currentCount < MAX_DAILY_REWARDED_AD_GRANTS
        }

    val canRequestHint: Boolean get() = !won && !failed && hintsUsedThisRun < MAX_HINTS_PER_LEVEL

    val hintsRemaining: Int get() = (MAX_HINTS_PER_LEVEL - hintsUsedThisRun).coerceAtLeast(0)

    // Returns true if a hint tile was highlighted, false otherwise.
    fun requestHint(): Boolean {
        // Refused once the run is won or failed, or when hints are used up. hintsUsedThisRun only
        // grows when a highlight is actually set.
        if (won || failed || hintsUsedThisRun >= MAX_HINTS_PER_LEVEL) return false
        // Picks the first movable position, in level.movable order, whose tile is out of place.
        val slot = level.movable.firstOrNull { slots[it] != it } ?: return false
        // slots[slot] is the home position of the tile now at slot, so a move from slot → slots[slot] places it correctly.
        hintHighlight = HintHighlight(from = slot, to = slots[slot])
        hintsUsedThisRun++
        selectedSlot = null
        // Selection and blocked marks are dropped so they do not compete with the highlight.
        blockedSlots = emptySet()
        AppLogger.log(
            "hint_ad_grant",
            AppLogger.content(
                mapOf(
                    "level_id" to level.id,
                    "level_number" to level.displayNumber,
                    "mode" to level.mode.rawValue,
                    "hints_used" to hintsUsedThisRun,
                    "hints_remaining" to hintsRemaining,
                    "from" to slot,
                    "to" to slots[slot],
                )
            )
        )
        Haptics.impactLight()
        return true
    }

    fun clearHintHighlight() {
        if (hintHighlight == null) return
        hintHighlight = null
    }

    /**
     * Called on load and before each grant; it leaves the count alone when the stored date is
     * today.
     */
    fun resetRewardedAdCounterIfNeeded() {
        val today = dayKey()
        if (rewardedAdGrantDate == today) return
        rewardedAdGrantDate = today
        rewardedAdGrantCount = 0
    }

    /**
     * level is optional; its id, number and mode are added to the log only when it is given.
     */
    fun logRewardedAdButtonTap(source: String, level: LevelSpec? = null) {
        AppLogger.log(
            "ad_reward_button_tap",
            AppLogger.content(
                buildMap {
                    put("source", source)
                    put("pigment", pigment)
                    put("reward_amount", REWARDED_AD_PIGMENT_AMOUNT)
                    level?.let {
                        put("level_id", it.id)
                        put("level_number", it.displayNumber)
                        put("mode", it.mode.rawValue)
                    }
                }
            )
        )
    }

    /**
     * A first tap on a movable tile selects it, a second tap on the same tile deselects it, and a
     * tap on another tile tries a swap through swap. Taps are ignored once the run is won or
     * failed.
     */
    fun tap(slot: Int) {
        if (!canMoveSlot(slot) || won || failed) return
        clearHintHighlight()
        val current = selectedSlot
        if (current == null) {
            selectedSlot = slot
            blockedSlots = emptySet()
            Haptics.impactLight()
        } else if (current == slot) {
            selectedSlot = null
            blockedSlots = emptySet()
        } else {
            swap(current, slot)
        }
    }

    /**
     * Any invalid drag, including a drop onto the start tile, only clears the selection; valid
     * drags still face swap's mode rule.
     */
    fun drag(from: Int, to: Int) {
        if (from == to || !canMoveSlot(from) || !canMoveSlot(to) || won || failed) {
            selectedSlot = null
            return
        }
        clearHintHighlight()
        swap(from, to)
    }

    /**
     * Only RGB_LAB levels use channels. Switching channel also drops the selection and blocked
     * marks, because colorForTile then shows a different channel.
     */
    fun selectChannel(newChannel: ColorChannel) {
        if (level.mode == GameMode.RGB_LAB && !won && !failed && channel != newChannel) {
            clearHintHighlight()
            channel = newChannel
            selectedSlot = null
            blockedSlots = emptySet()
            Haptics.impactLight()
        }
    }

    /**
     * correctIndex is a tile's value in slots, so a tile shows the colour of its home cell,
     * transformed according to the mode.
     */
    fun colorForTile(correctIndex: Int): GameColor {
        val target = targetColor(correctIndex)
        return when (level.mode) {
            GameMode.CLASSIC, GameMode.STEP_LOCK, GameMode.MEMORY_FOG, GameMode.ADJACENT_FLOW -> target
            GameMode.NEGATIVE -> target.complement()
            GameMode.RGB_LAB -> target.channel(channel)
            GameMode.LUMINANCE_LAB -> target.luminanceOnly()
            GameMode.HUE_LAB -> target.hueOnly()
            GameMode.FADING -> target.faded(fadingAmount)
        }
    }

    fun targetColor(index: Int): GameColor {
        // Bilinear blend of the four corners: corners 0 and 1 are mixed across the top row,
        // corners 2 and 3 across the bottom, and the two results are then mixed down the rows.
        // Example: width 5, height 3 and index 7 give x 2 and y 1, so tx and ty are both 0.5.
        // Grids one cell wide or high use 0, which avoids dividing by zero.
        val x = index % level.width
        val y = index / level.width
        val tx = if (level.width == 1) 0.0 else x.toDouble() / (level.width - 1)
        val ty = if (level.height == 1) 0.0 else y.toDouble() / (level.height - 1)
        val top = level.corners[0].mixed(level.corners[1], tx)
        val bottom = level.corners[2].mixed(level.corners[3], tx)
        return top.mixed(bottom, ty)
    }

    fun canMoveSlot(slot: Int): Boolean {
        // Both the position and the tile on it must be movable, so fixed tiles can neither be
        // picked up nor swapped into.
        if (slot !in level.movable || slots[slot] !in level.movable) return false
        return true
    }

    fun canSwap(first: Int, second: Int): Boolean {
        // Applies the same checks as swap without changing any state.
        if (first == second || !canMoveSlot(first) || !canMoveSlot(second) || won || failed) return false
        return isSwapAllowed(first, second)
    }

    fun isCorrect(slot: Int): Boolean = slots[slot] == slot

    /**
     * In MEMORY_FOG, misplaced tiles inside a circle around the grid centre are hidden. Example: a
     * 5 by 5 grid gives centre (2, 2) and radius max(1.8, 1.4) = 1.8, so (1, 1), at a distance of
     * about 1.41, is fogged and (0, 2), at a distance of 2, is not.
     */
    fun isFogged(slot: Int): Boolean {
        if (level.mode != GameMode.MEMORY_FOG) return false
        val x = slot % level.width
        val y = slot / level.width
        val cx = (level.width - 1) / 2.0
        val cy = (level.height - 1) / 2.0
        val radius = max(1.8, min(level.width, level.height) * 0.28)
        return hypot(x - cx, y - cy) < radius && !isCorrect(slot)
    }

    val fadingAmount: Double
        get() {
            if (level.mode != GameMode.FADING) return 0.0
            // Fading grows linearly with moves until it reaches 0.82 at par, then stays there.
            // Example: par 20 and 10 moves give 0.41, and fadingPercent then reports 50.
            val par = max(parTarget, 1)
            return min(0.82, (moves.toDouble() / par.toDouble()) * 0.82)
        }

    val fadingPercent: Int?
        get() = if (level.mode != GameMode.FADING) null else ((fadingAmount / 0.82) * 100.0).roundToInt()
    val bestMovesForCurrentLevel: Int? get() = stats[level.id]?.bestMoves
    val correctMovableCount: Int get() = level.movable.count { slots[it] == it }
    val movableCount: Int get() = level.movable.size
    /**
     * Example without a step limit: scrambleMoves 6 and 20 movable tiles give max(10, 6 + 4) = 10.
     */
    val parTarget: Int get() = level.stepLimit ?: maxOf(10, level.scrambleMoves + level.movable.size / 5)
    /**
     * Null when the level has no step limit; never negative.
     */
    val remainingMoves: Int? get() = level.stepLimit?.let { max(0, it - moves) }
    val hasNextLevel: Boolean get() = levelIndex < levels.lastIndex
    val isCampaignComplete: Boolean get() = won && !hasNextLevel

    /**
     * A valid swap adds a move, checks for a win and then checks the step limit. Because checkWin
     * runs first, solving on the last allowed move counts as a win. Example: with a step limit of
     * 12, if the 12th move solves the grid, won is set and failed is not.
     */
    fun swap(a: Int, b: Int) {
        if (a == b || won || failed) {
            selectedSlot = null
            return
        }
        if (canMoveSlot(a) && canMoveSlot(b) && isSwapAllowed(a, b)) {
            applySwap(a, b)
            moves += 1
            blockedSlots = emptySet()
            selectedSlot = null
            Haptics.impactRigid()
            checkWin()
            if (won) {
                GameAudio.play(GameSound.WIN)
            } else {
                GameAudio.play(GameSound.MOVE)
                if (level.stepLimit?.let { moves >= it } == true) {
                    failed = true
                    AppLogger.log(
                        "level_failed",
                        AppLogger.content(
                            mapOf(
                                "level_id" to level.id,
                                "level_number" to level.displayNumber,
                                "mode" to level.mode.rawValue,
                                "moves" to moves,
                                "step_limit" to level.stepLimit,
                            )
                        )
                    )
                    Haptics.notifyWarning()
                }
            }
        } else {
            // A rejected swap flashes both positions and keeps the second one selected when it is
            // movable, so the player can try again from it.
            markBlocked(a, b)
            selectedSlot = if (canMoveSlot(b)) b else null
            Haptics.impactLight()
        }
    }

    /**
     * Each call replaces the previous timer task. The task clears blockedSlots only if it still
     * holds this same pair, so a newer rejection shown in the meantime is not wiped early.
     */
    fun markBlocked(first: Int, second: Int) {
        val rejected = setOf(first, second)
        blockedSlots = rejected
        blockedClearTask?.cancel()
        val task = object : TimerTask() {
            override fun run() {
                if (blockedSlots == rejected) {
                    blockedSlots = emptySet()
                }
            }
        }
        blockedClearTimer.schedule(task, 650)
        blockedClearTask = task
    }

    /**
     * Only ADJACENT_FLOW and LUMINANCE_LAB restrict swaps; every other mode allows any pair of
     * movable positions.
     */
    fun isSwapAllowed(first: Int, second: Int): Boolean = when (level.mode) {
        GameMode.CLASSIC, GameMode.STEP_LOCK, GameMode.MEMORY_FOG, GameMode.NEGATIVE, GameMode.RGB_LAB, GameMode.HUE_LAB, GameMode.FADING -> true
        GameMode.ADJACENT_FLOW -> isAdjacent(first, second)
        GameMode.LUMINANCE_LAB -> luminanceBandForTile(first) == luminanceBandForTile(second)
    }

    /**
     * Only movable positions are checked. The others stay at home because startLevel sets the
     * identity layout and canMoveSlot keeps them out of every swap.
     */
    fun checkWin() {
        if (level.movable.all { slots[it] == it }) {
            won = true
            val existing = stats[level.id]
            // The first-clear reward and the review milestone are granted once per level, based on
            // the flag in that level's stored stats.
            val alreadyClaimed = existing?.firstClearRewardClaimed ?: false
            lastCompletionReward = if (alreadyClaimed) 0 else level.firstClearReward
            if (!alreadyClaimed) {
                pigment += level.firstClearReward
                val nextLevelLayer = levels.getOrNull(levelIndex + 1)?.layer
                pendingReviewMilestone = reviewMilestone(level.displayNumber, level.layer, nextLevelLayer)
            }
            // Unlocks the level after this one, never beyond the last index and never lowering an
            // earlier unlock.
            unlockedLevel = max(unlockedLevel, min(levelIndex + 1, levels.lastIndex))
            // With no earlier record, the best is this run's move count.
            val best = min(existing?.bestMoves ?: Int.MAX_VALUE, moves)
            // Example with no step limit: 30 movable tiles give max(10, 15 + 8) = 23 moves for a
            // perfect clear.
            val perfectLimit = level.stepLimit ?: maxOf(10, level.movable.size / 2 + 8)
            stats = stats + (level.id to LevelStats(
                bestMoves = best,
                perfect = (existing?.perfect ?: false) || moves <= perfectLimit,
                firstClearRewardClaimed = true
            ))
            // A first clear always counts as a new best, because the old best defaults to
            // Int.MAX_VALUE; debug runs never queue a leaderboard level.
            if (moves < (existing?.bestMoves ?: Int.MAX_VALUE) && !debugAllCleared) {
                pendingLeaderboardLevel = level.id
            }
            saveProgress()
            AppLogger.log(
                "level_complete",
                AppLogger.content(
                    mapOf(
                        "level_id" to level.id,
                        "level_number" to level.displayNumber,
                        "mode" to level.mode.rawValue,
                        "moves" to moves,
                        "reward" to lastCompletionReward,
                        "pigment" to pigment,
                        "perfect" to (moves <= perfectLimit),
                    )
                )
            )
            Haptics.notifySuccess()
        }
    }

    /**
     * Builds a new list instead of editing in place, so the state holder receives a different
     * object and notifies observers.
     */
    private fun applySwap(first: Int, second: Int) {
        val copy = slots.toMutableList()
        val value = copy[first]
        copy[first] = copy[second]
        copy[second] = value
        slots = copy
    }

    /**
     * Every mode except CLASSIC scrambles by random legal swaps, so the start can be reached under
     * that mode's rule. If that leaves every tile at home, it scrambles again with half the count,
     * at least 2. CLASSIC instead assigns a derangement, in which every movable tile starts
     * misplaced.
     */
    fun shuffleMovableTiles() {
        val positions = level.movable.sorted()
        if (positions.size <= 1) return
        if (usesFairScramble) {
            scrambleByLegalMoves(level.scrambleMoves)
            if (level.movable.all { slots[it] == it }) {
                scrambleByLegalMoves(max(2, level.scrambleMoves / 2))
            }
            return
        }
        val values = deranged(positions)
        val next = slots.toMutableList()
        positions.zip(values).forEach { (position, value) ->
            next[position] = value
        }
        slots = next
    }

    val usesFairScramble: Boolean
        get() = when (level.mode) {
            GameMode.CLASSIC -> false
            GameMode.STEP_LOCK,
            GameMode.MEMORY_FOG,
            GameMode.ADJACENT_FLOW,
            GameMode.NEGATIVE,
            GameMode.RGB_LAB,
            GameMode.LUMINANCE_LAB,
            GameMode.HUE_LAB,
            GameMode.FADING -> true
        }

    /**
     * Tries up to 80 random shuffles for one that leaves no element in its own place, then falls
     * back to rotating by one. Example of the fallback: [1, 2, 3] becomes [2, 3, 1].
     */
    fun deranged(values: List<Int>): List<Int> {
        if (values.size <= 1) return values
        repeat(80) {
            val candidate = values.shuffled()
            if (values.zip(candidate).all { (a, b) -> a != b }) return candidate
        }
        return values.drop(1) + values.first()
    }

    /**
     * Stops early if no pair is available. Passing the last pair on stops the next step from
     * swapping the same two positions straight back.
     */
    fun scrambleByLegalMoves(count: Int) {
        var lastPair: Pair<Int, Int>? = null
        repeat(max(1, count)) {
            val pair = scramblePairs(lastPair).randomOrNull() ?: return
            applySwap(pair.first, pair.second)
            lastPair = pair
        }
    }

    /**
     * Pairs are stored with the smaller position first, so a pair equal to excludingReverseOf is
     * also its reverse. The exclusion is skipped when only one pair exists, so the scramble can
     * still move.
     */
    fun scramblePairs(excludingReverseOf: Pair<Int, Int>?): List<Pair<Int, Int>> {
        val positions = level.movable.sorted()
        val pairs = mutableListOf<Pair<Int, Int>>()
        when (level.mode) {
            GameMode.ADJACENT_FLOW -> {
                for (slot in positions) {
                    for (neighbor in neighbors(slot)) {
                        // The slot < neighbor test keeps each adjacent pair only once.
                        if (neighbor in level.movable && slot < neighbor) {
                            pairs += slot to neighbor
                        }
                    }
                }
            }
            GameMode.LUMINANCE_LAB -> {
                for (i in positions.indices) {
                    for (j in i + 1 until positions.size) {
                        val first = positions[i]
                        val second = positions[j]
                        // Bands are taken from home positions. Scrambling only swaps within a
                        // band, so each tile's band stays equal to its position's band, which
                        // matches luminanceBandForTile during play.
                        if (luminanceBandForCorrectIndex(first) == luminanceBandForCorrectIndex(second)) {
                            pairs += first to second
                        }
                    }
                }
            }
            else -> {
                for (i in positions.indices) {
                    for (j in i + 1 until positions.size) {
                        pairs += positions[i] to positions[j]
                    }
                }
            }
        }
        if (excludingReverseOf != null && pairs.size > 1) {
            pairs.removeAll { it.first == excludingReverseOf.first && it.second == excludingReverseOf.second }
        }
        return pairs
    }

    fun isAdjacent(first: Int, second: Int): Boolean {
        val ax = first % level.width
        val ay = first / level.width
        val bx = second % level.width
        val by = second / level.width
        // Requires a Manhattan distance of exactly 1, so wrapping from one row to the next is not
        // adjacent. Example: at width 4, positions 3 and 4 differ by 3 columns and 1 row.
        return abs(ax - bx) + abs(ay - by) == 1
    }

    fun luminanceBandForTile(slot: Int): Int = luminanceBandForCorrectIndex(slots[slot])

    fun luminanceBandForCorrectIndex(index: Int): Int =
        floor(targetColor(index).getLuminance() * 5.0).toInt().coerceIn(0, 4)

    /**
     * Example: width 4, height 3 and position 5 (x 1, y 1) give 4, 6, 1 and 9; the edge tests drop
     * cells that would fall off the grid.
     */
    fun neighbors(of: Int): List<Int> {
        val x = of % level.width
        val y = of / level.width
        return buildList {
            if (x > 0) add(of - 1)
            if (x < level.width - 1) add(of + 1)
            if (y > 0) add(of - level.width)
            if (y < level.height - 1) add(of + level.width)
        }
    }

    fun loadProgress() {
        // Falls back to INITIAL_PIGMENT only when the key is absent, so a stored 0 is kept.
        pigment = if (storage.contains(KEY_PIGMENT)) storage.getInt(KEY_PIGMENT) else INITIAL_PIGMENT
        unlockedLevel = storage.getInt(KEY_UNLOCKED)
        lastDailySupplyDate = storage.getString(KEY_DAILY_SUPPLY_DATE)
        rewardedAdGrantDate = storage.getString(KEY_REWARDED_AD_GRANT_DATE)
        rewardedAdGrantCount = storage.getInt(KEY_REWARDED_AD_GRANT_COUNT)
        debugAllCleared = storage.getInt(KEY_DEBUG_ALL_CLEARED) == 1
        // Runs after both ad fields are read, so a count from an earlier day is zeroed.
        resetRewardedAdCounterIfNeeded()
        // Unparseable stats leave the current map unchanged instead of erasing it.
        storage.getString(KEY_STATS)?.let { decodeStats(it)?.let { decoded -> stats = decoded } }
        seenModes = storage.getStringSet(KEY_SEEN_MODES)
    }

    /**
     * Writes every persisted field except the debug flag. It is called after changes to pigment,
     * unlocks, stats, seen modes and the supply and ad counters.
     */
    fun saveProgress() {
        storage.putInt(KEY_PIGMENT, pigment)
        storage.putInt(KEY_UNLOCKED, unlockedLevel)
        storage.putString(KEY_DAILY_SUPPLY_DATE, lastDailySupplyDate)
        storage.putString(KEY_REWARDED_AD_GRANT_DATE, rewardedAdGrantDate)
        storage.putInt(KEY_REWARDED_AD_GRANT_COUNT, rewardedAdGrantCount)
        storage.putString(KEY_STATS, encodeStats(stats))
        storage.putStringSet(KEY_SEEN_MODES, seenModes)
    }

    /**
     * Removes every key this class uses, the debug flag and the leaderboard backfill key included,
     * so loadProgress then finds no stored progress.
     */
    fun resetProgressForUITesting() {
        storage.remove(KEY_PIGMENT)
        storage.remove(KEY_UNLOCKED)
        storage.remove(KEY_STATS)
        storage.remove(KEY_DAILY_SUPPLY_DATE)
        storage.remove(KEY_REWARDED_AD_GRANT_DATE)
        storage.remove(KEY_REWARDED_AD_GRANT_COUNT)
        storage.remove(KEY_SEEN_MODES)
        storage.remove(KEY_DEBUG_ALL_CLEARED)
        storage.remove(KEY_LEADERBOARD_BACKFILL_VERSION)
    }

    /**
     * Builds a JSON object by hand, keyed by level id as a string in ascending id order, in the
     * shape decodeStats reads.
     */
    private fun encodeStats(stats: Map<Int, LevelStats>): String =
        stats.keys.sorted().joinToString(",", prefix = "{", postfix = "}") { id ->
            val record = stats.getValue(id)
            "\"$id\":{\"bestMoves\":${record.bestMoves},\"perfect\":${record.perfect},\"firstClearRewardClaimed\":${record.firstClearRewardClaimed}}"
        }

    /**
     * Skips keys that are not integers and values that are not objects. A missing
     * firstClearRewardClaimed counts as claimed, so such records pay no first-clear reward again.
     * Any parse error returns null.
     */
    private fun decodeStats(json: String): Map<Int, LevelStats>? = try {
        val root = JSONObject(json)
        buildMap {
            root.keys().forEach { key ->
                key.toIntOrNull()?.let { id ->
                    val item = root.optJSONObject(key) ?: return@forEach
                    put(
                        id,
                        LevelStats(
                            bestMoves = item.optInt("bestMoves"),
                            perfect = item.optBoolean("perfect"),
                            firstClearRewardClaimed = item.optBoolean("firstClearRewardClaimed", true),
                        )
                    )
                }
            }
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        const val INITIAL_PIGMENT = 60
        const val DAILY_SUPPLY_AMOUNT = 10
        const val REWARDED_AD_PIGMENT_AMOUNT = 30
        /**
         * Checked against rewardedAdGrantCount, which resets when the local date changes.
         */
        const val MAX_DAILY_REWARDED_AD_GRANTS = 8
        /**
         * Applies per run; startLevel resets hintsUsedThisRun.
         */
        const val MAX_HINTS_PER_LEVEL = 5

        /**
         * Only first clears reach this. Clearing 1-7 takes precedence over the layer check, and
         * the last level of layer 1 is recognised by the next level being in layer 2.
         */
        fun reviewMilestone(levelDisplayNumber: String, levelLayer: Int, nextLevelLayer: Int?): ReviewMilestone? =
            when {
                levelDisplayNumber == "1-7" -> ReviewMilestone.FIRST_WALL_CLEARED
                levelLayer == 1 && nextLevelLayer == 2 -> ReviewMilestone.LAYER1_COMPLETE
                else -> null
            }
        private const val KEY_PIGMENT = "cm.pigment"
        private const val KEY_UNLOCKED = "cm.unlocked"
        private const val KEY_STATS = "cm.stats"
        private const val KEY_DAILY_SUPPLY_DATE = "cm.dailySupplyDate"
        private const val KEY_LEADERBOARD_BACKFILL_VERSION = "cm.leaderboardBackfillVersion"
        private const val KEY_REWARDED_AD_GRANT_DATE = "cm.rewardedAdGrantDate"
        private const val KEY_REWARDED_AD_GRANT_COUNT = "cm.rewardedAdGrantCount"
        private const val KEY_SEEN_MODES = "cm.seenModes"
        private const val KEY_DEBUG_ALL_CLEARED = "cm.debugAllCleared"

        /**
         * The local date in yyyy-MM-dd form from LocalDate.toString, used as the day key for the
         * supply and ad counters.
         */
        private fun dayKey(): String = LocalDate.now().toString()
    }
}
