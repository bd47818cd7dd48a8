/*
 * Stand-in for the game's multiplayer relay (relay.example), for runs on this machine. Not the
 * real relay: it listens on loopback only and keeps its hosts in memory.
 *   h#<name>#<lanIP>#<pass>  registers a host under its name and answers "ok".
 *   c#<name>#<lanIP>#<pass>  introduces a joining client to that host: the client gets
 *                            ok#<hostIP>#<hostPort>#<hostLanIP>, the host gets
 *                            sync#<name>#<hostIP>#<hostPort>#<clientIP>#<clientPort>#<clientLanIP>.
 *   anything else (keepAlive, ...) is ignored.
 * Addresses and ports are the ones the packets came from.
 * Start: java stubs/RelayServer.java [port, default 3700]
 * and point the game's "relayhost" setting at 127.0.0.1.
 */

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RelayServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3700;
        Map<String, InetSocketAddress> hosts = new HashMap<>();
        Map<String, String> hostLanIPs = new HashMap<>();
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))) {
            System.out.println("RelayServer on 127.0.0.1:" + port);
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String[] fields = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("#", -1);
                InetSocketAddress sender = (InetSocketAddress) packet.getSocketAddress();
                if (fields.length < 3) continue;
                String name = fields[1].toLowerCase();
                if (fields[0].equals("h")) {
                    hosts.put(name, sender);
                    hostLanIPs.put(name, fields[2]);
                    send(socket, "ok", sender);
                } else if (fields[0].equals("c") && hosts.containsKey(name)) {
                    InetSocketAddress host = hosts.get(name);
                    send(socket, "ok#" + host.getAddress().getHostAddress() + "#" + host.getPort() + "#" + hostLanIPs.get(name), sender);
                    send(socket, "sync#" + name + "#" + host.getAddress().getHostAddress() + "#" + host.getPort() + "#"
                            + sender.getAddress().getHostAddress() + "#" + sender.getPort() + "#" + fields[2], host);
                }
            }
        }
    }

    private static void send(DatagramSocket socket, String content, SocketAddress to) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }

}
