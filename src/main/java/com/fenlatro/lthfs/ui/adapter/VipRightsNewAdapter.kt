package com.fenlatro.lthfs.ui.adapter

/**
 * The newer VIP benefit grid: icon and label, as RightsAdapter shows them.
 */
class VipRightsNewAdapter : RightsAdapter()
