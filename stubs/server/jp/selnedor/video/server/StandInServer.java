/*
 * Stand-in for the chat and call server that the library talks to, on netty-socketio, polling
 * only. Its rules are read from the client's code (IOHandler, IOManager, IOFirewallListener,
 * WebRtcClient). Run it with main(port), or start() and stop() it from a test.
 */
package jp.selnedor.video.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.selnedor.video.android.utils.AuthUtil;

public class StandInServer {

    /** An envelope rule, run only when the envelope's auth matches its connection. */
    private interface Rule {
        void apply(SocketIOClient client, ObjectNode envelope, JsonNode data);
    }

    /** Who a connection registered as with "newuser". */
    private static class Binding {
        final int user_id;
        final String device_id;

        Binding(int user_id, String device_id) {
            this.user_id = user_id;
            this.device_id = device_id;
        }
    }

    private static final JsonNodeFactory JSON = JsonNodeFactory.instance;

    private final SocketIOServer server;
    private final Map<UUID, Binding> bindings = new HashMap<>();
    private final Map<String, UUID> devices = new HashMap<>();
    private final Map<Integer, Long> last_pm = new HashMap<>();
    private final Map<Integer, Long> last_gm = new HashMap<>();
    /** Group id to its members by device id, in the order they joined. */
    private final Map<Integer, LinkedHashMap<String, ObjectNode>> groups = new HashMap<>();
    /** Group id to the devices whose audio has joined. */
    private final Map<Integer, Set<String>> group_media = new HashMap<>();

    public StandInServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.setTransports(Transport.POLLING);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);

        server.addConnectListener(client -> client.sendEvent("id", client.getSessionId().toString()));
        server.addDisconnectListener(this::closed);
        server.addEventListener("newuser", JsonNode.class, (client, envelope, ack) -> register(client, envelope));

        rule("chat", (client, envelope, data) -> {
            int author = data.path("author_id").asInt();
            int friend = data.path("friend_id").asInt();
            long created = data.path("created").asLong();
            last_pm.put(author, created);
            last_pm.put(friend, created);
            send(users(author, friend), "received_pmessage", envelope);
        });
        rule("groupchat", (client, envelope, data) -> {
            List<Integer> ids = new ArrayList<>();
            ids.add(data.path("author_id").asInt());
            for (String id : data.path("friend_ids").asText().split(";")) {
                if (!id.isEmpty()) {
                    ids.add(Integer.parseInt(id));
                }
            }
            for (int id : ids) {
                last_gm.put(id, data.path("created").asLong());
            }
            send(users(ids.toArray(new Integer[0])), "on_received_gmessage", envelope);
        });
        rule("getcurrentprofile", (client, envelope, data) -> {
            int user = envelope.path("user_id").asInt();
            envelope.set("data", JSON.objectNode()
                    .put("last_gm", last_gm.getOrDefault(user, 0L))
                    .put("last_pm", last_pm.getOrDefault(user, 0L)));
            client.sendEvent("on_getcurrentprofile", envelope);
        });
        rule("check_online", (client, envelope, data) -> {
            int user = data.path("user_id").asInt();
            ((ObjectNode) data).put("status", users(user).isEmpty() ? "off" : "on");
            client.sendEvent("on_user_online", envelope);
        });
        rule("seen_message", (client, envelope, data) ->
                send(users(data.path("author_id").asInt(), data.path("other_id").asInt()), "on_seen_message", envelope));
        rule("call_start", (client, envelope, data) -> {
            if (users(data.path("other_id").asInt()).isEmpty()) {
                client.sendEvent("calling_error", envelope);
                return;
            }
            send(users(data.path("author_id").asInt(), data.path("other_id").asInt()), "on_call_start", envelope);
        });
        rule("call_cancel", (client, envelope, data) ->
                send(users(data.path("author_id").asInt(), data.path("other_id").asInt()), "on_call_cancel", envelope));
        rule("call_stopped", (client, envelope, data) ->
                send(users(data.path("author_id").asInt(), data.path("other_id").asInt()), "on_call_stopped", envelope));
        rule("response_calling", (client, envelope, data) ->
                send(users(data.path("to_author_id").asInt(), data.path("from_staff_id").asInt()), "on_response_calling", envelope));
        rule("group_join", (client, envelope, data) -> {
            int group_id = data.path("group_id").asInt();
            LinkedHashMap<String, ObjectNode> members = groups.computeIfAbsent(group_id, id -> new LinkedHashMap<>());
            String status = members.isEmpty() ? "opened" : "joined";
            members.put(data.path("device_id").asText(), JSON.objectNode()
                    .put("staff_id", data.path("staff_id").asInt())
                    .put("device_id", data.path("device_id").asText())
                    .put("name", data.path("name").asText()));
            ObjectNode event = JSON.objectNode().put("status", status).put("group_id", group_id);
            event.putArray("data").addAll(members.values());
            send(connections(members.keySet()), "group_calling", event);
        });

        server.addEventListener("signal", JsonNode.class, (client, message, ack) -> signal(client, message));
        server.addEventListener("group_leave", JsonNode.class, (client, message, ack) -> {
            synchronized (this) {
                Binding binding = bindings.get(client.getSessionId());
                if (binding != null) {
                    leave(message.path("group_id").asInt(), binding.device_id);
                }
            }
        });
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        new StandInServer(port).start();
        System.out.println("Stand-in server on http://localhost:" + port);
        Thread.currentThread().join();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Closes every connection of the user from the server's side, as a server that drops a user.
     */
    public synchronized void disconnectUser(int user_id) {
        for (SocketIOClient client : users(user_id)) {
            client.disconnect();
        }
    }

    private void rule(String event, Rule rule) {
        server.addEventListener(event, JsonNode.class, (client, envelope, ack) -> {
            synchronized (this) {
                if (authorized(client, (ObjectNode) envelope)) {
                    rule.apply(client, (ObjectNode) envelope, envelope.path("data"));
                }
            }
        });
    }

    /**
     * The auth must be AuthUtil's hash of "user_id-time-client_id-device_id" with this
     * connection's id; otherwise the envelope is dropped and sent back with that id.
     */
    private boolean authorized(SocketIOClient client, ObjectNode envelope) {
        String client_id = client.getSessionId().toString();
        String expected = AuthUtil.auth(envelope.path("user_id").asInt() + "-" + envelope.path("time").asText()
                + "-" + client_id + "-" + envelope.path("device_id").asText());
        if (expected.equals(envelope.path("auth").asText())) {
            return true;
        }
        envelope.put("client_id", client_id);
        client.sendEvent("message_error", envelope);
        return false;
    }

    private synchronized void register(SocketIOClient client, JsonNode envelope) {
        Binding binding = new Binding(envelope.path("user_id").asInt(), envelope.path("device_id").asText());
        bindings.put(client.getSessionId(), binding);
        devices.put(binding.device_id, client.getSessionId());
        client.sendEvent("on_newuser", envelope);
    }

    /**
     * Relays {to, type, payload} to the connection of device "to" as {from, type, payload}. Without
     * "to", an "init" with a group_id goes to the group's devices whose audio has joined.
     */
    private synchronized void signal(SocketIOClient client, JsonNode message) {
        Binding binding = bindings.get(client.getSessionId());
        if (binding == null) {
            return;
        }
        ObjectNode relayed = JSON.objectNode().put("from", binding.device_id);
        relayed.set("type", message.path("type"));
        relayed.set("payload", message.path("payload"));
        if (!message.has("to")) {
            Set<String> joined = group_media.computeIfAbsent(message.path("payload").path("group_id").asInt(), id -> new HashSet<>());
            joined.remove(binding.device_id);
            send(connections(joined), "signal", relayed);
            joined.add(binding.device_id);
            return;
        }
        SocketIOClient target = connection(message.path("to").asText());
        if (target == null) {
            ObjectNode error = ((ObjectNode) message).deepCopy();
            client.sendEvent("signal_error", error.put("error", "device is not connected"));
            return;
        }
        target.sendEvent("signal", relayed);
    }

    private synchronized void closed(SocketIOClient client) {
        Binding binding = bindings.remove(client.getSessionId());
        if (binding == null) {
            return;
        }
        devices.remove(binding.device_id, client.getSessionId());
        for (Integer group_id : new ArrayList<>(groups.keySet())) {
            leave(group_id, binding.device_id);
        }
        if (!users(binding.user_id).isEmpty()) {
            return;
        }
        ObjectNode leave = JSON.objectNode().put("user_id", binding.user_id).put("status", "off");
        for (SocketIOClient other : server.getAllClients()) {
            if (!other.getSessionId().equals(client.getSessionId())) {
                other.sendEvent("on_user_leave", leave);
            }
        }
    }

    private void leave(int group_id, String device_id) {
        LinkedHashMap<String, ObjectNode> members = groups.get(group_id);
        ObjectNode member = members == null ? null : members.remove(device_id);
        if (member == null) {
            return;
        }
        group_media.getOrDefault(group_id, new HashSet<>()).remove(device_id);
        if (members.isEmpty()) {
            groups.remove(group_id);
            group_media.remove(group_id);
            for (SocketIOClient client : server.getAllClients()) {
                client.sendEvent("group_closed", JSON.objectNode().put("group_id", group_id));
            }
            return;
        }
        ObjectNode event = JSON.objectNode().put("group_id", group_id);
        event.putArray("data").add(member.put("time", System.currentTimeMillis()));
        send(connections(members.keySet()), "group_leave", event);
    }

    private List<SocketIOClient> users(Integer... user_ids) {
        Set<Integer> wanted = new HashSet<>(Arrays.asList(user_ids));
        List<SocketIOClient> found = new ArrayList<>();
        for (Map.Entry<UUID, Binding> entry : bindings.entrySet()) {
            SocketIOClient client = server.getClient(entry.getKey());
            if (client != null && wanted.contains(entry.getValue().user_id)) {
                found.add(client);
            }
        }
        return found;
    }

    private SocketIOClient connection(String device_id) {
        UUID session = devices.get(device_id);
        return session == null ? null : server.getClient(session);
    }

    private List<SocketIOClient> connections(Iterable<String> device_ids) {
        List<SocketIOClient> found = new ArrayList<>();
        for (String device_id : device_ids) {
            SocketIOClient client = connection(device_id);
            if (client != null) {
                found.add(client);
            }
        }
        return found;
    }

    private static void send(List<SocketIOClient> clients, String event, JsonNode data) {
        for (SocketIOClient client : clients) {
            client.sendEvent(event, data);
        }
    }
}
