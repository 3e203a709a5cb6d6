/*
 * Wraps each named cloud query in an Observable built by request. The query is sent only when the
 * Observable is subscribed, and the answer is posted to the main looper. An answer is delivered
 * only if its emitter is still in mPending, the state shared by the senders, the posted answers
 * and onDestroy. Emptying that set is how late answers get dropped. String answers pass through as
 * received; the others are parsed by fastjson into the asked JSONObject or JSONArray.
 */
package com.syteno.camera.cloud.business;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.CloudStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The cloud queries for stored video. Each sends one named request with its parameters and emits
 * the cloud's answer once, on the main thread as the network layer delivers it; a cloud error ends
 * it with an error whose message is the error code.
 */
public class CameraBusiness {

    /**
     * Bound to the main looper, so every onNext, onComplete and onError below runs on the main
     * thread, whichever thread the network callback comes on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Emitters whose answer has not yet been delivered. It is a concurrent set because emitters
     * are added on the subscribing thread, removed on the main thread, and cleared by onDestroy
     * from its caller's thread.
     */
    private final Set<ObservableEmitter<?>> mPending = ConcurrentHashMap.newKeySet();

    public Observable<JSONObject> queryCloudStorageServiced(String uuid, String productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("productId", productId);
        return request("cloud.served", params, JSONObject.class);
    }

    public Observable<JSONArray> queryCloudMediaCount(String devId, String timeZone) {
        Map<String, Object> params = new HashMap<>();
        params.put("devId", devId);
        params.put("timeZone", timeZone);
        return request("cloud.days", params, JSONArray.class);
    }

    public Observable<JSONObject> getCloudSecret(String devId) {
        Map<String, Object> params = new HashMap<>();
        params.put("devId", devId);
        return request("cloud.secret", params, JSONObject.class);
    }

    public Observable<JSONObject> getCloudAuthority(String devId) {
        Map<String, Object> params = new HashMap<>();
        params.put("devId", devId);
        return request("cloud.authority", params, JSONObject.class);
    }

    /**
     * offset and pageSize go into the map as ints; the two bounds go in as the strings given.
     */
    public Observable<JSONObject> getCloudTimeRange(String devId, String startTime, String endTime, int offset, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("devId", devId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("offset", offset);
        params.put("pageSize", pageSize);
        return request("cloud.timeRange", params, JSONObject.class);
    }

    public Observable<JSONArray> getCloudTimeLine(String devId, String startTime, String endTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("devId", devId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return request("cloud.timeLine", params, JSONArray.class);
    }

    /**
     * Asks with String.class, so the answer text reaches the subscriber unparsed.
     */
    public Observable<String> getMediaPrefixs(String devId, String prefixs) {
        Map<String, Object> params = new HashMap<>();
        params.put("devId", devId);
        params.put("prefixs", prefixs);
        return request("cloud.tags", params, String.class);
    }

    /**
     * Answers that arrive after this are dropped.
     */
    public void onDestroy() {
        mPending.clear();
    }

    /**
     * Nothing is sent until subscription, and each new subscription sends the request again with
     * the same params.
     */
    private <T> Observable<T> request(final String api, final Map<String, Object> params, final Class<T> type) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> emitter) {
                // The emitter is registered before the request goes out, so it is already pending
                // by the time any answer's Runnable runs.
                mPending.add(emitter);
                CloudStorage.request(api, params, new CloudStorage.Callback() {
                    @Override
                    public void onSuccess(final String result) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // remove succeeds at most once per emitter, so only one answer is
                                // emitted. After onDestroy it fails. Example: if onDestroy runs
                                // between onSuccess and this Runnable, remove returns false and
                                // nothing is emitted.
                                if (mPending.remove(emitter)) {
                                    // JSON.parseObject turns the text into the asked type, e.g. an
                                    // array text into a JSONArray for the day list; a String
                                    // answer is only cast.
                                    emitter.onNext(type == String.class ? type.cast(result) : JSON.parseObject(result, type));
                                    emitter.onComplete();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String errorCode, String errorMsg) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the error code goes into the exception message; errorMsg is
                                // not passed on.
                                if (mPending.remove(emitter)) {
                                    emitter.onError(new Exception(errorCode));
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
