package net.mivabex.opmsdk.base;

/**
 * T is the success payload type; one of onSuccess or onFailed reports each request.
 */
public interface IBaseCallBack<T>  {

    /**
     * 请求成功回调
     */
    void onSuccess(T data);
    /**
     * 请求失败回调
     */
    void onFailed(String errorMsg);
    /**
     * 请求失败回调(包含错误码和错误信息)
     * @param code 错误码
     * @param errorMsg 错误信息
     */
    default void onFailedHandle(String code, String errorMsg) {

    }

}
