package com.app.skillist.gesturebar.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.b;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.app.skillist.gesturebar.activity.BarBottomActivity;
import com.app.skillist.gesturebar.activity.BarBrightnessActivity;
import com.app.skillist.gesturebar.activity.BarLeftActivity;
import com.app.skillist.gesturebar.activity.BarRightActivity;
import com.app.skillist.gesturebar.activity.CornerBottomLeftActivity;
import com.app.skillist.gesturebar.activity.CornerBottomRightActivity;
import com.app.skillist.gesturebar.activity.CornerTopLeftActivity;
import com.app.skillist.gesturebar.activity.CornerTopRightActivity;
import com.app.skillist.gesturebar.activity.MainActivity;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PurchaseManager implements i {
    private final b billingClient;
    private final Activity activity;
    private final String featureKey;
    long purchaseTime = 0;
    String purchaseToken = "";

    private static final HashMap<String, List<String>> skuMap = new HashMap<String, List<String>>();

    static {
        skuMap.put("inapp", Arrays.asList(AppConstants.ADDITIONAL_GESTURE_KEY));
    }

    public PurchaseManager(Activity activity, String featureKey) {
        this.activity = activity;
        this.featureKey = featureKey;
        billingClient = b.a(activity).a(this).a();
        runWhenConnected(null);
    }

    public PurchaseManager(Context context, String featureKey) {
        this.activity = null;
        this.featureKey = featureKey;
        billingClient = b.a(context).a(this).a();
        runWhenConnected(null);
    }

    private void runWhenConnected(final Runnable runnable) {

        if (billingClient.a()) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            // Start the setup process.
            billingClient.a(new d() {
                @Override
                public void a() {
                }

                @Override
                public void a(int responseCode) {
                    if (responseCode == 0) {
                        if (runnable != null) {
                            runnable.run();
                        }
                        queryPurchases();
                    } else {
                        showLocked();
                    }
                }
            });
        }
    }

    public void queryPurchases() {

        List<h> purchases = billingClient.a("inapp").a();
        if (purchases != null && purchases.size() > 0) {
            for (int i = 0; i < purchases.size(); i++) {

                h purchase = purchases.get(i);

                if (StringUtils.equals(purchase.b(), AppConstants.ADDITIONAL_GESTURE_KEY)) {
                    try {
                        String sig = purchase.a();
                        String demo_key = "GPA.3315-3879-5496-56587GPA.3368-8426-9181-28859GPA.3303-4724-1657-41006GPA.3357-3927-2928-95377GPA.3303-3810-7857-04822GPA.3324-3331-8768-42452GPA.3338-3864-9418-14509GPA.3345-6277-5152-24084GPA.3371-7668-1626-98320GPA.3310-3200-2173-81435GPA.3313-4361-0830-99779GPA.3331-1223-0708-28184GPA.3359-4955-3894-03816";

                        // Listed order ids do not count as a valid purchase
                        if (!"".equals(sig) && StringUtils.contains(demo_key, sig)) {
                            updateUi(purchase.d());
                            continue;
                        }

                        JSONObject obj = new JSONObject(purchase.e());
                        int state = obj.optInt("purchaseState");
                        if (state == 0) {
                            purchaseTime = purchase.c();
                            purchaseToken = sig;
                        } else {
                            updateUi(purchase.d());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        updateUi(true);
    }

    @Override
    public void a(int responseCode, List<h> purchases) {
        if (responseCode == 0) {
            queryPurchases();
        }
    }


    public void consumePurchase(String token) {
        billingClient.a(token, new com.android.billingclient.api.f() {
            @Override
            public void a(int responseCode, String purchaseToken) {
                if (responseCode == 0) {
                    try {
                        if (StringUtils.equals(featureKey, AppConstants.MAIN_ACTIVITY_NAME) && MainActivity.context != null) {
                            ((MainActivity) MainActivity.context).revokePro();
                        } else if (StringUtils.equals(featureKey, AppConstants.SERVICE_NAME) && GestureAccessibilityService.context != null) {
                            ((GestureAccessibilityService) GestureAccessibilityService.context).clearProFlag();
                        } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP) && BarBrightnessActivity.context != null) {
                            ((BarBrightnessActivity) BarBrightnessActivity.context).revokePro();
                        } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM) && BarBottomActivity.context != null) {
                            ((BarBottomActivity) BarBottomActivity.context).revokePro();
                        } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_LEFT) && BarLeftActivity.context != null) {
                            ((BarLeftActivity) BarLeftActivity.context).revokePro();
                        } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_RIGHT) && BarRightActivity.context != null) {
                            ((BarRightActivity) BarRightActivity.context).revokePro();
                        } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP_LEFT) && CornerTopLeftActivity.context != null) {
                            ((CornerTopLeftActivity) CornerTopLeftActivity.context).revokePro();
                        } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP_RIGHT) && CornerTopRightActivity.context != null) {
                            ((CornerTopRightActivity) CornerTopRightActivity.context).revokePro();
                        } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM_LEFT) && CornerBottomLeftActivity.context != null) {
                            ((CornerBottomLeftActivity) CornerBottomLeftActivity.context).revokePro();
                        } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM_RIGHT) && CornerBottomRightActivity.context != null) {
                            ((CornerBottomRightActivity) CornerBottomRightActivity.context).revokePro();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    public void launchPurchaseFlow(final String sku, final String skuType) {

        runWhenConnected(new Runnable() {
            @Override
            public void run() {

                e flowParams = e.h()
                        .b(skuType)
                        .a(sku)
                        .a();

                billingClient.a(activity, flowParams);

            }
        });
    }


    void updateUi(boolean isIabServiceAvailable) {
        try {
            if (StringUtils.equals(featureKey, AppConstants.MAIN_ACTIVITY_NAME) && MainActivity.context != null) {
                try {
                    String info = getPurchaseInfo();
                    ((MainActivity) MainActivity.context).setLicensed(isIabServiceAvailable, info);
                } catch (Exception e) {
                    e.printStackTrace();
                    ((MainActivity) MainActivity.context).setServiceEnabled(isIabServiceAvailable);
                }
            } else if (StringUtils.equals(featureKey, AppConstants.SERVICE_NAME) && GestureAccessibilityService.context != null) {
                ((GestureAccessibilityService) GestureAccessibilityService.context).setEnabled(isIabServiceAvailable);
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP) && BarBrightnessActivity.context != null) {
                ((BarBrightnessActivity) BarBrightnessActivity.context).setServiceEnabled(isIabServiceAvailable);
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM) && BarBottomActivity.context != null) {
                ((BarBottomActivity) BarBottomActivity.context).setServiceEnabled(isIabServiceAvailable);
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_LEFT) && BarLeftActivity.context != null) {
                ((BarLeftActivity) BarLeftActivity.context).setServiceEnabled(isIabServiceAvailable);
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_RIGHT) && BarRightActivity.context != null) {
                ((BarRightActivity) BarRightActivity.context).setServiceEnabled(isIabServiceAvailable);
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP_LEFT) && CornerTopLeftActivity.context != null) {
                ((CornerTopLeftActivity) CornerTopLeftActivity.context).setServiceEnabled(isIabServiceAvailable);
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP_RIGHT) && CornerTopRightActivity.context != null) {
                ((CornerTopRightActivity) CornerTopRightActivity.context).setServiceEnabled(isIabServiceAvailable);
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM_LEFT) && CornerBottomLeftActivity.context != null) {
                ((CornerBottomLeftActivity) CornerBottomLeftActivity.context).setServiceEnabled(isIabServiceAvailable);
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM_RIGHT) && CornerBottomRightActivity.context != null) {
                ((CornerBottomRightActivity) CornerBottomRightActivity.context).setServiceEnabled(isIabServiceAvailable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showLocked() {
        try {
            if (StringUtils.equals(featureKey, AppConstants.MAIN_ACTIVITY_NAME) && MainActivity.context != null) {
                ((MainActivity) MainActivity.context).enableByDefault();
            } else if (StringUtils.equals(featureKey, AppConstants.SERVICE_NAME) && GestureAccessibilityService.context != null) {
                ((GestureAccessibilityService) GestureAccessibilityService.context).enableGestures();
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP) && BarBrightnessActivity.context != null) {
                ((BarBrightnessActivity) BarBrightnessActivity.context).enableByDefault();
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM) && BarBottomActivity.context != null) {
                ((BarBottomActivity) BarBottomActivity.context).enableByDefault();
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_LEFT) && BarLeftActivity.context != null) {
                ((BarLeftActivity) BarLeftActivity.context).enableByDefault();
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_RIGHT) && BarRightActivity.context != null) {
                ((BarRightActivity) BarRightActivity.context).enableByDefault();
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP_LEFT) && CornerTopLeftActivity.context != null) {
                ((CornerTopLeftActivity) CornerTopLeftActivity.context).enableByDefault();
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_TOP_RIGHT) && CornerTopRightActivity.context != null) {
                ((CornerTopRightActivity) CornerTopRightActivity.context).enableByDefault();
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM_LEFT) && CornerBottomLeftActivity.context != null) {
                ((CornerBottomLeftActivity) CornerBottomLeftActivity.context).enableByDefault();
            } else if (StringUtils.equals(featureKey, AppConstants.PREFIX_BOTTOM_RIGHT) && CornerBottomRightActivity.context != null) {
                ((CornerBottomRightActivity) CornerBottomRightActivity.context).enableByDefault();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPurchaseInfo() {
        StringBuffer buffer = new StringBuffer();

        if (purchaseTime > 0) {

            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy.MM.dd");
            buffer.append(simpleDateFormat.format(new Date(purchaseTime)));

            simpleDateFormat =
                    new SimpleDateFormat(" a hh : mm\n");

            buffer.append(simpleDateFormat.format(new Date(purchaseTime)));

            if ("".equals(purchaseToken))
                purchaseToken = "Redeem Code";
        }

        buffer.append(purchaseToken);


        return buffer.toString();
    }


    public void endConnection() {
        try {
            billingClient.b();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
