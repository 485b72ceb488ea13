package com.fenlatro.lthfs.utils

import java.math.BigDecimal
import java.math.RoundingMode

object StringUtil {

    /**
     * A money amount with two decimals: "30" gives "30.00", "24.9" gives "24.90".
     */
    fun ifMoney(money: String): String {
        return BigDecimal(money).setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    fun getFlavor(): String {
        return APKVersionCodeUtils.getFlavor()
    }
}
