// Stand-in for the Sand pay cashier (com.pay.paytypelibrary): billing is not rebuilt. CashierPay
// opens CashierActivity for result (request code 100), which takes no payment for the order and
// answers unpaid, every time.
package com.pay.paytypelibrary;

import android.app.Activity;
import android.content.Intent;

public final class PayUtil {
    private static final int REQUEST_CODE = 100;

    private PayUtil() {}

    public static void CashierPay(Activity activity, String orderJson) {
        activity.startActivityForResult(new Intent(activity, CashierActivity.class), REQUEST_CODE);
    }
}
