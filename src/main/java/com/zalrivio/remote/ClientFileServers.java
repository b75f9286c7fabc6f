/*
 * Client side of a byte-framed transfer over one TCP socket: connect opens the socket, and
 * sendData and sendFile push a string or a file through handshake bytes, waiting for the peer's
 * one-byte reply before each next step. All three post their work to one HandlerThread, so calls
 * run one at a time in call order, and a send posted after connect sees the streams connect set
 * up. Results reach OnServersListener on that thread; onError carries -1 for a failed connect and
 * 3 for a wrong or missing reply.
 */
package com.zalrivio.remote;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ClientFileServers {

    /**
     * Set by connect and called from the handler thread, so connect has to be called before any
     * send or release.
     */
    private OnServersListener serversListener;

    private Socket socket = null;

    private OutputStream outputStream = null;

    private InputStream inputStream = null;

    /**
     * One worker thread owns all socket I/O; mHandler posts to its looper, which exists because
     * the thread is started in the constructor.
     */
    private HandlerThread handlerThread = new HandlerThread("ClientFileServers");
    private Handler mHandler;

    private int port;

    public ClientFileServers() {
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * port is kept for every later callback; on failure the streams stay null and onError(port,
     * -1) is reported.
     */
    public void connect(final String ip, final int port, OnServersListener listener) {
        serversListener = listener;
        this.port = port;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket(ip, port);
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    serversListener.onConnect(port);
                } catch (IOException e) {
                    e.printStackTrace();
                    serversListener.onError(port,-1);
                }
            }
        });
    }

    /**
     * Sends one string frame: a '0' byte answered by a reply starting with '0', then the UTF-8
     * text and a 0 terminator answered by a reply starting with '1'. Returns false when not
     * connected, at end of stream or on a wrong reply. For example "0a.txt" goes out as '0', then
     * the bytes of 0a.txt, then the byte 0.
     */
    private boolean sendString(String data) throws IOException {
        byte[] buffer = new byte[18192];
        int bytes = 0;
        if (null == outputStream) {
            return false;
        }
        outputStream.write('0');
        // Only the first byte of what arrives is checked.
        bytes = inputStream.read(buffer);
        if (bytes == -1 || buffer[0] != '0') {
            return false;
        }
        byte[] value = data.getBytes("utf8");
        outputStream.write(value, 0, value.length);
        // The terminator is the integer 0, not the character '0'; the server ends a text frame on
        // a read that ends in this byte.
        outputStream.write(0);
        bytes = inputStream.read(buffer);
        if(bytes == -1 || buffer[0] != '1'){
            return false;
        }
        return true;
    }

    /**
     * The text goes out as given; the server treats a leading '3' as a command for its onReceive,
     * while '0' and '1' set a file name and size.
     */
    public void sendData(final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!sendString(data)){
                        serversListener.onError(port,3);
                        return;
                    }
                    serversListener.onSendData(port);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Shares the lock with release, so only one path closes and clears the socket
                    // and onDisconnect fires once for it.
                    synchronized (ClientFileServers.this) {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }
                            if (socket != null) {
                                socket.close();
                                socket = null;
                                serversListener.onDisconnect(port);
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sequence: a name frame "0"+name, a size frame "1"+length in decimal, a single '5' answered
     * by '5', the raw file bytes, then a '9' reply once the server has counted length bytes.
     */
    public void sendFile(final File file) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileInputStream fis = null;
                byte[] buffer = new byte[8192];
                try {
                    String frame = "0" + file.getName();
                    if(!sendString(frame)){
                        serversListener.onError(port,3);
                        return;
                    }
                    frame = "1" + file.length();
                    if(!sendString(frame)){
                        serversListener.onError(port,3);
                        return;
                    }
                    int bytes = 0;
                    buffer = new byte[8192];
                    outputStream.write('5');
                    bytes = inputStream.read(buffer);
                    if(bytes == -1 || buffer[0] != '5'){
                        serversListener.onError(port,3);
                        return;
                    }
                    fis = new FileInputStream(file);
                    long progress = 0;
                    // 循环发送文件
                    while ((bytes = fis.read(buffer)) != -1) {
                        progress += bytes;
                        outputStream.write(buffer,0,bytes);
                        outputStream.flush();
                        serversListener.onSendFile(port,file.length(),progress);
                    }
                    fis.close();
                    // Waits for the '9' the server writes after receiving exactly file.length()
                    // bytes.
                    bytes = inputStream.read(buffer);
                    if(bytes == -1 || buffer[0] != '9'){
                        serversListener.onError(port,3);
                        return;
                    }
                    serversListener.onReceive(port);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Same cleanup as sendData, plus closing the file stream opened for this
                    // transfer.
                    synchronized (ClientFileServers.this) {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }
                            if (socket != null) {
                                socket.close();
                                socket = null;
                                serversListener.onDisconnect(port);
                            }
                            if(fis != null){
                                fis.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread under the same lock as the send cleanups; onDisconnect is
     * reported only if the socket is still set. The handler thread then quits, and posted tasks
     * that have not started are not run.
     */
    public void release(){
        synchronized (ClientFileServers.this) {
            try {
                // The streams stay set: a transfer still running on the handler thread fails on
                // them with an IOException and clears them itself.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                    serversListener.onDisconnect(port);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        handlerThread.quit();
    }

    /**
     * Callbacks run on the handler thread, each with the port passed to connect.
     */
    public interface OnServersListener {
        void onConnect(int port);
        void onDisconnect(int port);
        void onSendData(int port);
        void onSendFile(int port, long size, long progress);
        void onReceive(int port);
        void onError(int port, int ret);
    }
}
