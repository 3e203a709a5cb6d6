/*
 * Wraps one camera data point for the controller. The constructor looks up the dp's schema and
 * current value in the device bean and, when both exist, builds a typed operate bean chosen by
 * schema type. Reads, range queries, value encoding and cache updates are passed to that bean,
 * with fixed defaults when no bean was built. Subclasses supply the dp id and the notify action.
 * notifySuccess and notifyFail forward to the single registered callback with the dev id, the
 * action, the sub action and, on success, the cached value.
 */
package com.syteno.camera.devicecontrol;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.bean.BoolDpOperateBean;
import com.syteno.camera.devicecontrol.bean.DpOperateBean;
import com.syteno.camera.devicecontrol.bean.EnumDpOperateBean;
import com.syteno.camera.devicecontrol.bean.RawDpOperateBean;
import com.syteno.camera.devicecontrol.bean.StringDpOperateBean;
import com.syteno.camera.devicecontrol.bean.ValueDpOperateBean;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

import java.util.Map;

public abstract class BaseDpOperator implements IDpOperator {
    /**
     * Starts true and turns false when the device bean is null or the dp is missing from the
     * schema map or the current dps.
     */
    private boolean              mIsSupport = true;
    protected DpOperateBean     dpOperateBean;
    private ITuyaCameraDeviceControlCallback mCallback;
    private String mDevId;

    /**
     * getDpId runs here, during super construction, before subclass fields are assigned, so
     * subclasses must return their id without relying on their own instance fields.
     */
    public BaseDpOperator(DeviceBean deviceBean){
        if(deviceBean == null){
            mIsSupport = false;
            return;
        }
        mDevId = deviceBean.getDevId();
        Map<String,SchemaBean> schemaBeanMap = deviceBean.getSchemaMap();
        Map<String,Object> dps = deviceBean.getDps();
        SchemaBean curSchema = schemaBeanMap.get(getDpId());
        Object dpValue = dps.get(getDpId());
        // The dp needs both a schema and a current value; a schema with no reported value still
        // counts as unsupported.
        if(curSchema == null || dpValue == null){
            mIsSupport = false;
        }else{
            init(mDevId, curSchema,dpValue);
        }
    }

    /**
     * Every notification uses SET_STATUS unless a subclass overrides this method.
     */
    protected DpNotifyModel.SUB_ACTION getNotifySubAction(){
        return DpNotifyModel.SUB_ACTION.SET_STATUS;
    }

    protected abstract String getDpId();
    protected abstract  DpNotifyModel.ACTION getNotifyAction();

    @Override
    public String getDevId(){
        return mDevId;
    }

    @Override
    public String getID() {
        return getDpId();
    }


    @Override
    public boolean isSupport(){
        return mIsSupport;
    }

    @Override
    public Object getCurValue(){
        if(dpOperateBean == null){
            return null;
        }
        return dpOperateBean.getCurDpValue();
    }

    @Override
    public int getMin() {
        // Returns -1 for both bounds when no operate bean was built, so callers cannot tell a
        // missing range from a real -1.
        if(dpOperateBean == null){
            return -1;
        }
        return dpOperateBean.getMin();
    }

    @Override
    public int getMax() {
        if(dpOperateBean == null){
            return -1;
        }
        return dpOperateBean.getMax();
    }

    @Override
    public String generateDps(Object value){
        // Returns an empty string when no operate bean exists, and the controller publishes
        // whatever this returns.
        if(dpOperateBean == null){
            return "";
        }
        return dpOperateBean.getDps(value);
    }

    @Override
    public void updateCurValue(Object curValue){
        if(dpOperateBean == null){
            return;
        }
        dpOperateBean.setCurDpValue(curValue);
    }

    @Override
    public void setControlCallback(ITuyaCameraDeviceControlCallback callback){
        mCallback = callback;
    }

    @Override
    public void notifySuccess(){
        // Only one callback is kept per operator; with none registered, the notification is
        // dropped.
        if(null != mCallback){
            // The value reported is whatever is cached at call time. The controller updates the
            // cache before it calls this, so the callback sees the echoed value.
            mCallback.onSuccess(getDevId(), getNotifyAction(), getNotifySubAction(), getCurValue());
        }
    }

    @Override
    public void notifyFail(String errorCode,String errorMsg){
        if(null != mCallback){
            mCallback.onFailure(getDevId(), getNotifyAction(), getNotifySubAction(), errorCode, errorMsg);
        }
    }

    private void init(String devId, SchemaBean curSchema, Object dpValue){
        String dpId = getDpId();
        // Raw dps are detected through getType before the switch on getSchemaType.
        if (curSchema != null && "raw".equals(curSchema.getType())) {
            dpOperateBean = new RawDpOperateBean(devId,dpId,dpValue,curSchema);
            return;
        }
        if(curSchema == null){
            return;
        }
        // A schema type outside these four leaves dpOperateBean null while mIsSupport stays true,
        // so the getters fall back to null, -1 and "".
        switch (curSchema.getSchemaType()) {
            case "bool":
                dpOperateBean = new BoolDpOperateBean(devId,dpId,dpValue,curSchema);
                break;
            case "value":
                dpOperateBean = new ValueDpOperateBean(devId,dpId,dpValue,curSchema);
                break;
            case "enum":
                dpOperateBean = new EnumDpOperateBean(devId,dpId,dpValue,curSchema);
                break;
            case "string":
                dpOperateBean = new StringDpOperateBean(devId,dpId,dpValue,curSchema);
                break;
        }
    }
}
