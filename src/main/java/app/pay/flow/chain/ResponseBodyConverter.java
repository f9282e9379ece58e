/*
 * Turns a Retrofit response body into a typed result. It reads the whole body as text and decides
 * a result code from its status and code fields. It then either throws a ResultException carrying
 * that code and a message, or parses the same text with the Gson adapter. Some listed server codes
 * count as success and go on to parsing. One particular code also deletes the stored certificate
 * for the current merchant and wallet before the exception is thrown. A body that cannot be parsed
 * as JSON marks the response invalid in shared context.
 */
package app.pay.flow.chain;

import android.text.TextUtils;

import com.fenretix.sdk.wepay.base.exception.ErrorCode;
import com.fenretix.sdk.wepay.base.exception.ResultException;
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper;
import com.fenretix.sdk.wepay.core.meta.KeyMeta;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body can be read only once, so the text is kept and later re-encoded for Gson.
        String msg = value.string();
        DebugLogUtils.d("msg:" + msg);
        // Stays "200" when status is absent or equals SUCCESS.
        String errorCode = "200";
        try {
            JSONObject object = new JSONObject(msg);
            if (object.has("status") && !"SUCCESS".equals(object.getString("status"))) {
                if (object.has("code")) {
                    errorCode = object.getString("code");
                    // These codes are treated as success; for example, status FAIL with code
                    // EJ0000302 is parsed into T as if it had succeeded.
                    if (ErrorCode.EJ0000518.name().equals(errorCode)) {
                        errorCode = "200";
                    }
                    if (ErrorCode.EJ0000302.name().equals(errorCode)) {
                        errorCode = "200";
                    }
                    if (ErrorCode.EJ0000120.name().equals(errorCode)) {
                        errorCode = "200";
                    }
                    if (ErrorCode.EJ0000121.name().equals(errorCode)) {
                        errorCode = "200";
                    }
                    if (ErrorCode.EJ0000312.name().equals(errorCode)) {
                        errorCode = "200";
                    }
                    if (ErrorCode.EJ0000410.name().equals(errorCode)) {
                        errorCode = "200";
                    }
                    if (ErrorCode.EJ0000169.name().equals(errorCode)) {
                        errorCode = "200";
                    }
                    if (ErrorCode.EJ0000020.name().equals(errorCode)) {
                        errorCode = "200";
                    }
                } else if (object.has("errorCode")) {
                    // With status FAIL and only errorCode X1, the exception carries code X1; with
                    // neither code field, the code is "10000".
                    errorCode = object.getString("errorCode");
                } else {
                    errorCode = "10000";
                }
            } else {
                errorCode = "200";
            }
            // Later fields win when non-empty: cause over error, error over errorMessage, and
            // errorMessage over message.
            String error = "";
            if (object.has("message")) {
                error = object.getString("message");
            }
            if (object.has("errorMessage") && !TextUtils.isEmpty(object.getString("errorMessage"))) {
                error = object.getString("errorMessage");
            }
            if (object.has("error") && !TextUtils.isEmpty(object.getString("error"))) {
                error = object.getString("error");
            }
            if (object.has("cause") && !TextUtils.isEmpty(object.getString("cause"))) {
                error = object.getString("cause");
            }
            if (ErrorCode.EJ0000998.name().equals(errorCode)) {
                KeyMeta keyMeta = KeyMeta.instance;
                // Runs before the throw below, so the certificate is already deleted when the
                // caller sees the error.
                WalletPay.deleteCert(keyMeta.getMerchantId(), keyMeta.getWalletId());
            }
            if (TextUtils.isEmpty(msg) || !errorCode.equals("200")) {
                throw new ResultException(errorCode, error);
            }
            MediaType contentType = value.contentType();
            // Uses the charset named by the content type, or UTF-8 if none is given.
            Charset charset = contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
            InputStream inputStream = new ByteArrayInputStream(msg.getBytes(charset));
            Reader reader = new InputStreamReader(inputStream, charset);
            JsonReader jsonReader = gson.newJsonReader(reader);
            return adapter.read(jsonReader);
        } catch (JSONException e) {
            DebugLogUtils.e("code=" + errorCode + ", error=" + e.getMessage());
            // Flags the response as invalid in shared context before rethrowing with the code
            // found so far.
            FenretixContextHelper.setResponseInvalid(true);
            throw new ResultException(errorCode, e.getMessage());
        } catch (MalformedJsonException e) {
            // A successful status whose body does not parse is no result
            DebugLogUtils.e("code=" + errorCode + ", error=" + e.getMessage());
            throw new ResultException(errorCode, e.getMessage());
        } finally {
            // Closes the body on every path, including those that throw.
            value.close();
        }
    }
}
