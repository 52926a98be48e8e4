/*
 * Parses one rank number string, mapping the sentinel -1 to null.
 */
package app.beltemex

object RankNoParser {
    fun parseRank(rankNoString: String): Int? {
        return if ((rankNoString.toInt() == -1)) null else rankNoString.toInt()
    }
}
