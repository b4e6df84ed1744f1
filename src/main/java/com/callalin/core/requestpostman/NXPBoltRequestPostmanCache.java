package com.callalin.core.requestpostman;

import com.callalin.core.requestpostman.request.NXToyRequest;

/**
 * Posts requests that are answered per game server (the Bolt server's maintenance check): the
 * game server code goes in the x-game-server-code header.
 */
public class NXPBoltRequestPostmanCache {
    private static final NXPBoltRequestPostmanCache instance = new NXPBoltRequestPostmanCache();

    public static NXPBoltRequestPostmanCache getInstance() {
        return instance;
    }

    public void postRequest(NXToyRequest request, String gameServerCode, NXToyRequestPostman.NXToyRequestListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, gameServerCode, listener);
    }
}
