/*
 * Pairs a text message with the callback that reports its delivery. destIp is not part of the
 * constructor and is set afterwards; CommandSender connects to that address when it sends the
 * message.
 */
package com.zalrivio.remote.communication.host;

public class Command {

    private final String msg;
    private final Callback callback;
    private String destIp;

    public Command(String msg, Callback callback) {
        this.msg = msg;
        this.callback = callback;
    }

    public String getMsg() {
        return msg;
    }

    public Callback getCallback() {
        return callback;
    }

    public String getDestIp() {
        return destIp;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public interface Callback {
        void onRequest(String msg);

        void onSuccess(String msg);

        void onError(String msg);

        void onEcho(String msg);
    }
}
