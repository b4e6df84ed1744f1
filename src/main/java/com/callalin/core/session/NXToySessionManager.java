package com.callalin.core.session;

import android.content.SharedPreferences;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the signed-in user's session, keeps it in the common preferences and tells the session
 * observers and token-event observers about changes.
 */
public class NXToySessionManager {
    private static final String SESSION_KEY = "toySession";
    private static final NXToySessionManager instance = new NXToySessionManager();

    private final List<NXPToySessionObserver> observers = new CopyOnWriteArrayList<>();
    private NXToySession session;
    private NXToyOtpUserSession otpUserSession = new NXToyOtpUserSession();
    private NXToyPendingAuthenticationInfo pendingAuthenticationInfo;

    public static NXToySessionManager getInstance() {
        return instance;
    }

    /** The current session; an empty one (no user) when nobody is signed in. */
    public synchronized NXToySession getSession() {
        if (session == null) {
            SharedPreferences preference = NXToyCommonPreferenceController.getInstance().getPreference();
            String json = preference == null ? null : preference.getString(SESSION_KEY, null);
            NXToySession stored = json == null ? null : NXPJsonUtil.fromObject(json, NXToySession.class);
            if (stored == null) {
                return new NXToySession();
            }
            session = stored;
        }
        return session;
    }

    /** The current session when a user with a token is signed in, else null. */
    public NXToySession getValidSession() {
        NXToySession current = getSession();
        if (current.getUserId() == null || current.getUserId().isEmpty()
                || current.getNptoken() == null || current.getNptoken().isEmpty()) {
            return null;
        }
        return current;
    }

    /** The login type of the current session's provider. */
    public int getAuthProviderCode() {
        return getSession().getType();
    }

    public NXToyOtpUserSession getOtpUserSession() {
        return otpUserSession;
    }

    public void setOtpUserSession(NXToyOtpUserSession otpUserSession) {
        this.otpUserSession = otpUserSession == null ? new NXToyOtpUserSession() : otpUserSession;
    }

    public NXToyPendingAuthenticationInfo getPendingAuthenticationInfo() {
        return pendingAuthenticationInfo;
    }

    public void setPendingAuthenticationInfo(NXToyPendingAuthenticationInfo info) {
        this.pendingAuthenticationInfo = info;
    }

    public NXPAuthRequestCredential getAuthRequestCredential() {
        NXToySession current = getSession();
        return new NXPAuthRequestCredential(current.getUserId(), current.getNptoken(), current.getNpsn());
    }

    public void addToySessionObserver(NXPToySessionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeToySessionObserver(NXPToySessionObserver observer) {
        observers.remove(observer);
    }

    /**
     * Replaces the session. Another user (or null) is a change; the same user is an update.
     */
    public void onUpdateUser(NXToySession newSession) {
        NXToySession old;
        synchronized (this) {
            old = getValidSession();
            session = newSession;
            SharedPreferences preference = NXToyCommonPreferenceController.getInstance().getPreference();
            if (preference != null) {
                if (newSession == null) {
                    preference.edit().remove(SESSION_KEY).apply();
                } else {
                    preference.edit().putString(SESSION_KEY, NXPJsonUtil.toJsonString(newSession)).apply();
                }
            }
        }
        boolean sameUser = old != null && newSession != null && Objects.equals(old.getUserId(), newSession.getUserId());
        for (NXPToySessionObserver observer : observers) {
            if (sameUser) {
                observer.onUpdate(newSession);
            } else {
                observer.onChange(newSession);
            }
        }
    }

    /**
     * A sign-in result: the user's guid and platform token. The same user keeps the rest of the
     * session and gets the new token, which token observers are told of; another user starts a
     * new session.
     */
    public void onUpdateCredential(NXPAuthRequestCredential credential) {
        NXToySession current = getValidSession();
        if (current != null && Objects.equals(current.getUserId(), credential.getGuid())) {
            NXToySession updated = current.copyWith(credential.getNpToken());
            onUpdateUser(updated);
            NXPToyTokenEventPublisherImpl.INSTANCE.notifyUpdateToken(credential.getGuid(), String.valueOf(credential.getNpToken()));
        } else {
            NXToySession created = new NXToySession(credential.getGuid(), credential.getNpToken(),
                    NXToyLoginType.LoginTypeNotLogined.getValue());
            created.setNpsn(credential.getNpsn());
            onUpdateUser(created);
        }
    }

    /** Signs the user out: the token is deleted and the session cleared. */
    public void onDiscardCredential() {
        NXToySession current = getValidSession();
        onUpdateUser(null);
        if (current != null) {
            NXPToyTokenEventPublisherImpl.INSTANCE.notifyDeleteToken(current.getUserId(), current.getNptoken());
        }
    }
}
