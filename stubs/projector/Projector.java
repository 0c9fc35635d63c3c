/*
 * Stands in for the projector on the network. It answers the app's discovery packet on UDP port
 * 1812 of the address it is given (loopback by default) with six comma-separated fields: the
 * company at 1, its own TCP address at 3 and its TCP port at 5. It then accepts the app's TCP
 * connection and prints each JSON command it receives, one a line.
 *
 * java -cp target/classes projector.Projector [address] [company]
 *
 * The company it names is the one in the discovery packet with "-pj" after it, unless one is given.
 */
package projector;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Projector {

    public static void main(String[] args) throws IOException {
        InetAddress address = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
        ServerSocket server = new ServerSocket(0, 1, address);
        DatagramSocket discovery = new DatagramSocket(new InetSocketAddress(address, 1812));
        Thread answers = new Thread(() -> answer(discovery, args.length > 1 ? args[1] : null,
                address.getHostAddress() + ",Port," + server.getLocalPort()));
        answers.setDaemon(true);
        answers.start();
        System.out.println("listening on " + address.getHostAddress() + ":1812, commands on port "
                + server.getLocalPort());
        while (true) {
            try (Socket client = server.accept()) {
                System.out.println("connected");
                print(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            }
            System.out.println("connection closed");
        }
    }

    /** Answers each discovery packet, "[Company,Request]", to its sender. */
    private static void answer(DatagramSocket discovery, String company, String tcpAddress) {
        byte[] buffer = new byte[255];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                String name = company != null ? company : request.replaceAll("^\\[|,.*$", "") + "-pj";
                byte[] reply = ("Projector," + name + ",IP," + tcpAddress).getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Prints each JSON object the stream holds, one a line: the commands come one after another. */
    private static void print(Reader in) throws IOException {
        StringBuilder command = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        boolean escaped = false;
        for (int c; (c = in.read()) != -1; ) {
            command.append((char) c);
            if (escaped) {
                escaped = false;
            } else if (quoted) {
                escaped = c == '\\';
                quoted = c != '"';
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                System.out.println(command.toString().trim());
                command.setLength(0);
            }
        }
    }
}
