/*
 * Holds a fixed table from level id to TapTap leaderboard board id, plus one shared Fun board id,
 * and answers two questions from it: which board a level posts to, and which level a one-time
 * score backfill should target. The table covers ids 0 through 89 with no gaps, so hasAnyBoard is
 * true and boardId returns null only for ids outside that range. The public pickTargetLevelId
 * passes the built-in table to the internal overload, which takes the map as a parameter so its
 * choice can be checked against other tables. mapOf keeps insertion order, which here is level
 * order.
 */
package com.galtavio.app.colormaster.core.taptap

/**
 * Maps each leaderboard-eligible level id to the TapTap leaderboard board id
 * created for that level, plus the shared Fun board id.
 */
object LeaderboardCatalog {

    /** Board id of the shared Fun leaderboard. */
    const val FUN_BOARD_ID: String = "6a3z19338x42z864jt"

    /** Level id → TapTap board id, in level order. */
    val boardIds: Map<Int, String> = mapOf(
        0 to "kuvt38wr7luhr2d9jy",
        1 to "qq006tutkvbb13eqnh",
        2 to "hmzvlebyi0a8kutq72",
        3 to "7q7fxl5aov192qb5dh",
        4 to "3ya4g4fwi0dm0mktur",
        5 to "a6w4r9g1dpk91x6c71",
        6 to "fm2a68bbafndi41i0c",
        7 to "q7ymb1n30r65f8lahu",
        8 to "xvdpcdblfuhpuk85bk",
        9 to "926ntgfchou3ucqdy1",
        10 to "or4xzvumx9o0p8xb5i",
        11 to "zs0efg6g3x15phb2be",
        12 to "8c7wwjrq0qr4b242l4",
        13 to "00dquftfmuzhxp2whd",
        14 to "xi9nstg6ulv2kctz88",
        15 to "f43yjmwb3s9rnrcmaj",
        16 to "fq5pv8vaczrlefbmps",
        17 to "uj8unkxye5203t0ho3",
        18 to "c7yym35amqvq6jbj8l",
        19 to "xy9rfult9obxqi3ron",
        20 to "051h67h217evwg5i8u",
        21 to "uo22ybjxa4s53t9sby",
        22 to "tyybem8n5u42v78qz8",
        23 to "p2q98km0j6372wrdex",
        24 to "v29wituh941ocgjfbz",
        25 to "0v1f7emsdldbd8oeca",
        26 to "5o73yl45oqqp7bspk3",
        27 to "436oa4ms05cp0bwsqe",
        28 to "zguz2l80lfp89lz56i",
        29 to "qztmjc3j23jweckq7h",
        30 to "5kdhxrtvi9s8ohyktr",
        31 to "pmemdg6a8iizztyi8f",
        32 to "gcw0ohs840yrrzfxx9",
        33 to "f1ba9v3oqmqnbugint",
        34 to "hyb7gyey2wtlf12tkp",
        35 to "60c0gtrfdsxvigu0ag",
        36 to "lolw0vu03ygxeajbw7",
        37 to "fucemr90eb8h844qot",
        38 to "j4lh7w9uhy6qa0h7d8",
        39 to "12mntw89oo8aia6aia",
        40 to "16d1qb89q2s4g7mc9u",
        41 to "blfjg8b1hinohjwnxg",
        42 to "hqykgk9ejd0vtezrpj",
        43 to "68hjamotkpa2xzz5o5",
        44 to "wzhrokoa10jnvfi2jg",
        45 to "0lxl3vt7d6bsp4fqtv",
        46 to "nvmba51peveevrerh2",
        47 to "03nmywrkrxtsqmj6bc",
        48 to "eb0mr3vb1x2q0lmwlm",
        49 to "la1qiqrq2nkxscsth3",
        50 to "zgirc8lzofxp8ahzyb",
        51 to "y8tda64i627rwd9zon",
        52 to "bbanapyymc0vc3udrt",
        53 to "sdbk3a6wymp6y7li2v",
        54 to "teyymm5a681fs9x1h2",
        55 to "dtn8agpce66a6z6uxo",
        56 to "do26m5mbtjqj7wdd1b",
        57 to "l6i6bu4iz57c9uxn6w",
        58 to "3mtdsodsiamooxx7g0",
        59 to "mldnil1s15d06wl8d2",
        60 to "qszoat86pe6x2lzui7",
        61 to "fs36lyszd14rae2krm",
        62 to "p60tyi25ct3x14ooux",
        63 to "2tx7zxvjrlx7e1jl1m",
        64 to "dbo6bwcnemh5zs6zbf",
        65 to "1uopdeq5ug095d0szq",
        66 to "ajy4h4t91uxctj39x5",
        67 to "yhef9gjc4uyi8buxp9",
        68 to "erj6tl6gcf96zagul3",
        69 to "93lpmysc5ewkzpzf1u",
        70 to "3lsz5094d99dpwv440",
        71 to "ut91ji7gpxxtvc6vja",
        72 to "7wfedtboq04qko6tmg",
        73 to "2kuui5uylbfaxcpmvd",
        74 to "axoijhuqgqi31drnep",
        75 to "y32lu6a4dbm9ql8vq4",
        76 to "a7f1sk6jgsie8l0iph",
        77 to "u1om4a19v9rnq687zx",
        78 to "wm7w5mp69rs38aypxm",
        79 to "mej6mywgeayjqa9qj2",
        80 to "5ajsglc9bzekdtravg",
        81 to "ire7416so2ntu7q12o",
        82 to "xoqtz5b40na4pvdxiu",
        83 to "otcsk5diov25buvk0l",
        84 to "t094m9q7v8sk2vweov",
        85 to "lox5mig3w9o8gsxbq2",
        86 to "emhdkuo4ut6cdn1cyc",
        87 to "cendn21oy2mzi58389",
        88 to "7ni0nyfjsja5vxyvde",
        89 to "ftv1d53joq4r3s612l",
    )

    /** True when at least one per-level board is configured. */
    val hasAnyBoard: Boolean
        get() = boardIds.isNotEmpty()

    /** TapTap board id for [levelId], or null if none is configured. */
    fun boardId(levelId: Int): String? = boardIds[levelId]

    /**
     * Pick the level id to target the one-time score backfill at: the highest
     * cleared level that has a board, otherwise the lowest level with a board.
     * Returns null only if no board is configured at all.
     */
    fun pickTargetLevelId(clearedLevelIds: Set<Int>): Int? =
        pickTargetLevelId(clearedLevelIds, boardIds)

    /** Testable core of [pickTargetLevelId] with an injectable [boards] map. */
    internal fun pickTargetLevelId(
        clearedLevelIds: Set<Int>,
        boards: Map<Int, String>,
    ): Int? {
        // Keeps only the cleared levels that have a board, then takes the largest, so a cleared id
        // without a board is never picked. With the built-in table, cleared {3, 12, 95} filters to
        // {3, 12} and yields 12, because 95 has no board. An empty cleared set, or one with no
        // boarded ids, gives null here and falls through to the next line.
        val best = clearedLevelIds.filter { it in boards }.maxOrNull()
        // This is the fallback when nothing cleared has a board: the smallest key in boards, which
        // is 0 with the built-in table. Null comes back only when boards itself is empty, since
        // then both the filter and minOrNull find nothing, whatever was cleared.
        return best ?: boards.keys.minOrNull()
    }
}
