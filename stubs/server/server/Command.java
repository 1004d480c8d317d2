package server;

/**
 * Part of the game server's stand-in (see GameServer). The command numbers the client sends: the
 * client sends GameApi.ApiCommand's ordinal() as "Command", so this list keeps that enum's order
 * exactly (GameApi.ApiCommand is package-private in app.api, hence the copy).
 */
public enum Command {
    None,
    Login,
    GetCurrentGames,
    CreateGame,
    GetMap,
    GetGamePlayers,
    EndTurn,
    GetGame,
    SendChatMessage,
    GetChatMessages,
    GetAllPlayers,
    GetMaps,
    Invite,
    InvitationList,
    DeclineInvite,
    AcceptInvite,
    StartInvite,
    LastMoveReplay,
    Surrender,
    DeleteGame,
    GetRankingList,
    GetWarReport,
    GetOnlineList,
    GetProfile,
    SaveProfile,
    HasNewGames,
    ToggleFavorite,
    FindGames,
    GetDigest,
    PlaceABet,
    GetBetData,
    GetBetResult,
    GetUserStats,
    GetResultsAgainst,
    AddTimeToReserve,
    Recon,
    GetTournaments,
    GetTournamentDetails,
    GetRoundGames,
    GetAvailableTime,
    AcceptDraw,
    GetBankData,
    AddSubscription,
    GetCurrentWikiVersion,
    Register,
    GameInfo,
    BuyMapPack,
    GetPackMaps,
    ToggleMapPack,
    GetMapPackData,
    ToggleMapInPack,
    StoreFreezeLog,
    AddMoney,
    RemoveChatMessage,
    GetVipUsers,
    SetAbout,
    SendPurchase,
    SendFirebaseToken,
    GetTutorial,
    TutorialCompleted;

    /** The command for a wire number, or null when the number is out of range. */
    public static Command of(int ordinal) {
        Command[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : null;
    }
}
