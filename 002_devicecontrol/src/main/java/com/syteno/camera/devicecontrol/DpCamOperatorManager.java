/*
 * Holds one operator for each supported camera data point, each built from the same device bean,
 * and answers lookups by dp id for the controller. Queries, encoding, callback registration and
 * notifications each find the first operator in the main list whose id matches, and return null,
 * false or do nothing when none does. A second list marks the ids that are read from the device
 * rather than published.
 */
package com.syteno.camera.devicecontrol;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.bean.DpBasicFlip;
import com.syteno.camera.devicecontrol.bean.DpBasicIndicator;
import com.syteno.camera.devicecontrol.bean.DpBasicNightvision;
import com.syteno.camera.devicecontrol.bean.DpBasicOSD;
import com.syteno.camera.devicecontrol.bean.DpBasicPrivate;
import com.syteno.camera.devicecontrol.bean.DpDecibelSensitivity;
import com.syteno.camera.devicecontrol.bean.DpDecibelSwitch;
import com.syteno.camera.devicecontrol.bean.DpMotionSensitivity;
import com.syteno.camera.devicecontrol.bean.DpMotionSwitch;
import com.syteno.camera.devicecontrol.bean.DpPIRSwitch;
import com.syteno.camera.devicecontrol.bean.DpPTZControl;
import com.syteno.camera.devicecontrol.bean.DpPTZStop;
import com.syteno.camera.devicecontrol.bean.DpRestore;
import com.syteno.camera.devicecontrol.bean.DpSDFormat;
import com.syteno.camera.devicecontrol.bean.DpSDFormatStatus;
import com.syteno.camera.devicecontrol.bean.DpSDRecordModel;
import com.syteno.camera.devicecontrol.bean.DpSDRecordSwitch;
import com.syteno.camera.devicecontrol.bean.DpSDStatus;
import com.syteno.camera.devicecontrol.bean.DpSDStorage;
import com.syteno.camera.devicecontrol.bean.DpWirelessBatterylock;
import com.syteno.camera.devicecontrol.bean.DpWirelessElectricity;
import com.syteno.camera.devicecontrol.bean.DpWirelessLowpower;
import com.syteno.camera.devicecontrol.bean.DpWirelessPowermode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public  class  DpCamOperatorManager {
    /**
     * Scanned in insertion order, so if two operators report the same id, the earlier one always
     * wins.
     */
    private List<IDpOperator> mDpOperatorList = new ArrayList<>();
    /**
     * Holds separate instances that only serve to match ids. Values and callbacks live on the
     * instances in mDpOperatorList.
     */
    private List<IDpOperator> mReadOnlyOperatorList = new ArrayList<>();
    public DpCamOperatorManager(DeviceBean deviceBean){
        mDpOperatorList.add(new DpBasicIndicator(deviceBean));
        mDpOperatorList.add(new DpBasicFlip(deviceBean));
        mDpOperatorList.add(new DpBasicOSD(deviceBean));
        mDpOperatorList.add(new DpBasicPrivate(deviceBean));
        mDpOperatorList.add(new DpBasicNightvision(deviceBean));
        mDpOperatorList.add(new DpDecibelSensitivity(deviceBean));
        mDpOperatorList.add(new DpDecibelSwitch(deviceBean));
        mDpOperatorList.add(new DpMotionSwitch(deviceBean));
        mDpOperatorList.add(new DpPIRSwitch(deviceBean));
        mDpOperatorList.add(new DpMotionSensitivity(deviceBean));
        mDpOperatorList.add(new DpSDFormat(deviceBean));
        mDpOperatorList.add(new DpSDFormatStatus(deviceBean));
        mDpOperatorList.add(new DpSDRecordModel(deviceBean));
        mDpOperatorList.add(new DpSDRecordSwitch(deviceBean));
        mDpOperatorList.add(new DpSDStorage(deviceBean));
        mDpOperatorList.add(new DpSDStatus(deviceBean));
        mDpOperatorList.add(new DpPTZControl(deviceBean));
        mDpOperatorList.add(new DpPTZStop(deviceBean));
        mDpOperatorList.add(new DpWirelessPowermode(deviceBean));
        mDpOperatorList.add(new DpWirelessLowpower(deviceBean));
        mDpOperatorList.add(new DpWirelessElectricity(deviceBean));
        mDpOperatorList.add(new DpWirelessBatterylock(deviceBean));
        mDpOperatorList.add(new DpRestore(deviceBean));
        mReadOnlyOperatorList.add(new DpSDStatus(deviceBean));
        mReadOnlyOperatorList.add(new DpSDStorage(deviceBean));
        mReadOnlyOperatorList.add(new DpSDFormatStatus(deviceBean));
        mReadOnlyOperatorList.add(new DpWirelessElectricity(deviceBean));
        mReadOnlyOperatorList.add(new DpWirelessPowermode(deviceBean));
    }

    /**
     * Returns null for an unknown id, unlike an operator without an operate bean, which returns
     * "".
     */
    public String generateDps(String id, Object curValue) {
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator != null){
            return  iDpOperator.generateDps(curValue);
        }
        return null;
    }

    /**
     * Keeps one callback per dp, so a new registration replaces the old one. An unknown id is
     * ignored without any signal.
     */
    public void registorTuyaCameraDeviceControlCallback(String id, ITuyaCameraDeviceControlCallback callback){
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator != null){
            iDpOperator.setControlCallback(callback);
        }
    }

    public void unRegistorTuyaCameraDeviceControlCallback(String id){
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator != null){
            iDpOperator.setControlCallback(null);
        }
    }

    /**
     * Keys with no operator, or whose operator is unsupported, are skipped, and a null map is
     * ignored.
     */
    public void updateDpValues(Map<String, Object> dpsMap){
        if(null != dpsMap){
            for(Map.Entry<String, Object> entry : dpsMap.entrySet()){
                IDpOperator dpOperator = findOperatorByID(entry.getKey());
                if(null != dpOperator){
                    if(dpOperator.isSupport()){
                        dpOperator.updateCurValue(entry.getValue());
                    }
                }
            }
        }
    }

    public Object queryCurValueByID(String id){
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator != null){
            return  iDpOperator.getCurValue();
        }
        return null;
    }

    /**
     * An id with no operator reports false, the same as an operator whose schema lacked the dp.
     */
    public boolean querySupportByID(String id){
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator != null){
            return  iDpOperator.isSupport();
        }
        return false;
    }

    protected IDpOperator findOperatorByID(String id){
        IDpOperator result = null;
        for(IDpOperator  item : mDpOperatorList){
            // Calls equals on the operator id, so the lookup id may be null without failing here.
            if(item.getID().equals(id)){
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Used only for membership; dpOperate checks whether the result is null.
     */
    protected IDpOperator findReadOnlyOperatorByID(String id){
        IDpOperator result = null;
        for(IDpOperator  item : mReadOnlyOperatorList){
            if(item.getID().equals(id)){
                result = item;
                break;
            }
        }
        return result;
    }

    public boolean notifySuccByID(String id){
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator == null)return false;
        iDpOperator.notifySuccess();
        return true;
    }

    /**
     * Returns false when no operator matches, so the caller can tell a dropped notification apart.
     */
    public boolean notifyFailByID(String id,String errorCode,String errorMsg){
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator == null)return false;
        iDpOperator.notifyFail(errorCode,errorMsg);
        return true;
    }
    /**
     * After clearing, every lookup returns null, so queries fall back to their defaults and
     * notifications return false.
     */
    public void onDestory() {
        mDpOperatorList.clear();
        mReadOnlyOperatorList.clear();
    }
}
