/*
 * Exposes the wallet SDK to uni-app JavaScript. Each @UniJSMethod reads named fields from the
 * incoming JSONObject and forwards them to the static WalletPay calls. Where there is a callback
 * or return value, the reply comes from newCallbackJSONObject, carrying status, errorMsg and
 * optional extra keys. Setters such as setEnvironment, setDefaultValidatePasswordType, setColor
 * and setDebug store settings through WalletPay. evoke is the main flow: it checks that the host
 * context is a live Activity and parses source into an AuthType. It then registers a listener that
 * replies through the kept-alive JS callback and removes itself once it reports.
 */
package com.fenretix.sdk.wepay.interfaces;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.sdk.wepay.constant.FenretixConstants;
import com.fenretix.sdk.wepay.net.bean.AuthType;
import com.fenretix.sdk.wepay.net.bean.AuthTypeKt;
import com.fenretix.sdk.wepay.net.bean.PayAuthType;
import com.fenretix.sdk.wepay.net.bean.Status;
import com.fenretix.sdk.wepay.net.bean.ToolBarBackColorStyle;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: uniapp
 */
public class WalletPayModule extends UniDestroyableModule {

    /**
     * 设置钱包后台环境
     *
     * @param jsonObject JSONObject
     * @param callback   UniJSCallback
     */
    @UniJSMethod
    public void setEnvironment(JSONObject jsonObject, UniJSCallback callback) {
        // Any exception thrown inside the try is answered as FAIL with its message instead of
        // reaching the bridge.
        try {
            String environment = jsonObject.getString("environment");
            WalletPay.setEnvironment(environment);
            callback.invoke(newCallbackJSONObject(Status.SUCCESS.name(), ""));
        } catch (Exception e) {
            callback.invoke(newCallbackJSONObject(Status.FAIL.name(), e.getMessage()));
        }
    }

    /**
     * 当需要使用密码设置该属性
     *
     * @param jsonObject JSONObject
     * @param callback   UniJSCallback
     */
    @UniJSMethod
    public void setDefaultValidatePasswordType(JSONObject jsonObject, UniJSCallback callback) {
        try {
            // The current setting is passed as the fallback argument of toPayAuthType.
            PayAuthType payAuthType = AuthTypeKt.toPayAuthType(jsonObject.getString("payModeOfVerifyPwd"), WalletPay.getCurrentDefaultValidatePasswordType());
            WalletPay.setDefaultValidatePasswordType(payAuthType);
            callback.invoke(newCallbackJSONObject(Status.SUCCESS.name(), ""));
        } catch (Exception e) {
            callback.invoke(newCallbackJSONObject(Status.FAIL.name(), e.getMessage()));
        }
    }

    /**
     * 调起sdk
     *
     * @param jsonObject JSONObject
     * @param jsCallback UniJSCallback
     */
    @UniJSMethod
    public void evoke(JSONObject jsonObject, UniJSCallback jsCallback) {

        try {
            // evoke only continues with a non-null Activity that is not destroyed. Each of the
            // three guards answers FAIL with an empty message and returns before any field is
            // read.
            final Context context = mUniSDKInstance.getContext();
            if (context == null) {
                jsCallback.invoke(newCallbackJSONObject(Status.FAIL.name(), ""));
                return;
            }
            Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                jsCallback.invoke(newCallbackJSONObject(Status.FAIL.name(), ""));
                return;
            }

            if (activity.isDestroyed()) {
                jsCallback.invoke(newCallbackJSONObject(Status.FAIL.name(), ""));
                return;
            }


            // fastjson returns null for missing keys. Only source is validated here; the other
            // values go to WalletPay as they are.
            String targetMerchantId = jsonObject.getString("merchantId");
            String targetWalletId = jsonObject.getString("walletId");
            String targetToken = jsonObject.getString("token");
            String targetSource = jsonObject.getString("source");
            String targetRequestId = jsonObject.getString("requestId");
            String targetPayModeOfVerifyPwd = jsonObject.getString("payModeOfVerifyPwd");
            AuthType targetAuthType = AuthTypeKt.toAuthType(targetSource);
            // This exception is caught at the end of the method and returned as FAIL with this
            // message.
            if (targetAuthType == null) {
                throw new IllegalArgumentException("source 参数不正确");
            }

            // Password validation gets its mode set before evoke. The fallback here is
            // FORCE_PAY_PASSWORD, not the current default that setDefaultValidatePasswordType
            // uses.
            if (AuthType.VALIDATE_PASSWORD == targetAuthType) {
                //需要提前设置密码类型
                PayAuthType payAuthType = AuthTypeKt.toPayAuthType(targetPayModeOfVerifyPwd, PayAuthType.FORCE_PAY_PASSWORD);
                WalletPay.setDefaultValidatePasswordType(payAuthType);
            }

            // The listener can be called with several results. Each branch that reports also
            // removes the listener, and invokeAndKeepAlive keeps the JS callback usable for each
            // report.
            WalletPay.evoke(targetMerchantId, targetWalletId, targetToken, targetAuthType, new OnEvokeResultListenerAdapter() {
                @Override
                public void onEvokeResult(AuthType source, Status status, String errorMsg) {
                    // When the flow started from ACCESS_OWN_PAYCODE, an APP_PAY result is reported
                    // with merchantOrderId. That value comes from WalletPay.getResultObject, or is
                    // an empty string when that returns null.
                    if (targetAuthType == AuthType.ACCESS_OWN_PAYCODE && source == AuthType.APP_PAY) {
                        WalletPay.removeOnEvokeResultListener(this);
                        List<Pair<String, Object>> callbackJSONObjectParams = new ArrayList<>();
                        callbackJSONObjectParams.add(new Pair<>("source", source.name()));
                        Object resultObject = WalletPay.getResultObject();
                        callbackJSONObjectParams.add(new Pair<>("merchantOrderId", resultObject != null ? resultObject.toString() : ""));
                        jsCallback.invokeAndKeepAlive(newCallbackJSONObject(status.name(), errorMsg, callbackJSONObjectParams.toArray(new Pair[0])));
                    } else if (source == AuthType.ACCESS_OWN_PAYCODE && status != Status.SUCCESS) {
                        // Reached only for a non-success result. For ACCESS_OWN_PAYCODE,
                        // ACCESS_CARDlIST and ACCESS_SAFETY, a SUCCESS falls through every branch,
                        // so nothing is sent and the listener stays registered for a later result.
                        WalletPay.removeOnEvokeResultListener(this);
                        jsCallback.invokeAndKeepAlive(newCallbackJSONObject(status.name(), errorMsg, new Pair<>("source", source.name())));
                    } else if (source == AuthType.ACCESS_CARDlIST && status != Status.SUCCESS) {
                        WalletPay.removeOnEvokeResultListener(this);
                        jsCallback.invokeAndKeepAlive(newCallbackJSONObject(status.name(), errorMsg, new Pair<>("source", source.name())));
                    } else if (source == AuthType.ACCESS_SAFETY && status != Status.SUCCESS) {
                        WalletPay.removeOnEvokeResultListener(this);
                        jsCallback.invokeAndKeepAlive(newCallbackJSONObject(status.name(), errorMsg, new Pair<>("source", source.name())));
                    } else if (source != AuthType.ACCESS_OWN_PAYCODE && source != AuthType.ACCESS_CARDlIST && source != AuthType.ACCESS_SAFETY) {
                        // Every other source reports its first result, whatever the status, and
                        // stops listening.
                        WalletPay.removeOnEvokeResultListener(this);
                        jsCallback.invokeAndKeepAlive(newCallbackJSONObject(status.name(), errorMsg, new Pair<>("source", source.name())));
                    }
                }
            }, targetRequestId);
        } catch (Exception e) {
            // Any exception from parsing or from the WalletPay.evoke call is answered once as FAIL
            // with its message.
            jsCallback.invoke(newCallbackJSONObject(Status.FAIL.name(), e.getMessage()));
        }

    }

    /**
     * 设置UI风格
     *
     * @param jsonObject JSONObject
     */
    @UniJSMethod(uiThread = false)
    public void setColor(JSONObject jsonObject) {
        Log.e("Fenretix", "begin setColor");
        String targetButtonColor = jsonObject.getString("buttonColor");
        String targetToolBarColor = jsonObject.getString("toolBarColor");
        String targetButtonTextColor = jsonObject.getString("buttonTextColor");
        String targetToolBarTextColor = jsonObject.getString("toolBarTextColor");
        // Each colour falls back to its default when empty, unparseable or parsing to 0; see
        // getValueOrDefaultForColor.
        WalletPay.setColor(getValueOrDefaultForColor(targetButtonColor, "#FF5252"),
                getValueOrDefaultForColor(targetToolBarColor, "#f3f4f6"),
                getValueOrDefaultForColor(targetButtonTextColor, "#FFFFFF"),
                getValueOrDefaultForColor(targetToolBarTextColor, "#666666"));
    }

    /**
     * 设置ToolBar返回图片
     *
     * @param jsonObject JSONObject
     */
    @UniJSMethod(uiThread = false)
    public void setToolBarBackImg(JSONObject jsonObject) {
        Log.e("Fenretix", "begin setToolBarBackImg");
        Integer toolBarBackImgColor = jsonObject.getInteger("toolBarBackImgColor");
        // Only whether the key is present matters: any number selects BLACK and an absent key
        // selects WHITE.
        WalletPay.setToolBarBackImg(toolBarBackImgColor != null ? ToolBarBackColorStyle.BLACK : ToolBarBackColorStyle.WHITE);
    }

    /**
     * 获取SDK 版本号
     *
     * @return JSONObject
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getSdkVersion() {
        Log.e("Fenretix", "begin getSdkVersion");
        Pair<String, Object> pair = new Pair<>("version", WalletPay.getSdkVersion());
        // Returned synchronously, with the version under the key version next to status and
        // errorMsg.
        return newCallbackJSONObject(Status.SUCCESS.name(), "", pair);
    }

    /**
     * 清除钱包缓存
     */
    @UniJSMethod(uiThread = false)
    public void clearWalletCache() {
        Log.e("Fenretix", "begin destroyForWebBox");
        WalletPay.clearWalletCache();
    }

    /**
     * 设置是否开启调试模式
     *
     * @param jsonObject JSONObject
     */
    @UniJSMethod(uiThread = false)
    public void setDebug(JSONObject jsonObject) {
        Log.e("Fenretix", "begin setDebug");
        Boolean debug = jsonObject.getBoolean("debug");
        // An absent or null debug flag counts as false.
        WalletPay.setDebug(debug != null && debug);
    }

    /**
     * 开启随机键盘布局
     *
     * @param jsonObject JSONObject
     */
    @UniJSMethod(uiThread = false)
    public void setRandomKeyboard(JSONObject jsonObject) {
        Log.e("Fenretix", "begin setRandomKeyboard");
        Boolean random = jsonObject.getBoolean("random");
        // Same null-to-false rule as setDebug.
        WalletPay.setRandomKeyboard(random != null && random);
    }

    /**
     * 删除指定商户id和钱包id的证书
     *
     * @param jsonObject JSONObject
     * @param callback   UniJSCallback
     */
    @UniJSMethod
    public void deleteCer(JSONObject jsonObject, UniJSCallback callback) {
        Log.e("Fenretix", "begin deleteCer");
        String merchantId = jsonObject.getString("merchantId");
        String walletId = jsonObject.getString("walletId");
        // Every map entry becomes a top-level key of the reply. The status is SUCCESS whatever the
        // map holds.
        Map<String, Object> hashMap = WalletPay.deleteCert(merchantId, walletId);
        Set<Map.Entry<String, Object>> set = hashMap.entrySet(); // 获取HashMap的Entry集合
        List<Pair<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : set) {
            Pair<String, Object> pair = new Pair<>(entry.getKey(), entry.getValue());
            list.add(pair);
        }
        callback.invoke(newCallbackJSONObject(Status.SUCCESS.name(), "", list.toArray(new Pair[0])));
    }

    /**
     * 更新SDK请求超时时间。
     *
     * @param jsonObject JSONObject
     */
    @UniJSMethod(uiThread = false)
    public void setTimeoutSeconds(JSONObject jsonObject) {
        Log.e("Fenretix", "begin setTimeoutSeconds");
        // getIntValue yields 0 for a missing key, and that 0 is passed on unchanged.
        int timeoutSeconds = jsonObject.getIntValue("timeoutSeconds");
        FenretixConstants.Http.setTimeoutSeconds(timeoutSeconds);
    }

    /**
     * 获取设备号
     *
     * @return JSONObject
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getDeviceNumber(UniJSCallback jsCallback) {
        Log.e("Fenretix", "begin getDeviceNumber");
        // Returned synchronously under the key deviceNumber.
        Pair<String, Object> pair = new Pair<>("deviceNumber", WalletPay.getDeviceNumber());
        return newCallbackJSONObject(Status.SUCCESS.name(), "", pair);
    }


    @Override
    public void destroy() {

    }

    private static String getValueOrDefaultForColor(String color, String defaultColor) {
        try {
            // Color.parseColor throws on an unknown string, which the catch turns into the
            // default. A string that parses to 0, such as #00000000, is also replaced. Example:
            // empty or xyz gives the default, while #FF0000 is kept.
            return !TextUtils.isEmpty(color) && Color.parseColor(color) != 0 ? color : defaultColor;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultColor;
        }
    }

    @SafeVarargs
    private static JSONObject newCallbackJSONObject(String status, String message, Pair<String, Object>... params) {
        JSONObject result = new JSONObject();
        // Params are written after status and errorMsg, so a param with either key overwrites it.
        // A null varargs array adds nothing.
        result.put("status", status);
        result.put("errorMsg", message);
        if (params != null) {
            for (Pair<String, Object> param : params) {
                result.put(param.first, param.second);
            }
        }
        return result;
    }
}
