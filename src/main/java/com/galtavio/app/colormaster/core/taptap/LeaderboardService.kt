/*
 * Submits move counts to TapTap leaderboards, opens a board for the player, and keeps failed level
 * submissions in a persisted queue for later retry. Level ids are mapped to board ids through
 * LeaderboardCatalog: submit resolves the board, and submitBoard sends one score and handles the
 * SDK callback on the main thread. A failed level submission is appended to a JSON list under
 * PENDING_KEY, which flushPending empties and resubmits. Storage must first be set by init or
 * attachStorageForTest, or queueing, flushing and backfill do nothing. Submission, opening,
 * flushing, backfill and callback registration all return early while UiTestingFlags.enabled is
 * set.
 */
package com.galtavio.app.colormaster.core.taptap

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import com.galtavio.app.colormaster.core.logging.AppLogger
import com.galtavio.app.colormaster.core.storage.GameStorage
import com.galtavio.app.colormaster.core.storage.SharedPreferencesStorage
import org.json.JSONArray

/**
 * TapTap 排行榜业务门面：登记回调、上传步数、打开榜单、
 * 上传失败队列补报、版本化全量补报。无存储时队列与补报静默跳过。
 */
object LeaderboardService {
    private const val TAG = "LeaderboardService"

    /** 已通关最优步数补报的版本闸（整体 +1 触发重跑一轮）。 */
    private const val BACKFILL_VERSION = 1
    /** 单批 ≤ 5 条 + 批间 0.4s 延迟。 */
    private const val SUBMIT_BATCH_SIZE = 5
    /**
     * Each batch is posted with a delay of its index times this value. With 12 levels, batches of
     * 5, 5 and 2 run at 0, 400 and 800 ms.
     */
    private const val BACKFILL_BATCH_DELAY_MS = 400L

    /** 补报版本号的存储键名（Int）。 */
    const val BACKFILL_VERSION_KEY = "cm.leaderboardBackfillVersion"

    // JSON 数组 [{"levelId":n,"score":m}]；null=队列空。
    private const val PENDING_KEY = "cm.leaderboardPending"

    /**
     * Main-looper handler used both to space out backfill batches and to move SDK callbacks onto
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var storage: GameStorage? = null
    /**
     * Prevents registering the SDK callback twice. Nothing in this object resets it.
     */
    private var callbackRegistered = false

    data class PendingScore(val levelId: Int, val score: Int)

    /**
     * Only the first storage is kept, so later calls do nothing. It is built from
     * applicationContext rather than the passed context.
     */
    fun init(context: Context) {
        if (storage == null) {
            storage = SharedPreferencesStorage(context.applicationContext)
        }
    }

    /** 仅供测试注入存储桩。 */
    internal fun attachStorageForTest(storage: GameStorage) {
        this.storage = storage
    }

    /** TapSDK init 成功后登记异步事件回调，仅记日志。 */
    fun onTapInitCompleted() {
        // The flag is set before the SDK call, so a second call returns even if registration is
        // still in progress.
        if (callbackRegistered || UiTestingFlags.enabled) return
        callbackRegistered = true
        TapTapLeaderboard.registerLeaderboardCallback(object : TapTapLeaderboardCallback {
            override fun onLeaderboardResult(code: Int, message: String) {
                Log.i(TAG, "leaderboard event: code=$code, message=$message")
            }
        })
    }

    /**
     * 版本闸触发：把本地全量已通关 (levelId, 最优步数) 分批上传。
     */
    fun backfillIfNeeded(localBests: Map<Int, Int>) {
        if (UiTestingFlags.enabled) return
        val s = storage ?: return
        if (s.getInt(BACKFILL_VERSION_KEY) >= BACKFILL_VERSION) return
        // 版本号先落盘再发请求：反复崩溃也绝不形成无限重试循环。
        s.putInt(BACKFILL_VERSION_KEY, BACKFILL_VERSION)
        // Levels that have no board in LeaderboardCatalog are dropped before batching. They are
        // neither submitted nor warned about.
        val entries = localBests.filterKeys { LeaderboardCatalog.boardId(it) != null }
        if (entries.isEmpty()) return
        val batches = entries.entries.chunked(SUBMIT_BATCH_SIZE)
        batches.forEachIndexed { index, batch ->
            mainHandler.postDelayed({
                // Backfill items use source "backfill". A failed item is queued for retry in the
                // same way as a failed win.
                batch.forEach { submit(it.key, it.value, "backfill") }
            }, index * BACKFILL_BATCH_DELAY_MS)
        }
        Log.i(TAG, "backfill scheduled: ${entries.size} levels in ${batches.size} batches")
    }

    /** 重试待补报队列。 */
    fun flushPending() {
        if (UiTestingFlags.enabled) return
        val pending = readPending()
        if (pending.isEmpty()) return
        // 先清空再逐条提交：失败的条目由失败回调重新入队。
        writePending(emptyList())
        pending.forEach { submit(it.levelId, it.score, "retry") }
    }

    /** 胜利侧上传。 */
    fun submitLevelScore(levelId: Int, moves: Int) {
        if (UiTestingFlags.enabled) return
        submit(levelId, moves, "win")
    }

    fun submitFunScore(moves: Int) {
        if (UiTestingFlags.enabled) return
        // The fun board uses a fixed board id and a null levelId. A failure is logged with board
        // "fun" and is never queued.
        submitBoard(LeaderboardCatalog.FUN_BOARD_ID, moves, "win", levelId = null)
    }

    /** 标题栏入口：打开目标关卡的榜单。 */
    fun openLeaderboard(activity: Activity, clearedLevelIds: Set<Int>) {
        if (UiTestingFlags.enabled) return
        // If no target level is chosen, or the level has no board, nothing opens and nothing is
        // logged.
        val levelId = LeaderboardCatalog.pickTargetLevelId(clearedLevelIds) ?: return
        val boardId = LeaderboardCatalog.boardId(levelId) ?: return
        AppLogger.log(
            "leaderboard_board_open",
            content = AppLogger.content(mapOf("level_id" to levelId, "source" to "top_bar")),
        )
        TapTapLeaderboard.openLeaderboard(activity, boardId, "public")
    }

    private fun submit(levelId: Int, score: Int, source: String) {
        val boardId = LeaderboardCatalog.boardId(levelId)
        if (boardId == null) {
            Log.w(TAG, "no board for level $levelId, skip submit")
            return
        }
        submitBoard(boardId, score, source, levelId)
    }

    private fun submitBoard(boardId: String, score: Int, source: String, levelId: Int?) {
        // Each call sends a one-item list, so a backfill batch of five makes five separate
        // requests.
        val payload = listOf(SubmitScoresRequest.ScoreItem(boardId, score))
        TapTapLeaderboard.submitScores(
            payload,
            object : TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
                // SDK 回调线程无保证，处理块统一封送主线程
                override fun onSuccess(data: SubmitScoresResponse) {
                    onMain {
                        AppLogger.log(
                            "leaderboard_submit_success",
                            content = AppLogger.content(submitLogFields(levelId, score, source)),
                        )
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    onMain {
                        // The map is mutable so that level-board failures can add level_id and
                        // queued, and fun-board failures can add board.
                        val fields = mutableMapOf<String, Any>(
                            "code" to code,
                            "message" to message,
                            "source" to source,
                        )
                        if (levelId != null) {
                            fields["level_id"] = levelId
                            // 关卡榜失败时入队待补报，并记录是否入队成功
                            fields["queued"] = enqueue(PendingScore(levelId, score))
                        } else {
                            fields["board"] = "fun"
                        }
                        AppLogger.log(
                            "leaderboard_submit_failure",
                            content = AppLogger.content(fields),
                        )
                    }
                }
            },
        )
    }

    /**
     * For levelId 3, score 12 and source "win", this gives level_id 3, moves 12, board "level",
     * source "win". A null levelId drops level_id and sets board "fun".
     */
    internal fun submitLogFields(levelId: Int?, score: Int, source: String): Map<String, Any> =
        if (levelId != null) mapOf("level_id" to levelId, "moves" to score, "board" to "level", "source" to source)
        else mapOf("board" to "fun", "moves" to score, "source" to source)

    internal fun onMain(action: () -> Unit) {
        // Already on the main looper, the action runs inline and synchronously. From any other
        // thread it is posted to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    /** @return 是否成功入队（无存储时为 false） */
    internal fun enqueue(entry: PendingScore): Boolean {
        if (storage == null) return false
        // The whole list is read, appended to and rewritten. Repeated failures for the same level
        // stay as separate entries.
        writePending(readPending() + entry)
        return true
    }

    /**
     * A missing key and undecodable JSON both yield an empty list.
     */
    internal fun readPending(): List<PendingScore> =
        storage?.getString(PENDING_KEY)?.let { decodePending(it) } ?: emptyList()

    internal fun writePending(entries: List<PendingScore>) {
        // An empty list is stored as null, so an empty queue leaves no JSON behind.
        storage?.putString(PENDING_KEY, if (entries.isEmpty()) null else encodePending(entries))
    }

    /**
     * The JSON is built by hand. Two entries give
     * [{"levelId":1,"score":9},{"levelId":2,"score":7}].
     */
    internal fun encodePending(entries: List<PendingScore>): String =
        entries.joinToString(prefix = "[", postfix = "]", separator = ",") {
            """{"levelId":${it.levelId},"score":${it.score}}"""
        }

    internal fun decodePending(json: String): List<PendingScore> = try {
        val array = JSONArray(json)
        (0 until array.length()).mapNotNull { i ->
            array.optJSONObject(i)?.let { obj -> PendingScore(obj.optInt("levelId"), obj.optInt("score")) }
        }
    } catch (e: Exception) {
        emptyList() // 坏数据当空队列处理，绝不抛出
    }
}
