/*
 * Maps ad-network name strings, which are decoded once into fields when the object loads, to
 * integer codes 1 to 6 and back.
 */
package ad.display


object CodeMap {

    val tNetworkFacebook = StringKeys.StringLookup.decode("","")
    val tNetworkCsj = StringKeys.StringLookup.decode("","")
    val tNetworkSigmob = StringKeys.StringLookup.decode("","")
    val tNetworkGooleSs = StringKeys.StringLookup.decode("","")
    val tNetworkalc = StringKeys.StringLookup.decode("","")
    val tNetworkTOPON= StringKeys.StringLookup.decode("","")

    init {
        // decoded once at class load; the result is not kept
        StringKeys.StringLookup.decode("","")
    }

    /**
     * Null or any unmatched name returns 0. Branches are tried in order, so if two fields decoded
     * to equal strings, the lower code wins.
     */
    fun codeOf(networkName: String?): Int {
        return when (networkName) {
            tNetworkFacebook -> 1
            tNetworkCsj -> 2
            tNetworkSigmob -> 3
            tNetworkGooleSs -> 4
            tNetworkalc -> 5
            tNetworkTOPON -> 6
            else -> 0
        }
    }

    /**
     * Codes outside 1 to 6 fall back to the code-1 name, so keyOf(codeOf(x)) returns x only for
     * known names.
     */
    fun keyOf(code: Int): String {
        return when (code) {
            1 -> tNetworkFacebook
            2 -> tNetworkCsj
            3 -> tNetworkSigmob
            4 -> tNetworkGooleSs
            5 -> tNetworkalc
            6 -> tNetworkTOPON
            else -> tNetworkFacebook
        }
    }
}
