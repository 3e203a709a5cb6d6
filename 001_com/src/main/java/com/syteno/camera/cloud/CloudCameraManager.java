/*
 * Fetches cloud-storage metadata for a camera through CameraBusiness and drives playback through a
 * CloudCamera, reporting outcomes to ICloudManagerCallback as ServedStatus codes. initCameraCloud
 * zips four requests to work out the service state and cache the day list, encrypt key and
 * authority JSON. queryCloudMediaCount refreshes the same values as a chain. getTimeRange and
 * getCloudTimeLine page through recordings and pass media prefixes to the player.
 * playCloudDataWithStartTime reads the cached key and authority, so it relies on an earlier
 * successful init or query. The code field carries a status between calls, and the day, time-piece
 * and prefix lists are static.
 */
package com.syteno.camera.cloud;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.camera.camerasdk.callback.OperationCallBack;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.cloud.bean.CloudDayBean;
import com.tuya.smart.camera.tuyadeleagte.bean.TimePieceBean;
import com.syteno.camera.cloud.business.CameraBusiness;
import com.syteno.camera.cloud.utils.TimeZoneUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class CloudCameraManager implements ICloudCameraManager {

    private CameraBusiness mCameraBusiness;
    private CloudCamera mCloudCamera;

    /**
     * Server error messages compared with a Throwable's message in initCameraCloud to choose the
     * reported code.
     */
    public static final String ERROR_QUERY = "100006";
    public static final String ERROR_NO_SERVES = "100001";
    /**
     * Possible servedStatus values. getCloudServiced tests only running, expire and release, so
     * create maps to NO_SERVES like any other value.
     */
    private static final String CLOUD_CREATE = "create";
    private static final String CLOUD_RUNNING = "running";
    private static final String CLOUD_EXPIRE = "expire";
    private static final String CLOUD_RELEASE = "release";
    /**
     * Passed to getCloudServiced to choose between the with-recordings and without-recordings form
     * of a status.
     */
    private static final int DATA = 1;
    private static final int NO_DATA = 0;
    private static final String TAG = "CameraCloudCacheManager";
    private static volatile CloudCameraManager cloudCameraManager;
    /**
     * Stored by initCameraCloud or queryCloudMediaCount and read by playCloudDataWithStartTime. It
     * stays null until one of them reads a secret.
     */
    private String mEncryptKey;
    private String mAuthorityJson;
    /**
     * Raw time-line response from the last getCloudTimeLine, handed to the caller once the prefix
     * request succeeds.
     */
    private Object mTimePieces;
    /**
     * Status shared between requests. It is written in stream callbacks and read by later ones, so
     * getTimeRange and parts of queryCloudMediaCount report whatever value an earlier call left.
     */
    private int code;
    private String servedStatus;
    /**
     * Each refresh clears the current list and then replaces it with a newly parsed one. A
     * reference returned earlier by getDayBeanList therefore becomes empty instead of showing the
     * new days.
     */
    private static List<CloudDayBean> mDayBeanList = new ArrayList<>();
    private static List<TimePieceBean> mTimePieceList = new ArrayList<>();
    /**
     * Prefix values from the last time line, sent as a JSON array to getMediaPrefixs.
     */
    private static List<Integer> mPrefixs = new ArrayList<>();

    private CloudCameraManager() {
        mCameraBusiness = new CameraBusiness();
        mCloudCamera = new CloudCamera();
    }

    /**
     * Besides creating the singleton with double-checked locking, every call installs a global
     * RxJava error handler. The handler unwraps UndeliverableException and ignores IOException and
     * InterruptedException. It passes NullPointerException, IllegalArgumentException and
     * IllegalStateException to the current thread's uncaught-exception handler, and does nothing
     * for any other type.
     */
    public static CloudCameraManager getInstance() {
        if (cloudCameraManager == null) {
            synchronized (CloudCameraManager.class) {
                if (cloudCameraManager == null) {
                    cloudCameraManager = new CloudCameraManager();
                }
            }
        }
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if (e instanceof UndeliverableException) {
                    e = e.getCause();
                }
                if ((e instanceof IOException)) {
                    return;
                }
                if (e instanceof InterruptedException) {
                    return;
                }
                if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    return;
                }
                if (e instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    return;
                }
            }
        });

        return cloudCameraManager;
    }

    @Override
    public void registorOnCloudCameraVideoListener(OnCloudCameraVideoListener listener){
        mCloudCamera.registorOnCloudCameraVideoListener(listener);
    }

    /**
     * The list is sorted when it is loaded, so this returns its greatest entry under
     * CloudDayBean's ordering, or null when no days are cached.
     */
    public CloudDayBean getLastCloudDay() {
        if (mDayBeanList.size() > 0) {
            return mDayBeanList.get(mDayBeanList.size() - 1);
        }
        return null;
    }

    /**
     * Runs the service, media-count, secret and authority requests on a new thread and delivers
     * the result on the main thread. zip waits for all four. The zip function returns "" only when
     * the service answered, the day list is non-empty, and the secret and authority are present;
     * every other branch sets code and returns null. RxJava 2 turns a null from a zip function
     * into a NullPointerException, so those branches reach the error consumer carrying the code
     * they set.
     */
    @SuppressLint("CheckResult")
    @Override
    public void initCameraCloud(DeviceBean bean, ICloudManagerCallback callback) {
        // A null bean returns before either callback is called.
        if (bean == null) {
            return;
        }
        // A failed request that matches no known message reports a query error, not the code of
        // an earlier call.
        code = ServedStatus.ERROR_QUERY_CODE;

        if(null != mCloudCamera){
            mCloudCamera.initCloudCameraPlayer();
        }

        Observable<JSONObject> observableServed = mCameraBusiness.queryCloudStorageServiced(bean.getUuid(), bean.getProductId());
        Observable<JSONArray> observableMediaCount = mCameraBusiness.queryCloudMediaCount(bean.getDevId(), TimeZone.getDefault().getID());
        Observable<JSONObject> observableSecret = mCameraBusiness.getCloudSecret(bean.getDevId());
        Observable<JSONObject> observableAuthority = mCameraBusiness.getCloudAuthority(bean.getDevId());
        Observable.zip(observableServed, observableMediaCount, observableSecret, observableAuthority, new Function4<JSONObject, JSONArray, JSONObject, JSONObject, Object>() {

            @Override
            public Object apply(JSONObject cloudServedResult, JSONArray mediaCountResult, JSONObject secretResult, JSONObject authorityResult) {
                Log.d(TAG, " o " + cloudServedResult);
                if (cloudServedResult == null) {
                    code = ServedStatus.NO_SERVES;
                    return null;
                }
                if (cloudServedResult.size() == 0) {
                    servedStatus = "unServed";
                    code = ServedStatus.NO_SERVES;
                    return null;
                }
                servedStatus = cloudServedResult.getString("servedStatus");

                // Example: servedStatus "running" with no media count gives SERVES_NO_CLOUD_DATA
                // (10002), while "expire" gives EXPIRED_SERVES_NO_CLOUD_DATA (10005).
                if (mediaCountResult == null) {
                    code = getCloudServiced(NO_DATA);
                    return null;
                }
                mDayBeanList.clear();
                mDayBeanList = JSONArray.parseArray(mediaCountResult.toJSONString(), CloudDayBean.class);
                if (mDayBeanList != null && mDayBeanList.size() > 0) {
                    // The sort puts the days in CloudDayBean's order, which getLastCloudDay
                    // depends on.
                    Collections.sort(mDayBeanList);
                    if (secretResult == null) {
                        code = ServedStatus.ERROR_QUERY_CODE;
                        return null;
                    }
                    mEncryptKey = secretResult.getString("encryptKey");
                    if (TextUtils.isEmpty(mEncryptKey)) {
                        code = ServedStatus.ERROR_QUERY_CODE;
                        return null;
                    }
                    if (authorityResult == null) {
                        code = ServedStatus.ERROR_QUERY_CODE;
                        return null;
                    }
                    mAuthorityJson = authorityResult.toJSONString();
                    // Any non-null value lets the stream emit. The success consumer ignores the
                    // value and computes the code itself.
                    return "";
                }
                code = getCloudServiced(NO_DATA);
                return null;
            }

        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        Log.d(TAG, " o " + o);
                        // Example: servedStatus "release" gives EXPIRED_SERVES_DATA (10004), and
                        // any status other than running, expire or release gives NO_SERVES.
                        code = getCloudServiced(DATA);
                        callback.onSuccess(o, code);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, " o " + throwable.getMessage());
                        // A matching server message overrides code. Otherwise the value set inside
                        // the zip function, or ERROR_QUERY_CODE, is reported.
                        if (ERROR_QUERY.equals(throwable.getMessage())) {
                            code = ServedStatus.ERROR_QUERY_CODE;
                        } else if (ERROR_NO_SERVES.equals(throwable.getMessage())) {
                            code = ServedStatus.NO_SERVES;
                        }
                        callback.onError(code);
                    }
                });
    }


    /**
     * Chains the day list, secret and authority requests, and callBack.onSuccess fires once per
     * stage: first the sorted day list with QUERY_SUCCESS, then the encrypt key, then the
     * authority JSON. An empty day list is reported alone and ends the chain; a failure reports
     * ERROR_QUERY_CODE.
     */
    @SuppressLint("CheckResult")
    public void queryCloudMediaCount(String devId, String timeZoneId, ICloudManagerCallback callBack) {
        // Converts the zone id with TimeZoneUtils.getTimezoneGCMById, whereas initCameraCloud
        // sends the raw default zone id. No observeOn is applied, so callBack is not moved to the
        // main thread.
        mCameraBusiness.queryCloudMediaCount(devId, TimeZoneUtils.getTimezoneGCMById(timeZoneId))
                .subscribeOn(Schedulers.newThread())
                .concatMap(new Function() {
                    @Override
                    public Object apply(Object mediaCountResult) {
                        mDayBeanList.clear();
                        mDayBeanList = JSONArray.parseArray(((JSONArray) mediaCountResult).toJSONString(), CloudDayBean.class);
                        if (mDayBeanList != null && mDayBeanList.size() > 0) {
                            Collections.sort(mDayBeanList);
                            callBack.onSuccess(mDayBeanList, ServedStatus.QUERY_SUCCESS);
                            // A non-empty list continues to the secret request. An empty one
                            // completes through Observable.empty, so the later stages never run.
                            return mCameraBusiness.getCloudSecret(devId);
                        }
                        callBack.onSuccess(mDayBeanList, ServedStatus.QUERY_SUCCESS);
                        return Observable.empty();
                    }
                })
                .concatMap(new Function() {

                    @Override
                    public Object apply(Object secretResult) {
                        L.d(TAG, "o  flatMap +++++" + secretResult);
                        mEncryptKey = ((JSONObject) secretResult).getString("encryptKey");
                        // Reports with whatever code holds from earlier calls, not QUERY_SUCCESS.
                        callBack.onSuccess(mEncryptKey, code);
                        return mCameraBusiness.getCloudAuthority(devId);
                    }
                })
                .onErrorReturn(new Function() {
                    @Override
                    public Object apply(Object o) {
                        L.d(TAG, "o  onErrorReturn +++++" + o);
                        return "Error Return";
                    }
                })
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject authorityResult) {
                        L.d(TAG, "o  +++++" + authorityResult);
                        mAuthorityJson = authorityResult.toJSONString();
                        callBack.onSuccess(mAuthorityJson, code);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        L.d(TAG, "  Throwable   ++ ++++" + throwable);
                        callBack.onError(ServedStatus.ERROR_QUERY_CODE);
                    }
                });
    }


    /**
     * Requests one page of recordings between the day's start and end times, passing offset and
     * pageSize through unchanged. Results are observed on an io thread, so callBack runs off the
     * main thread.
     */
    @Override
    @SuppressLint("CheckResult")
    public void getTimeRange(CloudDayBean dayBean, String devId, int offset, int pageSize, ICloudManagerCallback callBack) {
        mCameraBusiness.getCloudTimeRange(devId, String.valueOf(dayBean.getCurrentStartDayTime()), String.valueOf(dayBean.getCurrentDayEndTime()), offset, pageSize)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject timeRangeResult) {
                        L.d(TAG, "o  getTimeRange +++++ " + timeRangeResult);
                        // A missing totalCount unboxes null and throws, which RxJava sends to the
                        // error consumer as ERROR_QUERY_CODE. A count of 0 reports
                        // NO_TIME_RANG_DATA (10007).
                        int totalCount = timeRangeResult.getInteger("totalCount");
                        if (totalCount > 0) {
                            JSONArray jsonArray = timeRangeResult.getJSONArray("datas");
                            // The success code is whatever an earlier call left in code.
                            callBack.onSuccess(jsonArray, code);
                        } else {
                            callBack.onError(ServedStatus.NO_TIME_RANG_DATA);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.d(TAG, "  Throwable   ++ ++++" + throwable);
                        callBack.onError(ServedStatus.ERROR_QUERY_CODE);
                    }
                });
    }


    /**
     * Loads the time pieces for a span, then requests media data for their prefixes. observeOn
     * comes before concatMap, so the mapping step runs on the main thread. On success the stored
     * time-line JSON goes to callBack with QUERY_SUCCESS before the prefix response is passed to
     * the player's configCloudDataTags.
     */
    @Override
    public void getCloudTimeLine(String devId, String startTime, String endTime, ICloudManagerCallback callBack) {
        mCameraBusiness.getCloudTimeLine(devId, startTime, endTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .concatMap(new Function() {
                    @Override
                    public Object apply(Object timeLineResult) {
                        mTimePieces = timeLineResult;
                        mTimePieceList.clear();
                        mTimePieceList = JSONArray.parseArray(((JSONArray) timeLineResult).toJSONString(), TimePieceBean.class);
                        L.d(TAG, "o  getTimeLineInfo +++++ " + timeLineResult);
                        if (mTimePieceList != null && mTimePieceList.size() > 0) {
                            // Example: three time pieces produce a three-element prefix list, sent
                            // as one JSON array string.
                            mPrefixs.clear();
                            for (int i = 0; i < mTimePieceList.size(); i++) {
                                mPrefixs.add(mTimePieceList.get(i).getPrefix());
                            }
                            return mCameraBusiness.getMediaPrefixs(devId, JSON.toJSONString(mPrefixs));
                        }
                        // RxJava 2 rejects a null from a concatMap mapper with a
                        // NullPointerException, so an empty time line reaches the error consumer
                        // with this code set.
                        code = ServedStatus.NO_TIME_PIECE_DATA;
                        return null;
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String prefixResult) {
                        L.d(TAG, "o  configCloudDataTags +++++ " + prefixResult);
                        callBack.onSuccess(mTimePieces, ServedStatus.QUERY_SUCCESS);
                        if(null != mCloudCamera){
                            mCloudCamera.configCloudDataTags(prefixResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (ServedStatus.NO_TIME_PIECE_DATA == code) {
                            // Consumed here, so a later failed query is not reported as no data.
                            code = ServedStatus.QUERY_SUCCESS;
                            callBack.onError(ServedStatus.NO_TIME_PIECE_DATA);
                        } else {
                            callBack.onError(ServedStatus.ERROR_QUERY_CODE);
                        }
                    }
                });
    }

    @Override
    public void playCloudDataWithStartTime(long startTime, long endTime, boolean isEvent, OperationCallBack callBack, OperationCallBack playFinishedCallBack) {
        // Uses the cached authority JSON and encrypt key. Both are null if no init or query has
        // stored them.
        mCloudCamera.playCloudDataWithStartTime(startTime, endTime, isEvent, mAuthorityJson, mEncryptKey, callBack, playFinishedCallBack);
    }

    @Override
    public void pausePlayCloudVideo() {
        mCloudCamera.pausePlayCloudVideo();
    }

    @Override
    public void resumePlayCloudVideo() {
        mCloudCamera.resumePlayCloudVideo();
    }

    @Override
    public void stopPlayCloudVideo() {
        mCloudCamera.stopPlayCloudVideo();
    }

    /**
     * Clears the cached lists, destroys the player and removes the frame listener, then drops the
     * singleton. The next getInstance builds a new manager with a new CloudCamera, and the cached
     * key, authority and code are not carried over.
     */
    @Override
    public void onDestroy() {
        mCameraBusiness.onDestroy();
        mDayBeanList.clear();
        mTimePieceList.clear();
        mCloudCamera.destroyCamera();
        mCloudCamera.registorOnCloudCameraVideoListener(null);
        cloudCameraManager = null;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    public String getAuthorityJson() {
        return mAuthorityJson;
    }

    @Override
    public List<CloudDayBean> getDayBeanList() {
        return mDayBeanList;
    }


    /**
     * Maps servedStatus and type to a code. running gives 10003 with recordings and 10002 without.
     * expire or release gives 10004 or 10005. Anything else, including null or create, gives
     * NO_SERVES (10001).
     */
    private int getCloudServiced(int type) {
        if (CLOUD_RUNNING.equals(servedStatus)) {
            if (type == DATA) {
                return ServedStatus.SERVES_DATA;
            } else {
                return ServedStatus.SERVES_NO_CLOUD_DATA;
            }
        } else if (CLOUD_EXPIRE.equals(servedStatus) || CLOUD_RELEASE.equals(servedStatus)) {
            if (type == DATA) {
                return ServedStatus.EXPIRED_SERVES_DATA;
            } else {
                return ServedStatus.EXPIRED_SERVES_NO_CLOUD_DATA;
            }
        }
        return ServedStatus.NO_SERVES;
    }

    /**
     * onSuccess receives a result and a ServedStatus code, and onError receives only a
     * ServedStatus code.
     */
    public interface ICloudManagerCallback<T> {

        void onSuccess(T t, int type);

        void onError(int code);
    }
}
