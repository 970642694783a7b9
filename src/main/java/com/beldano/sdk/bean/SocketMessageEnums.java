/*
 * Defines one message type per socket command. Each is a subclass of SocketMessageProtocol whose
 * constructor fixes the command code and turns the string payload into bytes with String.getBytes,
 * which uses the platform default charset (UTF-8 on Android). The caller's sequence number goes
 * into the header field. Some types take a caller-chosen msgId, some fix one and the rest leave
 * msgId at 0; nothing becomes wire bytes until pack is called.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

public class SocketMessageEnums implements Serializable {

    /**
     * 心跳包
     */
    public static class HeartBeatMsg extends SocketMessageProtocol implements Serializable {
        /**
         * Takes no sequence number: the header is always 0 and the body is an empty array.
         */
        public HeartBeatMsg() {
            super((short) 0x64, 0, new byte[0]);
        }
    }

    /**
     * 登录
     */
    public static class LoginMsg extends SocketMessageProtocol implements Serializable {
        /**
         * A null msg throws NullPointerException at getBytes, before the superclass constructor
         * runs; the same holds for every type here that takes a string.
         */
        public LoginMsg(int seqNum, String msg) {
            super((short) 0xc9, seqNum, msg.getBytes());
        }
    }

    /**
     * 游戏行为上报
     */
    public static class GameReportMsg extends SocketMessageProtocol implements Serializable {
        /**
         * msgId comes from the caller, unlike the request types below, which fix theirs.
         */
        public GameReportMsg(int seqNum, int msgId, String msg) {
            super((short) 0xca, seqNum, msgId, msg.getBytes());
        }
    }

    /**
     * 广告统计上报
     */
    public static class AdReportMsg extends SocketMessageProtocol implements Serializable {
        public AdReportMsg(int seqNum, int msgId, String msg) {
            super((short) 0xcb, seqNum, msgId, msg.getBytes());
        }
    }

    /**
     * 用户信息上报
     */
    public static class SaveUserInfoMsg extends SocketMessageProtocol implements Serializable {
        public SaveUserInfoMsg(int seqNum, String msg) {
            super((short) 0xcc, seqNum, msg.getBytes());
        }
    }

    /**
     * 用户游戏信息
     */
    public static class GetUserGameMsg extends SocketMessageProtocol implements Serializable {
        public GetUserGameMsg(int seqNum, String msg) {
            // Fixes msgId to 10086; the following request types use 10087 through 10090, each
            // value once.
            super((short) 0xcd, seqNum, 10086, msg.getBytes());
        }
    }

    /**
     * 游戏配置上报
     */
    public static class SaveGameConfigMsg extends SocketMessageProtocol implements Serializable {
        public SaveGameConfigMsg(int seqNum, String msg) {
            super((short) 0xce, seqNum, msg.getBytes());
        }
    }

    /**
     * 游戏配置信息
     */
    public static class GetGameConfigMsg extends SocketMessageProtocol implements Serializable {
        public GetGameConfigMsg(int seqNum, String msg) {
            super((short) 0xcf, seqNum, 10087, msg.getBytes());
        }
    }

    /**
     * 激活上报
     */
    public static class ActiveReportMsg extends SocketMessageProtocol implements Serializable {
        public ActiveReportMsg(int seqNum, String msg) {
            super((short) 0xd0, seqNum, 10088, msg.getBytes());
        }
    }

    /**
     * 首次打开上报
     */
    public static class FirstStartReportMsg extends SocketMessageProtocol implements Serializable {
        public FirstStartReportMsg(int seqNum, String msg) {
            super((short) 0xd1, seqNum, 10089, msg.getBytes());
        }
    }

    /**
     * 积分兑换道具
     */
    public static class ExchangeGameProp extends SocketMessageProtocol implements Serializable {
        public ExchangeGameProp(int seqNum, String msg) {
            super((short) 0xd2, seqNum, 10090, msg.getBytes());
        }
    }

    /**
     * 停止计时
     */
    public static class stopOnlineTime extends SocketMessageProtocol implements Serializable {
        /**
         * This and resumeOnlineTime set no msgId, so it stays 0, as for the login and save
         * messages.
         */
        public stopOnlineTime(int seqNum, String msg) {
            super((short) 0xd5, seqNum, msg.getBytes());
        }
    }

    /**
     * 恢复计时
     */
    public static class resumeOnlineTime extends SocketMessageProtocol implements Serializable {
        public resumeOnlineTime(int seqNum, String msg) {
            super((short) 0xd6, seqNum, msg.getBytes());
        }
    }
}
