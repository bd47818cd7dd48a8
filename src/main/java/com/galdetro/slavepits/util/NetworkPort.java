package com.galdetro.slavepits.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.screen.BaseScreen;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NetworkPort {

    private SlavePitsGame game;
    private NetworkSocket networkSocket;

    int gamePort = 3700;        // the port for establishing connection
    int relayPort = gamePort;   // the port of the relay server
    DatagramSocket appSocket;

    byte[] receiveData = new byte[1024];

    public String state = "none";
    public String serverName;
    public String pass;
    public String myIP;
    public InetAddress pairIP;

    // for UDP hole punching
    public InetAddress tempIP;
    int tempPort = 3700;            // the port of host, host always listen on this port


    // starts the handshake, connect to the server
    public int handshake(String destIP, String password) {

        int result = 0;

        serverName = destIP;
        pass = password;
        myIP = getDeviceIPAddress(true);

        try {

            // only the host of a direct game listens on the known port; every other side takes a free one
            appSocket = new DatagramSocket(game.gameMode.equalsIgnoreCase("server") && validateIP(destIP) ? gamePort : 0);
            receiveData = new byte[1024];

            // start the thread for listening to port
            networkSocket = new NetworkSocket();
            networkSocket.start();

            // if game mode is server (host)
            if(game.gameMode.equalsIgnoreCase("server")) {

                // if the destIP is not IPv4
                if(!validateIP(destIP)) {
                    pairIP = InetAddress.getByName(game.settings.getProperty("relayhost"));

                    // send some data to the game server to establish the port for communication
                    StringBuilder data = new StringBuilder();
                    data.append("h");
                    data.append("#");
                    data.append(serverName);
                    data.append("#");
                    data.append(myIP);
                    data.append("#");
                    data.append(pass);
                    sendData(data.toString());

                } else {
                    // this is IPv4, no need to connect to server
                    // set connection state to connected
                    state = "connected";

                    // pairIP becomes null => anyone can connect to this game
                    // but only the one who has the correct handshake can proceed to completion
                    pairIP = null;

                    // log the event
                    Logger.write("EVENT", "NetworkPort.handshake server game created");
                }

            } else

            // if game mode is client
            if(game.gameMode.equalsIgnoreCase("client")) {

                // if the destIP is not IPv4
                if(!validateIP(destIP)) {
                    pairIP = InetAddress.getByName(game.settings.getProperty("relayhost"));

                    // send some data to the game server to establish the port for communication
                    StringBuilder data = new StringBuilder();
                    data.append("c");
                    data.append("#");
                    data.append(serverName);
                    data.append("#");
                    data.append(myIP);
                    data.append("#");
                    data.append(pass);
                    sendData(data.toString());

                } else {

                    // this is IPv4, we know the actual address of server
                    // set connection state to connected
                    state = "connected";
                    pairIP = InetAddress.getByName(destIP);

                    // attempt to connect by sending handshake
                    sendData("j" + pass);
                    sendData("j" + pass);
                    sendData("j" + pass);

                    // log the event
                    Logger.write("EVENT", "NetworkPort.handshake client handshake initiated");

                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
            result = -1;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if(result == -1) {
                if(networkSocket != null) networkSocket.terminate();
                if(appSocket != null) appSocket.close();
            }
        }
        return result;
    }


    // send data to pairIP thru gamePort
    public void sendData(String content) {
        sendPacket(content, pairIP, gamePort);
    }


    // sends a keepAlive message to server
    public void keepAlive()
    {
        if(state.equalsIgnoreCase("connected")) {
            try {
                sendPacket("keepAlive", InetAddress.getByName(game.settings.getProperty("relayhost")), relayPort);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    // hide the game password in log output
    private String hidePassword(String text) {
        if(pass == null || pass.isEmpty()) return text;
        return text.replace(pass, "***");
    }


    // whether the address is one of the peers the handshake was sent to
    private boolean isContactedPeer(InetAddress address) {
        if(address == null) return false;
        String host = address.getHostAddress();
        return (pairIP != null && pairIP.getHostAddress().equalsIgnoreCase(host)) ||
               (tempIP != null && tempIP.getHostAddress().equalsIgnoreCase(host));
    }


    // process received packets
    private void receivePacket(DatagramPacket receivedPacket){

        try {
            // validate the incoming data
            InetAddress IPAddress = receivedPacket.getAddress();
            int port = receivedPacket.getPort();
            String content = "";

            content = new String(receivedPacket.getData(), 0, receivedPacket.getLength(),"UTF-8");

            // log
            Logger.write(Logger.DEBUG, "NetworkPort.receivePacket " + hidePassword(content));

            // handshake: host on waiting (no incoming connections)
            if(state.equalsIgnoreCase("none")) {

                if(pairIP == null && content.equalsIgnoreCase("j" + pass)) {
                    pairIP = IPAddress;
                    gamePort = port;
                    sendData("a");
                    sendData("a");
                    sendData("a");
                    state = "setup";
                    game.multiplayerPlayerNameServer = "Host";
                    game.multiplayerPlayerNameClient = "Guest";
                    game.multiplayerInput = "";

                    // log the event
                    Logger.write("EVENT", "NetworkPort.receivePacket server handshake accepted");

                } else if(content.startsWith("a")) {
                    state = "setup";
                    game.multiplayerPlayerNameServer = "Host";
                    game.multiplayerPlayerNameClient = "Guest";
                    game.multiplayerInput = "";

                } else if(content.startsWith("ok") && IPAddress != null && IPAddress.equals(pairIP) && port == gamePort) {
                    if(game.gameMode.equalsIgnoreCase("server")) {
                        // set connection state to connected
                        state = "connected";

                        // pairIP becomes null => anyone can connect to this game
                        // but only the one who has the correct handshake can proceed to completion
                        pairIP = null;

                        // log the event
                        Logger.write("EVENT", "NetworkPort.receivePacket server game created");

                    } else {
                        state = "connected";

                        // received IP coming from the server, need to contact it directly
                        String[] connectionDetails = content.split("#");
                        pairIP = InetAddress.getByName(connectionDetails[1]);
                        gamePort = Integer.parseInt(connectionDetails[2]);
                        tempIP = InetAddress.getByName(connectionDetails[3]);

                        // attempt to connect by sending handshake
                        sendData("j" + pass);
                        sendData("j" + pass);
                        sendData("j" + pass);

                        sendPacket("j" + pass, tempIP, tempPort);
                        sendPacket("j" + pass, tempIP, tempPort);
                        sendPacket("j" + pass, tempIP, tempPort);

                        // log the event
                        Logger.write("EVENT", "NetworkPort.receivePacket client handshake initiated");
                    }
                }
            } else
                // connection state: Connected, then wait for authorization / identification
                if(state.equalsIgnoreCase("connected")) {

                if(content.equalsIgnoreCase("j" + pass)) {
                    pairIP = IPAddress;
                    gamePort = port;
                    sendData("a");
                    sendData("a");
                    sendData("a");
                    state = "setup";
                    game.multiplayerPlayerNameServer = "Host";
                    game.multiplayerPlayerNameClient = "Guest";
                    game.multiplayerInput = "";

                    // log the event
                    Logger.write("EVENT", "NetworkPort.receivePacket server handshake accepted");

                } else if(content.startsWith("a") && isContactedPeer(IPAddress)) {

                    // take the address of the peer that acknowledged
                    pairIP = IPAddress;
                    gamePort = port;

                    state = "setup";
                    game.multiplayerPlayerNameServer = "Host";
                    game.multiplayerPlayerNameClient = "Guest";
                    game.multiplayerInput = "";

                } else if(game.gameMode.equalsIgnoreCase("server") && content.startsWith("sync") && IPAddress != null && IPAddress.equals(InetAddress.getByName(game.settings.getProperty("relayhost"))) && port == relayPort) {

                    // received IP coming from the server, need to contact it directly
                    String[] connectionDetails = content.split("#");
                    pairIP = InetAddress.getByName(connectionDetails[4]);
                    gamePort = Integer.parseInt(connectionDetails[5]);
                    tempIP = InetAddress.getByName(connectionDetails[6]);

                    // answer the peer directly
                    sendData("sync");
                    sendData("sync");
                    sendData("sync");

                    sendPacket("sync", tempIP, tempPort);
                    sendPacket("sync", tempIP, tempPort);
                    sendPacket("sync", tempIP, tempPort);

                    // log the event
                    Logger.write("EVENT", "NetworkPort.receivePacket server handshake initiated");
                }

            } else
                // connection state: Setup, then relay message to game screen
                if(state.equalsIgnoreCase("setup")) {

                // verify the IP
                if(pairIP != null && IPAddress != null && pairIP.getHostAddress().equalsIgnoreCase(IPAddress.getHostAddress())){
                    ((BaseScreen) game.getScreen()).receivedPacket(content);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    // sends packet to the destination
    private void sendPacket(String rawContent, InetAddress destIP, int destPort) {

        try {
            if(destIP != null) {
                Logger.write(Logger.DEBUG, "NetworkPort.sendPacket " +
                        destIP.getHostAddress() + " " + destPort + " " + hidePassword(rawContent));
                byte[] packetData = rawContent.getBytes("UTF-8");
                DatagramPacket sendPacket = new DatagramPacket(packetData, packetData.length, destIP, destPort);
                appSocket.send(sendPacket);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // stops the listener thread and closes the socket
    public void terminate() {
        if(networkSocket != null) networkSocket.terminate();
        if(appSocket != null) appSocket.close();
    }


    // thread for listening to port
    private class NetworkSocket extends Thread implements Runnable {

        private volatile boolean running = true;

        public NetworkSocket() {
        }

        public void terminate() {
            running = false;
        }

        @Override
        public void run() {

            while(running) {
                if(appSocket != null && !appSocket.isClosed()) {

                    DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

                    try {
                        // wait for incoming packet / blocks until data received
                        appSocket.receive(receivePacket);

                        // process the incoming packet
                        receivePacket(receivePacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    // the listener that receives a callback to alert the game screen incoming http response
    private class httpResult implements Net.HttpResponseListener {

        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            ((BaseScreen) game.getScreen()).receivedHttpResponse(httpResponse);
        }

        @Override
        public void failed(Throwable t) {
            ((BaseScreen) game.getScreen()).receivedHttpResponse(null);
        }

        @Override
        public void cancelled() {
            ((BaseScreen) game.getScreen()).receivedHttpResponse(null);
        }
    }


    // sends asynchronous http request to the server and register a listener
    public void sendHttpRequest(String method, String url, String content, Map<String, String> params) {

        // log the event
        Logger.write(Logger.DEBUG, "NetworkPort.sendHttpRequest " + url + " " + method);

        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        requestBuilder.newRequest().method(method).url(url);
        if(method.equalsIgnoreCase("GET")) {
            if(!content.equalsIgnoreCase("")) requestBuilder.content(content);
        } else {
            if(params != null) {
                requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                requestBuilder.content(HttpParametersUtils.convertHttpParameters(params));
            }
        }
        Net.HttpRequest httpRequest = requestBuilder.build();

        Gdx.net.sendHttpRequest (httpRequest, new httpResult());
    }


    // return the IP of this device
    private static String getDeviceIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = validateIP(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }


    // validate IPv4 only using regex
    public static boolean validateIP(String ip) {
        String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return ip.matches(PATTERN);
    }


    public NetworkPort(SlavePitsGame game) {
        this.game = game;
    }
}
