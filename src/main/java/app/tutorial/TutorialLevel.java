/*
 * Assembles a fixed tutorial scenario as one nested JSON object. It holds a map whose grid is
 * packed into a Base64 byte string, the starting units for both sides, three capturable sites, an
 * ordered list of scripted steps and an empty set of bot actions. buildLevel calls one private
 * builder per top-level key and returns null if any of them throws. The steps are built from small
 * helpers: createStep wraps text in two languages with optional highlights, an expected action and
 * a camera target, and createAction, createUnitList and createCellList make the nested parts.
 * Every row and column a step names is a literal that must agree with the positions set in
 * createPlayerUnits, createEnemyUnits and createBases, or with where an earlier step moved a unit.
 */
package app.tutorial;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Level data model for the interactive tutorial.
 * Contains the map, units, player bases, tutorial steps and enemy bot action sets.
 * The level is built as a raw JSON structure.
 */
public abstract class TutorialLevel {

    /**
     * Build the tutorial level as a JSON object.
     * @return JSONObject with map, playerUnits, enemyUnits, bases, steps, botActions, or null if building fails
     */
    public static JSONObject buildLevel() {
        // Each top-level key gets a freshly built value from its own builder, so two calls to
        // buildLevel never share JSON objects.
        try {
            // No builder reads another's output, so the order of these puts only decides the order
            // in which keys are inserted.
            JSONObject level = new JSONObject();
            // Every row in the steps and unit lists lies in 0 to 6 and every column in 0 to 5,
            // which fits the 8 rows and 6 columns this map declares.
            level.put("map", createMap());
            // Steps highlight these units with playerId 0, and the enemy units below with playerId
            // 1; createUnitList does not check a position against either list.
            level.put("playerUnits", createPlayerUnits());
            level.put("enemyUnits", createEnemyUnits());
            level.put("bases", createBases());
            // Nothing in code links steps to units or bases; the link is only the matching row and
            // column literals.
            level.put("steps", createSteps());
            level.put("botActions", createBotActions());
            return level;
        } catch (Exception e) {
            // A JSONException or any other exception from any builder ends here, so callers get
            // either a complete level or null, never a partial one; the cause is discarded, so a
            // null result does not tell which builder failed.
            return null;
        }
    }

    /**
     * Builds the map block: a 48-byte grid in which only seven cells get non-zero codes, sent as a
     * single Base64 string together with width, height and two money settings.
     */
    private static JSONObject createMap() throws JSONException {
        // 6 wide × 8 tall; cells not set here stay 0
        byte[] mapData = new byte[48];
        // All seven indices, from 6 up to 32, lie inside the 48-byte array; an index of 48 or more
        // would throw ArrayIndexOutOfBoundsException, which buildLevel turns into a null level.
        // Whatever reads mapData has to use the same width of 6 and height of 8 to place these
        // bytes.
        mapData[6] = 1;
        mapData[9] = 15;
        mapData[13] = 5;
        mapData[20] = 9;
        mapData[21] = 6;
        mapData[22] = 20;
        mapData[32] = 7;

        // NO_WRAP keeps the Base64 text on one line with no line breaks; 48 bytes are 16 groups of
        // three, so they encode to exactly 64 characters with no padding.
        String mapBase64 = Base64.encodeToString(mapData, Base64.NO_WRAP);
        JSONObject map = new JSONObject();
        // width × height must equal the length of mapData (6 × 8 = 48); changing one without
        // resizing the array leaves the grid and its stated size out of step.
        map.put("width", 6);
        map.put("height", 8);
        map.put("mapData", mapBase64);
        // moneyStart and moneyPerBase are stored as plain integers; nothing in this class reads
        // them back.
        map.put("moneyStart", 500);
        map.put("moneyPerBase", 5);
        return map;
    }

    /**
     * Describes one starting unit by a numeric unitType, a position and health; used for both
     * sides, and every unit in this level starts at health 100.
     */
    private static JSONObject createUnitSpec(int unitType, int row, int col, int health) throws JSONException {
        JSONObject u = new JSONObject();
        u.put("unitType", unitType);
        u.put("row", row);
        u.put("col", col);
        u.put("health", health);
        return u;
    }

    /**
     * Describes a site by a string type, a position and an owner; only createBases calls it.
     */
    private static JSONObject createOwnedUnit(int row, int col, String type, int owner) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("row", row);
        o.put("col", col);
        o.put("type", type);
        o.put("owner", owner);
        return o;
    }

    /**
     * Returns a bare row/column object, which createStep stores under cameraTarget.
     */
    private static JSONObject createCameraTarget(int row, int col) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("row", row);
        c.put("col", col);
        return c;
    }

    /**
     * Builds the scripted steps in play order; each entry pairs Russian and English text with what
     * to highlight and the one action the player is expected to take. Positions are traced from
     * the starting layout through earlier steps: the Militiaman starting at (0,1) is selected in
     * step 2, moved to (1,0) in step 3 and selected at (1,0) again in step 27.
     */
    private static JSONArray createSteps() throws JSONException {
        // JSONArray keeps insertion order, so the order of the put calls below is the step order;
        // ids are labels only: 201 comes right after 20 and there is no 28, so position and id no
        // longer match past step 20.
        JSONArray steps = new JSONArray();

        // ── Step 1: Welcome ──────────────────────────────────────────────
        steps.put(createStep(1, "message",
                "Добро пожаловать в Strategium! Это пошаговая стратегия на гексагональной карте. " +
                "Ваша цель — уничтожить Владыку противника, защищая своего. Давайте освоим основы!",
                "Welcome to Strategium! This is a turn-based strategy on a hex map. " +
                "Your goal is to destroy the enemy Overlord while protecting yours. Let's learn the basics!",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 2: Select unit ──────────────────────────────────────────
        steps.put(createStep(2, "selectUnit",
                "Начнём с перемещения. Нажмите на ополченца, чтобы выделить его.",
                "Let's start with movement. Tap your Militiaman to select him.",
                createUnitList(0, 1, 0), null, null,
                createAction("selectUnit", 0, 1, -1, -1, null), null));

        // ── Step 3: Move unit into forest ────────────────────────────────
        steps.put(createStep(3, "moveUnit",
                "Переместите ополченца в лес — на выделенный гекс.",
                "Move the Militiaman into the forest — the highlighted hex.",
                null, createCellList(1, 0), null,
                createAction("moveToCell", -1, -1, 1, 0, null), null));

        // ── Step 4: Confirm move (press «Оставить») ──────────────────────
        steps.put(createStep(4, "confirmMove",
                "Юнит перемещён предварительно. Нажмите на юнита ещё раз или «Оставить», чтобы подтвердить ход.",
                "The unit was moved provisionally. Tap the unit again or \"Stay\" to confirm the move.",
                null, null, "stay", createAction("pressButton", -1, -1, -1, -1, "stay"), null));

        // ── Step 5: Terrain bonuses ──────────────────────────────────────
        steps.put(createStep(5, "message",
                "Разные гексы дают разные бонусы! Пехота в лесу, шахтах, горах и бункерах получает +20 к атаке и защите — она сильнее в укреплённых позициях. " +
                "Тяжёлые юниты, наоборот, получают штрафы в таких местах. Умелое использование рельефа — ключ к победе!",
                "Different terrain tiles give different bonuses! Infantry in forests, mountains, mines and bunkers gets +20 attack and defense — " +
                "they are stronger in fortified positions. Heavy units, on the contrary, receive penalties on such tiles. Smart use of terrain is the key to victory!",
                null, createCellList(1, 0), null, createSimpleAction("tapAnywhere"), null));

        // ── Step 6: Infantry transport info ──────────────────────────────
        steps.put(createStep(6, "message",
                "Некоторые юниты перевозят пехоту! Хантер — бронетранспортёр: берёт до 3 пехотинцев и доставляет к цели гораздо быстрее. " +
                "Он также усиливает ближнюю пехоту аурой: +20 к атаке и защите.",
                "Some units can transport infantry! The Hunter is an APC that carries up to 3 infantry and delivers them much faster. " +
                "It also boosts nearby infantry with an aura: +20 attack and defense.",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 7: Select Militiaman to board the Hunter ────────────────
        steps.put(createStep(7, "selectUnit",
                "Нажмите на ополченца, чтобы посадить его в Хантер.",
                "Tap the Militiaman to board him into the Hunter.",
                createUnitList(1, 1, 0), null, null,
                createAction("selectUnit", 1, 1, -1, -1, null), null));

        // ── Step 8: Move Militiaman onto the Hunter to board ─────────────
        steps.put(createStep(8, "loadPassenger",
                "Переместите ополченца на гекс с Хантером, чтобы посадить его внутрь.",
                "Move the Militiaman onto the Hunter's hex to board him.",
                createUnitList(1, 2, 0), null, null,
                createAction("moveToCell", -1, -1, 1, 2, null), null));

        // ── Step 9: Move Hunter (now with passenger) to port ─────────────
        steps.put(createStep(9, "selectUnit",
                "Ополченец внутри Хантера! Теперь нажмите на Хантер и переместите его к порту.",
                "The Militiaman is inside the Hunter! Now tap the Hunter and move it towards the port.",
                createUnitList(1, 2, 0), null, null,
                createAction("selectUnit", 1, 2, -1, -1, null), null));

        // Step 10 highlights no unit; the Hunter selected at (1,2) in step 9, carrying the
        // Militiaman boarded in step 8, is expected to end at (4,1), the cell where steps 12 and
        // 41 select it.
        steps.put(createStep(10, "moveTransport",
                "Переместите Хантер к порту.",
                "Move the Hunter towards the port.",
                null, createCellList(4, 1), null,
                createAction("moveToCell", -1, -1, 4, 1, null), null));

        // ── Step 11: Confirm Hunter move ─────────────────────────────────
        steps.put(createStep(11, "confirmMove",
                "Хантер у порта! Нажмите «Оставить», чтобы подтвердить перемещение.",
                "The Hunter is at the port! Press \"Stay\" to confirm the move.",
                null, null, "stay", createAction("pressButton", -1, -1, -1, -1, "stay"), null));

        // ── Step 12: Select Hunter with passenger ────────────────────────
        steps.put(createStep(12, "selectUnit",
                "Теперь нажмите на Хантер, чтобы высадить ополченца.",
                "Now tap the Hunter to disembark the Militiaman.",
                createUnitList(4, 1, 0), null, null,
                createAction("selectUnit", 4, 1, -1, -1, null), null));

        // ── Step 13: Disembark via «Высадить» button ─────────────────────
        steps.put(createStep(13, "pressButton",
                "Нажмите «Высадить» и выберите ополченца для высадки.",
                "Tap \"Disembark\" and select the Militiaman to disembark.",
                null, null, "getOut", createAction("pressButton", -1, -1, -1, -1, "getOut"), null));

        // ── Step 14: Move disembarked Militiaman onto port hex ───────────
        steps.put(createStep(14, "moveUnit",
                "Ополченец высадился! Переместите его на порт.",
                "The Militiaman is out! Move him onto the port.",
                null, createCellList(5, 2), null,
                createAction("moveToCell", -1, -1, 5, 2, null), null));

        // ── Step 15: Capture port ────────────────────────────────────────
        steps.put(createStep(15, "capture",
                "Выберите «Захватить»! В портах можно строить корабли и летающие юниты.",
                "Choose \"Capture\"! Ports allow building ships and flying units.",
                null, null, "capture", createAction("pressButton", -1, -1, -1, -1, "capture"), null));

        // ── Step 16: Select Guardian to attack ───────────────────────────
        steps.put(createStep(16, "selectUnit",
                "Порт захватывается! Теперь научимся атаковать. Нажмите на Стража — вашего мощного суперюнита.",
                "Port capture started! Now let's learn to attack. Tap the Guardian — your powerful superunit.",
                createUnitList(0, 2, 0), null, null,
                createAction("selectUnit", 0, 2, -1, -1, null), null));

        // ── Step 17: Move Guardian adjacent to enemy Militiaman ──────────
        steps.put(createStep(17, "moveUnit",
                "Переместите Стража к вражескому ополченцу в горах — на соседний гекс.",
                "Move the Guardian next to the enemy Militiaman in the mountains — to the adjacent hex.",
                createUnitList(3, 2, 1), createCellList(2, 2), null,
                createAction("moveToCell", -1, -1, 2, 2, null), null));

        // ── Step 18: Attack enemy Militiaman ─────────────────────────────
        steps.put(createStep(18, "attack",
                "Красная рамка — враг доступен для атаки! Ополченец на горе получает бонус защиты. Цифры показывают урон: ваш удар и ответный урон врага. Нажмите на вражеского ополченца!",
                "Red border — the enemy is available for attack! The Militiaman on the mountain gets a defense bonus. Numbers show damage: your hit and the enemy counter. Tap the enemy Militiaman!",
                createUnitList(3, 2, 1), null, null,
                createAction("attackUnit", -1, -1, 3, 2, null), null));

        // ── Step 19: Guardian move after attack ──────────────────────────
        steps.put(createStep(19, "moveUnit",
                "Страж умеет ходить после атаки — одно дополнительное перемещение! Отведите его на нефтяную вышку.",
                "The Guardian can move after attacking — one extra move! Move him onto the oil derrick.",
                null, createCellList(1, 3), null,
                createAction("moveToCell", -1, -1, 1, 3, null), null));

        // ── Step 20: Confirm Guardian position ───────────────────────────
        steps.put(createStep(20, "confirmMove",
                "Нажмите на Стража ещё раз или «Оставить», чтобы подтвердить позицию.",
                "Tap the Guardian again or \"Stay\" to confirm position.",
                null, null, "stay", createAction("pressButton", -1, -1, -1, -1, "stay"), null));

        // ── Step 201: Oil derrick info ───────────────────────────────────
        steps.put(createStep(201, "message",
                "Нефтяные вышки приносят руду каждый раунд, пока на них стоит ваш юнит. " +
                "Доход зависит от юнита: Страж — 4 руды, Артиллерия — 3, Хантер — 1. Ополченец дохода не приносит, зато получает боевые бонусы на вышке. " +
                "Занимайте вышки с первых ходов — они ключевые точки карты!",
                "Oil derricks provide ore every round while your unit stands on them. " +
                "Income depends on the unit: Guardian — 4 ore, Artillery — 3, Hunter — 1. Militiaman earns no ore, but gains combat bonuses on the derrick. " +
                "Seize oil derricks early — they are key map positions!",
                null, createCellList(1, 3), null, createSimpleAction("tapAnywhere"), null));

        // ── Step 21: Encirclement bonus intro ────────────────────────────
        steps.put(createStep(21, "message",
                "Страж атаковал первым — первый атакующий бонуса не получает. " +
                "Но если сразу после этого другой юнит атакует ту же цель, он получает бонус окружения (БО)! " +
                "Артиллерия ударит того же ополченца — она стреляет с дистанции и не получает ответного урона.",
                "The Guardian attacked first — the first attacker gets no bonus. " +
                "But if another unit attacks the same target right after, it receives the encirclement bonus (EB)! " +
                "The Artillery will now hit the same Militiaman — it fires from range and takes no counter-damage.",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 22: Select Artillery "Люси" ─────────────────────────────
        steps.put(createStep(22, "selectUnit",
                "Нажмите на Артиллерию «Люси».",
                "Tap the Artillery \"Lucy\".",
                createUnitList(0, 3, 0), null, null,
                createAction("selectUnit", 0, 3, -1, -1, null), null));

        // ── Step 23: Attack same target — encirclement ───────────────────
        steps.put(createStep(23, "attack",
                "Атакуйте того же вражеского ополченца — Artillery бьёт на 2–4 гекса и не получает ответного урона. " +
                "Плюс бонус окружения как второй атакующий!",
                "Attack the same enemy Militiaman — Artillery fires at 2–4 hex range and takes no counter-damage. " +
                "Plus encirclement bonus as the second attacker!",
                createUnitList(3, 2, 1), null, null,
                createAction("attackUnit", -1, -1, 3, 2, null), null));

        // ── Step 24: Encirclement bonus explanation ──────────────────────
        steps.put(createStep(24, "message",
                "Бонус окружения (БО): если несколько юнитов атакуют одну цель подряд (без атаки другой цели между ними), " +
                "каждый следующий атакующий получает бонус к урону. Первый удар — без бонуса. " +
                "Второй получает от +10 до +40, в зависимости от угла атаки. " +
                "Максимум +40 — «бинго-бонус» — если ударить прямо в спину относительно предыдущего удара. " +
                "Если предыдущая атака была ближней — бонус до +40. Если дальней — всегда +10.",
                "Encirclement bonus (EB): if several units attack the same target " +
                "consecutively (without attacking a different target in between), " +
                "each next attacker gets a bonus to damage. " +
                "First strike — no bonus. Second gets +10 to +40, depending on attack angle. " +
                "Maximum +40 — 'bingo bonus' — attack straight into the back relative to the previous strike. " +
                "If the previous attack was melee — bonus up to +40. If ranged — always +10.",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 25: End turn ────────────────────────────────────────────
        steps.put(createStep(25, "endTurn",
                "Вы выполнили все действия раунда. Нажмите «Завершить раунд» в правом нижнем углу.",
                "You've completed all actions this round. Press \"End Turn\" in the bottom-right corner.",
                null, null, "endTurn", createAction("pressButton", -1, -1, -1, -1, "endTurn"), null));

        // ── Step 26: Explain bot turn (skipped in the tutorial) ──────────
        steps.put(createStep(26, "message",
                "В настоящей игре сейчас ход перешёл бы к противнику, и вы ждали бы его действий. " +
                "Но в обучении мы пропускаем ход врага — продолжайте играть!",
                "In a real game, the turn would now pass to the opponent and you'd wait for their actions. " +
                "But in the tutorial we skip the enemy's turn — keep playing!",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 27: Select Militiaman in the forest ─────────────────────
        steps.put(createStep(27, "selectUnit",
                "Раунд 2. Порт захвачен! Теперь захватим шахту и бункер.\n\nНажмите на ополченца в лесу.",
                "Round 2. Port is captured! Now let's capture the mine and bunker.\n\nTap the Militiaman in the forest.",
                createUnitList(1, 0, 0), null, null,
                createAction("selectUnit", 1, 0, -1, -1, null), null));

        // ── Step 29: Move Militiaman to mine ─────────────────────────────
        steps.put(createStep(29, "moveUnit",
                "Переместите ополченца на шахту.",
                "Move the Militiaman onto the mine.",
                null, createCellList(2, 1), null,
                createAction("moveToCell", -1, -1, 2, 1, null), null));

        // ── Step 30: Capture mine ────────────────────────────────────────
        steps.put(createStep(30, "capture",
                "Выберите команду «Захватить»!",
                "Choose the \"Capture\" command!",
                null, null, "capture", createAction("pressButton", -1, -1, -1, -1, "capture"), null));

        // ── Step 31: Mine info ───────────────────────────────────────────
        steps.put(createStep(31, "message",
                "Ополченец начал захват шахты. Захват занимает один раунд. " +
                "Если враг не уничтожит его — шахта станет вашей и будет приносить руду каждый раунд!",
                "The Militiaman has started capturing the mine. Capture takes one round. " +
                "If the enemy doesn't destroy him — the mine becomes yours and will provide ore every round!",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 32: Select Seer (only he can capture the bunker) ────────
        steps.put(createStep(32, "selectUnit",
                "Бункер может захватить только Видящий! Ополченцы и другие юниты не могут. Нажмите на Видящего.",
                "Only the Seer can capture a Bunker! Militiamen and other units cannot. Tap the Seer.",
                createUnitList(2, 3, 0), null, null,
                createAction("selectUnit", 2, 3, -1, -1, null), null));

        // ── Step 33: Move Seer to bunker ─────────────────────────────────
        steps.put(createStep(33, "moveUnit",
                "Переместите Видящего на бункер.",
                "Move the Seer onto the bunker.",
                null, createCellList(3, 3), null,
                createAction("moveToCell", -1, -1, 3, 3, null), null));

        // ── Step 34: Capture bunker ──────────────────────────────────────
        steps.put(createStep(34, "capture",
                "Захватите бункер!",
                "Capture the bunker!",
                null, null, "capture", createAction("pressButton", -1, -1, -1, -1, "capture"), null));

        // ── Step 35: Bunker benefits info ────────────────────────────────
        steps.put(createStep(35, "message",
                "Бункер даёт особые преимущества:\n" +
                "• Юниты сразу получают 3-й уровень ветеранства\n" +
                "• Могут ходить в раунд создания\n" +
                "• Усиливает союзников и ослабляет врагов рядом\n" +
                "• Позволяет строить элитных юнитов — Садху и Летуна!",
                "The Bunker gives special advantages:\n" +
                "• Units instantly get veterancy level 3\n" +
                "• They can move on the round they are built\n" +
                "• Buffs allies and debuffs nearby enemies\n" +
                "• Allows building elite units — Sadhu and Flyer!",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 36: Attack enemy Bulldozer with the Guardian ────────────
        steps.put(createStep(36, "selectUnit",
                "Отправим Стража атаковать вражеского Бульдозера. Нажмите на Стража.",
                "Let's send the Guardian to attack the enemy Bulldozer. Tap the Guardian.",
                createUnitList(1, 3, 0), null, null,
                createAction("selectUnit", 1, 3, -1, -1, null), null));

        // Step 37 highlights both the enemy at (5,4), placed there by createEnemyUnits, and the
        // destination (4,4); the Guardian starts this move from (1,3), where step 19 left it and
        // step 36 selects it.
        steps.put(createStep(37, "moveUnit",
                "Переместите Стража к Бульдозеру.",
                "Move the Guardian next to the Bulldozer.",
                createUnitList(5, 4, 1), createCellList(4, 4), null,
                createAction("moveToCell", -1, -1, 4, 4, null), null));

        // The attack action carries no unitRow or unitCol, only the target (5,4); which unit
        // attacks comes from the selection in step 36, not from this object.
        steps.put(createStep(38, "attack",
                "Атакуйте Бульдозера!",
                "Attack the Bulldozer!",
                createUnitList(5, 4, 1), null, null,
                createAction("attackUnit", -1, -1, 5, 4, null), null));

        // (4,5) is where the Guardian stays until step 61 selects it at that same cell, so
        // changing this target means changing step 61 too.
        steps.put(createStep(39, "moveUnit",
                "Страж может отойти после атаки. Отведите его в безопасное место.",
                "The Guardian can retreat after attacking. Move him to safety.",
                null, createCellList(4, 5), null,
                createAction("moveToCell", -1, -1, 4, 5, null), null));

        // Confirm steps highlight and expect the same button id, stay, and name no cell; the
        // position confirmed is the one reached in the step just before.
        steps.put(createStep(40, "confirmMove",
                "Подтвердите позицию Стража.",
                "Confirm the Guardian's position.",
                null, null, "stay", createAction("pressButton", -1, -1, -1, -1, "stay"), null));

        // ── Step 41: Select Hunter, move it toward the artillery hex ─────
        steps.put(createStep(41, "selectUnit",
                "Хантер усиливает ближнюю пехоту аурой (+20 к атаке и защите). Переместите его ближе к орудийному гексу. Нажмите на Хантер.",
                "The Hunter boosts nearby infantry with an aura (+20 attack and defense). Move it closer to the artillery hex. Tap the Hunter.",
                createUnitList(4, 1, 0), null, null,
                createAction("selectUnit", 4, 1, -1, -1, null), null));

        // The Hunter moves from (4,1), where step 11 confirmed it, one column right to (4,2).
        steps.put(createStep(42, "moveUnit",
                "Переместите Хантер вправо.",
                "Move the Hunter to the right.",
                null, createCellList(4, 2), null,
                createAction("moveToCell", -1, -1, 4, 2, null), null));

        // Same confirm pattern as step 40: a pressButton action whose buttonId matches the
        // highlighted button, stay.
        steps.put(createStep(43, "confirmMove",
                "Подтвердите позицию Хантера.",
                "Confirm the Hunter's position.",
                null, null, "stay", createAction("pressButton", -1, -1, -1, -1, "stay"), null));

        // ── Step 44: Artillery hex info ──────────────────────────────────
        steps.put(createStep(44, "message",
                "На карте есть орудийный гекс — стационарная пушка. Только пехота может её использовать. Попробуем!",
                "There is an artillery hex on the map — a stationary cannon. Only infantry can man it. Let's try!",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 45: Select rightmost Militiaman, move to artillery hex ──
        steps.put(createStep(45, "selectUnit",
                "Нажмите на ополченца справа.",
                "Tap the Militiaman on the right.",
                createUnitList(1, 4, 0), null, null,
                createAction("selectUnit", 1, 4, -1, -1, null), null));

        // The Militiaman from (1,4) moves to (3,4), the cell where step 66 selects him later; no
        // step in between moves him, so both literals must stay equal.
        steps.put(createStep(46, "moveUnit",
                "Переместите ополченца на орудийный гекс.",
                "Move the Militiaman onto the artillery hex.",
                null, createCellList(3, 4), null,
                createAction("moveToCell", -1, -1, 3, 4, null), null));

        // ── Step 47: Activate artillery ──────────────────────────────────
        steps.put(createStep(47, "activateGun",
                "Ополченец занял орудие! Нажмите «Активировать».",
                "The Militiaman is at the cannon! Tap \"Activate\".",
                null, null, "activate", createAction("pressButton", -1, -1, -1, -1, "activate"), null));

        // ── Step 48: Fire at the Bulldozer ───────────────────────────────
        steps.put(createStep(48, "fireGun",
                "Орудие активировано! Бьёт на 2–5 гексов с уроном 100 единиц. Обстреляйте вражеского Бульдозера!",
                "The cannon is activated! It fires at 2–5 hex range for 100 damage. Shell the enemy Bulldozer!",
                createUnitList(5, 4, 1), null, null,
                createAction("attackUnit", -1, -1, 5, 4, null), null));

        // ── Step 49: Artillery hex info ──────────────────────────────────
        steps.put(createStep(49, "message",
                "Орудийный гекс превращает пехотинца в мощную огневую точку! Однако, находясь в орудии, юнит не может передвигаться.",
                "The artillery hex turns infantry into a powerful fire position! However, while manning the cannon the unit cannot move.",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 50: Select Artillery «Люси», use Lucy's Kiss ────────────
        steps.put(createStep(50, "selectUnit",
                "Добьём Бульдозера! У Артиллерии «Люси» есть способность «Поцелуй Люси» — позволяет переместиться и атаковать после хода. Нажмите на Артиллерию.",
                "Let's finish the Bulldozer! Artillery \"Lucy\" has the \"Lucy's Kiss\" ability — it allows moving and attacking after the move. Tap the Artillery.",
                createUnitList(0, 3, 0), null, null,
                createAction("selectUnit", 0, 3, -1, -1, null), null));

        // highlightButton and buttonId are both lucyKiss; in every button step here the two
        // strings are passed separately, to createStep and to createAction, and they match.
        steps.put(createStep(51, "pressButton",
                "Нажмите «Поцелуй Люси» (стоимость 10 руды).",
                "Press \"Lucy's Kiss\" (costs 10 ore).",
                null, null, "lucyKiss", createAction("pressButton", -1, -1, -1, -1, "lucyKiss"), null));

        // The Artillery moves from (0,3) to (1,3), the cell the Guardian left in step 37; this is
        // the only step after step 201 that highlights that cell.
        steps.put(createStep(52, "moveUnit",
                "Переместите Артиллерию на нефтяную вышку — она будет приносить 3 руды за раунд.",
                "Move the Artillery onto the oil derrick — it will earn 3 ore per round.",
                null, createCellList(1, 3), null,
                createAction("moveToCell", -1, -1, 1, 3, null), null));

        // Same target (5,4) as steps 38 and 48, so the Bulldozer is attacked three times in this
        // stretch; the attacker this time is the Artillery selected in step 50.
        steps.put(createStep(53, "attack",
                "Атакуйте Бульдозера с дистанции!",
                "Attack the Bulldozer from range!",
                createUnitList(5, 4, 1), null, null,
                createAction("attackUnit", -1, -1, 5, 4, null), null));

        // ── Step 54: Unit types info ─────────────────────────────────────
        steps.put(createStep(54, "info",
                "В Strategium юниты делятся на типы:\n\n" +
                "Пехота — захватывает здания, дешёвая, сильна в укреплениях\n" +
                "Лёгкие — мобильные, быстрые, хороши против пехоты\n" +
                "Тяжёлые — мощная броня и атака, но медленнее\n" +
                "Летающие — игнорируют ландшафт, но дороже\n" +
                "Морские — контроль водных территорий\n" +
                "Суперюниты — уникальные мощные юниты (Страж и Владыка)\n\n" +
                "Долгое нажатие на юнита открывает все его характеристики.",
                "Strategium units are divided into types:\n\n" +
                "Infantry — captures buildings, cheap, strong in fortifications\n" +
                "Light — mobile, fast, effective against infantry\n" +
                "Heavy — powerful armor and attack, but slower\n" +
                "Flying — ignore terrain, but more expensive\n" +
                "Naval — control water territories\n" +
                "Superunits — unique powerful units (Guardian and Overlord)\n\n" +
                "Long-press any unit to view all its stats.",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 55: Build Fighter at port ───────────────────────────────
        steps.put(createStep(55, "message",
                "В захваченном порту можно строить летающие юниты. Построим Штурмовик (стоимость 60 руды) — дорогой, но очень мощный летающий юнит. " +
                "Он несёт два вида бомб, игнорирует рельеф и зоны контроля, а также не получает ответного урона при атаке.",
                "The captured port allows building flying units. Let's build a Fighter (cost: 60 ore) — expensive, but very powerful. " +
                "It carries two types of bombs, ignores terrain and zones of control, and takes no counter-damage when attacking.",
                null, null, null, createSimpleAction("tapAnywhere"), createCameraTarget(5, 2)));

        // This step highlights the port cell (5,2), the site createBases places there, but expects
        // a pressButton action with id buildMenu rather than a move to a cell.
        steps.put(createStep(56, "pressButton",
                "Нажмите на порт, чтобы открыть меню строительства.",
                "Tap the port to open the build menu.",
                null, createCellList(5, 2), "buildMenu", createAction("pressButton", -1, -1, -1, -1, "buildMenu"), null));

        // createUnit_11 is a literal button id, stored unchanged as both the highlighted button
        // and the expected buttonId.
        steps.put(createStep(57, "pressButton",
                "Выберите Штурмовик в меню строительства — это самый дорогой юнит (60 руды).",
                "Select the Fighter from the build menu — it's the most expensive unit (60 ore).",
                null, null, "createUnit_11", createAction("pressButton", -1, -1, -1, -1, "createUnit_11"), null));

        // Second end-turn step; like step 25 it expects pressButton with buttonId endTurn and is
        // followed by a tap-anywhere message, as step 25 is followed by step 26.
        steps.put(createStep(58, "endTurn",
                "Штурмовик построен! Новые юниты не могут действовать в раунд создания. Завершите раунд.",
                "The Fighter is built! New units can't act on the round they're created. End your turn.",
                null, null, "endTurn", createAction("pressButton", -1, -1, -1, -1, "endTurn"), null));

        // A shorter form of the step 26 message; it expects only a tapAnywhere action, and
        // createBotActions lists no enemy moves.
        steps.put(createStep(59, "message",
                "В настоящей игре сейчас ход перешёл бы к противнику. В обучении пропускаем ход врага — продолжайте!",
                "In a real game, the turn would pass to the opponent. In the tutorial we skip the enemy's turn — keep playing!",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // ── Step 60: Round 3 — mine and bunker captured ──────────────────
        steps.put(createStep(60, "message",
                "Раунд 3. Шахта и бункер захвачены!\n\nПобеда в Strategium достигается уничтожением вражеского Владыки — как шах и мат в шахматах! Ваш Владыка — тоже ваша главная уязвимость.\n\nПора нанести финальный удар!",
                "Round 3. Mine and bunker are captured!\n\nVictory in Strategium is achieved by destroying the enemy Overlord — like checkmate in chess! Your Overlord is also your main vulnerability.\n\nTime for the final blow!",
                null, null, null, createSimpleAction("tapAnywhere"), createCameraTarget(6, 3)));

        // ── Step 61: Guardian attacks the Overlord ───────────────────────
        steps.put(createStep(61, "selectUnit",
                "Сначала ослабим Владыку Стражем. Нажмите на Стража.",
                "First, let's weaken the Overlord with the Guardian. Tap the Guardian.",
                createUnitList(4, 5, 0), null, null, createAction("selectUnit", 4, 5, -1, -1, null), null));

        // The Guardian moves from (4,5) to (6,4); the highlighted enemy at (6,3) is the first
        // entry in createEnemyUnits, and steps 63, 67 and 71 all target that same cell.
        steps.put(createStep(62, "moveUnit",
                "Переместите Стража к вражескому Владыке.",
                "Move the Guardian next to the enemy Overlord.",
                createUnitList(6, 3, 1), createCellList(6, 4), null,
                createAction("moveToCell", -1, -1, 6, 4, null), null));

        // Attack action with target (6,3) only; the attacker is the unit selected in step 61.
        steps.put(createStep(63, "attack",
                "Атакуйте вражеского Владыку!",
                "Attack the enemy Overlord!",
                createUnitList(6, 3, 1), null, null,
                createAction("attackUnit", -1, -1, 6, 3, null), null));

        // ── Step 64: Guardian retreats next to the artillery hex ─────────
        steps.put(createStep(64, "moveUnit",
                "Отведите Стража к орудийному гексу.",
                "Move the Guardian next to the artillery hex.",
                null, createCellList(4, 4), null,
                createAction("moveToCell", -1, -1, 4, 4, null), null));

        // Confirms the Guardian at (4,4), the cell step 64 moved it to after the attack.
        steps.put(createStep(65, "confirmMove",
                "Подтвердите позицию.",
                "Confirm position.",
                null, null, "stay", createAction("pressButton", -1, -1, -1, -1, "stay"), null));

        // ── Step 66: Fire the artillery hex at the Overlord ──────────────
        steps.put(createStep(66, "selectUnit",
                "Ополченец на орудийном гексе может стрелять снова! Нажмите на него.",
                "The Militiaman on the artillery hex can fire again! Tap him.",
                createUnitList(3, 4, 0), null, null,
                createAction("selectUnit", 3, 4, -1, -1, null), createCameraTarget(3, 4)));

        // Cannon fire uses the same attackUnit action type as ordinary attacks; only the step type
        // fireGun and the camera target (6,3) set it apart from step 63.
        steps.put(createStep(67, "fireGun",
                "Обстреляйте вражеского Владыку из орудия!",
                "Shell the enemy Overlord from the cannon!",
                createUnitList(6, 3, 1), null, null,
                createAction("attackUnit", -1, -1, 6, 3, null), createCameraTarget(6, 3)));

        // ── Step 68: Select Fighter, press "Nuclear Bomb" ────────────────
        steps.put(createStep(68, "selectUnit",
                "Теперь добьём Владыку Штурмовиком! Нажмите на Штурмовик в порту.\n\n" +
                "Важно: в конце раунда Штурмовик должен приземлиться на равнине, пустыне, шахте, порту или ремонтном гексе — иначе он разбивается!",
                "Now let's finish the Overlord with the Fighter! Tap the Fighter at the port.\n\n" +
                "Important: at the end of a round the Fighter must land on a plain, desert, mine, port or repair pad — otherwise it crashes!",
                createUnitList(5, 2, 0), null, null,
                createAction("selectUnit", 5, 2, -1, -1, null), createCameraTarget(5, 2)));

        // Follows the selection of the unit at (5,2) in step 68; the expected action is only the
        // nuclearBomb button press, with no target.
        steps.put(createStep(69, "pressButton",
                "Нажмите «Атомная бомба». Активация стоит 40 руды!",
                "Press \"Nuclear Bomb\". Activation costs 40 ore!",
                null, null, "nuclearBomb", createAction("pressButton", -1, -1, -1, -1, "nuclearBomb"), null));

        // ── Step 70: Bomb activated, press "Drop Bomb" ───────────────────
        steps.put(createStep(70, "pressButton",
                "Бомба активирована! Она наносит 200 урона в эпицентре, 100 на расстоянии 1 и 50 на расстоянии 2 гексов.\n\n" +
                "Нажмите «Сбросить бомбу».",
                "The bomb is activated! It deals 200 damage at the epicenter, 100 at range 1 and 50 at range 2 hexes.\n\n" +
                "Press \"Drop Bomb\".",
                null, null, "dropBomb", createAction("pressButton", -1, -1, -1, -1, "dropBomb"), null));

        // ── Step 71: Point at Overlord ───────────────────────────────────
        steps.put(createStep(71, "pressButton",
                "Нажмите на гекс вражеского Владыки, чтобы сбросить бомбу!",
                "Tap the enemy Overlord's hex to drop the bomb!",
                createUnitList(6, 3, 1), createCellList(6, 3), "dropBomb",
                createAction("pressButton", -1, -1, -1, -1, "dropBomb"),
                createCameraTarget(6, 3)));

        // ── Step 72: Move Fighter to landing zone ────────────────────────
        steps.put(createStep(72, "moveUnit",
                "После атаки Штурмовик должен приземлиться на разрешённый гекс. " +
                "Переместите его на равнину.",
                "After the attack the Fighter must land on a valid hex. Move it to the plain.",
                null, createCellList(5, 1), null,
                createAction("moveToCell", -1, -1, 5, 1, null), null));

        // ── Step 73: Confirm landing ─────────────────────────────────────
        steps.put(createStep(73, "confirmMove",
                "Подтвердите посадку.",
                "Confirm landing.",
                null, null, "stay", createAction("pressButton", -1, -1, -1, -1, "stay"), null));

        // ── Step 74: End turn for win ────────────────────────────────────
        steps.put(createStep(74, "endTurn",
                "Вражеский Владыка уничтожен! После ядерного взрыва остаётся радиация — она наносит урон юнитам на заражённых гексах каждый раунд и постепенно рассеивается.\n\n" +
                "Для победы нажмите «Завершить раунд».",
                "The enemy Overlord is destroyed! A nuclear explosion leaves radiation — it damages units on contaminated hexes every round and gradually dissipates.\n\n" +
                "Press \"End Turn\" for victory.",
                null, null, "endTurn", createAction("pressButton", -1, -1, -1, -1, "endTurn"), null));

        // ── Step 75: Victory and summary ─────────────────────────────────
        steps.put(createStep(75, "message",
                "ПОБЕДА!\n\n" +
                "Поздравляем! Вы освоили базовые навыки:\n" +
                "✓ Перемещение и подтверждение хода\n" +
                "✓ Бонусы гексов — пехота сильнее в укреплениях\n" +
                "✓ Нефтяные вышки — пассивный доход\n" +
                "✓ Ближняя и дальняя атака\n" +
                "✓ Движение после удара\n" +
                "✓ Бонус окружения\n" +
                "✓ Транспорт пехоты (Хантер)\n" +
                "✓ Захват шахты, порта и бункера\n" +
                "✓ Строительство юнитов\n" +
                "✓ Орудийный гекс\n" +
                "✓ Ядерная бомба\n" +
                "✓ Типы юнитов\n" +
                "✓ Условие победы\n\n" +
                "Больше информации о юнитах и механиках можно найти в Большой энциклопедии Стратегиума (БЭС) в главном меню.\n\n" +
                "Вас ждут ещё: ветеранство, зоны контроля, альтернативные способности и многое другое. Удачи, командир!",
                "VICTORY!\n\n" +
                "Congratulations! You've learned the basics:\n" +
                "✓ Movement and confirming moves\n" +
                "✓ Terrain bonuses — infantry stronger in fortifications\n" +
                "✓ Oil derricks — passive income\n" +
                "✓ Melee and ranged attacks\n" +
                "✓ Move after attack\n" +
                "✓ Encirclement bonus\n" +
                "✓ Infantry transport (Hunter)\n" +
                "✓ Capturing mine, port and bunker\n" +
                "✓ Building units\n" +
                "✓ Artillery hex\n" +
                "✓ Nuclear bomb\n" +
                "✓ Unit types\n" +
                "✓ Victory condition\n\n" +
                "Find more about units and mechanics in the Great Strategium Encyclopedia (GSE) in the main menu.\n\n" +
                "More awaits: veterancy, zones of control, alternate abilities and much more. Good luck, Commander!",
                null, null, null, createSimpleAction("tapAnywhere"), null));

        // buildLevel stores this array under steps; an exception in any createStep call above
        // means this return is never reached.
        return steps;
    }

    /**
     * Wraps one cell in a one-element array; every highlightCells value here comes from this
     * method, so each step highlights at most one cell.
     */
    private static JSONArray createCellList(int row, int col) throws JSONException {
        JSONArray arr = new JSONArray();
        JSONObject c = new JSONObject();
        c.put("row", row);
        c.put("col", col);
        arr.put(c);
        return arr;
    }

    /**
     * Same one-element shape as createCellList plus a playerId; steps pass 0 for the player's
     * units, at wherever they have moved, and 1 for enemy units.
     */
    private static JSONArray createUnitList(int row, int col, int playerId) throws JSONException {
        JSONArray arr = new JSONArray();
        JSONObject u = new JSONObject();
        u.put("row", row);
        u.put("col", col);
        u.put("playerId", playerId);
        arr.put(u);
        return arr;
    }

    /**
     * Builds an action with only a type key, since the -1 sentinels and the null button skip every
     * optional field in createAction; tapAnywhere is the only type passed here.
     */
    private static JSONObject createSimpleAction(String type) throws JSONException {
        return createAction(type, -1, -1, -1, -1, null);
    }

    /**
     * Builds an expected action. A negative first value of a pair leaves that pair out:
     * createAction("selectUnit", 0, 1, -1, -1, null) gives type, unitRow 0 and unitCol 1;
     * createAction("moveToCell", -1, -1, 1, 0, null) gives type, targetRow 1 and targetCol 0; a
     * pressButton call gives type and buttonId. No call here sets both pairs.
     */
    private static JSONObject createAction(String type, int ux, int uy, int tx, int ty, String btn) throws JSONException {
        JSONObject a = new JSONObject();
        a.put("type", type);
        // Only the row argument is tested; the column is written with it unchecked, so the pair is
        // either fully present or fully absent, and row 0 counts as present because the test is >=
        // 0.
        if (ux >= 0) { a.put("unitRow", ux); a.put("unitCol", uy); }
        // Same rule for the target pair: attack and move actions set only these two fields.
        if (tx >= 0) { a.put("targetRow", tx); a.put("targetCol", ty); }
        // A null button id leaves buttonId out entirely rather than storing a JSON null.
        if (btn != null) a.put("buttonId", btn);
        return a;
    }

    /**
     * Assembles one step: id, type and both texts are always written, while each of the five
     * optional parts is stored only when non-null, so an unused highlight, action or camera target
     * shows up as a missing key. Every step here passes a non-null expectedAction.
     */
    private static JSONObject createStep(int id, String type, String text, String textEn, JSONArray highlightUnits,
                                          JSONArray highlightCells, String highlightButton,
                                          JSONObject expectedAction, JSONObject cameraTarget) throws JSONException {
        JSONObject s = new JSONObject();
        s.put("id", id);
        s.put("type", type);
        // text holds the Russian string and textEn the English one; every step here supplies both.
        s.put("text", text);
        s.put("textEn", textEn);
        // highlightUnits and highlightCells can both be set on one step, as in steps 17, 37 and
        // 62, where the enemy to approach and the destination cell are shown together; step 71
        // also adds a highlighted button.
        if (highlightUnits != null) s.put("highlightUnits", highlightUnits);
        if (highlightCells != null) s.put("highlightCells", highlightCells);
        if (highlightButton != null) s.put("highlightButton", highlightButton);
        if (expectedAction != null) s.put("expectedAction", expectedAction);
        // Only steps 55, 60, 66, 67, 68 and 71 pass a camera target, at (5,2), (6,3) or (3,4).
        if (cameraTarget != null) s.put("cameraTarget", cameraTarget);
        return s;
    }

    /**
     * All three sites start with owner -1, unlike the 0 and 1 used as playerId in step highlights;
     * steps capture them at exactly these cells: the port (5,2) in step 15, the mine (2,1) in step
     * 30 and the bunker (3,3) in step 34.
     */
    private static JSONArray createBases() throws JSONException {
        JSONArray b = new JSONArray();
        b.put(createOwnedUnit(2, 1, "mine", -1));
        b.put(createOwnedUnit(3, 3, "bunker", -1));
        b.put(createOwnedUnit(5, 2, "port", -1));
        return b;
    }

    /**
     * Places eight units for the player, all at health 100. Steps find them by cell, not by list
     * position: (0,1) is selected in step 2, (1,1) in step 7, (0,2) in step 16, (0,3) in step 22,
     * (2,3) in step 32 and (1,4) in step 45, and step 8 moves onto (1,2); moving a unit here means
     * updating those steps.
     */
    private static JSONArray createPlayerUnits() throws JSONException {
        JSONArray p = new JSONArray();
        p.put(createUnitSpec(7, 0, 0, 100));
        p.put(createUnitSpec(0, 0, 1, 100));
        p.put(createUnitSpec(6, 0, 2, 100));
        p.put(createUnitSpec(5, 0, 3, 100));
        p.put(createUnitSpec(1, 2, 3, 100));
        p.put(createUnitSpec(0, 1, 4, 100));
        p.put(createUnitSpec(0, 1, 1, 100));
        p.put(createUnitSpec(13, 1, 2, 100));
        return p;
    }

    /**
     * Six enemy units at health 100; steps target three of them: (3,2) in steps 17, 18 and 23,
     * (5,4) in steps 37, 38, 48 and 53, and (6,3) in steps 62, 63, 67 and 71.
     */
    private static JSONArray createEnemyUnits() throws JSONException {
        JSONArray e = new JSONArray();
        e.put(createUnitSpec(7, 6, 3, 100));
        e.put(createUnitSpec(0, 3, 2, 100));
        e.put(createUnitSpec(0, 4, 3, 100));
        e.put(createUnitSpec(9, 5, 4, 100));
        e.put(createUnitSpec(0, 6, 2, 100));
        e.put(createUnitSpec(0, 5, 3, 100));
        return e;
    }

    /**
     * Maps the keys 1, 2 and 3 to empty arrays, so a lookup of any of these keys finds a list with
     * no actions instead of a missing key; the keys are strings because JSONObject keys are
     * strings.
     */
    private static JSONObject createBotActions() throws JSONException {
        JSONObject botActions = new JSONObject();
        botActions.put("1", new JSONArray());
        botActions.put("2", new JSONArray());
        botActions.put("3", new JSONArray());
        return botActions;
    }
}
