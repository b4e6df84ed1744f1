package kr.co.callalin.android.sns;

import java.util.List;

/** Result of a friends-list call of a sign-in provider. */
public interface NPAuthFriendsListener {
    void onResult(int resultCode, String message, boolean hasNext, List<?> friends);
}
