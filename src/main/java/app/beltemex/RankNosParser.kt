/*
 * Converts rank number strings to integers, dropping every -1 entry; non-numeric text makes toInt
 * throw NumberFormatException.
 */
package app.beltemex

object RankNosParser {
    fun parseRanks(rankNosString: Array<String>): Array<Int> {
        var hasDefinition = false
        val rankNos: MutableList<Int> = ArrayList()
        for (s in rankNosString) {
            val parsedRankNo = RankNoParser.parseRank(s)
            if (parsedRankNo != null) {
                rankNos.add(parsedRankNo)
                hasDefinition = true
            }
        }
        // All -1 entries give an empty array.
        return if (hasDefinition) rankNos.toTypedArray() else arrayOf()
    }
}
