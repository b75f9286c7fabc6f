/*
 * Delivers text commands to devices over TCP, one at a time. addCommand puts a Command on a shared
 * queue and, on first use, starts a daemon thread. That thread takes commands in arrival order and
 * sends each one on its own connection to port 60001 at its destIp. The Command's callback reports
 * progress: onRequest after the message is written, onEcho with the reply byte, then onSuccess or
 * onError.
 */
package com.zalrivio.remote.communication.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandSender {

    private static final int PORT = 60001;
    /**
     * Limits both the connect and each read; a silent device raises a timeout, which is an
     * IOException and so reaches onError.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final LinkedBlockingQueue<Command> queue = new LinkedBlockingQueue<>();
    private static Thread worker;

    // Queues the command; one worker thread sends the commands in order.
    public static synchronized void addCommand(Command command) {
        queue.add(command);
        // Because the method is synchronized, the null check and start are atomic, so concurrent
        // callers cannot start two workers.
        if (worker == null) {
            worker = new Thread(() -> {
                while (true) {
                    try {
                        // take blocks until a command is available, so sends never overlap.
                        send(queue.take());
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker loop.
                        return;
                    }
                }
            }, "CommandSender");
            worker.setDaemon(true);
            worker.start();
        }
    }

    // A string frame of the file protocol (see ClientFileServers): '0' -> '0', "3" + msg + 0x00 -> '1'.
    private static void send(Command command) {
        Command.Callback callback = command.getCallback();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(command.getDestIp(), PORT), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            out.write('0');
            out.flush();
            // read returns -1 at end of stream, which also fails this check.
            if (in.read() != '0') {
                callback.onError("not ready");
                return;
            }
            // For the message "on", the bytes '3', 'o', 'n' are written, followed by the zero byte
            // that ends the message.
            out.write(("3" + command.getMsg()).getBytes("UTF-8"));
            out.write(0);
            out.flush();
            callback.onRequest(command.getMsg());
            int ack = in.read();
            if (ack == -1) {
                callback.onError("no answer");
                return;
            }
            // onEcho receives whatever byte came back, before success or failure is decided.
            callback.onEcho(String.valueOf((char) ack));
            if (ack == '1') {
                callback.onSuccess(command.getMsg());
            } else {
                callback.onError("bad answer " + (char) ack);
            }
        } catch (IOException e) {
            callback.onError(e.toString());
        }
    }
}
