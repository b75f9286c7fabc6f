// Stands in for a poster machine on the LAN: answers the app's discovery datagram (UDP 60000)
// with its uuid and receives files and commands on TCP 60001, on the loopback address that guanggao.devices names (default 127.0.0.1), with the protocol of
// com.zalrivio.remote.ClientFileServers / WifiFileServers, storing the files in a folder and printing them.
package machine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each TCP connection runs on its own daemon thread. A '0' byte is answered '0', then a
 * zero-terminated text frame is read and answered '1': leading 0 sets the file name (only its last
 * path part), 1 sets the size (a non-number keeps the old size), 3 only records a command. A '5'
 * byte is answered '5'; then exactly size bytes go to the named file, or "unnamed", overwriting a
 * file of that name, and '9' follows. A short transfer deletes the file and ends the connection.
 * After each file the name resets but the size stays.
 */
public class PosterMachine {

    public static final int DISCOVERY_PORT = 60000;
    public static final int FILE_PORT = 60001;

    private final String uuid;
    private final File outDir;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final List<File> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    private PosterMachine(String uuid, File outDir) throws IOException {
        this.uuid = uuid;
        this.outDir = outDir;
        outDir.mkdirs();
        InetAddress local = InetAddress.getByName(System.getProperty("guanggao.devices", "127.0.0.1"));
        udp = new DatagramSocket(new InetSocketAddress(local, DISCOVERY_PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        try {
            tcp.bind(new InetSocketAddress(local, FILE_PORT));
        } catch (IOException e) {
            udp.close();
            throw e;
        }
    }

    public static PosterMachine start(String uuid, File outDir) throws IOException {
        PosterMachine machine = new PosterMachine(uuid, outDir);
        daemon(machine::answerDiscovery, "machine-udp");
        daemon(machine::acceptFiles, "machine-tcp");
        System.out.println("poster machine " + uuid + " on " + System.getProperty("guanggao.devices", "127.0.0.1") + ":" + DISCOVERY_PORT + "/" + FILE_PORT + " -> " + outDir);
        return machine;
    }

    public void stop() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    /** Files received completely, in order. */
    public List<File> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public File lastReceived() {
        synchronized (received) {
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }
    }

    /** Command texts (string frames with prefix 3), in order. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[1024];
        byte[] answer = ("POSTER!" + uuid).getBytes(StandardCharsets.UTF_8);
        while (!udp.isClosed()) {
            DatagramPacket ask = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(ask);
                String text = new String(ask.getData(), 0, ask.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith("POSTER?")) {
                    udp.send(new DatagramPacket(answer, answer.length, ask.getSocketAddress()));
                    System.out.println("discovery from " + text.substring(7) + " at " + ask.getSocketAddress());
                }
            } catch (IOException e) {
                if (!udp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void acceptFiles() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon(() -> serve(socket), "machine-conn");
            } catch (IOException e) {
                if (!tcp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    // One connection: IDLE reads a byte; '0' = string frame up to 0x00, '5' = exactly size data bytes.
    private void serve(Socket socket) {
        String name = null;
        long size = 0;
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = s.getOutputStream()) {
            int b;
            while ((b = in.read()) != -1) {
                if (b == '0') {
                    ack(out, '0');
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    while ((b = in.read()) > 0) {
                        text.write(b);
                    }
                    if (b == -1) {
                        return;
                    }
                    String frame = new String(text.toByteArray(), StandardCharsets.UTF_8);
                    if (frame.startsWith("0")) {
                        name = new File(frame.substring(1)).getName();
                    } else if (frame.startsWith("1")) {
                        try {
                            size = Long.parseLong(frame.substring(1));
                        } catch (NumberFormatException ignored) {
                        }
                    } else if (frame.startsWith("3")) {
                        commands.add(frame.substring(1));
                        System.out.println("command " + frame.substring(1));
                    }
                    ack(out, '1');
                } else if (b == '5') {
                    ack(out, '5');
                    File file = new File(outDir, name == null ? "unnamed" : name);
                    receive(in, file, size);
                    received.add(file);
                    System.out.println("received " + file.getName() + " " + size);
                    name = null;
                    try {
                        ack(out, '9');
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("connection ended: " + e);
        }
    }

    private static void receive(InputStream in, File file, long size) throws IOException {
        byte[] buffer = new byte[8192];
        try (FileOutputStream fos = new FileOutputStream(file)) {
            long left = size;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n == -1) {
                    throw new EOFException(file.getName() + ": " + left + " bytes missing");
                }
                fos.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
    }

    private static void ack(OutputStream out, int b) throws IOException {
        out.write(b);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java machine.PosterMachine <uuid> <outDir>");
            System.exit(2);
        }
        start(args[0], new File(args[1]));
        Thread.currentThread().join();
    }
}
