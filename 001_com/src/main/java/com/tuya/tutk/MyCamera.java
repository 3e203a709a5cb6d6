/*
 * Sends commands over the Camera link and reports what comes back. The constructor makes this
 * object its own IO listener, so session, channel, IO control and frame events all arrive in the
 * receive and ret methods below. Each of those methods does nothing while no listener is set.
 * Command methods only send, and their outcome arrives later in receiveIOCtrlData under the same
 * command code. The day query shares DataSplitManager with its answer handler: the send clears it,
 * and the handler adds pieces until the manager reports them complete.
 */
package com.tuya.tutk;

import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

/**
 * The camera of the TUTK link. Each command is one IO control with its TUYAAVIOCTRLDEFs code; as
 * the link's own listener it turns what the device reports into OnTutkCameraListener calls.
 * Answers to the playback commands carry a little-endian int: the channel (enter) or a result,
 * 0 for success. The day query's answer comes in pieces, gathered with DataSplitManager.
 */
public class MyCamera extends Camera implements IRegisterIOTCListener {
    private static final String TAG = "MyCamera";
    /**
     * May be null or replaced at any time; every callback below checks it before use.
     */
    private OnTutkCameraListener mOnTutkCameraListener;

    /**
     * Registering in the constructor means no event of the link can arrive before this object can
     * see it.
     */
    public MyCamera() {
        registerIOTCListener(this);
    }

    public void setOnTutkCameraListener(OnTutkCameraListener listener) {
        mOnTutkCameraListener = listener;
    }

    /**
     * The request carries no payload; the answer, the channel or a negative refusal, is read in
     * the PB_ENTER case below.
     */
    public void commandPlaybackChannelEnter(int avChannel) {
        sendIOCtrl(avChannel, TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_ENTER, new byte[0]);
    }

    /**
     * The payload is the channel as a little-endian int. The answer only reaches the log, in the
     * GETAUDIOOUTFORMAT_RESP case.
     */
    public void commandGetAudioOutFormatWithChannel(int avChannel) {
        sendIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, Packet.intToByteArray_Little(avChannel));
    }

    public void commandGetQVGAWithChannel(int avChannel) {
        sendIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_QVGA_REQ, Packet.intToByteArray_Little(avChannel));
    }

    public void commandDefinitionQuery(int avChannel) {
        sendIOCtrl(avChannel, TUYAAVIOCTRLDEFs.CUSTOM_DEFINITION_QUERY, new byte[0]);
    }

    /**
     * The level travels as one byte, its getValue(). The answer is handled with the query answer
     * in the shared DEFINITION case.
     */
    public void commandDefinitionSetReq(int avChannel, OnTutkCameraListener.ORDER_DEFINITION definition) {
        sendIOCtrl(avChannel, TUYAAVIOCTRLDEFs.CUSTOM_DEFINITION_SET_REQ, new byte[]{(byte) definition.getValue()});
    }

    /**
     * year and month are narrowed to shorts for TY_STimeDay; the answer's bytes go to the listener
     * unparsed.
     */
    public void commandQueryPlaybackDataByMonth(int avChannel, int year, int month) {
        sendIOCtrl(avChannel, TUYAAVIOCTRLDEFs.CUSTOM_CMD_QUERY_BY_MONTH,
                new TUYAAVIOCTRLDEFs.TY_STimeDay((short) year, (short) month).toByteArray());
    }

    public void commandQueryPlaybackDataByDay2(int avChannel, int year, int month, int day) {
        // Clearing before sending keeps pieces left from an earlier, unfinished day query from
        // being joined to this answer.
        DataSplitManager.getInstance().clear();
        sendIOCtrl(avChannel, TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_QUERY_S,
                new TUYAAVIOCTRLDEFs.TY_STimeDay((short) year, (byte) month, (byte) day).toByteArray());
    }

    /**
     * times: play time, start time and end time, little-endian ints.
     */
    public void commandPlaybackStart2(int avChannel, byte[] times) {
        sendIOCtrl(avChannel, TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_START_TS_S, times);
    }

    public void commandPlaybackPause(int avChannel) {
        sendIOCtrl(avChannel, TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_PAUSE, new byte[0]);
    }

    public void commandPlaybackResume(int avChannel) {
        sendIOCtrl(avChannel, TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_RESUME, new byte[0]);
    }

    /**
     * One method covers both states: the command code picks mute or unmute, and the one-byte
     * payload repeats it as 1 or 0.
     */
    public void commandPlaybackMute(int avChannel, boolean isMute) {
        sendIOCtrl(avChannel, isMute ? TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_MUTE : TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_UN_MUTE,
                new byte[]{(byte) (isMute ? 1 : 0)});
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        if (mOnTutkCameraListener == null) {
            return;
        }
        if (resultCode == CONNECTION_STATE_CONNECTED) {
            mOnTutkCameraListener.connectSuccess();
        } else {
            mOnTutkCameraListener.connectFail(String.valueOf(resultCode), "session not connected");
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        if (mOnTutkCameraListener == null) {
            return;
        }
        if (resultCode == CONNECTION_STATE_CONNECTED) {
            mOnTutkCameraListener.onChannelStartSuccess(avChannel);
        } else {
            mOnTutkCameraListener.onChannelOtherStatus(resultCode);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Read once, so the null check and every call below use the same listener even if
        // setOnTutkCameraListener runs meanwhile.
        OnTutkCameraListener listener = mOnTutkCameraListener;
        if (listener == null) {
            return;
        }
        switch (avIOCtrlMsgType) {
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_ENTER: {
                // A non-negative int is the channel playback uses, a negative one a refusal.
                // Example: bytes 02 00 00 00 give 2 and onPlaybackEnterSuccess(2); FF FF FF FF
                // gives -1 and a failure with code "-1".
                int channel = Packet.byteArrayToInt_Little(data);
                if (channel >= 0) {
                    listener.onPlaybackEnterSuccess(channel);
                } else {
                    listener.onPlaybackEnterFail(String.valueOf(channel), "playback enter refused");
                }
                break;
            }
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_START_TS_S: {
                // 0 means started; any other value is passed on as the failure code, e.g. 1 gives
                // "1". The pause, resume and mute cases below read their result the same way.
                int result = Packet.byteArrayToInt_Little(data);
                if (result == 0) {
                    listener.onPlaybackStartSuccess();
                } else {
                    listener.onPlaybackStartFail(String.valueOf(result), "playback start refused");
                }
                break;
            }
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_PAUSE: {
                int result = Packet.byteArrayToInt_Little(data);
                if (result == 0) {
                    listener.onPlaybackPauseSuccess();
                } else {
                    listener.onPlaybackPauseFail(String.valueOf(result), "playback pause refused");
                }
                break;
            }
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_RESUME: {
                int result = Packet.byteArrayToInt_Little(data);
                if (result == 0) {
                    listener.onPlaybackResumeSuccess();
                } else {
                    listener.onPlaybackResumeFail(String.valueOf(result), "playback resume refused");
                }
                break;
            }
            // The device reports the end of playback on its own; no payload is read.
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_PLAY_FINISH:
                listener.onPlaybackEnd();
                break;
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_QUERY_BY_MONTH:
                listener.onQueryPlaybackDataByMonth(data);
                break;
            // Pieces arrive as separate IO controls. Each is added, and only when isOver() holds
            // is the joined data handed on. clear() runs before the listener is called, so a new
            // query started from the callback begins with an empty manager.
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_QUERY_S: {
                DataSplitManager splitManager = DataSplitManager.getInstance();
                splitManager.addPiece(data);
                if (splitManager.isOver()) {
                    byte[] joined = splitManager.generateData();
                    splitManager.clear();
                    listener.onQueryPlaybackDataByDay(joined);
                }
                break;
            }
            // Both answers carry the level in the first byte. The flag tells the listener whether
            // this was the query (true) or the set (false). Any byte other than HD's value is
            // reported as NORMAL.
            case TUYAAVIOCTRLDEFs.CUSTOM_DEFINITION_QUERY:
            case TUYAAVIOCTRLDEFs.CUSTOM_DEFINITION_SET_REQ:
                listener.onDefinitionStatusCallback(avIOCtrlMsgType == TUYAAVIOCTRLDEFs.CUSTOM_DEFINITION_QUERY,
                        data[0] == OnTutkCameraListener.ORDER_DEFINITION.HD.getValue()
                                ? OnTutkCameraListener.ORDER_DEFINITION.HD : OnTutkCameraListener.ORDER_DEFINITION.NORMAL);
                break;
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_MUTE:
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_UN_MUTE: {
                // Which command code came back, not the payload, tells whether this answers a mute
                // or an unmute.
                boolean isMute = avIOCtrlMsgType == TUYAAVIOCTRLDEFs.CUSTOM_CMD_PB_MUTE;
                int result = Packet.byteArrayToInt_Little(data);
                if (result == 0) {
                    listener.onPlaybackMuteOperateSuccess(isMute);
                } else {
                    listener.onPlaybackMuteOperateFail(isMute, String.valueOf(result), "playback mute refused");
                }
                break;
            }
            // A refusal of the speaker is reported through the start-channel callback, with the
            // int in the payload as its code.
            case TUYAAVIOCTRLDEFs.CUSTOM_CMD_SPEAKER_DENYED:
                listener.onStartChannelCallback(Packet.byteArrayToInt_Little(data));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP:
                // Ints at byte offsets 4 and 8 are logged as codec and rate; nothing is passed to
                // the listener.
                Log.d(TAG, "audio out codec " + Packet.byteArrayToInt_Little(data, 4) + " rate " + Packet.byteArrayToInt_Little(data, 8));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_QVGA_RESP:
                // Ints at offsets 4 and 8 are logged as width and height only.
                Log.d(TAG, "picture " + Packet.byteArrayToInt_Little(data, 4) + "x" + Packet.byteArrayToInt_Little(data, 8));
                break;
            default:
                Log.d(TAG, "io control " + avIOCtrlMsgType + " not handled");
                break;
        }
    }

    /**
     * The start result goes out through the same callback as a speaker refusal, so the listener
     * gets only the code.
     */
    @Override
    public void retStartChannel(Camera camera, int avChannel, int resultCode) {
        if (mOnTutkCameraListener != null) {
            mOnTutkCameraListener.onStartChannelCallback(resultCode);
        }
    }

    /**
     * Only signals that a frame arrived; the format and size are not passed on.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, int imgFormat, int imgWidth, int imgHeight, boolean isIFrame) {
        if (mOnTutkCameraListener != null) {
            mOnTutkCameraListener.onreceiveFrameDataCallback();
        }
    }

    /**
     * Passes every argument through unchanged, for decoding by the listener.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
        if (mOnTutkCameraListener != null) {
            mOnTutkCameraListener.receiveFrameDataForMediaCodec(camera, avChannel, buf, length, pFrmNo, pFrmInfoBuf, isIframe, codecId);
        }
    }

    /**
     * This and the ret and debug methods below do nothing; they only fill out
     * IRegisterIOTCListener.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean isListening) {
    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {
    }
}
