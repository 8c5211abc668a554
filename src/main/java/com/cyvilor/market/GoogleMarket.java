/*
 * Connects a native game's payment requests to the Android Market in-app billing service. Native
 * code reaches OnRequestPayment through the listener set in onCreate, which calls the static
 * GoogleBillRequest and then CheckBillingSupported to send a purchase request through
 * BillingService. Results arrive later in the inner InAppPurchaseObserver, which turns them into
 * nativePuchaseComplete, nativePuchaseCancel or nativePuchaseFail calls. A private preference flag
 * records whether a transaction restore has succeeded, so restoreTransactions keeps being
 * requested only until one returns RESULT_OK.
 */
package com.cyvilor.market;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Consts;
import com.android.vending.billing.PurchaseObserver;
import com.android.vending.billing.ResponseHandler;
import com.cyvilor.CyvilorActivity;
import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFuntion;

public class GoogleMarket extends CyvilorActivity implements NativeFuntion.MarketEventListener {

    /**
     * Preference key read by restoreDatabase and set to true only in onRestoreTransactionsResponse
     * after a RESULT_OK.
     */
    private static final String DB_INITIALIZED = "db_initialized";
    private static final String TAG = "GoogleMarket";

    private BillingService InAppBilling;
    private InAppPurchaseObserver InAppPO;
    private Handler InAppHandler;
    /**
     * Set in onCreate; the static GoogleBillRequest goes through it, so that method can only work
     * after onCreate has run.
     */
    private static GoogleMarket Me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "*Frame - onCreate");
        super.onCreate(savedInstanceState);

        CyvilorSystem.onCreate(this);
        CyvilorSystem.onGameInit();
        NativeFuntion.setMarketListener(this);
        Me = this;
        InAppHandler = new Handler();
        // The observer is built with this activity and a handler made on the thread running
        // onCreate, and must exist before ResponseHandler.register below.
        InAppPO = new InAppPurchaseObserver(this, InAppHandler);
        InAppBilling = new BillingService();
        InAppBilling.setContext(this);
        ResponseHandler.register(InAppPO);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer is registered again on every start and removed on every stop, on top of the
        // registration made in onCreate.
        ResponseHandler.register(InAppPO);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(InAppPO);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing service connection this activity owns when it is destroyed.
        InAppBilling.unbind();
    }

    /**
     * DB 리셋은 안함. 단지 구매내역이 없으면 구매내역 체크한다.
     */
    private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        // The flag stays false until a restore returns RESULT_OK, so a failed or unanswered
        // restore is requested again the next time billing support is reported.
        if (!initialized) {
            // 구매완료가 없으므로 구매완료확인요청
            InAppBilling.restoreTransactions();
            NativeFuntion.AddLog(TAG + " - restoring_transactions");
        }
    }

    public void CheckBillingSupported(String itemName) {
        NativeFuntion.AddLog(TAG + " - CheckBillingSupported");
        String PayloadContents = "";
        // A purchase is requested only when checkBillingSupported returns true; its outcome is
        // delivered later to onRequestPurchaseResponse, so this method itself only logs which step
        // was refused.
        if (!InAppBilling.checkBillingSupported()) {
            NativeFuntion.AddLog(TAG + " - DIALOG_CANNOT_CONNECT_ID");
        } else if (!InAppBilling.requestPurchase(itemName,
                PayloadContents)) {
            NativeFuntion.AddLog(TAG
                    + " - DIALOG_BILLING_NOT_SUPPORTED_ID");
        }
        // PayloadContents is never changed, so requestPurchase is always sent an empty developer
        // payload.
        NativeFuntion
                .AddLog(TAG + " - PayloadContents : " + PayloadContents);
        NativeFuntion.AddLog(TAG + " - CheckBillingSupported(end)");
    }

    // 구글마켓연동 결제요청 메소드
    public static int GoogleBillRequest(String itemName, int BYG) {
        NativeFuntion.AddLog(TAG + " - GoogleBillRequest");
        Me.CheckBillingSupported(itemName);
        NativeFuntion.AddLog(TAG + " - GoogleBillRequest(end)");
        // Returns 1 on every call whatever happened; the real result reaches native code only
        // through the observer callbacks, and BYG is never read.
        return 1;
    }

    @Override
    public void OnRequestPayment(String paycode) {

        Log.w(TAG, "*OnRequestPayment - " + paycode);
        // The paycode is used as the Market item id, with 0 passed for BYG.
        GoogleBillRequest(paycode, 0);
    }

    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market
     * sends messages to this application.
     */
    private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            NativeFuntion.AddLog(TAG + " - supported: " + supported);
            if (supported) {
                // Once billing is reported as supported, a restore of earlier transactions is
                // requested if the preference flag is still false.
                restoreDatabase();
            } else {
                NativeFuntion
                        .AddLog(TAG + " - DIALOG_BILLING_NOT_SUPPORTED_ID");
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                                          String itemId, int quantity, long purchaseTime,
                                          String developerPayload) {
            NativeFuntion.AddLog(TAG
                    + " - onPurchaseStateChange() itemId: " + itemId + " "
                    + purchaseState);

            // A null developer payload only selects the shorter log line.
            if (developerPayload == null) {
                NativeFuntion.AddLog(TAG + "(" + itemId + ")"
                        + " - " + purchaseState.toString());
            } else {
                NativeFuntion.AddLog(TAG + "(" + itemId + ")" + " - "
                        + purchaseState + " - " + developerPayload);
            }

            // A purchased state is only logged here; native code is told about completion in
            // onRequestPurchaseResponse instead.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                NativeFuntion.AddLog(TAG + " - itemID : " + itemId
                        + "purchased");
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                              Consts.ResponseCode responseCode) {
            NativeFuntion.AddLog(TAG + "(" + request.mProductId + ")" + " - "
                    + responseCode);
            // Default for any failure code not matched below, so such a code is passed on as
            // nativePuchaseFail(-9999).
            int resultcode = -9999;
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                NativeFuntion
                        .AddLog(TAG + " - purchase was successfully sent to server");
                NativeFuntion.AddLog(TAG + "(" + request.mProductId + ")"
                        + " - sending purchase request");
                NativeFuntion.nativePuchaseComplete();
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                NativeFuntion.AddLog(TAG + " - user canceled purchase");
                NativeFuntion.AddLog(TAG + "(" + request.mProductId + ")"
                        + " - dismissed purchase dialog");
                NativeFuntion.nativePuchaseCancel();
            } else {
                NativeFuntion.AddLog(TAG + " - purchase failed");
                NativeFuntion.AddLog(TAG + "(" + request.mProductId + ")"
                        + " - request purchase returned " + responseCode);
                // Maps Market failure codes to negative values for native code, RESULT_ERROR as -1
                // through RESULT_DEVELOPER_ERROR as -5; for example RESULT_ITEM_UNAVAILABLE
                // becomes nativePuchaseFail(-4).
                if (responseCode == Consts.ResponseCode.RESULT_ERROR) {
                    resultcode = -1;// 서버에러
                } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
                    resultcode = -2;// 서비스 이용 불능
                } else if (responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE) {
                    resultcode = -3;// 결제 서비스 이용불가
                } else if (responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE) {
                    resultcode = -4;// 아이템 판매 불가
                } else if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {
                    resultcode = -5;// 개발자 에러
                }
                NativeFuntion.nativePuchaseFail(resultcode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(
                BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                NativeFuntion
                        .AddLog(TAG + " - completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                // getPreferences belongs to the outer activity, the same private store
                // restoreDatabase reads, so writing the flag here stops later restore requests.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
                // A failed restore leaves the flag false, so the restore is tried again on the
                // next billing support report.
                NativeFuntion.AddLog(TAG + " - RestoreTransactions error: "
                        + responseCode);
            }
        }
    }
}
