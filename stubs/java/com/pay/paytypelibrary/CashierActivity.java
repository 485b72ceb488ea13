// Stand-in for the Sand pay cashier (com.pay.paytypelibrary): the cashier screen. It takes no
// payment: it answers at once with an OrderInfo that carries no token (unpaid) and closes.
// The app's manifest must declare it.
package com.pay.paytypelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CashierActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("orderInfo", new OrderInfo()));
        finish();
    }
}
