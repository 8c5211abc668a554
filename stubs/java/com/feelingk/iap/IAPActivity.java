/*
 * Stand-in for the SKT store's in-app purchase SDK: the Activity base that CyvilorSKTActivity
 * extends. Billing services are not rebuilt, so it adds nothing to Activity.
 */
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity
{
}
