/*
 * Plain holder for the camera's answer about one day. count and items carry the keys of the
 * example below, and nothing here checks that count equals the size of items.
 */
package com.tuya.smart.camera.camerasdk.bean;

import com.tuya.smart.camera.tuyadeleagte.bean.TimePieceBean;

import java.util.List;

/**
 * The recordings of one day on the camera, e.g.
 * {"count":1,"items":[{"startTime":1700000000,"endTime":1700000600,"playTime":1700000000}]}.
 */
public class RecordInfoBean {
    private int count;
    private List<TimePieceBean> items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<TimePieceBean> getItems() {
        return items;
    }

    public void setItems(List<TimePieceBean> items) {
        this.items = items;
    }
}
