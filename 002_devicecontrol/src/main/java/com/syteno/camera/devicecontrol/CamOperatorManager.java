/*
 * Routes success and failure notifications to the operator that findOperatorByID returns, and
 * reports whether an operator was found for the id.
 */
package com.syteno.camera.devicecontrol;

public abstract class CamOperatorManager {
    protected abstract IDpOperator findOperatorByID(String id);
    public boolean notifySuccByID(String id){
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator == null)return false;
        iDpOperator.notifySuccess();
        return true;
    }

    public boolean notifyFailByID(String id,String errorCode,String errorMsg){
        IDpOperator iDpOperator = findOperatorByID(id);
        if(iDpOperator == null)return false;
        iDpOperator.notifyFail(errorCode,errorMsg);
        return true;
    }
}
