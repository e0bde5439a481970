package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Stand-in for the UnionPay SDK and wallet app: the wallet never pays, it answers "cancel". */
public class UPPayAssistEx {

    public static final String WALLET_PACKAGE = "com.unionpay";

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent pay = new Intent().setClassName(WALLET_PACKAGE, Wallet.class.getName())
                .putExtra("tn", tn).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(pay, 10);
    }

    public static class Wallet extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Always answers cancel; the real UnionPay wallet can also report success or fail.
            setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
            finish();
        }
    }
}
