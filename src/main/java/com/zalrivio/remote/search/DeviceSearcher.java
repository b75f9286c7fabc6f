/*
 * Sends one UDP question to port 60000 from a background thread, then gathers answers for two
 * seconds and turns each distinct one into a Device. Every listener call is posted to the main
 * looper: onSearchStart first, then one onSearchedNewOne per new uuid, and onSearchFinish last,
 * even when the thread's work throws.
 */
package com.zalrivio.remote.search;

import android.os.Handler;
import android.os.Looper;

import com.zalrivio.remote.Constant;
import com.zalrivio.remote.Device;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

public class DeviceSearcher {

    private static final int PORT = 60000;
    private static final long WINDOW_MS = 2000;

    // Asks the machines on the LAN for their uuid; every callback arrives on the main thread.
    public static void search(final OnSearchListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onSearchStart);
        new Thread(() -> {
            DatagramSocket socket = null;
            try {
                String target = System.getProperty("guanggao.devices");
                socket = new DatagramSocket();
                socket.setBroadcast(target == null);
                byte[] ask = ("POSTER?" + Constant.androidId).getBytes("UTF-8");
                InetAddress address = InetAddress.getByName(target == null ? "255.255.255.255" : target);
                socket.send(new DatagramPacket(ask, ask.length, address, PORT));
                Set<String> found = new HashSet<>();
                byte[] buffer = new byte[1024];
                // The deadline is fixed once, after sending, so an answer at 1500 ms leaves a 500
                // ms timeout and the loop ends by two seconds however many packets arrive.
                long end = System.currentTimeMillis() + WINDOW_MS;
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    // left is above zero here, which matters because a timeout of zero would block
                    // forever.
                    socket.setSoTimeout((int) left);
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String text = new String(answer.getData(), 0, answer.getLength(), "UTF-8");
                    // Only text starting with the seven-character "POSTER!" counts; the set
                    // reports each uuid once, so repeated answers are dropped.
                    if (text.startsWith("POSTER!") && found.add(text.substring(7))) {
                        final Device device = new Device(answer.getAddress().getHostAddress(), answer.getPort(), text.substring(7));
                        main.post(() -> listener.onSearchedNewOne(device));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                }
                main.post(listener::onSearchFinish);
            }
        }, "DeviceSearcher").start();
    }

    public interface OnSearchListener {
        void onSearchStart();

        void onSearchedNewOne(Device device);

        void onSearchFinish();
    }
}
