/*
 * Server side of the same framing: it binds a ServerSocket, accepts one client at a time on its
 * handler thread and turns incoming frames into a name, a size, commands and a file written under
 * the syrovio folder of external storage. start runs a state machine over each read: type -1 waits
 * for a control byte, 1 collects a 0-terminated text frame, 0 streams file bytes until the
 * announced size is reached. Each step answers with the byte the client waits for ('0', '1', '5'
 * or '9'), and progress goes to OnServersListener.
 */
package com.zalrivio.remote;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class WifiFileServers {

    private OnServersListener serversListener;

    private ServerSocket serverSocket = null;

    private Socket socket = null;

    private HandlerThread handlerThread = new HandlerThread("WifiFileServers");
    private Handler mHandler;

    /**
     * Binding is posted first, so it finishes before the accept loop that startServers posts; a
     * bind failure leaves serverSocket null.
     */
    public WifiFileServers(final int port) {
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    serverSocket = new ServerSocket(port);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The accept loop holds the handler thread until the server socket is closed, and start runs
     * inline, so a second client waits until the first disconnects. If binding failed it returns
     * without any callback.
     */
    public void startServers(OnServersListener listener) {
        serversListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == serverSocket) {
                    return;
                }
                int port = serverSocket.getLocalPort();
                serversListener.onServersIp(port);
                while (!serverSocket.isClosed()) {
                    try {
                        // Blocks; release closing serverSocket makes it throw, and the loop then
                        // ends on isClosed.
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (socket != null) {
                        start();
                    }
                }
            }
        });
    }

    /**
     * Serves one connection until end of stream or an IOException; the finally block always
     * reports onDisconnect and closes the socket and any open file.
     */
    public void start() {
        int port = serverSocket.getLocalPort();
        String ip = socket.getInetAddress().getHostAddress();
        serversListener.onConnect(port, ip);
        byte[] buffer = new byte[18192];
        String name = null;
        long size = 0;
        long size_temp = 0;
        int type = -1;
        int bytes = 0;
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/syrovio");
            if (!file.exists()) {
                file.mkdir();
            }
            while ((bytes = socket.getInputStream().read(buffer)) != -1) {
                // Control bytes count only when a read returns exactly that one byte; a '0' in
                // idle state opens a text frame.
                if (bytes == 1 && buffer[0] == '0' && type == -1) {
                    type = 1;
                    socket.getOutputStream().write('0');
                    continue;
                } else if (bytes == 1 && buffer[0] == 0 && type == 1) {
                    String fn = new String(baos.toByteArray(), "utf8");
                    baos.flush();
                    baos.close();
                    baos.reset();
                    if (fn.startsWith("0")) {
                        name = fn.substring(1, fn.length());
                    } else if (fn.startsWith("1")) {
                        // parseSize keeps the previous size on non-numeric text: "120000" sets
                        // 20000, while "1abc" leaves size unchanged.
                        size = parseSize(fn.substring(1, fn.length()), size);
                    } else if (fn.startsWith("3")) {
                        serversListener.onReceive(port, ip,fn.substring(1, fn.length()));
                    }
                    type = -1;
                    socket.getOutputStream().write('1');
                    continue;
                } else if (bytes == 1 && buffer[0] == '5' && type == -1) {
                    type = 0;
                    size_temp = 0;
                    if (name != null) {
                        // keep only the last path segment so the file stays inside the target directory
                        file = new File(Environment.getExternalStorageDirectory() + "/syrovio", new File(name).getName());
                        if (file.exists()) {
                            file.delete();
                        }
                        fos = new FileOutputStream(file);
                    }
                    socket.getOutputStream().write('5');
                    continue;
                } else if (type == 1) {
                    // A read ending in the 0 byte closes the frame; the bytes before it, plus
                    // earlier reads held in baos, form the text.
                    if (buffer[bytes - 1] != 0) {
                        baos.write(buffer, 0, bytes);
                        continue;
                    } else {
                        baos.write(buffer, 0, bytes - 1);
                        String fn = new String(baos.toByteArray(), "utf8");
                        baos.flush();
                        baos.close();
                        baos.reset();
                        if (fn.startsWith("0")) {
                            name = fn.substring(1, fn.length());
                        } else if (fn.startsWith("1")) {
                            size = parseSize(fn.substring(1, fn.length()), size);
                        } else if (fn.startsWith("3")) {
                            serversListener.onReceive(port, ip,fn.substring(1, fn.length()));
                        }
                        type = -1;
                        socket.getOutputStream().write('1');
                        continue;
                    }
                } else if (type == 0 && fos != null) {
                    fos.write(buffer, 0, bytes);
                    fos.flush();
                    size_temp += bytes;
                    serversListener.onData(port, ip, name, size, size_temp);
                    if (size_temp == size) {
                        type = -1;
                        fos.close();
                        socket.getOutputStream().write('9');
                        serversListener.onOver(port, ip, name);
                        name = null;
                    }
                    continue;
                }else{
                    continue;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            serversListener.onDisconnect(port, ip);
            try {
                socket.getInputStream().close();
                socket.getOutputStream().close();
                socket.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the parsed long, or fallback when the text is not a valid long.
     */
    private static long parseSize(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * Closing serverSocket ends the accept loop, and closing socket ends the read in start, whose
     * finally reports onDisconnect; the handler thread is then told to quit.
     */
    public void release() {
        try {

            if (serverSocket != null) {
                serverSocket.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * Callbacks run on the handler thread; onData gets the announced size and the running byte
     * count.
     */
    public interface OnServersListener {
        void onServersIp(int port);
        void onConnect(int port, String ip);
        void onDisconnect(int port, String ip);
        void onReceive(int port, String ip, String cmd);
        void onData(int port, String ip, String name,long size, long count);
        void onOver(int port, String ip, String name);
    }
}
