package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's transport: wire numbers, register and login over HTTP, the session check. */
public class GameServerSmokeTest {
    private GameServer server;

    @Before
    public void start() throws Exception {
        server = new GameServer().start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject post(Command command, String login, String session, JSONObject arguments) throws Exception {
        JSONObject envelope = new JSONObject().put("Command", command.ordinal()).put("Login", login).put("Version", "1");
        if (session != null) {
            envelope.put("SessionId", session);
        }
        envelope.put("Arguments", arguments);
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "User").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void registerLoginAndSession() throws Exception {
        Object[] apiCommands = Class.forName("app.api.GameApi$ApiCommand").getEnumConstants();
        assertEquals(apiCommands.length, Command.values().length);
        for (int i = 0; i < apiCommands.length; i++) {
            assertEquals(apiCommands[i].toString(), Command.values()[i].name());
        }

        JSONObject registered = post(Command.Register, "", null, new JSONObject().put("Login", "alice").put("Data", "secret"));
        assertNotEquals("00000000-0000-0000-0000-000000000000", registered.getString("SessionId"));
        assertEquals(1, post(Command.Register, "", null, new JSONObject().put("Login", "ALICE").put("Data", "secret")).getInt("RegistrationError"));

        String zero = "00000000-0000-0000-0000-000000000000";
        assertEquals(zero, post(Command.Login, "alice", zero, new JSONObject().put("Password", "wrong")).getString("SessionId"));
        JSONObject login = post(Command.Login, "alice", zero, new JSONObject().put("Password", "secret"));
        assertEquals(registered.getInt("UserId"), login.getInt("UserId"));
        assertEquals(2, login.getJSONArray("Prices").length());

        String session = login.getString("SessionId");
        assertEquals(1, post(Command.GetProfile, "alice", session, null).getJSONObject("Profile").getInt("RandomCount"));
        server.expireSessions("alice");
        assertEquals(1, post(Command.GetProfile, "alice", session, null).getInt("Error"));
    }
}
