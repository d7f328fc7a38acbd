/*
 * Stand-in for the PC program that receives records from the app ("send to PC", NetManager +
 * ClientNetStream). The real one cannot be had; this is a small TCP server speaking the same
 * protocol. It needs nothing but the JDK, so it runs on its own from this one file:
 *
 *     java stubs/test/java/cc/calraria/asensetek/SpectrumGenius/host/PcReceiver.java PORT FOLDER
 *
 * (PORT 0 takes a free port; the first line printed names it). Tests may also run it in-process
 * through serve(ServerSocket, File), since this file lies in a test source root.
 *
 * Protocol, one TCP connection per transfer. Every message is a 10-byte header, [0] id, [1] ack,
 * [2..5] version, [6..9] data length (ints little-endian), then the data; strings are UTF-16LE:
 *   1 trial count (int) | 2 trial serial | 3 file name | 4 file bytes | 5 done
 *   | 6 disconnect (length 0, followed by one stray byte, then the client closes).
 * Each trial's files are written to FOLDER/<trial serial>/<file name>. After "done" the server
 * answers 11 bytes: 0x81, ack, version, length 1, and 1 when every announced trial arrived, else 0.
 */
package cc.calraria.asensetek.SpectrumGenius.host;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PcReceiver {

    private static final int READ_TIMEOUT = 30000;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: java PcReceiver.java PORT FOLDER");
            System.exit(2);
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        File folder = new File(args[1]);
        System.out.println("PcReceiver listening on port " + server.getLocalPort() + ", writing into " + folder.getAbsolutePath());
        serve(server, folder);
    }

    /**
     * Takes one transfer after another on server until server is closed. Blocks: run it on a
     * thread of its own, and close server to end it.
     */
    public static void serve(ServerSocket server, File folder) {
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            try {
                receive(socket, folder);
            } catch (IOException e) {
                System.out.println("Transfer broken off: " + e);
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static void receive(Socket socket, File folder) throws IOException {
        socket.setSoTimeout(READ_TIMEOUT);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        OutputStream out = socket.getOutputStream();
        byte[] header = new byte[10];
        int announced = -1;
        int trials = 0;
        File trialFolder = null;
        String fileName = null;

        while (true) {
            try {
                in.readFully(header);
            } catch (EOFException e) {
                // The client closed; after "disconnect" only its stray byte is left.
                return;
            }
            int id = header[0];
            int length = intAt(header, 6);
            switch (id) {
                case 1:
                    announced = intAt(read(in, length), 0);
                    System.out.println("Announced trials: " + announced);
                    break;
                case 2:
                    trialFolder = new File(folder, name(read(in, length)));
                    if (!trialFolder.isDirectory() && !trialFolder.mkdirs()) {
                        throw new IOException("Cannot create " + trialFolder);
                    }
                    fileName = null;
                    trials++;
                    break;
                case 3:
                    if (trialFolder == null) {
                        throw new IOException("File name before any trial serial");
                    }
                    fileName = name(read(in, length));
                    break;
                case 4:
                    if (fileName == null) {
                        throw new IOException("File data before its name");
                    }
                    File file = new File(trialFolder, fileName);
                    copy(in, file, length);
                    System.out.println("Received " + trialFolder.getName() + "/" + fileName + " (" + length + " bytes)");
                    fileName = null;
                    break;
                case 5:
                    read(in, length);
                    byte result = (byte) (trials == announced ? 1 : 0);
                    byte[] reply = new byte[11];
                    reply[0] = (byte) 0x81;
                    reply[1] = header[1];
                    System.arraycopy(header, 2, reply, 2, 4);
                    reply[6] = 1;
                    reply[10] = result;
                    out.write(reply);
                    out.flush();
                    System.out.println("Done: " + trials + " of " + announced + " trials, acknowledged " + result);
                    break;
                case 6:
                    read(in, length);
                    break;
                default:
                    throw new IOException("Unknown message id " + id);
            }
        }
    }

    private static int intAt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8
                | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    private static byte[] read(DataInputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    /**
     * A UTF-16LE name, kept to its last path segment so that files stay inside the folder.
     */
    private static String name(byte[] utf16) {
        return new File(new String(utf16, StandardCharsets.UTF_16LE)).getName();
    }

    private static void copy(DataInputStream in, File file, int length) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, Math.min(buffer.length, left));
                if (n < 0) {
                    throw new EOFException("File " + file.getName() + " cut short");
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            out.close();
        }
    }
}
