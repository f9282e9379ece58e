/*
 * Maps liveness results in two steps. toActivityResult turns the vendor ResultCode into RESULT_OK
 * or one of these constants, and toMessage turns any activity result into the text shown to the
 * person.
 */
package app.pay.flow.chain

import android.app.Activity
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode

/**
 * Activity results of the liveness page (WbxSilentLivenessActivity) and the vendor's result codes
 * they come from.
 */
object ResultCodeMapper {

    /** The camera could not be opened. */
    const val RESULT_CAMERA_ERROR = 2

    /** The liveness session could not run. */
    const val RESULT_ABORTED = 3

    /** No live face in the time allowed. */
    const val RESULT_TIMEOUT = 4

    /** Any other failure of the vendor SDK. */
    const val RESULT_FAILED = 5

    /**
     * The when lists only OK, TIMEOUT and FAILED and has no else, so a new ResultCode value must
     * be added here. This method never returns RESULT_CAMERA_ERROR or RESULT_ABORTED.
     */
    @JvmStatic
    fun toActivityResult(code: ResultCode): Int = when (code) {
        ResultCode.OK -> Activity.RESULT_OK
        ResultCode.TIMEOUT -> RESULT_TIMEOUT
        ResultCode.FAILED -> RESULT_FAILED
    }

    /**
     * What to tell the person about a result of the liveness page; "" for success.
     */
    @JvmStatic
    fun toMessage(activityResult: Int): String = when (activityResult) {
        Activity.RESULT_OK -> ""
        Activity.RESULT_CANCELED -> "已取消人脸识别"
        RESULT_CAMERA_ERROR -> "相机打开失败，请检查相机权限"
        RESULT_ABORTED -> "人脸识别服务初始化失败"
        // Any code not listed falls to the generic message, including RESULT_FAILED (5) and
        // unknown values such as 9.
        RESULT_TIMEOUT -> "识别超时，请重试"
        else -> "人脸识别失败，请重试"
    }
}
