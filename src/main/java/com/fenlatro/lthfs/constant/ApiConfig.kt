/*
 * Builds each endpoint URL by appending the endpoint's name to one host string, grouped as login,
 * user, membership and payment, files, and engineers.
 */
package com.fenlatro.lthfs.constant

import com.fenlatro.lthfs.R
import com.fenlatro.lthfs.base.BaseApplication

/**
 * The server's endpoints. All of them, and the agreement pages, live at one address: the
 * server_url setting (res/values/config.xml).
 */
object ApiConfig {
    /**
     * This is read when ApiConfig is first used, through BaseApplication.mContext, so
     * BaseApplication.onCreate must already have run. Names are appended directly, so the
     * server_url value must end with a slash.
     */
    val HOST: String = BaseApplication.mContext.getString(R.string.server_url)

    // 登录
    val login = "${HOST}login"
    val requestValidation = "${HOST}requestValidation"
    val requestLoginValidation = "${HOST}requestLoginValidation"
    val requestLogout = "${HOST}requestLogout"

    // 用户
    val requestUser = "${HOST}requestUser"
    val requestUserDetail = "${HOST}requestUserDetail"
    val requestUserEdit = "${HOST}requestUserEdit"
    val requestTourist = "${HOST}requestTourist"
    val requestExchange = "${HOST}requestExchange"
    val requestService = "${HOST}requestService"
    val requestOpenTime = "${HOST}requestOpenTime"

    // 会员与支付
    val requestVipList = "${HOST}requestVipList"
    val requestVipSet = "${HOST}requestVipSet"
    val requestVipData = "${HOST}requestVipData"
    val requestChannel = "${HOST}requestChannel"
    val payVersion = "${HOST}payVersion"
    val requestConfig = "${HOST}requestConfig"
    val requestPayType = "${HOST}requestPayType"
    val requestPayItem = "${HOST}requestPayItem"
    val requestOrder = "${HOST}requestOrder"

    // 文件与下载
    val upNum = "${HOST}upNum"
    val downloadList = "${HOST}downloadList"
    val downloadDel = "${HOST}downloadDel"
    val setRecoverurl = "${HOST}setRecoverurl"

    // 工程师
    val engurl = "${HOST}engurl"
    val egdetial = "${HOST}egdetial"
    val engineerIndex = "${HOST}engineerIndex"
}
