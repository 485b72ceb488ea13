package com.fenlatro.lthfs.ui.adapter

import com.fenlatro.lthfs.R

/**
 * The remark lines under the VIP plans: RightsAdapter on a row that has only the text.
 */
class VipRemarkAdapter : RightsAdapter(R.layout.item_vip_remark)
