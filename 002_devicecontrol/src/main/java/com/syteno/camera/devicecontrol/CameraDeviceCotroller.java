/*
 * Controls the data points of one camera. The constructor opens a device handle, registers a dp
 * listener and builds operators from the cached device bean. Each publish records an
 * OperatorMsgBean in a pending list, and dpOperate either publishes the encoded dps or asks the
 * device for the value of a read-only dp. Confirmation comes only through onDpUpdate, which
 * refreshes the cached values and then fires success for each updated dp that still has a pending
 * entry. Publish or read errors remove the pending entry and report failure.
 */
package com.syteno.camera.devicecontrol;

import android.text.TextUtils;

import com.tuya.smart.android.camera.api.ITuyaHomeCamera;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.bean.OperatorMsgBean;
import com.syteno.camera.devicecontrol.utils.CRC32;
import com.syteno.camera.devicecontrol.utils.CameraUtils;
import com.syteno.camera.devicecontrol.utils.IntToButeArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraDeviceCotroller implements ITuyaCameraDevice {
    private static final String TAG = "CameraDeviceCotroller";
    private DpCamOperatorManager mDpCamOperatorManager;
    private ITuyaDevice mDevice;

    /**
     * Pending requests that the device has not yet echoed. dpOperate sets each entry's id to its
     * dp id, which is the key that onDpUpdate and the error paths match on.
     */
    private List<OperatorMsgBean> mOperatorMsgCache =  new ArrayList<>();
    public interface OnOperatorMsgListener{
        boolean onClearMsg(String msgId);
    }
    private OnOperatorMsgListener mOnOperatorMsgListener = new OnOperatorMsgListener() {
        @Override
        public boolean onClearMsg(String msgId) {
            if(TextUtils.isEmpty(msgId))return false;
            OperatorMsgBean result = null;
            // Removes only the first match. For example, if dp "x" is published twice before any
            // echo, there are two entries, and each echo clears one of them and fires one success.
            for(OperatorMsgBean  item : mOperatorMsgCache){
                if(null !=item.getId() && item.getId().equals(msgId)){
                    result = item;
                    break;
                }
            }
            if(result != null){
                mOperatorMsgCache.remove(result);
            }
            L.d(TAG,"onClearMsg " + msgId + " found " + (result != null) + " size " + mOperatorMsgCache.size());
            return (result != null);
        }
    };
    public CameraDeviceCotroller(String devId){

        // The device handle and the operator manager come from the SDK's device data, so the
        // cached DeviceBean's schema decides which dps are supported.
        this.mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        this.mDevice.registerDevListener(mTuyaDeviceListener);
        mDpCamOperatorManager = new DpCamOperatorManager(deviceBean);
    }

    /**
     * Ids in the read-only list are read with getDp instead of published. The value is ignored and
     * the command code is left empty. Every other id is encoded and published.
     */
    private  void dpOperate(String dpClassId,Object value,final OperatorMsgBean  bean ){
        if(mDevice == null){
            // Nothing is sent; the failure goes to the dp's callback with the local code -111.
            mDpCamOperatorManager.notifyFailByID(dpClassId,"-111","device is not exist");
        }else{
            IDpOperator readOnlyOperator =  mDpCamOperatorManager.findReadOnlyOperatorByID(dpClassId);
            if(null != readOnlyOperator){
                L.d(TAG,"dpOperate " +dpClassId);
                if(bean != null){
                    bean.setId(dpClassId);
                    bean.setCommandCode("");
                }
                requestDpValue(dpClassId);
            }else{
                // Returns null for an id with no operator, and "" for an operator without an
                // operate bean. Either value is passed on to publishDps as it is.
                String dps = mDpCamOperatorManager.generateDps(dpClassId,value);
                if(bean != null){
                    bean.setId(dpClassId);
                    bean.setCommandCode(dps);
                }
                L.d(TAG,"dpOperate " + dps);
                publishDpValue(dps,dpClassId,bean);
            }
        }
    }


    @Override
    public void registorTuyaCameraDeviceControlCallback(String dpCode, ITuyaCameraDeviceControlCallback callback) {
        mDpCamOperatorManager.registorTuyaCameraDeviceControlCallback(dpCode,callback);
    }

    @Override
    public void unRegistorTuyaCameraDeviceControlCallback(String dpCode) {
        mDpCamOperatorManager.unRegistorTuyaCameraDeviceControlCallback(dpCode);
    }

    private void publishDpValue(String dps,final String dpId,final OperatorMsgBean bean){
        this.mDevice.publishDps(dps, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                L.e(TAG,"dpOperate error " + errorCode + " msg " + errorMsg);
                if(mOnOperatorMsgListener != null && bean != null){
                    mOnOperatorMsgListener.onClearMsg(bean.getId());
                }
                mDpCamOperatorManager.notifyFailByID(dpId,errorCode,errorMsg);
            }
            // Success is not reported here; it waits for the device to echo the dp through
            // onDpUpdate.
            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Receives the dp id from dpOperate. Any value arrives through onDpUpdate; on error the pending
     * entry is cleared and failure goes to the dp callback, as for a publish.
     */
    private void requestDpValue(String dpId){
        if(mDevice == null){
            return;
        }
        this.mDevice.getDp(dpId, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                L.e(TAG,"getDp error " + errorCode + " msg " + errorMsg);
                if(mOnOperatorMsgListener != null){
                    mOnOperatorMsgListener.onClearMsg(dpId);
                }
                mDpCamOperatorManager.notifyFailByID(dpId,errorCode,errorMsg);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public boolean isSupportCameraDps(String dpCode) {
       return mDpCamOperatorManager.querySupportByID(dpCode);
    }

    @Override
    public boolean queryBooleanCameraDps(String dpCode) {
        // False when no value is cached. The casts below throw ClassCastException when the type
        // differs.
        return Boolean.TRUE.equals(mDpCamOperatorManager.queryCurValueByID(dpCode));
    }

    @Override
    public Object queryObjectCameraDps(String dpCode) {
        return mDpCamOperatorManager.queryCurValueByID(dpCode);
    }

    @Override
    public String queryStringCurrentCameraDps(String dpCode) {
        // A null cached value stays null after the cast.
        return (String)mDpCamOperatorManager.queryCurValueByID(dpCode);
    }

    @Override
    public int queryIntegerCurrentCameraDps(String dpCode) {
        // -1 when no value is cached, as for a dp without a range.
        Object value = mDpCamOperatorManager.queryCurValueByID(dpCode);
        return value == null ? -1 : (Integer) value;
    }


    @Override
    public void wirelessWake(String localKey, String devId) {
        // getBytes uses the platform default charset, so the checksum depends on that encoding.
        int crcsum = CRC32.getChecksum(localKey.getBytes());
        String topicId = "m/w/"+ devId;
        byte[] data = IntToButeArray.intToByteArray(crcsum);
        // Uses the SDK's shared camera instance, not mDevice, and the devId parameter sets the
        // topic, so it may name a device other than this controller's.
        ITuyaHomeCamera iTuyaHomeCamera = TuyaHomeSdk.getCameraInstance();
        iTuyaHomeCamera.publishWirelessWake(topicId,data);
    }




    protected IDevListener mTuyaDeviceListener = new IDevListener(){

        @Override
        public void onDpUpdate(String devId, String dps){
            L.d(TAG, "onDpUpdate devId:" + devId + "  dps " + dps);
            // All values are cached before any notification, so notifySuccess reports the new
            // value.
            Map<String, Object> dpsMap = CameraUtils.toMap(dps);
            mDpCamOperatorManager.updateDpValues(dpsMap);
            for(Map.Entry<String, Object> entry : dpsMap.entrySet()){
                // Only dps with a pending entry fire success, so updates this controller did not
                // request stay silent.
                if(  mOnOperatorMsgListener != null &&  mOnOperatorMsgListener.onClearMsg(entry.getKey())){
                    IDpOperator dpOperator = mDpCamOperatorManager.findOperatorByID(entry.getKey());
                    if(null != dpOperator){
                        dpOperator.notifySuccess();
                    }
                }
            }
        }

        @Override
        public void onRemoved(String devId){

        }

        @Override
        public void onStatusChanged(String devId, boolean online){

        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status){

        }

        @Override
        public void onDevInfoUpdate(String devId){

        }

    };

    private OperatorMsgBean generateOperatorMsgBean(){
        // The bean is built from the current time in milliseconds and added to the pending list
        // before dpOperate sets its id.
        OperatorMsgBean msgBean = new OperatorMsgBean(System.currentTimeMillis());
        mOperatorMsgCache.add(msgBean);
        return msgBean;
    }

    /**
     * The caller's bean is cached like a generated one, so the device echo confirms it.
     */
    @Override
    public void publishCameraDps(String dpCode, Object value, OperatorMsgBean bean) {
        if(bean != null){
            mOperatorMsgCache.add(bean);
        }
        dpOperate(dpCode, value, bean);
    }

    @Override
    public void publishCameraDps(String dpCode, Object value) {
        // A pending entry is always created, so the echo for this dp fires the registered
        // callback.
        OperatorMsgBean bean = generateOperatorMsgBean();
        dpOperate(dpCode, value,bean);
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered before the device handle is destroyed, and both references
        // are then dropped.
        mOperatorMsgCache.clear();
        mDevice.unRegisterDevListener();
        mDevice.onDestroy();
        mDpCamOperatorManager.onDestory();
        mDpCamOperatorManager = null;
        mDevice = null;
    }


}
