/*
 * Keeps small persisted app settings and account state (tokens, first-start flag, examine and
 * member status, remaining count, counters and the chosen conversion type) in one key-value store,
 * each under a fixed string key. Every getter reads the store with a default for a missing key,
 * and every setter writes straight through, so nothing is cached here. Several Boolean getters are
 * derived from stored integers by comparing them with sentinel values. The stored TYPE label feeds
 * two lookup tables, one giving a MIME filter and one an operation code.
 */
package com.fenlatro.lthfs.utils

import com.fenlatro.lthfs.base.BaseApplication

object SaveUtil {

    /**
     * Fetched once, when the object is first touched, so BaseApplication.mContext must already be
     * set before any SaveUtil call.
     */
    private val sharedPreferencesUtil = MySharedPreferences.SharedPreferencesUtil.getInstance(BaseApplication.mContext)

    /**
     * Property forms of the get/set functions below, for the callers that read them as properties.
     */
    var token: String?
        @JvmName("tokenProperty") get() = getToken()
        @JvmName("tokenProperty") set(value) = setToken(value)

    /**
     * The setter stores 1 for true and -1 for false, which is the value getExamine compares
     * against.
     */
    var examine: Boolean
        @JvmName("examineProperty") get() = getExamine()
        @JvmName("examineProperty") set(value) = setExamine(if (value) 1 else -1)

    var `private`: Boolean
        @JvmName("privateProperty") get() = getPrivate()
        @JvmName("privateProperty") set(value) = setPrivate(value)

    /**
     * These are read-only views over the getters below, so assigning to them is not possible.
     */
    val member: Boolean @JvmName("memberProperty") get() = getMember()
    val userBean: String? @JvmName("userBeanProperty") get() = getUserBean()
    val remainNum: Int @JvmName("remainNumProperty") get() = getRemainNum()
    val memberNum: Int @JvmName("memberNumProperty") get() = getMemberNum()

    /**
     * Read-increment-write: with nothing stored, the default 1 is read and 2 is written. Two
     * callers running this at once can both read the same value.
     */
    fun setPrivateNum() {
        var privateNum = getPrivateNum()
        privateNum++
        sharedPreferencesUtil.saveData("PrivateNum", privateNum)
    }

    fun getPrivateNum(): Int {
        // The cast throws ClassCastException if the key holds a non-Int value.
        return sharedPreferencesUtil.getData("PrivateNum", 1) as Int
    }

    fun setMaxSize(maxSize: Int) {
        sharedPreferencesUtil.saveData("0", maxSize)
    }

    fun getMaxSize(): Int {
        return sharedPreferencesUtil.getData("0", 0) as Int
    }

    /**
     * 第一次启动
     */
    fun setPrivate(token: Boolean) {
        sharedPreferencesUtil.saveData("is_first_start", false)
    }

    fun getQbSdk(): Boolean {
        return sharedPreferencesUtil.getData("QbSdk", false) as Boolean
    }

    fun setQbSdk(qbSdk: Boolean) {
        sharedPreferencesUtil.saveData("QbSdk", qbSdk)
    }

    fun getPrivate(): Boolean {
        return sharedPreferencesUtil.getData("is_first_start", true) as Boolean
    }

    /**
     * token
     */
    fun setToken(token: String?) {
        sharedPreferencesUtil.saveData("token", token)
    }

    fun getToken(): String? {
        return sharedPreferencesUtil.getData("token", "") as String
    }

    /**
     * sdkToken
     */
    fun setSdkToken(token: String?) {
        sharedPreferencesUtil.saveData("SdkToken", token)
    }

    fun getSdkToken(): String? {
        return sharedPreferencesUtil.getData("SdkToken", "") as String
    }

    /**
     * Each call raises VipType by one, starting from the default 0, so the first call stores 1.
     */
    fun setVipType() {
        sharedPreferencesUtil.saveData("VipType", getVip() + 1)
    }

    private fun getVip(): Int {
        return sharedPreferencesUtil.getData("VipType", 0) as Int
    }

    fun setExamine(token: Int) {
        sharedPreferencesUtil.saveData("Examine", token)
    }

    fun getExamineNum(): Int {
        return sharedPreferencesUtil.getData("Examine", 0) as Int
    }

    /**
     * No cast here: any stored value other than -1, including the default 1 for a missing key,
     * gives true.
     */
    fun getExamine(): Boolean {
        return sharedPreferencesUtil.getData("Examine", 1) != -1
    }

    /**
     * Member
     */
    fun setMember(token: Int) {
        sharedPreferencesUtil.saveData("Member", token)
    }

    fun getMemberNum(): Int {
        return sharedPreferencesUtil.getData("Member", 0) as Int
    }

    /**
     * A missing key reads as 1 and so gives false; any other stored Int, such as 0 or 7, gives
     * true.
     */
    fun getMember(): Boolean {
        return sharedPreferencesUtil.getData("Member", 1) != 1
    }

    /**
     * RemainNum
     */
    fun setRemainNum(remain_num: Int) {
        sharedPreferencesUtil.saveData("RemainNum", remain_num)
    }

    fun getRemainNum(): Int {
        return sharedPreferencesUtil.getData("RemainNum", 0) as Int
    }

    fun getRemain(): Boolean {
        val member = sharedPreferencesUtil.getData("Member", 1)
        val num = sharedPreferencesUtil.getData("RemainNum", 0)
        if (member == 1 && member == 7) {
            num == 0
        }
        // The result depends only on the stored Member value: true exactly when it is not 1, the
        // same as getMember.
        return (member != 1)
    }

    /**
     * While VipType is below 1 (setVipType never called), this returns true. After one call,
     * VipType is 1 and the answer comes from getMember.
     */
    fun getVipType(): Boolean {
        return if (getVip() < 1) {
            true
        } else {
            getMember()
        }
    }

    fun setSdkType(type: String?) {
        sharedPreferencesUtil.saveData("TYPE", type)
    }

    fun getSdkType(): String? {
        return sharedPreferencesUtil.getData("TYPE", "") as String
    }

    /**
     * 需要返回给okHttp
     */
    fun getSdkOkHttp(): String? {
        // Starts empty, so a label that matches no branch returns "" rather than null.
        var type: String? = ""
        when (sharedPreferencesUtil.getData("TYPE", "").toString()) {
            "Word转图片" -> type = "application/msword"
            "Excel转图片" -> type = "application/msword"
            "CAD转图片" -> type = "application/msword"
            "CAD转PDF" -> type = "application/msword"
            "Word转PDF" -> type = "application/msword"
            "CAD转DWF" -> type = "application/msword"
            "CAD版本转换" -> type = "application/msword"
            "Excel转PDF" -> type = "application/msword"
            "PPT转PDF" -> type = "application/msword"
            "PPT转图片" -> type = "application/msword"
            "图片转JPG" -> type = "image/*"
            "图片转PNG" -> type = "image/*"
            "图片转BMP" -> type = "image/*"
            "图片转PDF" -> type = "image/*"
            "图片格式转换" -> type = "image/*"
            "XPS转PDF" -> type = "application/msword"

            "WPS转PDF" -> type = "application/msword"
            "PDF转Word" -> type = "application/pdf"
            "PDF转HTML" -> type = "application/pdf"
            "PDF转TXT" -> type = "application/pdf"
            "PDF合并" -> type = "application/pdf"
            "PDF拆分" -> type = "application/pdf"
            "PDF旋转" -> type = "application/pdf"
            "PDF转CAD" -> type = "application/pdf"
            "PDF密码解除" -> type = "application/pdf"
            "PDF转PPT" -> type = "application/pdf"
            "PDF转Excel" -> type = "application/pdf"
            "PDF压缩" -> type = "application/pdf"
            "TXT转PDF" -> type = "application/msword"
            "Word压缩" -> type = "application/msword"
            "图片压缩" -> type = "image/*"
            "PDF转图片" -> type = "application/pdf"
            "电子书转PDF" -> type = "application/pdf"
            "电子书转TXT" -> type = "application/pdf"
            "电子书转Word" -> type = "application/pdf"
            "PDF图片获取" -> type = "application/pdf"
            "图片转ICON" -> type = "image/*"
            "视频压缩" -> type = "video/*"
            "PPT压缩" -> type = "application/msword"
        }
        return type
    }

    /**
     * 获取SdkType
     */
    fun getSdkHandleType(): String? {
        // Stays "" for any label without a branch. "图片格式转换" has a MIME entry above but no entry
        // here, so it returns "".
        var type = ""
        // The same labels map to short operation codes, e.g. "PDF合并" gives "pdfmerge" and "图片转PDF"
        // gives "jpg2pdf".
        when (sharedPreferencesUtil.getData("TYPE", "").toString()) {
            "Word转PDF" -> type = "word2pdf"
            "Word转图片" -> type = "word2img"
            "Excel转图片" -> type = "excel2img"
            "CAD转图片" -> type = "cad2img"
            "CAD转PDF" -> type = "cad2pdf"
            "CAD转DWF" -> type = "cad2dwf"
            "CAD版本转换" -> type = "cad2ver"
            "Excel转PDF" -> type = "excel2pdf"
            "PPT转PDF" -> type = "ppt2pdf"
            "PPT转图片" -> type = "ppt2img"
            "图片转JPG" -> type = "img2jpg"
            "图片转PNG" -> type = "img2png"
            "图片转BMP" -> type = "img2bmp"
            "图片转PDF" -> type = "jpg2pdf"
            "XPS转PDF" -> type = "xps2pdf"

            "WPS转PDF" -> type = "wps2pdf"
            "PDF转Word" -> type = "pdf2word"
            "PDF转HTML" -> type = "pdf2html"
            "PDF转TXT" -> type = "pdf2txt"
            "PDF合并" -> type = "pdfmerge"
            "PDF拆分" -> type = "pdfsplit"
            "PDF旋转" -> type = "pdfrotate"
            "PDF转CAD" -> type = "pdf2cad"
            "PDF密码解除" -> type = "pdfcrack"
            "PDF转PPT" -> type = "pdf2ppt"
            "PDF转Excel" -> type = "pdf2excel"
            "PDF压缩" -> type = "pdfcompress"
            "TXT转PDF" -> type = "txt2pdf"
            "Word压缩" -> type = "wordcompress"
            "图片压缩" -> type = "imgcompress"
            "PDF转图片" -> type = "pdf2jpg"
            "电子书转PDF" -> type = "eb2pdf"
            "电子书转TXT" -> type = "eb2txt"
            "电子书转Word" -> type = "eb2word"

            "PDF图片获取" -> type = "pdfextractimage"
            "图片转ICON" -> type = "img2icon"
            "视频压缩" -> type = "videocompress"
            "PPT压缩" -> type = "pptcompress"
        }
        return type
    }

    /**
     * 获取个人信息
     */
    fun getUserBean(): String? {
        // Returns the stored user-info string as is, or "" when nothing has been saved.
        return sharedPreferencesUtil.getData("USER_BEAN", "") as String
    }
}
