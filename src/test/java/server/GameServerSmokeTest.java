package server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stand-in's command numbers are the client's: GameApi.ApiCommand's constants in order. */
public class GameServerSmokeTest {

    @Test
    public void commandNumbersAreTheClients() throws Exception {
        Object[] apiCommands = Class.forName("app.api.GameApi$ApiCommand").getEnumConstants();
        assertEquals(apiCommands.length, Command.values().length);
        for (int i = 0; i < apiCommands.length; i++) {
            assertEquals(apiCommands[i].toString(), Command.values()[i].name());
        }
    }
}
