/*
 * Rebuilds one payload from pieces that arrive separately. A single lazily created instance holds
 * one shared list: callers add each byte chunk, which is wrapped as a PieceBean, and poll isOver.
 * When isOver is true, generateData joins the chunks in arrival order, and clear empties the list
 * before the next payload.
 */
package com.tuya.tutk;

import com.tuya.tutk.bean.PieceBean;

import java.util.ArrayList;
import java.util.List;

public class DataSplitManager {
    private static DataSplitManager sDataSplitManager;
    private List<PieceBean> mDataList = new ArrayList<>();

    private DataSplitManager() {

    }

    public static DataSplitManager getInstance() {
        if (sDataSplitManager == null) {
            sDataSplitManager = new DataSplitManager();
        }
        return sDataSplitManager;
    }

    public void addPiece(byte[] value) {
        mDataList.add(new PieceBean(value));
    }

    /**
     * True only when the newest piece's count equals its index, as PieceBean reports them; an
     * empty list is never complete.
     */
    public boolean isOver() {
        if (mDataList.isEmpty()) {
            return false;
        } else {
            PieceBean pieceBean = mDataList.get(mDataList.size() - 1);
            return pieceBean.getCounts() == pieceBean.getIndex();
        }
    }

    /**
     * Two passes: sum the chunk lengths, then copy each chunk at a running offset. For example,
     * chunks of 3 and 5 bytes give 8 bytes, with the second chunk starting at offset 3. An empty
     * list yields an empty array.
     */
    public byte[] generateData() {
        if (mDataList.isEmpty()) {
            return new byte[0];
        }
        int length = 0;
        for (PieceBean pieceBean : mDataList) {
            length += pieceBean.getData().length;
        }

        byte[] bytes = new byte[length];
        int start = 0;
        for (PieceBean pieceBean : mDataList) {
            System.arraycopy(pieceBean.getData(), 0, bytes, start, pieceBean.getData().length);
            start += pieceBean.getData().length;
        }
        return bytes;
    }

    public void clear() {
        mDataList.clear();
    }
}
