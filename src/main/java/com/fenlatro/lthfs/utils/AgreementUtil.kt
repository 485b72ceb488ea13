package com.fenlatro.lthfs.utils

import android.content.Context
import com.fenlatro.lthfs.R

/**
 * The agreement pages, served at the same address as the endpoints (the server_url setting).
 */
object AgreementUtil {

    fun getClause(context: Context): String = context.getString(R.string.server_url) + "clause"

    fun getPrivate(context: Context): String = context.getString(R.string.server_url) + "private"

    fun getVipAgreement(context: Context): String = context.getString(R.string.server_url) + "vipAgreement"

    fun getVipExchangeCode(context: Context): String = context.getString(R.string.server_url) + "vipExchangeCode"
}
